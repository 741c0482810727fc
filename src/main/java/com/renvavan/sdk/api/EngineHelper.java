package com.renvavan.sdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/** The engine helper associates the native library with the Android window and gives access to the terrain engine. */
public abstract class EngineHelper {
    /** Initialize the engine with supplied parameters, a window and device orientation service. */
    public abstract void initialize(Window window, DeviceOrientationService orientationService, String assetsPath, String persistentDataPath, String cachedDataPath);

    /** Check to see if the engine has been initialized. */
    public abstract boolean isInitialized();

    /** Allows access to the actual engine. */
    public abstract TerrainEngine getTerrainEngine();

    /** Allows access to the listener to give to the Activity's lifecycle methods. */
    public abstract WindowLifecycleListener getWindowLifecycleListener();

    /** Sets an EngineHelperLifecycleListener for this instance. */
    public abstract void setLifecycleListener(EngineHelperLifecycleListener listener);

    /** Allows access to the touch handler. */
    public abstract TouchListener getTouchListener();

    /** Get information about the current version of the engine. */
    public static VersionInfo getVersionInfo() {
        // Static call that needs no native handle, so it works before any EngineHelper instance
        // exists.
        return CppProxy.getVersionInfo();
    }

    /**
     * Java view of a native object. Every override passes nativeRef and its arguments unchanged to
     * a private native method. Only the private constructor creates instances, so they come from
     * native code.
     */
    private static final class CppProxy extends EngineHelper
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            // A zero handle points at no native object, so construction fails here instead of
            // failing at a later native call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet releases the native object at most once, even if both an explicit call and
            // finalize run, or two threads race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback release when the wrapper is collected without an explicit destroy; the
         * destroyed flag stops a second release.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void initialize(Window window, DeviceOrientationService orientationService, String assetsPath, String persistentDataPath, String cachedDataPath)
        {
            native_initialize(this.nativeRef, window, orientationService, assetsPath, persistentDataPath, cachedDataPath);
        }
        private native void native_initialize(long _nativeRef, Window window, DeviceOrientationService orientationService, String assetsPath, String persistentDataPath, String cachedDataPath);

        @Override
        public boolean isInitialized()
        {
            return native_isInitialized(this.nativeRef);
        }
        private native boolean native_isInitialized(long _nativeRef);

        @Override
        public TerrainEngine getTerrainEngine()
        {
            return native_getTerrainEngine(this.nativeRef);
        }
        private native TerrainEngine native_getTerrainEngine(long _nativeRef);

        @Override
        public WindowLifecycleListener getWindowLifecycleListener()
        {
            return native_getWindowLifecycleListener(this.nativeRef);
        }
        private native WindowLifecycleListener native_getWindowLifecycleListener(long _nativeRef);

        @Override
        public void setLifecycleListener(EngineHelperLifecycleListener listener)
        {
            native_setLifecycleListener(this.nativeRef, listener);
        }
        private native void native_setLifecycleListener(long _nativeRef, EngineHelperLifecycleListener listener);

        @Override
        public TouchListener getTouchListener()
        {
            return native_getTouchListener(this.nativeRef);
        }
        private native TouchListener native_getTouchListener(long _nativeRef);

        public static native VersionInfo getVersionInfo();
    }
}
