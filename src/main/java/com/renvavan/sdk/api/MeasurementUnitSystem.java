package com.renvavan.sdk.api;

/** Possible measurement unit systems for user preferences. */
public enum MeasurementUnitSystem {
    /**
     * Names a whole unit family for preferences, unlike MeasurementUnit's single units.
     */
    METRIC, IMPERIAL;

}
