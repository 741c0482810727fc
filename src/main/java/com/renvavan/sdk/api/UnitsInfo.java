package com.renvavan.sdk.api;

/**
 * A class to check the measurement of the size of the grid in the view.
 *
*/
public final class UnitsInfo {

    /**
    * The size of the grid in a specific measurement unit.
    */
    final double mSize;
    /**
    * The length of the grid in meters.
    */
    final double mMeters;
    /**
    * The measurement unit of the size of the grid.
    */
    final MeasurementUnit mUnit;

    /**
     * Immutable after construction. Nothing checks that size in mUnit and meters describe the same
     * length, e.g. 1.0 with a kilometre unit paired with 1000.0.
     */
    public UnitsInfo(
            double size,
            double meters,
            MeasurementUnit unit) {
        this.mSize = size;
        this.mMeters = meters;
        this.mUnit = unit;
    }

    public double getSize() {
        return mSize;
    }

    public double getMeters() {
        return mMeters;
    }

    public MeasurementUnit getUnit() {
        return mUnit;
    }

    @Override
    public String toString() {
        return "UnitsInfo{" +
                "mSize=" + mSize + "," +
                "mMeters=" + mMeters + "," +
                "mUnit=" + mUnit +
        "}";
    }

}
