/*
 * Immutable value pairing a WorldBounds2 with a float download size, the type
 * Offline.getOfflineBox returns; both fields are set once by the constructor and read through
 * getters and toString.
 */
package com.renvavan.sdk.api;

public final class OfflineAreaInfo {

    final WorldBounds2 mBounds;


    final float mDownloadSize;

    public OfflineAreaInfo(
            WorldBounds2 bounds,
            float downloadSize) {
        this.mBounds = bounds;
        this.mDownloadSize = downloadSize;
    }


    public WorldBounds2 getBounds() {
        return mBounds;
    }


    public float getDownloadSize() {
        return mDownloadSize;
    }

    @Override
    public String toString() {
        return "OfflineAreaInfo{" +
                "mBounds=" + mBounds +
                "," + "mDownloadSize=" + mDownloadSize +
        "}";
    }

}
