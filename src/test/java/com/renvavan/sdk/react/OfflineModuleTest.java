/*
 * Runs offline area and bundle downloads through the host and reads the progress and status events
 * the StubOffline emits. Area downloads go from setup to download, update, exit and delete, with
 * the offline box taken either from the camera or from given bounds. Bundles are requested to get
 * ids, then started, paused, retried and deleted, and the order of emitted statuses is checked as
 * a whole list. A fractional bundle id must be rejected before any download begins.
 */
package com.renvavan.sdk.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvavan.sdk.stub.StubOffline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfflineModuleTest extends HostTest {

    private static final String OFFLINE = "[\"RenvavanSDKOfflineModule\",";

    /**
     * Collects the status of every bundle status event, in the order they were sent.
     */
    private List<Integer> statuses() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        for (String data : events("ENGINE_MODULE_EVENT_BUNDLE_STATUS_CHANGED")) {
            statuses.add(new JSONObject(data).getInt("status"));
        }
        return statuses;
    }

    @Test
    public void areasDownloadWithProgress() throws Exception {
        StubOffline offline = engine().mOffline;
        // The camera must be placed first because the setup box is taken from it.
        host.call("[\"RenvavanSDKCameraModule\",\"flyTo\",46.5,7.9,2000,1,null]");
        host.call(OFFLINE + "\"startDownloadSetup\"]");
        assertTrue(offline.mIsInDownloadSetup);
        JSONObject box = object(OFFLINE + "\"getOfflineBox\",null]").getJSONObject("bounds");
        // The south-west latitude is 46.45, 0.05 below the look-at point; the 1e-9 tolerance
        // absorbs floating-point rounding in that subtraction.
        assertEquals(46.45, box.getJSONObject("southWestCorner").getDouble("latitude"), 1e-9);

        JSONObject started = object(OFFLINE + "\"startAreaDownload\"]");
        // The first area gets id 1 and starts at progress 0; the stub then reports 0.5 and 1.
        assertEquals(1, started.getLong("downloadId"));
        assertEquals(0, started.getDouble("progress"), 0);
        assertEquals(Arrays.asList("{\"progress\":0.5,\"downloadId\":1}", "{\"progress\":1,\"downloadId\":1}"),
                events("ENGINE_MODULE_EVENT_DOWNLOAD_PROGRESS"));
        host.call(OFFLINE + "\"updateAreaContent\",1]");
        // The content update adds two more progress events, making four.
        assertEquals(4, events("ENGINE_MODULE_EVENT_DOWNLOAD_PROGRESS").size());
        host.call(OFFLINE + "\"exitDownloadSetup\"]");
        assertFalse(offline.mIsInDownloadSetup);
        host.call(OFFLINE + "\"deleteArea\",1]");
        assertTrue(offline.mAreas.isEmpty());

        host.call(OFFLINE + "\"startDownloadSetupForBounds\",{\"southWestCorner\":{\"latitude\":46.0,\"longitude\":7.0},"
                + "\"northEastCorner\":{\"latitude\":46.2,\"longitude\":7.3}},null]");
        box = object(OFFLINE + "\"getOfflineBox\",null]").getJSONObject("bounds");
        // With explicit bounds the box matches the given corner exactly.
        assertEquals(7.3, box.getJSONObject("northEastCorner").getDouble("longitude"), 0);
    }

    @Test
    public void bundlesDownloadThroughEachStatus() throws Exception {
        // Each request call resolves a new bundle id, counting 1, 2, 3 in call order.
        assertEquals("resolved 1", host.call(OFFLINE + "\"requestBundleForView\",[\"terrain\"],null]"));
        assertEquals("resolved 2", host.call(OFFLINE + "\"requestBundle\",[\"terrain\",\"trails\"],"
                + "[{\"latitude\":46.5,\"longitude\":7.9},{\"latitude\":46.6,\"longitude\":8.0},{\"latitude\":46.5,\"longitude\":8.0}]]"));
        assertEquals("resolved 3", host.call(OFFLINE + "\"loadPremadeBundle\",\"alps\"]"));

        host.call(OFFLINE + "\"startDownload\",2]");
        // A started download passes through status 0, then 3 and 4, and ends at 5,
        // BundleStatus_FINISHED.
        assertEquals(Arrays.asList(0, 3, 4, 5), statuses());
        // 2 << 20 is 2,097,152.
        assertEquals(2 << 20, new JSONObject(events("ENGINE_MODULE_EVENT_BUNDLE_DOWNLOAD_PROGRESS_CHANGED").get(0)).getLong("downloadedSize"));
        assertEquals(1, new JSONObject(events("ENGINE_MODULE_EVENT_BUNDLE_EXTRACTION_PROGRESS_CHANGED").get(0)).getDouble("extractionProgress"), 0);

        host.call(OFFLINE + "\"setDownloadsPaused\",true]");
        assertEquals("resolved true", host.call(OFFLINE + "\"areDownloadsPaused\"]"));
        host.call(OFFLINE + "\"startDownload\",1]");
        // While paused, a new download gets only its first status; unpausing, below, sends the
        // remaining 3, 4 and 5.
        assertEquals(Arrays.asList(0, 3, 4, 5, 0), statuses());
        host.call(OFFLINE + "\"setDownloadsPaused\",false]");
        assertEquals(Arrays.asList(0, 3, 4, 5, 0, 3, 4, 5), statuses());
        host.call(OFFLINE + "\"retryDownload\",3]");
        // The retry of bundle 3 adds another four statuses: 8 + 4 = 12.
        assertEquals(12, statuses().size());

        host.call(OFFLINE + "\"startDownload\",9]");
        // Starting unknown bundle 9 emits a bundle error event and no statuses.
        assertEquals(2, new JSONObject(events("ENGINE_MODULE_EVENT_BUNDLE_ERROR").get(0)).getInt("errorStatus"));

        JSONArray bundles = new JSONArray(host.call(OFFLINE + "\"getAllBundles\"]").substring("resolved ".length()));
        assertEquals(3, bundles.length());
        // Bundles are listed in id order, so index 1 is bundle 2 with resources terrain and
        // trails.
        assertEquals("trails", bundles.getJSONObject(1).getJSONArray("resources").getString(1));
        host.call(OFFLINE + "\"deleteBundle\",1]");
        // Only the first characters are compared, because after deleting bundle 1 the list still
        // holds objects.
        assertEquals("resolved [{", host.call(OFFLINE + "\"getAllBundles\"]").substring(0, 11));
        host.call(OFFLINE + "\"deleteAllBundles\"]");
        assertEquals("resolved []", host.call(OFFLINE + "\"getAllBundles\"]"));
    }

    @Test
    public void aFractionalBundleIdIsRejected() throws Exception {
        // 1.5 is not a whole JavaScript integer, so the id is rejected before a download is tried.
        assertTrue(host.call(OFFLINE + "\"startDownload\",1.5]").startsWith("rejected 1: Invalid 'bundleId'."));
        assertTrue(events("ENGINE_MODULE_EVENT_BUNDLE_ERROR").isEmpty());
    }
}
