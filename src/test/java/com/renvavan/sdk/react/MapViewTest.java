/*
 * Exercises the RNTMap view manager through the host. Props are set by name and answer "set", the
 * view's surface is touched directly, and the test listens for the events the view sends to
 * JavaScript. Props move the StubCamera and set its speeds, and a null prop value is still
 * accepted. A new view manager made after invalidation must be the one that receives engine
 * events. Every event must be exported with a bubbling registration name equal to itself.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.uimanager.ThemedReactContext;
import com.renvavan.sdk.stub.StubCamera;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class MapViewTest extends HostTest {

    /**
     * Calls on this prefix set a view prop, named by the second item, to the third item.
     */
    private static final String MAP = "[\"RNTMap\",";

    /**
     * Unlike the engine test's helper, this one takes y, so a move can drag the pointer down the
     * screen.
     */
    private void touch(long downTime, long offset, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, 300, y, 0);
        host.surface.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void propsMoveTheCamera() throws Exception {
        // The engine surface is the view's first child.
        assertSame(host.surface, host.view.getChildAt(0));
        host.call(MAP + "\"getLookAtPoint\",true]");
        // Before any move, asking for the look-at point sends no event.
        assertTrue(events("onGetLookAtPoint").isEmpty());

        assertEquals("set", host.call(MAP + "\"flyTo\",{\"latitude\":46.5,\"longitude\":7.9,\"radius\":900}]"));
        StubCamera camera = engine().mCamera;
        assertEquals(900, camera.mTarget.getDistance(), 0);
        // The move emits one tiles-loading-started event and one tiles-loaded event, each with
        // null data.
        assertEquals(Arrays.asList("null"), events("onTilesLoadingStarted"));
        assertEquals(Arrays.asList("null"), events("onTilesLoaded"));
        host.call(MAP + "\"getLookAtPoint\",true]");
        assertEquals(46.5, new JSONObject(events("onGetLookAtPoint").get(0)).getJSONObject("location").getDouble("latitude"), 0);

        // The bounds are centred on longitude 7.5, midway between 7 and 8.
        host.call(MAP + "\"flyToBounds\",{\"sw_latitude\":46,\"sw_longitude\":7,\"ne_latitude\":47,\"ne_longitude\":8}]");
        assertEquals(7.5, camera.mTarget.getLookAtPoint().getLongitude(), 0);
        host.call(MAP + "\"zoomSpeed\",3]");
        host.call(MAP + "\"rotationSpeed\",{\"speedRight\":1.5,\"speedUp\":2}]");
        // Each true stop prop counts one camera stop.
        host.call(MAP + "\"stop\",true]");
        assertEquals(3, camera.mZoomSpeed, 0);
        assertEquals(1.5, camera.mRotationSpeedRight, 0);
        assertEquals(2, camera.mRotationSpeedUp, 0);
        assertEquals(1, camera.mStops);
    }

    @Test
    public void interactionsAndGridChangesReachTheView() throws Exception {
        host.call(MAP + "\"flyTo\",{\"latitude\":46.5,\"longitude\":7.9,\"radius\":900}]");
        long t = SystemClock.uptimeMillis();
        touch(t, 0, MotionEvent.ACTION_DOWN, 300);
        // A drag from y 300 to 600 yields one interaction start carrying the look-at location,
        // then one end.
        touch(t, 50, MotionEvent.ACTION_MOVE, 600);
        touch(t, 100, MotionEvent.ACTION_UP, 600);
        assertEquals(46.5, new JSONObject(events("onInteractionStart").get(0)).getJSONObject("location").getDouble("latitude"), 0);
        assertEquals(1, events("onInteractionEnd").size());

        // Unit changes made through the engine module reach the view as onGridChanged; unit system
        // 1 gives unit 3.
        host.call("[\"RenvavanSDKEngineModule\",\"setUnitSystem\",1]");
        JSONObject units = new JSONObject(events("onGridChanged").get(0)).getJSONObject("gridChangedEvent").getJSONObject("gridUnits");
        assertEquals(3, units.getInt("unit"));
    }

    @Test
    public void removedPropsLeaveTheCamera() throws Exception {
        // A null value clears each prop and still answers "set"; the zoom speed then reads 0.
        for (String prop : Arrays.asList("flyTo", "flyToBounds", "zoomSpeed", "rotationSpeed")) {
            assertEquals(prop, "set", host.call(MAP + "\"" + prop + "\",null]"));
        }
        assertEquals(0, engine().mCamera.mZoomSpeed, 0);
    }

    @Test
    public void aReloadedViewManagerAloneGetsEngineEvents() throws Exception {
        // Makes a fresh manager as a reload would, invalidates the old one and builds a view with
        // the new one, so a single grid event shows that the old manager no longer forwards.
        TerrainEngineViewManagerBase reloaded = (TerrainEngineViewManagerBase) host.terrainEnginePackage.createViewManagers(host.context).get(0);
        host.viewManager.invalidate();
        reloaded.createViewInstance(new ThemedReactContext(host.context, host.activity.get()));
        host.call("[\"RenvavanSDKEngineModule\",\"setUnitSystem\",1]");
        assertEquals(1, events("onGridChanged").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventsAreExportedAsBubbling() {
        Map<String, Object> exported = host.viewManager.getExportedCustomBubblingEventTypeConstants();
        for (String name : Arrays.asList("onTilesLoadingStarted", "onTilesLoaded", "onInteractionStart", "onInteractionEnd",
                "onGetLookAtPoint", "onGridChanged", "onLongPress", "onClicked", "INTERNAL_ERROR")) {
            // Each exported event maps to a phasedRegistrationNames object whose "bubbled" entry
            // is the event name itself.
            Map<String, Object> registration = (Map<String, Object>) ((Map<String, Object>) exported.get(name)).get("phasedRegistrationNames");
            assertEquals(name, registration.get("bubbled"));
        }
    }
}
