/*
 * Window states passed to WindowLifecycleListener.onWindowStateChanged, including NONE as a value
 * besides the active, created, destroyed and inactive states.
 */
package com.renvavan.sdk.api;

public enum WindowState {
    ACTIVE,
    CREATED,
    DESTROYED,
    INACTIVE,
    NONE
}
