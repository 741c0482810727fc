package com.renvavan.sdk.api;

/** Defines the base layers of imagery which can be used. */
public enum ImageryBase {
    /**
     * Adding or reordering constants changes each value's ordinal().
     */
    SATELLITE,
    TOPOSWISSTOPO,
    TOPOAT,
    TOPOES,
    TOPODE,
    TOPOUS,
    TOPOUK,
    TOPOFR,
    /** Imagery from Thunderforest */
    TOPOTHUNDERFOREST,
    /** Imagery from OpenTopoMap */
    TOPOOPENTOPOMAP,
    TOPONO,
    TOPOSE,
    TOPONZ;

}
