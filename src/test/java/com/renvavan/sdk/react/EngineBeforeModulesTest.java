/*
 * Runs the host with the terrain engine built before the bridge modules and checks that modules
 * use it at once, without waiting for any ready signal.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineBeforeModulesTest extends HostTest {
    @Override
    protected boolean isEngineCreatedBeforeModules() {
        return true;
    }

    @Test
    public void modulesMadeAfterTheEngineGetItAtOnce() throws Exception {
        // An engine that already exists produces no ready event.
        assertTrue(events("ENGINE_HELPER_MODULE_EVENT_ENGINE_READY").isEmpty());
        assertEquals("resolved true", host.call("[\"RenvavanSDKEngineHelperModule\",\"isTerrainEngineValid\"]"));
        assertEquals("resolved null", host.call("[\"RenvavanSDKUtilsModule\",\"setUserMarker\",46.5,7.9]"));
        assertEquals(46.5, engine().mUtils.mUserMarker.getLatitude(), 0);
    }
}
