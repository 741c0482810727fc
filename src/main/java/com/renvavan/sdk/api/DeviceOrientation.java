/*
 * The four screen orientations delivered through DeviceOrientationListener.
 */
package com.renvavan.sdk.api;

public enum DeviceOrientation {
    PORTRAIT, PORTRAIT_UPSIDE_DOWN, LANDSCAPE_LEFT, LANDSCAPE_RIGHT
}
