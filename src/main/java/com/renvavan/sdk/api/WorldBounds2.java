/*
 * Pairs a south-west and a north-east WorldPoint2 as a box. The constructor stores both as given,
 * without checking that either is non-null or that the corners lie in that order, and toString
 * prints both through their own toString.
 */
package com.renvavan.sdk.api;

public final class WorldBounds2 {

    public WorldBounds2(
            WorldPoint2 southWestCorner,
            WorldPoint2 northEastCorner) {
        this.mSouthWestCorner = southWestCorner;
        this.mNorthEastCorner = northEastCorner;
    }
    public WorldPoint2 getSouthWestCorner() {
        return mSouthWestCorner;
    }
    public WorldPoint2 getNorthEastCorner() {
        return mNorthEastCorner;
    }

    /**
     * Both corners are final references, but what they point to is a WorldPoint2 defined
     * elsewhere.
     */
    final WorldPoint2 mSouthWestCorner;
    final WorldPoint2 mNorthEastCorner;

    @Override
    public String toString() {
        return "WorldBounds2{" +
                "mSouthWestCorner=" + mSouthWestCorner + "," +
                "mNorthEastCorner=" + mNorthEastCorner +
        "}";
    }

}
