/*
 * Marker operations for the engine, reached through TerrainEngine.getUtils, with a private
 * CppProxy forwarding each call to native code by a long handle. Three kinds of marker appear: one
 * user marker with position, on/off state, precision in meters and direction in degrees; one
 * search marker set with an identifier and removed without one; and any number of custom markers,
 * each known by the long id addCustomMarker returns. That id is what updateCustomMarker,
 * updateCustomMarkerPosition and removeCustomMarker take, so callers must keep it. The proxy frees
 * its native object at most once.
 */
package com.renvavan.sdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Utils {

    /**
     * Sets position only; whether the marker shows is governed separately by setUserMarkerState,
     * and removal by removeUserMarker.
     */
    public abstract void setUserMarker(double latitude, double longitude);

    public abstract void setUserMarkerState(boolean on);

    public abstract void setUserMarkerPrecision(float metersPrecision);

    public abstract void setUserMarkerDirection(float degrees);

    public abstract void removeUserMarker();

    /**
     * Answers from the native side on each call; nothing here caches the result between calls.
     */
    public abstract boolean isUserMarkerOnScreen();

    public abstract float getUserMarkerLocationAngle();

    /**
     * Takes no id and returns nothing, and removeSearchMarker takes no arguments, so the API
     * addresses a single search marker rather than several.
     */
    public abstract void setSearchMarker(double lat, double lng, String identifier);

    public abstract void removeSearchMarker();

    /**
     * The returned long is the only handle the Java side gets to the new marker; later updates and
     * removal need it, for example passing back the id from one call to updateCustomMarkerPosition
     * to move that marker.
     */
    public abstract long addCustomMarker(double lat, double lng, String category, int color, String identifier);

    /**
     * Changes category and color but not position; position has its own method taking the same id.
     */
    public abstract void updateCustomMarker(long markerId, String category, int color);

    public abstract void updateCustomMarkerPosition(long markerId, double lat, double lng);

    public abstract void removeCustomMarker(long markerId);

    /**
     * Backs Utils with a native object; instances are created only through the private
     * constructor, with a non-zero handle.
     */
    private static final class CppProxy extends Utils
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Fails fast with a RuntimeException on a zero handle, so forwarding never passes
            // zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first of any calls gets false from getAndSet and runs nativeDestroy, so an
            // explicit call followed by finalize frees the native object once.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setUserMarker(double latitude, double longitude)
        {
            native_setUserMarker(this.nativeRef, latitude, longitude);
        }
        private native void native_setUserMarker(long _nativeRef, double latitude, double longitude);

        @Override
        public void setUserMarkerState(boolean on)
        {
            native_setUserMarkerState(this.nativeRef, on);
        }
        private native void native_setUserMarkerState(long _nativeRef, boolean on);

        @Override
        public void setUserMarkerPrecision(float metersPrecision)
        {
            native_setUserMarkerPrecision(this.nativeRef, metersPrecision);
        }
        private native void native_setUserMarkerPrecision(long _nativeRef, float metersPrecision);

        @Override
        public void setUserMarkerDirection(float degrees)
        {
            native_setUserMarkerDirection(this.nativeRef, degrees);
        }
        private native void native_setUserMarkerDirection(long _nativeRef, float degrees);

        @Override
        public void removeUserMarker()
        {
            native_removeUserMarker(this.nativeRef);
        }
        private native void native_removeUserMarker(long _nativeRef);

        @Override
        public boolean isUserMarkerOnScreen()
        {
            return native_isUserMarkerOnScreen(this.nativeRef);
        }
        private native boolean native_isUserMarkerOnScreen(long _nativeRef);

        @Override
        public float getUserMarkerLocationAngle()
        {
            return native_getUserMarkerLocationAngle(this.nativeRef);
        }
        private native float native_getUserMarkerLocationAngle(long _nativeRef);

        @Override
        public void setSearchMarker(double lat, double lng, String identifier)
        {
            native_setSearchMarker(this.nativeRef, lat, lng, identifier);
        }
        private native void native_setSearchMarker(long _nativeRef, double lat, double lng, String identifier);

        @Override
        public void removeSearchMarker()
        {
            native_removeSearchMarker(this.nativeRef);
        }
        private native void native_removeSearchMarker(long _nativeRef);

        @Override
        public long addCustomMarker(double lat, double lng, String category, int color, String identifier)
        {
            // Returns the native id unchanged; no check or mapping of the value happens in Java.
            return native_addCustomMarker(this.nativeRef, lat, lng, category, color, identifier);
        }
        private native long native_addCustomMarker(long _nativeRef, double lat, double lng, String category, int color, String identifier);

        @Override
        public void updateCustomMarker(long markerId, String category, int color)
        {
            native_updateCustomMarker(this.nativeRef, markerId, category, color);
        }
        private native void native_updateCustomMarker(long _nativeRef, long markerId, String category, int color);

        @Override
        public void updateCustomMarkerPosition(long markerId, double lat, double lng)
        {
            native_updateCustomMarkerPosition(this.nativeRef, markerId, lat, lng);
        }
        private native void native_updateCustomMarkerPosition(long _nativeRef, long markerId, double lat, double lng);

        @Override
        public void removeCustomMarker(long markerId)
        {
            native_removeCustomMarker(this.nativeRef, markerId);
        }
        private native void native_removeCustomMarker(long _nativeRef, long markerId);
    }
}
