/*
 * Checks the engine module in both directions. Screen touches and native listener callbacks must
 * come out as JavaScript events, and JSON calls must set the StubTerrainEngine's imagery, overlay
 * and unit settings. Touches go to the host surface while Robolectric's main looper is idled past
 * gesture timeouts. Click data that JavaScript cannot hold exactly must be reported as an internal
 * error instead of a click.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renvavan.sdk.api.ClickEventType;
import com.renvavan.sdk.api.ContentClickEvent;
import com.renvavan.sdk.api.ContentGroup;
import com.renvavan.sdk.api.ImageryBase;
import com.renvavan.sdk.api.ImageryOverlay;
import com.renvavan.sdk.api.OnClickListener;
import com.renvavan.sdk.api.PoiClickInfo;
import com.renvavan.sdk.api.PoiType;
import com.renvavan.sdk.api.SatelliteImageryType;
import com.renvavan.sdk.api.UserMarkerClickEvent;
import com.renvavan.sdk.api.WorldPoint3;
import com.renvavan.sdk.stub.StubTerrainEngine;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class EngineModuleTest extends HostTest {

    private static final String ENGINE = "[\"RenvavanSDKEngineModule\",";

    /**
     * MotionEvent.obtain takes an event from a pool, so it is recycled once the surface has
     * handled it.
     */
    private void touch(long downTime, long offset, int action) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, 540, 960, 0);
        host.surface.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void clicksAndLongPressesReachJavaScript() throws Exception {
        // The camera is placed first, so the click location asserted below reads 46.5.
        host.call(ENGINE + "\"camera_flyTo\",46.5,7.9,900,1]");
        long t = SystemClock.uptimeMillis();
        touch(t, 0, MotionEvent.ACTION_DOWN);
        touch(t, 50, MotionEvent.ACTION_UP);
        // Idling past the double-tap timeout lets a lone tap be reported as a click instead of
        // waiting for a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        t = SystemClock.uptimeMillis();
        touch(t, 0, MotionEvent.ACTION_DOWN);
        // The pointer stays down past the long-press timeout before the up is sent, so a long
        // press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(t, ViewConfiguration.getLongPressTimeout() + 100, MotionEvent.ACTION_UP);

        JSONObject click = new JSONObject(events("ENGINE_MODULE_EVENT_ON_CLICK").get(0));
        assertEquals(1, click.getInt("type"));
        assertEquals(46.5, click.getJSONObject("location").getDouble("latitude"), 0);
        assertEquals(1, events("ENGINE_MODULE_EVENT_ON_LONG_PRESS").size());

        // The native engine's content and user marker clicks.
        StubTerrainEngine engine = engine();
        // Listeners registered on the engine are called directly here, as the native engine would
        // call them.
        ContentClickEvent content = new ContentClickEvent(ClickEventType.CONTENT, ContentGroup.CUSTOMLINE, 7,
                "line", "Ridge", "custom", new WorldPoint3(46.5, 7.9, 2100), new PoiClickInfo(PoiType.LAKE, "water"));
        for (OnClickListener listener : engine.mOnClickListeners) listener.onContentClick(content);
        for (OnClickListener listener : engine.mOnLongPressListeners) {
            listener.onUserMarkerClick(new UserMarkerClickEvent(ClickEventType.USERMARKER));
        }
        click = new JSONObject(events("ENGINE_MODULE_EVENT_ON_CLICK").get(1));
        assertEquals(7, click.getLong("id"));
        // contentGroup and poiInfo type are enum indexes: 2 for CUSTOMLINE and 8 for LAKE.
        assertEquals(2, click.getInt("contentGroup"));
        assertEquals("Ridge", click.getString("name"));
        assertEquals(8, click.getJSONObject("poiInfo").getInt("type"));
        // A user marker event is sent with only its type.
        assertEquals("{\"type\":2}", events("ENGINE_MODULE_EVENT_ON_LONG_PRESS").get(1));

        // 2^53 is one above JavaScript's largest safe integer, so converting this id throws
        // IllegalArgumentException.
        ContentClickEvent tooLarge = new ContentClickEvent(ClickEventType.CONTENT, ContentGroup.OSM, 1L << 53,
                "poi", "Peak", "osm", new WorldPoint3(46.5, 7.9, 0), null);
        for (OnClickListener listener : engine.mOnClickListeners) listener.onContentClick(tooLarge);
        // The oversized click sends no click event; it shows up as an INTERNAL_ERROR event
        // carrying the exception's class name.
        assertEquals(2, events("ENGINE_MODULE_EVENT_ON_CLICK").size());
        assertEquals("java.lang.IllegalArgumentException",
                new JSONObject(events("ENGINE_MODULE_EVENT_INTERNAL_ERROR").get(0)).getString("exceptionName"));
    }

    @Test
    public void engineSettingsReachTheEngine() throws Exception {
        StubTerrainEngine engine = engine();
        host.call(ENGINE + "\"setPaused\",true]");
        // Enum arguments are declaration indexes: 1 is SUMMER, 12 is TOPONZ and 6 is GRID.
        host.call(ENGINE + "\"setSatelliteImageryType\",1]");
        host.call(ENGINE + "\"setImageryBase\",12]");
        host.call(ENGINE + "\"setImageryOverlay\",6]");
        host.call(ENGINE + "\"setCustomOverlayModeGradientInterval\",10,30]");
        host.call(ENGINE + "\"setCustomOverlayModeElevationInterval\",1000,2500]");
        // Each interval object needs both "from" and "to"; the second one starts at 180.
        host.call(ENGINE + "\"setCustomOverlayModeAspectIntervals\",[{\"from\":0,\"to\":90},{\"from\":180,\"to\":270}]]");
        assertEquals(true, engine.mIsPaused);
        assertEquals(SatelliteImageryType.SUMMER, engine.mSatelliteImageryType);
        assertEquals(ImageryBase.TOPONZ, engine.mImageryBase);
        assertEquals(ImageryOverlay.GRID, engine.mImageryOverlay);
        assertEquals(30f, engine.mGradientInterval.getTo(), 0);
        assertEquals(1000f, engine.mElevationInterval.getFrom(), 0);
        assertEquals(180f, engine.mAspectIntervals.get(1).getFrom(), 0);

        assertEquals(0, object(ENGINE + "\"getElevation\",46.5,7.9]").getDouble("elevation"), 0);
        JSONObject units = object(ENGINE + "\"getGridUnits\"]").getJSONObject("gridUnits");
        // Before any unit change the grid reports unit 1 at 1000 metres.
        assertEquals(1, units.getInt("unit"));
        assertEquals(1000, units.getDouble("meters"), 0);
        // Unit system 1 switches the grid to unit 3 with 1609.344 metres per cell.
        host.call(ENGINE + "\"setUnitSystem\",1]");
        units = object(ENGINE + "\"getGridUnits\"]").getJSONObject("gridUnits");
        assertEquals(3, units.getInt("unit"));
        assertEquals(1609.344, units.getDouble("meters"), 0);

        // camera_-prefixed engine calls are forwarded to the camera and resolve null.
        assertEquals("resolved null", host.call(ENGINE + "\"camera_flyTo\",46.5,7.9,900,1]"));
        assertEquals(900, engine.mCamera.mTarget.getDistance(), 0);
    }

    @Test
    public void badIntervalsAreRejected() throws Exception {
        assertEquals("rejected 1: Invalid intervals. Details: Key 'to' not found.",
                host.call(ENGINE + "\"setCustomOverlayModeAspectIntervals\",[{\"from\":0}]]"));
        // The rejected list is not applied, so the aspect intervals stay unset.
        assertEquals(null, engine().mAspectIntervals);
    }
}
