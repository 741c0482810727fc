/*
 * initialize ignores the three paths and replaces any earlier engine. Each reported device
 * orientation is appended to the current engine's mDeviceOrientations, and every engine shares the
 * helper's single window and touch listeners.
 */
package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.DeviceOrientation;
import com.renvavan.sdk.api.DeviceOrientationListener;
import com.renvavan.sdk.api.DeviceOrientationService;
import com.renvavan.sdk.api.EngineHelper;
import com.renvavan.sdk.api.EngineHelperLifecycleListener;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.TouchListener;
import com.renvavan.sdk.api.Window;
import com.renvavan.sdk.api.WindowLifecycleListener;

/**
 * Stand-in for the native engine helper, made by stubs/native for EngineHelperFactory. It keeps
 * one StubTerrainEngine and calls the lifecycle listener on the calling thread.
 */
public class StubEngineHelper extends EngineHelper {
    private StubTerrainEngine mTerrainEngine;
    private EngineHelperLifecycleListener mLifecycleListener;
    private final StubWindowLifecycleListener mWindowLifecycleListener = new StubWindowLifecycleListener();
    private final StubTouchListener mTouchListener = new StubTouchListener(this);

    /** Needs a window with a surface; makes the engine, then starts listening to the orientation. */
    @Override
    public void initialize(Window window, DeviceOrientationService orientationService, String assetsPath, String persistentDataPath, String cachedDataPath) {
        if (window.getRenderSurface() == null) {
            throw new IllegalStateException("initialize needs a window with a surface");
        }
        mTerrainEngine = new StubTerrainEngine(mWindowLifecycleListener, mTouchListener);
        orientationService.setDeviceOrientationListener(new DeviceOrientationListener() {
            @Override
            public void onDeviceOrientationChanged(DeviceOrientation deviceOrientation) {
                mTerrainEngine.mDeviceOrientations.add(deviceOrientation);
            }
        });
        orientationService.start();
        if (mLifecycleListener != null) {
            mLifecycleListener.onInitialized();
        }
    }

    @Override
    public boolean isInitialized() {
        return mTerrainEngine != null;
    }

    @Override
    public TerrainEngine getTerrainEngine() {
        return mTerrainEngine;
    }

    @Override
    public WindowLifecycleListener getWindowLifecycleListener() {
        return mWindowLifecycleListener;
    }

    @Override
    public void setLifecycleListener(EngineHelperLifecycleListener listener) {
        mLifecycleListener = listener;
    }

    @Override
    public TouchListener getTouchListener() {
        return mTouchListener;
    }
}
