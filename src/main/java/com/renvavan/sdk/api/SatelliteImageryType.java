package com.renvavan.sdk.api;

/** Defines the seasons of satellite imagery which can be used. */
public enum SatelliteImageryType {
    /**
     * Adding or reordering constants changes each value's ordinal().
     */
    WINTER,
    SUMMER;
}
