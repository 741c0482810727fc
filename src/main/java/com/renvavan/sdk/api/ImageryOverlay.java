package com.renvavan.sdk.api;

/** Defines the overlays which can be drawn over the base imagery. */
public enum ImageryOverlay {
    /** No overlay */
    NONE,
    /** Gradient overlay */
    GRADIENT,
    /** Avalanche Risk overlay */
    AVALANCHE,
    /** Flats Overlay */
    FLATS,
    /** Aspect Overlay */
    ASPECT,
    /** Altitude Overlay */
    ALTITUDE,
    /** Grid Overlay */
    GRID,
    /** Custom Overlay */
    CUSTOM,
    /** Snow cover Overlay */
    SNOWCOVER,
    /** Snow forecast Overlay */
    SNOWFORECAST,
    /** Fresh snow Overlay */
    FRESHSNOW;

}
