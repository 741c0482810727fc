/*
 * Checks the package as a whole: engine readiness for modules made before the engine, the
 * constants module, the engine helper's version info and the OAuth module. Readiness is shown by
 * one engine-ready event, after which every module answers valid and camera calls reach the
 * StubCamera.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class TerrainEnginePackageTest extends HostTest {

    @Test
    public void modulesMadeBeforeTheEngineGetItWhenItIsReady() throws Exception {
        // Modules made before the engine get exactly one ready event with null data.
        assertEquals(Arrays.asList("null"), events("ENGINE_HELPER_MODULE_EVENT_ENGINE_READY"));
        assertEquals("resolved true", host.call("[\"RenvavanSDKEngineHelperModule\",\"isTerrainEngineValid\"]"));
        assertEquals("resolved true", host.call("[\"RenvavanSDKEngineModule\",\"isTerrainEngineValid\"]"));
        assertEquals("resolved null", host.call("[\"RenvavanSDKCameraModule\",\"flyTo\",46.55,7.98,2000,1,null]"));
        assertEquals(46.55, engine().mCamera.mTarget.getLookAtPoint().getLatitude(), 0);
    }

    @Test
    public void constantsAreTheEnumsDeclarationIndexes() throws Exception {
        // Constants are named Type_VALUE and hold enum declaration indexes, the same numbers the
        // other modules accept.
        JSONObject constants = object("[\"RenvavanSDKConstantsModule\",\"getConstants\"]");
        assertEquals(1, constants.getInt("SatelliteImageryType_SUMMER"));
        assertEquals(12, constants.getInt("ImageryBase_TOPONZ"));
        assertEquals(25, constants.getInt("POIType_ADVENTUREDESTINATION"));
        assertEquals(5, constants.getInt("BundleStatus_FINISHED"));
        assertEquals(16, constants.getInt("MarkerType_PLANNEDROUTEFINISH"));
    }

    @Test
    public void engineHelperGivesTheEngineVersion() throws Exception {
        JSONObject versionInfo = object("[\"RenvavanSDKEngineHelperModule\",\"getVersionInfo\"]").getJSONObject("versionInfo");
        assertEquals("stand-in", versionInfo.getString("versionName"));
        assertEquals(0, versionInfo.getInt("majorVersion"));
    }

    @Test
    public void oauthOpensTheUrlInAnotherApp() throws Exception {
        // The base URL and path are joined, and the call resolves with mode "intent".
        assertEquals("intent", object("[\"OAuth\",\"open\",\"renvavan\",\"https://auth.example.org\",\"/authorize?client=app\"]").getString("mode"));
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://auth.example.org/authorize?client=app", intent.getDataString());
        // The flags are exactly NEW_TASK, which Android requires when an activity is started from
        // a non-activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }
}
