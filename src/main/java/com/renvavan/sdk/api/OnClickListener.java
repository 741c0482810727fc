package com.renvavan.sdk.api;

/**
 * Receives clicks, or long presses when registered with addOnLongPressListener. Each callback
 * gets the event of its own kind.
 */
public abstract class OnClickListener {
    public abstract void onMapClick(MapClickEvent mapClickEvent);

    public abstract void onContentClick(ContentClickEvent contentClickEvent);

    public abstract void onUserMarkerClick(UserMarkerClickEvent userMarkerClickEvent);
}
