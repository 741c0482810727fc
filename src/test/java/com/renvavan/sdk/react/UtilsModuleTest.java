/*
 * Checks that the utils module passes user, search and custom marker calls through to the
 * StubUtils and reports marker state back. Custom markers get ids from the add call and are then
 * changed and removed by those ids.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvavan.sdk.stub.StubUtils;

import org.junit.Test;

public class UtilsModuleTest extends HostTest {

    private static final String UTILS = "[\"RenvavanSDKUtilsModule\",";

    @Test
    public void userAndSearchMarkersReachTheEngine() throws Exception {
        StubUtils utils = engine().mUtils;
        // The camera looks at 46.5, 7.8, so the user marker set below at 46.4, 7.8 lies due south
        // of it, matching the 180 angle asserted later.
        host.call("[\"RenvavanSDKCameraModule\",\"flyTo\",46.5,7.8,2000,1,null]");
        host.call(UTILS + "\"setUserMarker\",46.4,7.8]");
        // The marker is reported off screen until its state is set to true.
        assertEquals(false, object(UTILS + "\"isUserMarkerOnScreen\"]").getBoolean("isOnScreen"));
        host.call(UTILS + "\"setUserMarkerState\",true]");
        assertEquals(true, object(UTILS + "\"isUserMarkerOnScreen\"]").getBoolean("isOnScreen"));
        assertEquals(180, object(UTILS + "\"getUserMarkerLocationAngle\"]").getDouble("angle"), 1e-3);
        host.call(UTILS + "\"setUserMarkerPrecision\",12]");
        host.call(UTILS + "\"setUserMarkerDirection\",270]");
        assertEquals(12, utils.mUserMarkerPrecision, 0);
        assertEquals(270, utils.mUserMarkerDirection, 0);

        host.call(UTILS + "\"setSearchMarker\",46.5,7.9,\"result-1\"]");
        assertEquals("result-1", utils.mSearchMarkerIdentifier);
        host.call(UTILS + "\"removeSearchMarker\"]");
        assertNull(utils.mSearchMarker);
    }

    @Test
    public void customMarkersComeChangeAndGo() throws Exception {
        StubUtils utils = engine().mUtils;
        // Arguments are latitude, longitude, category, color and identifier, and the first marker
        // gets id 1.
        assertEquals(1, object(UTILS + "\"addCustomMarker\",46.5,7.9,\"hut\",3,\"Hut A\"]").getLong("result"));
        host.call(UTILS + "\"updateCustomMarker\",1,\"cabin\",4]");
        host.call(UTILS + "\"updateCustomMarkerPosition\",1,46.6,8.0]");
        StubUtils.CustomMarker marker = utils.mCustomMarkers.get(1L);
        assertEquals("cabin", marker.mCategory);
        assertEquals(4, marker.mColor);
        assertEquals(46.6, marker.mPosition.getLatitude(), 0);
        // The updates change category, color and position but keep the identifier.
        assertEquals("Hut A", marker.mIdentifier);
        host.call(UTILS + "\"removeCustomMarker\",1]");
        assertTrue(utils.mCustomMarkers.isEmpty());
    }
}
