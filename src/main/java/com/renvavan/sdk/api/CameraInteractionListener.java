/*
 * Callback pair that brackets a camera interaction, onInteractionStart followed by
 * onInteractionEnd; Camera adds and removes these listeners.
 */
package com.renvavan.sdk.api;

public abstract class CameraInteractionListener {
    public abstract void onInteractionStart();

    public abstract void onInteractionEnd();
}
