package com.renvavan.sdk.api;

/**
 * Immutable latitude and longitude pair, the 2D counterpart of WorldPoint3. Nothing checks the
 * range of either value.
 */
public final class WorldPoint2 {

    public WorldPoint2(
            double latitude,
            double longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    final double mLatitude;

    final double mLongitude;

    @Override
    public String toString() {
        return "WorldPoint2{" +
                "mLatitude=" + mLatitude + "," +
                "mLongitude=" + mLongitude +
        "}";
    }
}
