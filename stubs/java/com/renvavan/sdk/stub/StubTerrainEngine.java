/*
 * Each update() call while the window state is ACTIVE and the engine is unpaused counts a frame.
 * After a camera move, the first such frame fires onTilesLoadingStarted and the second fires
 * onTilesLoaded. Click and long-press listeners are only kept in lists, and this class never calls
 * them. setUnitSystem notifies the grid listeners only on a real change, passing getGridUnits; for
 * example, after a switch to IMPERIAL a cell is 1609.344 meters. The unit system starts METRIC,
 * and lifecycle and imagery calls are only recorded in the public fields.
 */
package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.Camera;
import com.renvavan.sdk.api.Content;
import com.renvavan.sdk.api.DeviceOrientation;
import com.renvavan.sdk.api.ImageryBase;
import com.renvavan.sdk.api.ImageryOverlay;
import com.renvavan.sdk.api.IntervalFloat;
import com.renvavan.sdk.api.MeasurementUnit;
import com.renvavan.sdk.api.MeasurementUnitSystem;
import com.renvavan.sdk.api.Offline;
import com.renvavan.sdk.api.OnClickListener;
import com.renvavan.sdk.api.OnGridChangeListener;
import com.renvavan.sdk.api.SatelliteImageryType;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.TileLoadingListener;
import com.renvavan.sdk.api.UnitsInfo;
import com.renvavan.sdk.api.Utils;
import com.renvavan.sdk.api.WindowState;
import com.renvavan.sdk.api.WorldPoint2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native terrain engine, which renders nothing: it keeps what it is told and
 * counts the frames update() would draw. Its terrain is flat, at elevation 0.
 */
public class StubTerrainEngine extends TerrainEngine {
    public final StubCamera mCamera = new StubCamera();
    public final StubContent mContent = new StubContent();
    public final StubOffline mOffline = new StubOffline(mCamera);
    public final StubUtils mUtils = new StubUtils(mCamera);
    public final List<OnClickListener> mOnClickListeners = new ArrayList<>();
    public final List<OnClickListener> mOnLongPressListeners = new ArrayList<>();
    public final List<DeviceOrientation> mDeviceOrientations = new ArrayList<>();
    private final List<TileLoadingListener> mTileLoadingListeners = new ArrayList<>();
    private final List<OnGridChangeListener> mOnGridChangeListeners = new ArrayList<>();
    public final StubWindowLifecycleListener mWindow;
    public final StubTouchListener mTouchListener;

    public int mFrames;
    public int mMemoryWarnings;
    public boolean mIsPaused;
    public boolean mIsInForeground;
    public SatelliteImageryType mSatelliteImageryType;
    public ImageryBase mImageryBase;
    public ImageryOverlay mImageryOverlay;
    public IntervalFloat mElevationInterval;
    public IntervalFloat mGradientInterval;
    public ArrayList<IntervalFloat> mAspectIntervals;
    private MeasurementUnitSystem mUnitSystem = MeasurementUnitSystem.METRIC;

    StubTerrainEngine(StubWindowLifecycleListener window, StubTouchListener touchListener) {
        mWindow = window;
        mTouchListener = touchListener;
    }

    /** Draws a frame only while the window is active and the engine is not paused. */
    @Override
    public void update() {
        if (mWindow.mState != WindowState.ACTIVE || mIsPaused) {
            return;
        }
        mFrames++;
        // After a camera move, one frame starts loading tiles and the next one has them.
        if (mCamera.mTileFramesPending > 0) {
            boolean isLoaded = --mCamera.mTileFramesPending == 0;
            for (TileLoadingListener listener : new ArrayList<>(mTileLoadingListeners)) {
                if (isLoaded) listener.onTilesLoaded();
                else listener.onTilesLoadingStarted();
            }
        }
    }

    @Override
    public void setPaused(boolean status) {
        mIsPaused = status;
    }

    @Override
    public void receivedMemoryWarning() {
        mMemoryWarnings++;
    }

    @Override
    public void didEnterForeground() {
        mIsInForeground = true;
    }

    @Override
    public void didEnterBackground() {
        mIsInForeground = false;
    }

    @Override
    public void setSatelliteImageryType(SatelliteImageryType type) {
        mSatelliteImageryType = type;
    }

    @Override
    public void setImageryBase(ImageryBase base) {
        mImageryBase = base;
    }

    @Override
    public void setImageryOverlay(ImageryOverlay overlay) {
        mImageryOverlay = overlay;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public Content getContent() {
        return mContent;
    }

    @Override
    public Offline getOffline() {
        return mOffline;
    }

    @Override
    public Utils getUtils() {
        return mUtils;
    }

    @Override
    public void setCustomOverlayModeElevationInterval(float minimum, float maximum) {
        mElevationInterval = new IntervalFloat(minimum, maximum);
    }

    @Override
    public void setCustomOverlayModeGradientInterval(float minimum, float maximum) {
        mGradientInterval = new IntervalFloat(minimum, maximum);
    }

    @Override
    public void setCustomOverlayModeAspectIntervals(ArrayList<IntervalFloat> intervals) {
        mAspectIntervals = intervals;
    }

    @Override
    public void addTileLoadingListener(TileLoadingListener listener) {
        mTileLoadingListeners.add(listener);
    }

    @Override
    public void removeTileLoadingListener(TileLoadingListener listener) {
        mTileLoadingListeners.remove(listener);
    }

    @Override
    public void addOnClickListener(OnClickListener listener) {
        mOnClickListeners.add(listener);
    }

    @Override
    public void removeOnClickListener(OnClickListener listener) {
        mOnClickListeners.remove(listener);
    }

    @Override
    public void addOnLongPressListener(OnClickListener listener) {
        mOnLongPressListeners.add(listener);
    }

    @Override
    public void removeOnLongPressListener(OnClickListener listener) {
        mOnLongPressListeners.remove(listener);
    }

    @Override
    public double getElevation(WorldPoint2 point) {
        return 0;
    }

    @Override
    public void setUnitSystem(MeasurementUnitSystem system) {
        if (system == mUnitSystem) {
            return;
        }
        mUnitSystem = system;
        UnitsInfo units = getGridUnits();
        for (OnGridChangeListener listener : new ArrayList<>(mOnGridChangeListeners)) {
            listener.onGridSizeChange(units);
        }
    }

    /** One grid cell: 1 kilometer in the metric system, 1 mile in the imperial one. */
    @Override
    public UnitsInfo getGridUnits() {
        return mUnitSystem == MeasurementUnitSystem.IMPERIAL
                ? new UnitsInfo(1, 1609.344, MeasurementUnit.MILE)
                : new UnitsInfo(1, 1000, MeasurementUnit.KILOMETER);
    }

    @Override
    public void addOnGridChangeListener(OnGridChangeListener listener) {
        mOnGridChangeListeners.add(listener);
    }

    @Override
    public void removeOnGridChangeListener(OnGridChangeListener listener) {
        mOnGridChangeListeners.remove(listener);
    }
}
