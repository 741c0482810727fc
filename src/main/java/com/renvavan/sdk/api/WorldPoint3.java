/*
 * Point with double latitude and longitude plus a float elevation. The constructor stores the
 * three values as given, with no range checks, and toString prints all three.
 */
package com.renvavan.sdk.api;

public final class WorldPoint3 {
    public WorldPoint3(
            double latitude,
            double longitude,
            float elevation) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mElevation = elevation;
    }
    public double getLatitude() {
        return mLatitude;
    }
    public double getLongitude() {
        return mLongitude;
    }
    public float getElevation() {
        return mElevation;
    }

    final double mLatitude;
    final double mLongitude;
    /**
     * Elevation is a float while the coordinates are doubles, so it keeps only about seven
     * significant digits; getElevation on TerrainEngine, by contrast, returns a double.
     */
    final float mElevation;

    @Override
    public String toString() {
        return "WorldPoint3{" +
                "mLatitude=" + mLatitude + "," +
                "mLongitude=" + mLongitude + "," +
                "mElevation=" + mElevation +
        "}";
    }

}
