/*
 * Reports device orientation changes by registering for rotation-vector sensor events on a
 * dedicated handler thread. On each event it maps the display's current rotation to a
 * DeviceOrientation. The listener is notified only when that value differs from the last one,
 * which starts as PORTRAIT on every start. The mStarted flag makes start and stop no-ops when
 * repeated. setDisplay restarts a running service around the swap, and both the display and the
 * listener must be set before events arrive, since events use them unchecked.
 */
package com.renvavan.sdk;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.Surface;

import com.renvavan.sdk.api.DeviceOrientation;
import com.renvavan.sdk.api.DeviceOrientationListener;
import com.renvavan.sdk.api.DeviceOrientationService;

public class DeviceOrientationImpl extends DeviceOrientationService {

    private DeviceOrientationListener mDeviceOrientationListener;
    private final SensorManager mSensorManager;
    /**
     * True only between a start with a non-null SensorManager and the next stop.
     */
    private boolean mStarted;

    private HandlerThread mHandlerThread;
    private SensorEventListener2 mSensorListener;
    private Display mDisplay;

    DeviceOrientationImpl(SensorManager sensorManager) {
        this.mSensorManager = sensorManager;
    }

    @Override
    public void setDeviceOrientationListener(DeviceOrientationListener listener) {
        mDeviceOrientationListener = listener;
    }

    @Override
    public void start() {
        if (!mStarted && mSensorManager != null) {
            mStarted = true;
            mHandlerThread = new HandlerThread("SensorThread");
            mHandlerThread.start();
            // Sensor callbacks run on this background thread's looper, so the listener is called
            // off the main thread.
            Handler srcHandler = new Handler(mHandlerThread.getLooper());
            mSensorListener = new SensorEventListener2() {

                // A first event in portrait therefore sends nothing, while ROTATION_90 sends
                // LANDSCAPE_LEFT at once.
                DeviceOrientation lastOrientation = DeviceOrientation.PORTRAIT;

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }


                @Override
                public void onSensorChanged(SensorEvent event) {
                    //Check and notify device orientation
                    DeviceOrientation orientation = DeviceOrientation.PORTRAIT;

                    // Sensor values are ignored; an event only triggers a read of the display
                    // rotation.
                    int rotation = mDisplay.getRotation();
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            orientation = DeviceOrientation.PORTRAIT;
                            break;
                        case Surface.ROTATION_90:
                            orientation = DeviceOrientation.LANDSCAPE_LEFT;
                            break;
                        case Surface.ROTATION_180:
                            orientation = DeviceOrientation.PORTRAIT_UPSIDE_DOWN;
                            break;
                        case Surface.ROTATION_270:
                            orientation = DeviceOrientation.LANDSCAPE_RIGHT;
                            break;
                    }


                    if (orientation != lastOrientation) {
                        lastOrientation = orientation;
                        mDeviceOrientationListener.onDeviceOrientationChanged(lastOrientation);
                    }
                }

                @Override
                public void onFlushCompleted(Sensor sensor) {
                }

            };
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL, srcHandler);
        }
    }

    @Override
    public void stop() {
        if (!mStarted) {
            return;
        }
        mSensorManager.unregisterListener(mSensorListener);
        mSensorListener = null;
        // Unregister first, then end the thread; the next start creates a fresh thread and
        // listener.
        mHandlerThread.quit();
        mHandlerThread = null;
        mStarted = false;
    }

    void setDisplay(Display display) {
        // Capture the flag before stop() clears it, so the restart decision uses the original
        // state.
        boolean started = mStarted;
        if (started) {
            stop();
        }
        mDisplay = display;
        if (started) {
            start();
        }
    }
}
