/*
 * Bundles and areas live in insertion-ordered maps. A bundle starts READYFORDOWNLOAD with a size
 * of 1 MiB per resource, so 3 MiB for three presets. startDownload marks it QUEUED and, unless
 * paused, runs it through DOWNLOADING, EXTRACTING and FINISHED, replacing the stored BundleInfo at
 * each step before telling a copy of the listener list; an unknown id only gives onError with
 * BUNDLEERROR. Area downloads report 0.5, then 1, with the area's id. With no setup bounds,
 * getOfflineBox centres a 0.1-degree box on the camera's look-at point: at the equator that is
 * about 11.1 km a side, so about 124 km². The margins, high-res flag and internet flag change
 * nothing.
 */
package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.BundleInfo;
import com.renvavan.sdk.api.BundleListener;
import com.renvavan.sdk.api.BundleStatus;
import com.renvavan.sdk.api.BundleVersion;
import com.renvavan.sdk.api.CameraMargins;
import com.renvavan.sdk.api.DownloadProgressListener;
import com.renvavan.sdk.api.ErrorStatus;
import com.renvavan.sdk.api.Offline;
import com.renvavan.sdk.api.OfflineAreaInfo;
import com.renvavan.sdk.api.WorldBounds2;
import com.renvavan.sdk.api.WorldPoint2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native offline store. Nothing is fetched: a download completes within the call
 * that starts it, telling the listeners each step on the calling thread. Areas and bundles get ids
 * from 1 up.
 */
public class StubOffline extends Offline {
    /** Half the side of the box round the look-at point that getOfflineBox gives outside setup. */
    private static final double BOX_HALF_DEGREES = 0.05;
    private static final long BUNDLE_BYTES_PER_RESOURCE = 1 << 20;

    public boolean mIsInternetAvailable = true;
    public boolean mIsHighRes;
    public boolean mIsInDownloadSetup;
    public WorldBounds2 mSetupBounds;
    public final Map<Long, WorldBounds2> mAreas = new LinkedHashMap<>();
    private final Map<Long, BundleInfo> mBundles = new LinkedHashMap<>();
    private final ArrayList<DownloadProgressListener> mDownloadProgressListeners = new ArrayList<>();
    private final ArrayList<BundleListener> mBundleListeners = new ArrayList<>();
    private final StubCamera mCamera;
    private boolean mAreDownloadsPaused;
    private long mLastAreaId = 0;
    private long mLastBundleId = 0;

    StubOffline(StubCamera camera) {
        mCamera = camera;
    }

    @Override
    public void setInternetAvailability(boolean isAvailable) {
        mIsInternetAvailable = isAvailable;
    }

    @Override
    public void setHighRes(boolean isHighRes) {
        mIsHighRes = isHighRes;
    }

    /** Downloads the offline box as a new area. */
    @Override
    public long startAreaDownload() {
        mAreas.put(++mLastAreaId, getOfflineBox(null).getBounds());
        downloadArea(mLastAreaId);
        return mLastAreaId;
    }

    /** Progress goes with the area's id, which is how OfflineModule reads it. */
    private void downloadArea(long id) {
        for (float progress : new float[] {0.5f, 1f}) {
            for (DownloadProgressListener listener : new ArrayList<>(mDownloadProgressListeners)) {
                listener.onDownloadProgressChanged(progress, id);
            }
        }
    }

    @Override
    public void startDestinationDownloadSetup(WorldBounds2 bounds) {
        mIsInDownloadSetup = true;
        mSetupBounds = bounds;
    }

    @Override
    public void startDownloadSetup() {
        startDestinationDownloadSetup(null);
    }

    @Override
    public void addDownloadProgressListener(DownloadProgressListener listener) {
        mDownloadProgressListeners.add(listener);
    }

    @Override
    public void removeDownloadProgressListener(DownloadProgressListener listener) {
        mDownloadProgressListeners.remove(listener);
    }

    @Override
    public void startDownloadSetupForBounds(WorldBounds2 bounds, CameraMargins margins) {
        startDestinationDownloadSetup(bounds);
    }

    @Override
    public long requestBundleForView(ArrayList<String> bundleNameSpecifiedByPreset, CameraMargins margins) {
        WorldBounds2 box = getOfflineBox(margins).getBounds();
        WorldPoint2 sw = box.getSouthWestCorner();
        WorldPoint2 ne = box.getNorthEastCorner();
        return addBundle(bundleNameSpecifiedByPreset, new ArrayList<>(Arrays.asList(sw,
                new WorldPoint2(sw.getLatitude(), ne.getLongitude()), ne, new WorldPoint2(ne.getLatitude(), sw.getLongitude()))));
    }

    @Override
    public long requestBundle(ArrayList<String> preset, ArrayList<WorldPoint2> coords) {
        return addBundle(preset, coords);
    }

    @Override
    public long loadPremadeBundle(String name) {
        return addBundle(new ArrayList<>(Arrays.asList(name)), new ArrayList<>());
    }

    private long addBundle(ArrayList<String> resources, ArrayList<WorldPoint2> polygon) {
        mBundles.put(++mLastBundleId, new BundleInfo(BundleVersion.V2, mLastBundleId, polygon, resources,
                BundleStatus.READYFORDOWNLOAD, ErrorStatus.OK, "", BUNDLE_BYTES_PER_RESOURCE * resources.size(), 0, 0, 0));
        return mLastBundleId;
    }

    private BundleInfo setBundle(BundleInfo info, BundleStatus status, long downloadedSize, long extractedSize) {
        BundleInfo next = new BundleInfo(info.getBundleVersion(), info.getId(), info.getPolygon(), info.getResources(),
                status, ErrorStatus.OK, "", info.getBundleSize(), extractedSize, downloadedSize,
                info.getBundleSize() == 0 ? 0 : (float) extractedSize / info.getBundleSize());
        mBundles.put(info.getId(), next);
        return next;
    }

    @Override
    public ArrayList<BundleInfo> getAllBundles() {
        return new ArrayList<>(mBundles.values());
    }

    @Override
    public void deleteBundle(long id) {
        mBundles.remove(id);
    }

    @Override
    public void deleteAllBundles() {
        mBundles.clear();
    }

    /** Queues the bundle, then downloads it unless downloads are paused. An unknown id is an error. */
    @Override
    public void startDownload(long id) {
        BundleInfo info = mBundles.get(id);
        ArrayList<BundleListener> listeners = new ArrayList<>(mBundleListeners);
        if (info == null) {
            BundleInfo error = new BundleInfo(BundleVersion.V2, id, new ArrayList<>(), new ArrayList<>(),
                    BundleStatus.PENDING, ErrorStatus.BUNDLEERROR, "No bundle with id " + id, 0, 0, 0, 0);
            for (BundleListener listener : listeners) listener.onError(error);
            return;
        }
        info = setBundle(info, BundleStatus.QUEUED, 0, 0);
        for (BundleListener listener : listeners) listener.onStatusChanged(info);
        if (!mAreDownloadsPaused) {
            downloadBundle(info, listeners);
        }
    }

    private void downloadBundle(BundleInfo info, ArrayList<BundleListener> listeners) {
        long size = info.getBundleSize();
        info = setBundle(info, BundleStatus.DOWNLOADING, 0, 0);
        for (BundleListener listener : listeners) listener.onStatusChanged(info);
        info = setBundle(info, BundleStatus.DOWNLOADING, size, 0);
        for (BundleListener listener : listeners) listener.onDownloadProgressChanged(info);
        info = setBundle(info, BundleStatus.EXTRACTING, size, 0);
        for (BundleListener listener : listeners) listener.onStatusChanged(info);
        info = setBundle(info, BundleStatus.EXTRACTING, size, size);
        for (BundleListener listener : listeners) listener.onExtractionProgressChanged(info);
        info = setBundle(info, BundleStatus.FINISHED, size, size);
        for (BundleListener listener : listeners) listener.onStatusChanged(info);
    }

    @Override
    public void retryDownload(long id) {
        startDownload(id);
    }

    /** Unpausing downloads the queued bundles. */
    @Override
    public void setDownloadsPaused(boolean paused) {
        mAreDownloadsPaused = paused;
        if (paused) {
            return;
        }
        for (BundleInfo info : getAllBundles()) {
            if (info.getStatus() == BundleStatus.QUEUED) {
                downloadBundle(info, new ArrayList<>(mBundleListeners));
            }
        }
    }

    @Override
    public boolean areDownloadsPaused() {
        return mAreDownloadsPaused;
    }

    @Override
    public void addBundleListener(BundleListener listener) {
        mBundleListeners.add(listener);
    }

    @Override
    public void removeBundleListener(BundleListener listener) {
        mBundleListeners.remove(listener);
    }

    @Override
    public void deleteArea(long id) {
        mAreas.remove(id);
    }

    @Override
    public void deleteAllAreas() {
        mAreas.clear();
    }

    /** Downloads the area again. */
    @Override
    public void updateAreaContent(long id) {
        if (mAreas.containsKey(id)) {
            downloadArea(id);
        }
    }

    @Override
    public void exitDownloadSetup() {
        mIsInDownloadSetup = false;
        mSetupBounds = null;
    }

    /** The setup's bounds, else a box round the look-at point; the size is its area in km². */
    @Override
    public OfflineAreaInfo getOfflineBox(CameraMargins margins) {
        WorldBounds2 bounds = mSetupBounds;
        if (bounds == null) {
            WorldPoint2 center = mCamera.lookAt();
            bounds = new WorldBounds2(
                    new WorldPoint2(center.getLatitude() - BOX_HALF_DEGREES, center.getLongitude() - BOX_HALF_DEGREES),
                    new WorldPoint2(center.getLatitude() + BOX_HALF_DEGREES, center.getLongitude() + BOX_HALF_DEGREES));
        }
        WorldPoint2 sw = bounds.getSouthWestCorner();
        WorldPoint2 ne = bounds.getNorthEastCorner();
        double width = StubCamera.meters(sw, new WorldPoint2(sw.getLatitude(), ne.getLongitude()));
        double height = StubCamera.meters(sw, new WorldPoint2(ne.getLatitude(), sw.getLongitude()));
        return new OfflineAreaInfo(bounds, (float) (width * height / 1e6));
    }
}
