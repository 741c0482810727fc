package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.ClickEventType;
import com.renvavan.sdk.api.MapClickEvent;
import com.renvavan.sdk.api.OnClickListener;
import com.renvavan.sdk.api.OsTouch;
import com.renvavan.sdk.api.OsTouchAction;
import com.renvavan.sdk.api.TouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native touch handler. Taps and long presses click the map at the camera's
 * look-at point, a double tap halves the camera distance, and a drag (tap-and-move or raw touches)
 * is a camera interaction. Each gesture is kept by name with its last touch.
 */
public class StubTouchListener extends TouchListener {
    public final List<String> mGestures = new ArrayList<>();
    public OsTouch mLastTouch;
    private final StubEngineHelper mEngineHelper;
    private boolean mIsInteracting = false;

    StubTouchListener(StubEngineHelper engineHelper) {
        mEngineHelper = engineHelper;
    }

    /** Keeps the gesture and its touch, and gives the engine, null before it exists. */
    private StubTerrainEngine record(String gesture, OsTouch touch) {
        mGestures.add(gesture);
        mLastTouch = touch;
        return (StubTerrainEngine) mEngineHelper.getTerrainEngine();
    }

    private static void clickMap(StubTerrainEngine engine, List<OnClickListener> listeners) {
        MapClickEvent event = new MapClickEvent(ClickEventType.MAP,
                engine.getCamera().getLookAtPoint().getWorldPoint());
        for (OnClickListener listener : new ArrayList<>(listeners)) {
            listener.onMapClick(event);
        }
    }

    private void interact(StubTerrainEngine engine, boolean isInteracting) {
        if (engine != null && isInteracting != mIsInteracting) {
            mIsInteracting = isInteracting;
            engine.mCamera.interact(isInteracting);
        }
    }

    @Override
    public void onSingleTap(OsTouch touch) {
        StubTerrainEngine engine = record("singleTap", touch);
        if (engine != null) clickMap(engine, engine.mOnClickListeners);
    }

    @Override
    public void onDoubleTap(OsTouch touch) {
        StubTerrainEngine engine = record("doubleTap", touch);
        if (engine != null) engine.mCamera.zoomIn();
    }

    @Override
    public void onLongPress(OsTouch touch) {
        StubTerrainEngine engine = record("longPress", touch);
        if (engine != null) clickMap(engine, engine.mOnLongPressListeners);
    }

    @Override
    public void onTouches(ArrayList<OsTouch> touches) {
        interact(record("touches " + touches.size(), touches.isEmpty() ? null : touches.get(0)), !touches.isEmpty());
    }

    @Override
    public void onTapAndMove(OsTouch touch, OsTouchAction action) {
        StubTerrainEngine engine = record("tapAndMove " + action, touch);
        if (action != OsTouchAction.MOVE) interact(engine, action == OsTouchAction.START);
    }
}
