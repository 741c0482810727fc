package com.renvavan.sdk.api;

/**
 * Access to the device's orientation.
 */
public abstract class DeviceOrientationService {

    /**
     * Start monitoring the device orientation.
     */
    public abstract void start();

    /**
     * Stop monitoring the device orientation.
     */
    public abstract void stop();

    /**
     * Set device orientation listener.
     *
     * @param deviceOrientationListener
     */
    public abstract void setDeviceOrientationListener(DeviceOrientationListener deviceOrientationListener);
}
