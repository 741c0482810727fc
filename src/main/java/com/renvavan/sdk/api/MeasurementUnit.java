package com.renvavan.sdk.api;

/** Possible measurement units for measurement tools. */
public enum MeasurementUnit {
    /**
     * Distance units for measurement tools; this enum does no conversion between them.
     */
    METER, KILOMETER, FEET, MILE;

}
