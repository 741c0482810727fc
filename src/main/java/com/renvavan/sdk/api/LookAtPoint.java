/*
 * Immutable result pairing a WorldPoint3 with a flag saying whether the view points at the map;
 * both values are fixed by the constructor and only read through getters.
 */
package com.renvavan.sdk.api;

public final class LookAtPoint {

    final WorldPoint3 mWorldPoint;


    /**
     * The point is stored whether this flag is true or false; nothing here checks or clears it.
     */
    final boolean mIsPointingAtMap;

    public LookAtPoint(
            WorldPoint3 worldPoint,
            boolean isPointingAtMap) {
        this.mWorldPoint = worldPoint;
        this.mIsPointingAtMap = isPointingAtMap;
    }


    public WorldPoint3 getWorldPoint() {
        return mWorldPoint;
    }


    public boolean getIsPointingAtMap() {
        return mIsPointingAtMap;
    }

    @Override
    public String toString() {
        return "LookAtPoint{" +
                "mWorldPoint=" + mWorldPoint +
                "," + "mIsPointingAtMap=" + mIsPointingAtMap +
        "}";
    }

}
