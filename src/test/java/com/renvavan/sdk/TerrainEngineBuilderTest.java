/*
 * Runs TerrainEngineBuilder under Robolectric as a plain Android app would. startApp sets up and
 * initialises the builder, attaches it to a FrameLayout in ExampleActivity, sets the listener and
 * pushes that class as owner, all before the activity resumes. startEngine then gives the
 * RenderSurface a surface through ExampleHost, which is when the engine appears. Each test drives
 * Android inputs such as lifecycle steps, memory callbacks, frame draws, touch events and rotation
 * sensor events. It then reads what reached the engine from the fields StubTerrainEngine records.
 */
package com.renvavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.renvavan.sdk.api.ClickEventType;
import com.renvavan.sdk.api.ContentClickEvent;
import com.renvavan.sdk.api.DeviceOrientation;
import com.renvavan.sdk.api.MapClickEvent;
import com.renvavan.sdk.api.OnClickListener;
import com.renvavan.sdk.api.OsTouchPosition;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.TerrainEngineBuilder;
import com.renvavan.sdk.api.UserMarkerClickEvent;
import com.renvavan.sdk.api.WindowState;
import com.renvavan.sdk.example.ExampleActivity;
import com.renvavan.sdk.example.ExampleHost;
import com.renvavan.sdk.stub.StubTerrainEngine;
import com.renvavan.sdk.stub.StubTouchListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Android SDK's jobs, as an app without React Native runs them. */
@RunWith(RobolectricTestRunner.class)
public class TerrainEngineBuilderTest {
    /**
     * A non-owner activity class, used to show that its lifecycle is ignored until it is pushed as
     * owner.
     */
    public static class OtherActivity extends Activity {
    }

    private Application app;
    private TerrainEngineBuilder builder;
    private FrameLayout parent;
    private ActivityController<ExampleActivity> activity;
    /**
     * Set by the builder's listener when the engine is made; the first test checks it is the same
     * object getTerrainEngine returns.
     */
    private TerrainEngine created;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        builder = TerrainEngineBuilderFactory.create(app);
        // setup extracts the assets into the files directory and writes .nomedia files, which the
        // first test checks.
        builder.setup(app, app.getCacheDir().getPath(), app.getFilesDir().getPath());
        builder.initializeEngine();
        // The listener is set before any surface exists, so it sees the engine's creation.
        builder.setTerrainEngineBuilderListener(engine -> created = engine);
        activity = Robolectric.buildActivity(ExampleActivity.class).create();
        parent = new FrameLayout(activity.get());
        activity.get().setContentView(parent);
        // After this and the resume below, parent's child 0 is the RenderSurface that surface()
        // returns.
        builder.initParentView(parent);
        // Only lifecycle steps of the owner class reach the engine.
        builder.pushOwnerActivityClass(ExampleActivity.class);
        activity.start().resume();
    }

    private RenderSurface surface() {
        // Reads child 0 each time, because stop removes the surface and resume adds it back.
        return (RenderSurface) parent.getChildAt(0);
    }

    private StubTerrainEngine startEngine() {
        // Firing the surface callbacks makes the engine; before this getTerrainEngine is null.
        ExampleHost.createSurface(surface(), 1080, 1920);
        return (StubTerrainEngine) builder.getTerrainEngine();
    }

    @Test
    public void startCreatesTheEngineOnceTheOwnerActivityHasASurface() {
        // The extracted engine README and the two .nomedia files show that setup in startApp ran.
        assertTrue(new File(app.getFilesDir(), "assets/engine/README.txt").isFile());
        assertTrue(new File(app.getFilesDir(), ".nomedia").isFile());
        assertTrue(new File(app.getCacheDir(), ".nomedia").isFile());
        assertNull(builder.getTerrainEngine());

        StubTerrainEngine engine = startEngine();
        assertNotNull(engine);
        assertSame(engine, created);
        assertTrue(engine.mIsInForeground);
        assertEquals(WindowState.ACTIVE, engine.mWindow.mState);
        assertEquals(1080, engine.mWindow.mWidth);
        assertEquals(1920, engine.mWindow.mHeight);
    }

    @Test
    public void setupRejectsAMissingAssetsZip() {
        // Returning the system's AssetManager hides the app's own assets, so setup finds no assets
        // zip.
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        Exception rejected = assertThrows(Exception.class, () -> TerrainEngineBuilderFactory.create(app)
                .setup(noAssets, app.getCacheDir().getPath(), app.getFilesDir().getPath()));
        assertTrue(rejected.getMessage(), rejected.getMessage().startsWith("Failed to extract assets: "));
    }

    @Test
    public void ownerActivityLifecycleReachesTheEngineAndOtherActivitiesAreIgnored() {
        StubTerrainEngine engine = startEngine();
        // Pause makes the window INACTIVE, and stop takes the engine out of the foreground and
        // removes the surface from parent.
        activity.pause();
        assertEquals(WindowState.INACTIVE, engine.mWindow.mState);
        activity.stop();
        assertFalse(engine.mIsInForeground);
        assertEquals(0, parent.getChildCount());

        // setup takes OtherActivity through create, start and resume; it is not the owner, so the
        // engine stays where stop left it.
        Robolectric.buildActivity(OtherActivity.class).setup();
        assertFalse(engine.mIsInForeground);
        assertEquals(WindowState.INACTIVE, engine.mWindow.mState);

        activity.start().resume();
        assertTrue(engine.mIsInForeground);
        assertEquals(1, parent.getChildCount());
        assertEquals(WindowState.ACTIVE, engine.mWindow.mState);

        // Destroying and recreating the surface moves the window through DESTROYED back to ACTIVE
        // at the new size.
        ExampleHost.destroySurface(surface());
        assertEquals(WindowState.DESTROYED, engine.mWindow.mState);
        ExampleHost.createSurface(surface(), 720, 1280);
        assertEquals(WindowState.ACTIVE, engine.mWindow.mState);
        assertEquals(720, engine.mWindow.mWidth);
    }

    @Test
    public void pushedOwnerClassTakesTheLifecycleUntilPopped() {
        StubTerrainEngine engine = startEngine();
        // Pushing OtherActivity makes it the owner, so ExampleActivity's pause no longer reaches
        // the engine.
        builder.pushOwnerActivityClass(OtherActivity.class);
        activity.pause();
        assertEquals(WindowState.ACTIVE, engine.mWindow.mState);
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        other.pause();
        assertEquals(WindowState.INACTIVE, engine.mWindow.mState);

        // After the pop, ExampleActivity is the owner again: OtherActivity's resume is ignored and
        // only ExampleActivity's resume makes the window ACTIVE.
        builder.popOwnerActivityClass();
        other.resume();
        assertEquals(WindowState.INACTIVE, engine.mWindow.mState);
        activity.resume();
        assertEquals(WindowState.ACTIVE, engine.mWindow.mState);
    }

    @Test
    public void memoryWarningsReachTheEngine() {
        StubTerrainEngine engine = startEngine();
        // One trim-memory and one low-memory callback give 2 warnings.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        app.onLowMemory();
        assertEquals(2, engine.mMemoryWarnings);
    }

    @Test
    public void framesAreDrawnOnlyWhileTheSurfaceIsValid() {
        StubTerrainEngine engine = startEngine();
        ExampleHost.drawFrame(surface());
        ExampleHost.drawFrame(surface());
        assertEquals(2, engine.mFrames);
        // Once the surface is destroyed, a draw does not reach the engine, so the count stays at
        // 2.
        ExampleHost.destroySurface(surface());
        ExampleHost.drawFrame(surface());
        assertEquals(2, engine.mFrames);
    }

    private void touch(long downTime, long offset, int action, float x, float y) {
        // All events of one gesture share downTime, and each event's time is downTime plus offset
        // milliseconds; recycle gives the event back after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, x, y, 0);
        surface().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(long downTime, float x, float y) {
        touch(downTime, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(downTime, 50, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void touchGesturesReachTheTouchListenerNormalised() {
        StubTerrainEngine engine = startEngine();
        StubTouchListener touches = engine.mTouchListener;
        List<MapClickEvent> clicks = new ArrayList<>();
        List<MapClickEvent> longPresses = new ArrayList<>();
        engine.addOnClickListener(recorder(clicks));
        engine.addOnLongPressListener(recorder(longPresses));
        // Gives the camera a known target: the map click below reports its latitude, 46.5.
        engine.getCamera().flyTo(46.5, 7.9, 1000, 1, null);

        long t = SystemClock.uptimeMillis();
        tap(t, 540, 480);
        // Idling past the double-tap timeout makes the gesture detector settle on a single tap
        // instead of waiting for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        OsTouchPosition position = touches.mLastTouch.getCurrentInfo().getPosition();
        // A touch at (540, 480) on the 1080 by 1920 surface normalises to 540 / 1080 = 0.5 and 480
        // / 1920 = 0.25.
        assertEquals(0.5f, position.getNormalizedX(), 1e-6);
        assertEquals(0.25f, position.getNormalizedY(), 1e-6);
        assertEquals(1, clicks.size());
        assertEquals(ClickEventType.MAP, clicks.get(0).getType());
        assertEquals(46.5, clicks.get(0).getWorldPoint().getLatitude(), 0);

        t = SystemClock.uptimeMillis();
        touch(t, 0, MotionEvent.ACTION_DOWN, 100, 100);
        // With the finger still down, idling the main looper past the long-press timeout fires the
        // long press before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(t, ViewConfiguration.getLongPressTimeout() + 100, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(1, longPresses.size());

        t = SystemClock.uptimeMillis();
        tap(t, 300, 300);
        // The second tap comes 150 ms after the first, within the double-tap timeout, so it is one
        // double tap, after which the camera's target distance is 500.
        tap(t + 150, 300, 300);
        assertEquals(500, engine.getCamera().getTarget().getDistance(), 0);

        // A tap, then a down and move 150 ms later, form a tap-and-move, recorded as START and
        // END.
        tap(t + 1000, 300, 300);
        touch(t + 1150, 0, MotionEvent.ACTION_DOWN, 300, 300);
        touch(t + 1150, 50, MotionEvent.ACTION_MOVE, 300, 600);
        touch(t + 1150, 100, MotionEvent.ACTION_UP, 300, 600);

        // A drag with no tap before it is not a gesture; it arrives as touch counts, ending with 0
        // when the finger lifts.
        touch(t + 2000, 0, MotionEvent.ACTION_DOWN, 300, 300);
        touch(t + 2000, 50, MotionEvent.ACTION_MOVE, 300, 600);
        touch(t + 2000, 100, MotionEvent.ACTION_MOVE, 300, 700);
        touch(t + 2000, 150, MotionEvent.ACTION_UP, 300, 700);
        assertEquals(Arrays.asList("singleTap", "longPress", "doubleTap", "tapAndMove START", "tapAndMove END",
                "touches 1", "touches 1", "touches 0"), touches.mGestures);
    }

    private static OnClickListener recorder(List<MapClickEvent> clicks) {
        // Records map clicks only; content and user-marker clicks are ignored.
        return new OnClickListener() {
            @Override
            public void onMapClick(MapClickEvent mapClickEvent) {
                clicks.add(mapClickEvent);
            }

            @Override
            public void onContentClick(ContentClickEvent contentClickEvent) {
            }

            @Override
            public void onUserMarkerClick(UserMarkerClickEvent userMarkerClickEvent) {
            }
        };
    }

    @Test
    public void rotationIsReportedOncePerChange() {
        StubTerrainEngine engine = startEngine();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Runnable sensorEvent = () -> sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR), new float[5]).build());
        // Display rotation 90 gives LANDSCAPE_LEFT; two sensor events with no rotation change
        // between them report it once.
        shadowOf(activity.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        sensorEvent.run();
        sensorEvent.run();
        assertEquals(Arrays.asList(DeviceOrientation.LANDSCAPE_LEFT), engine.mDeviceOrientations);

        // A new owner's display restarts the service, which reports the rotation again.
        builder.popOwnerActivityClass();
        builder.pushOwnerActivityClass(ExampleActivity.class);
        activity.pause();
        // After the restart there is exactly one sensor listener, so the old one is not left
        // registered.
        assertEquals(1, sensors.getListeners().size());
        // The first event after the restart reports LANDSCAPE_LEFT again; rotating to 0 then adds
        // PORTRAIT.
        sensorEvent.run();
        shadowOf(activity.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        sensorEvent.run();
        assertEquals(Arrays.asList(DeviceOrientation.LANDSCAPE_LEFT, DeviceOrientation.LANDSCAPE_LEFT,
                DeviceOrientation.PORTRAIT), engine.mDeviceOrientations);
    }

    @Test
    public void versionInfoNeedsNoEngine() {
        // getVersionInfo is static on the factory, so it works before any builder or engine
        // exists.
        assertEquals("stand-in", TerrainEngineBuilderFactory.getVersionInfo().getVersionName());
        assertEquals(0, TerrainEngineBuilderFactory.getVersionInfo().getMajorVersion());
    }

    @Test
    public void releaseEngineDropsTheEngine() {
        StubTerrainEngine engine = startEngine();
        RenderSurface shown = surface();
        // After release, draws, lifecycle steps and memory callbacks reach neither parent nor the
        // old engine.
        builder.releaseEngine();
        assertNull(builder.getTerrainEngine());
        assertEquals(0, parent.getChildCount());
        // Drawing on the old surface after release must not throw.
        ExampleHost.drawFrame(shown);
        activity.pause().stop().start();
        assertEquals(0, parent.getChildCount());
        app.onLowMemory();
        // Zero warnings shows that the released engine no longer gets memory callbacks.
        assertEquals(0, engine.mMemoryWarnings);
    }
}
