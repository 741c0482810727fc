/*
 * Immutable snapshot of a touch at one moment: a double timestamp and an OsTouchPosition. OsTouch
 * nests it under getCurrentInfo, keeping the touch id apart from this per-moment data.
 */
package com.renvavan.sdk.api;

public final class OsTouchInfo {

    final double mTimestamp;


    final OsTouchPosition mPosition;

    public OsTouchInfo(
            double timestamp,
            OsTouchPosition position) {
        this.mTimestamp = timestamp;
        this.mPosition = position;
    }


    public double getTimestamp() {
        return mTimestamp;
    }


    public OsTouchPosition getPosition() {
        return mPosition;
    }

    @Override
    public String toString() {
        return "OsTouchInfo{" +
                "mTimestamp=" + mTimestamp +
                "," + "mPosition=" + mPosition +
        "}";
    }

}
