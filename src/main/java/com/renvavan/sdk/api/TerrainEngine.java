/*
 * Declares the abstract terrain engine API and a private CppProxy subclass that backs it with a
 * native object identified by a long handle. Callers work only with TerrainEngine; each override
 * in the proxy passes the stored handle plus its own arguments to a matching native method and
 * returns that method's result unchanged, so all engine state lives on the native side. The proxy
 * releases its native object at most once, either when _djinni_private_destroy is called or from
 * finalize when the Java object is collected. Listener registration comes in add and remove pairs
 * per listener type, each passing the listener object itself to native code.
 */
package com.renvavan.sdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callers see only these abstract methods; the accessors getCamera, getContent, getOffline and
 * getUtils return further sub-APIs, such as Utils for markers, rather than data.
 */
public abstract class TerrainEngine {
    public abstract void update();

    public abstract void setPaused(boolean status);

    public abstract void receivedMemoryWarning();

    public abstract void didEnterForeground();

    public abstract void didEnterBackground();

    public abstract void setSatelliteImageryType(SatelliteImageryType type);

    public abstract void setImageryBase(ImageryBase base);

    public abstract void setImageryOverlay(ImageryOverlay overlay);

    public abstract Camera getCamera();

    public abstract Content getContent();

    public abstract Offline getOffline();

    public abstract Utils getUtils();

    /**
     * The range arrives as two separate floats; nothing in the Java code checks that minimum is
     * not greater than maximum, so the implementation receives the values exactly as passed.
     */
    public abstract void setCustomOverlayModeElevationInterval(float minimum, float maximum);

    public abstract void setCustomOverlayModeGradientInterval(float minimum, float maximum);

    /**
     * Unlike the elevation and gradient setters, which take one minimum and maximum pair, aspect
     * takes a list of IntervalFloat, so several ranges can be set in one call.
     */
    public abstract void setCustomOverlayModeAspectIntervals(ArrayList<IntervalFloat> intervals);

    public abstract void addTileLoadingListener(TileLoadingListener listener);

    public abstract void removeTileLoadingListener(TileLoadingListener listener);

    public abstract void addOnClickListener(OnClickListener listener);

    public abstract void removeOnClickListener(OnClickListener listener);

    /**
     * Long presses reuse the OnClickListener type, so one object can be registered for both taps
     * and long presses; it is removed from long presses only through removeOnLongPressListener,
     * which is a separate method from removeOnClickListener.
     */
    public abstract void addOnLongPressListener(OnClickListener listener);

    public abstract void removeOnLongPressListener(OnClickListener listener);

    /**
     * Returns a double for a two-dimensional WorldPoint2, the lookup that WorldPoint3 carries as
     * its float elevation field.
     */
    public abstract double getElevation(WorldPoint2 point);

    public abstract void setUnitSystem(MeasurementUnitSystem system);

    /**
     * Returns a UnitsInfo holding the grid size in some unit together with the same length in
     * meters.
     */
    public abstract UnitsInfo getGridUnits();

    public abstract void addOnGridChangeListener(OnGridChangeListener listener);

    public abstract void removeOnGridChangeListener(OnGridChangeListener listener);

    /**
     * Java face of a native engine object, holding only the handle and a destroyed flag; it is
     * private, so instances come only from code that can reach its private constructor.
     */
    private static final class CppProxy extends TerrainEngine
    {
        /**
         * Handle passed as the first argument of every native call; it is final and the
         * constructor rejects zero, so a live proxy never forwards a zero handle.
         */
        private final long nativeRef;
        /**
         * Starts false and flips to true once, which is how explicit destroy and finalize agree
         * that the native object was released.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction with a RuntimeException, so a failed native
            // creation can't produce a proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the previous value atomically, so of any number of calls,
            // including one from finalize racing an explicit one, only the first sees false and
            // reaches nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the proxy is collected and goes through the same once-only guard, so calling
         * _djinni_private_destroy earlier makes this a no-op for the native side.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void update()
        {
            // Same forwarding shape as every method below: the stored handle goes first, then the
            // Java arguments in their declared order.
            native_update(this.nativeRef);
        }
        private native void native_update(long _nativeRef);

        @Override
        public void setPaused(boolean status)
        {
            native_setPaused(this.nativeRef, status);
        }
        private native void native_setPaused(long _nativeRef, boolean status);

        @Override
        public void receivedMemoryWarning()
        {
            native_receivedMemoryWarning(this.nativeRef);
        }
        private native void native_receivedMemoryWarning(long _nativeRef);

        @Override
        public void didEnterForeground()
        {
            native_didEnterForeground(this.nativeRef);
        }
        private native void native_didEnterForeground(long _nativeRef);

        @Override
        public void didEnterBackground()
        {
            native_didEnterBackground(this.nativeRef);
        }
        private native void native_didEnterBackground(long _nativeRef);

        @Override
        public void setSatelliteImageryType(SatelliteImageryType type)
        {
            native_setSatelliteImageryType(this.nativeRef, type);
        }
        private native void native_setSatelliteImageryType(long _nativeRef, SatelliteImageryType type);

        @Override
        public void setImageryBase(ImageryBase base)
        {
            native_setImageryBase(this.nativeRef, base);
        }
        private native void native_setImageryBase(long _nativeRef, ImageryBase base);

        @Override
        public void setImageryOverlay(ImageryOverlay overlay)
        {
            native_setImageryOverlay(this.nativeRef, overlay);
        }
        private native void native_setImageryOverlay(long _nativeRef, ImageryOverlay overlay);

        @Override
        public Camera getCamera()
        {
            // Nothing is cached in this class, so each call crosses to native code and returns
            // whatever Camera object it hands back.
            return native_getCamera(this.nativeRef);
        }
        private native Camera native_getCamera(long _nativeRef);

        @Override
        public Content getContent()
        {
            return native_getContent(this.nativeRef);
        }
        private native Content native_getContent(long _nativeRef);

        @Override
        public Offline getOffline()
        {
            return native_getOffline(this.nativeRef);
        }
        private native Offline native_getOffline(long _nativeRef);

        @Override
        public Utils getUtils()
        {
            return native_getUtils(this.nativeRef);
        }
        private native Utils native_getUtils(long _nativeRef);

        @Override
        public void setCustomOverlayModeElevationInterval(float minimum, float maximum)
        {
            native_setCustomOverlayModeElevationInterval(this.nativeRef, minimum, maximum);
        }
        private native void native_setCustomOverlayModeElevationInterval(long _nativeRef, float minimum, float maximum);

        @Override
        public void setCustomOverlayModeGradientInterval(float minimum, float maximum)
        {
            native_setCustomOverlayModeGradientInterval(this.nativeRef, minimum, maximum);
        }
        private native void native_setCustomOverlayModeGradientInterval(long _nativeRef, float minimum, float maximum);

        @Override
        public void setCustomOverlayModeAspectIntervals(ArrayList<IntervalFloat> intervals)
        {
            native_setCustomOverlayModeAspectIntervals(this.nativeRef, intervals);
        }
        private native void native_setCustomOverlayModeAspectIntervals(long _nativeRef, ArrayList<IntervalFloat> intervals);

        @Override
        public void addTileLoadingListener(TileLoadingListener listener)
        {
            native_addTileLoadingListener(this.nativeRef, listener);
        }
        private native void native_addTileLoadingListener(long _nativeRef, TileLoadingListener listener);

        @Override
        public void removeTileLoadingListener(TileLoadingListener listener)
        {
            native_removeTileLoadingListener(this.nativeRef, listener);
        }
        private native void native_removeTileLoadingListener(long _nativeRef, TileLoadingListener listener);

        @Override
        public void addOnClickListener(OnClickListener listener)
        {
            native_addOnClickListener(this.nativeRef, listener);
        }
        private native void native_addOnClickListener(long _nativeRef, OnClickListener listener);

        @Override
        public void removeOnClickListener(OnClickListener listener)
        {
            native_removeOnClickListener(this.nativeRef, listener);
        }
        private native void native_removeOnClickListener(long _nativeRef, OnClickListener listener);

        @Override
        public void addOnLongPressListener(OnClickListener listener)
        {
            native_addOnLongPressListener(this.nativeRef, listener);
        }
        private native void native_addOnLongPressListener(long _nativeRef, OnClickListener listener);

        @Override
        public void removeOnLongPressListener(OnClickListener listener)
        {
            native_removeOnLongPressListener(this.nativeRef, listener);
        }
        private native void native_removeOnLongPressListener(long _nativeRef, OnClickListener listener);

        @Override
        public double getElevation(WorldPoint2 point)
        {
            // The result is whatever double the native side returns; no unit or fallback value is
            // applied in Java.
            return native_getElevation(this.nativeRef, point);
        }
        private native double native_getElevation(long _nativeRef, WorldPoint2 point);

        @Override
        public void setUnitSystem(MeasurementUnitSystem system)
        {
            native_setUnitSystem(this.nativeRef, system);
        }
        private native void native_setUnitSystem(long _nativeRef, MeasurementUnitSystem system);

        @Override
        public UnitsInfo getGridUnits()
        {
            return native_getGridUnits(this.nativeRef);
        }
        private native UnitsInfo native_getGridUnits(long _nativeRef);

        @Override
        public void addOnGridChangeListener(OnGridChangeListener listener)
        {
            native_addOnGridChangeListener(this.nativeRef, listener);
        }
        private native void native_addOnGridChangeListener(long _nativeRef, OnGridChangeListener listener);

        @Override
        public void removeOnGridChangeListener(OnGridChangeListener listener)
        {
            native_removeOnGridChangeListener(this.nativeRef, listener);
        }
        private native void native_removeOnGridChangeListener(long _nativeRef, OnGridChangeListener listener);
    }
}
