/*
 * Declares the offline download API as abstract methods: download setup for the view, bounds or a
 * destination, bundle requests that return long ids, bundle and area deletion, pause control and
 * listener registration. The private CppProxy implements every method by passing its stored
 * nativeRef and the arguments to a matching native_ method and returning the native result
 * unchanged, so the offline state is kept on the native side. The proxy's handle is released once,
 * either explicitly or on finalization.
 */
package com.renvavan.sdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Provides functionality for downloading bundles and areas. */
public abstract class Offline {

    /**
     * Forwarded as is to native code; no Java field keeps the flag, so there is nothing to read
     * back here.
     */
    public abstract void setInternetAvailability(boolean isAvailable);

    /**
     * Also a plain flag passed through to native code with no local copy.
     */
    public abstract void setHighRes(boolean isHighRes);

    /**
     * Takes no area argument, so it acts on whatever the native side already holds; the long
     * result is returned unchanged.
     */
    public abstract long startAreaDownload();

    /**
     * Setup variant that carries explicit WorldBounds2, unlike the no-argument startDownloadSetup
     * below.
     */
    public abstract void startDestinationDownloadSetup(WorldBounds2 bounds);

    public abstract void startDownloadSetup();

    /**
     * No listener list exists in Java; the object goes to native code, and removal hands the same
     * object over again for matching there.
     */
    public abstract void addDownloadProgressListener(DownloadProgressListener listener);

    public abstract void removeDownloadProgressListener(DownloadProgressListener listener);

    /**
     * Combines bounds with CameraMargins, the margin type that requestBundleForView and
     * getOfflineBox also take.
     */
    public abstract void startDownloadSetupForBounds(WorldBounds2 bounds, CameraMargins margins);

    /** Requests a bundle for the current view and returns its ID. */
    public abstract long requestBundleForView(ArrayList<String> bundleNameSpecifiedByPreset, CameraMargins margins);

    /** Requests a bundle for the given coordinates and returns its ID. */
    public abstract long requestBundle(ArrayList<String> preset, ArrayList<WorldPoint2> coords);

    /** Loads a premade bundle and returns its ID. */
    public abstract long loadPremadeBundle(String name);

    /**
     * Returns the ArrayList that native code produced, with no copy made on the Java side.
     */
    public abstract ArrayList<BundleInfo> getAllBundles();

    /**
     * Ids are longs, the type returned by requestBundleForView, requestBundle and
     * loadPremadeBundle.
     */
    public abstract void deleteBundle(long id);

    /** Delete all bundles. */
    public abstract void deleteAllBundles();

    public abstract void startDownload(long id);

    /**
     * Takes the same long id as startDownload and is forwarded the same way.
     */
    public abstract void retryDownload(long id);

    /**
     * The paused state is held by native code; areDownloadsPaused asks native code again instead
     * of reading a Java field.
     */
    public abstract void setDownloadsPaused(boolean paused);

    public abstract boolean areDownloadsPaused();

    /**
     * Registration works like the download progress listeners: the object is passed to native code
     * and the matching remove passes it again.
     */
    public abstract void addBundleListener(BundleListener listener);

    public abstract void removeBundleListener(BundleListener listener);

    /**
     * Area ids are longs as well, matching the value startAreaDownload returns.
     */
    public abstract void deleteArea(long id);

    /** Delete all areas on the device. */
    public abstract void deleteAllAreas();

    /** Requests an update of an area. */
    public abstract void updateAreaContent(long id);

    public abstract void exitDownloadSetup();

    /**
     * The result is built by native code and holds bounds plus a float download size.
     */
    public abstract OfflineAreaInfo getOfflineBox(CameraMargins margins);

    /**
     * The only concrete subclass in this file; each override is a single forward with nativeRef as
     * the first argument.
     */
    private static final class CppProxy extends Offline
    {
        /**
         * Guards the native release so it runs at most once, even if explicit destroy and finalize
         * both run or race on different threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Opaque native handle, final and nonzero for the proxy's whole life.
         */
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means every native_ call below receives a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet is atomic: only the first caller sees false and frees the native object;
            // every later caller sees true and skips it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback release when the proxy is collected without an explicit destroy; the flag stops
         * a second release.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void deleteArea(long id)
        {
            native_deleteArea(this.nativeRef, id);
        }
        private native void native_deleteArea(long _nativeRef, long id);

        @Override
        public void deleteAllAreas()
        {
            native_deleteAllAreas(this.nativeRef);
        }
        private native void native_deleteAllAreas(long _nativeRef);

        @Override
        public void updateAreaContent(long id)
        {
            native_updateAreaContent(this.nativeRef, id);
        }
        private native void native_updateAreaContent(long _nativeRef, long id);

        @Override
        public void exitDownloadSetup()
        {
            native_exitDownloadSetup(this.nativeRef);
        }
        private native void native_exitDownloadSetup(long _nativeRef);

        @Override
        public OfflineAreaInfo getOfflineBox(CameraMargins margins)
        {
            // Returns the native OfflineAreaInfo directly; the margins are passed without checks.
            return native_getOfflineBox(this.nativeRef, margins);
        }
        private native OfflineAreaInfo native_getOfflineBox(long _nativeRef, CameraMargins margins);

        @Override
        public void setInternetAvailability(boolean isAvailable)
        {
            native_setInternetAvailability(this.nativeRef, isAvailable);
        }
        private native void native_setInternetAvailability(long _nativeRef, boolean isAvailable);

        @Override
        public void setHighRes(boolean isHighRes)
        {
            native_setHighRes(this.nativeRef, isHighRes);
        }
        private native void native_setHighRes(long _nativeRef, boolean isHighRes);

        @Override
        public long startAreaDownload()
        {
            return native_startAreaDownload(this.nativeRef);
        }
        private native long native_startAreaDownload(long _nativeRef);

        @Override
        public void startDestinationDownloadSetup(WorldBounds2 bounds)
        {
            native_startDestinationDownloadSetup(this.nativeRef, bounds);
        }
        private native void native_startDestinationDownloadSetup(long _nativeRef, WorldBounds2 bounds);

        @Override
        public void startDownloadSetup()
        {
            native_startDownloadSetup(this.nativeRef);
        }
        private native void native_startDownloadSetup(long _nativeRef);

        @Override
        public void addDownloadProgressListener(DownloadProgressListener listener)
        {
            native_addDownloadProgressListener(this.nativeRef, listener);
        }
        private native void native_addDownloadProgressListener(long _nativeRef, DownloadProgressListener listener);

        @Override
        public void removeDownloadProgressListener(DownloadProgressListener listener)
        {
            native_removeDownloadProgressListener(this.nativeRef, listener);
        }
        private native void native_removeDownloadProgressListener(long _nativeRef, DownloadProgressListener listener);

        @Override
        public void startDownloadSetupForBounds(WorldBounds2 bounds, CameraMargins margins)
        {
            native_startDownloadSetupForBounds(this.nativeRef, bounds, margins);
        }
        private native void native_startDownloadSetupForBounds(long _nativeRef, WorldBounds2 bounds, CameraMargins margins);

        @Override
        public long requestBundleForView(ArrayList<String> bundleNameSpecifiedByPreset, CameraMargins margins)
        {
            // The preset names and margins pass through as given, and the long that native code
            // returns goes straight back to the caller.
            return native_requestBundleForView(this.nativeRef, bundleNameSpecifiedByPreset, margins);
        }
        private native long native_requestBundleForView(long _nativeRef, ArrayList<String> bundleNameSpecifiedByPreset, CameraMargins margins);

        @Override
        public long requestBundle(ArrayList<String> preset, ArrayList<WorldPoint2> coords)
        {
            return native_requestBundle(this.nativeRef, preset, coords);
        }
        private native long native_requestBundle(long _nativeRef, ArrayList<String> preset, ArrayList<WorldPoint2> coords);

        @Override
        public long loadPremadeBundle(String name)
        {
            return native_loadPremadeBundle(this.nativeRef, name);
        }
        private native long native_loadPremadeBundle(long _nativeRef, String name);

        @Override
        public ArrayList<BundleInfo> getAllBundles()
        {
            return native_getAllBundles(this.nativeRef);
        }
        private native ArrayList<BundleInfo> native_getAllBundles(long _nativeRef);

        @Override
        public void deleteBundle(long id)
        {
            native_deleteBundle(this.nativeRef, id);
        }
        private native void native_deleteBundle(long _nativeRef, long id);

        @Override
        public void deleteAllBundles()
        {
            native_deleteAllBundles(this.nativeRef);
        }
        private native void native_deleteAllBundles(long _nativeRef);

        @Override
        public void startDownload(long id)
        {
            native_startDownload(this.nativeRef, id);
        }
        private native void native_startDownload(long _nativeRef, long id);

        @Override
        public void retryDownload(long id)
        {
            native_retryDownload(this.nativeRef, id);
        }
        private native void native_retryDownload(long _nativeRef, long id);

        @Override
        public void setDownloadsPaused(boolean paused)
        {
            native_setDownloadsPaused(this.nativeRef, paused);
        }
        private native void native_setDownloadsPaused(long _nativeRef, boolean paused);

        @Override
        public boolean areDownloadsPaused()
        {
            // Reads the paused state from native code on every call; nothing is cached in the
            // proxy.
            return native_areDownloadsPaused(this.nativeRef);
        }
        private native boolean native_areDownloadsPaused(long _nativeRef);

        @Override
        public void addBundleListener(BundleListener listener)
        {
            native_addBundleListener(this.nativeRef, listener);
        }
        private native void native_addBundleListener(long _nativeRef, BundleListener listener);

        @Override
        public void removeBundleListener(BundleListener listener)
        {
            native_removeBundleListener(this.nativeRef, listener);
        }
        private native void native_removeBundleListener(long _nativeRef, BundleListener listener);
    }
}
