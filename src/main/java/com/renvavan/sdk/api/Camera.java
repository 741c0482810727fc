/*
 * Controls the camera: its methods move, aim, follow or stop the view and tune zoom, rotation and
 * translation speeds. Callers hold the abstract Camera, and the nested CppProxy is its concrete
 * form. The proxy keeps a native handle and forwards each call, with that handle, to a matching
 * native method. Apart from the handle and a destroyed flag there is no Java state, so camera
 * behaviour and listener bookkeeping live on the native side. The handle is released once, either
 * by an explicit _djinni_private_destroy call or by finalize when the proxy is collected.
 */
package com.renvavan.sdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera controller.
 */
public abstract class Camera {

    public abstract void enterFirstPersonView(double latitude, double longitude, float altitude);

    public abstract void flyTo(double latitude, double longitude, float radius, float duration, CameraMargins margins);

    public abstract void flyToBounds(WorldBounds2 bounds, float duration, CameraMargins margins);

    public abstract void setDirection(float numDegrees, float duration, CameraMargins margins);

    public abstract void followTarget(WorldPoint2 target, float numDegrees, FollowMode followMode, CameraMargins margins);

    /**
     * avoidMountains is passed through as a plain flag; what it changes about the flight is
     * decided by the native implementation.
     */
    public abstract void flyToTarget(CameraTarget target, float duration, boolean avoidMountains, CameraMargins margins);

    /**
     * Timestamps arrive as a single String next to the coordinate list, not as one value per
     * point. This code does not check its format and passes it on unchanged.
     */
    public abstract void flyThrough(ArrayList<WorldPoint3> coordinates, String timestamps, String modelUri, CameraMargins margins);

    public abstract void focus(WorldPoint2 focus, float radius, float duration, CameraMargins margins);

    public abstract void focusBounds(WorldBounds2 bounds, float duration, CameraMargins margins);

    /**
     * The getters return whatever object the native call builds. The proxy caches nothing, so
     * every call goes through to native code again.
     */
    public abstract LookAtPoint getLookAtPoint();

    public abstract void setZoomSpeed(float speed);

    public abstract void setRotationSpeed(float speedRight, float speedUp);

    public abstract void setTranslationSpeed(float speedRight, float speedForward);

    public abstract void stop();

    public abstract CameraTarget getTarget();

    /**
     * The proxy keeps no Java-side list of listeners; both adding and removing a listener are
     * forwarded with the listener object itself.
     */
    public abstract void addInteractionListener(CameraInteractionListener listener);

    public abstract void removeInteractionListener(CameraInteractionListener listener);

    /**
     * Concrete Camera backed by a native object. Its constructor is private, so instances are
     * created only within this class or through JNI, which is not bound by Java access rules.
     */
    private static final class CppProxy extends Camera {
        /**
         * Opaque native handle, passed as the first argument of every native_ call; it never
         * changes after construction.
         */
        private final long nativeRef;
        /**
         * Starts false and flips to true exactly once; it guards the single nativeDestroy call.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected up front, so every proxy that is built carries a non-zero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet returns the old value atomically, so only the first caller reaches
         * nativeDestroy, whether that is user code, another thread or finalize. Example: an
         * explicit destroy followed by finalize calls getAndSet twice and sees false, then true,
         * so nativeDestroy runs exactly once.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native object when the garbage collector finalizes a proxy that was never
         * destroyed, then hands over to Object.finalize.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void enterFirstPersonView(double latitude, double longitude, float altitude) {
            // Each override follows the same pattern: it forwards its arguments unchanged,
            // together with nativeRef, to the private native method of the matching name.
            native_enterFirstPersonView(this.nativeRef, latitude, longitude, altitude);
        }

        /**
         * Native methods are bound through JNI to functions in a loaded native library; the extra
         * _nativeRef parameter tells that code which native camera to act on.
         */
        private native void native_enterFirstPersonView(long _nativeRef, double latitude, double longitude, float altitude);

        @Override
        public void flyTo(double latitude, double longitude, float radius, float duration, CameraMargins margins) {
            native_flyTo(this.nativeRef, latitude, longitude, radius, duration, margins);
        }

        private native void native_flyTo(long _nativeRef, double latitude, double longitude, float radius, float duration, CameraMargins margins);

        @Override
        public void flyToBounds(WorldBounds2 bounds, float duration, CameraMargins margins) {
            native_flyToBounds(this.nativeRef, bounds, duration, margins);
        }

        private native void native_flyToBounds(long _nativeRef, WorldBounds2 bounds, float duration, CameraMargins margins);

        @Override
        public void setDirection(float numDegrees, float duration, CameraMargins margins) {
            native_setDirection(this.nativeRef, numDegrees, duration, margins);
        }

        private native void native_setDirection(long _nativeRef, float numDegrees, float duration, CameraMargins margins);

        @Override
        public void followTarget(WorldPoint2 target, float numDegrees, FollowMode followMode, CameraMargins margins) {
            native_followTarget(this.nativeRef, target, numDegrees, followMode, margins);
        }

        private native void native_followTarget(long _nativeRef, WorldPoint2 target, float numDegrees, FollowMode followMode, CameraMargins margins);

        @Override
        public void flyToTarget(CameraTarget target, float duration, boolean avoidMountains, CameraMargins margins) {
            native_flyToTarget(this.nativeRef, target, duration, avoidMountains, margins);
        }

        private native void native_flyToTarget(long _nativeRef, CameraTarget target, float duration, boolean avoidMountains, CameraMargins margins);

        @Override
        public void flyThrough(ArrayList<WorldPoint3> coordinates, String timestamps, String modelUri, CameraMargins margins) {
            native_flyThrough(this.nativeRef, coordinates, timestamps, modelUri, margins);
        }

        private native void native_flyThrough(long _nativeRef, ArrayList<WorldPoint3> coordinates, String timestamps, String modelUri, CameraMargins margins);

        @Override
        public void focus(WorldPoint2 focus, float radius, float duration, CameraMargins margins) {
            native_focus(this.nativeRef, focus, radius, duration, margins);
        }

        private native void native_focus(long _nativeRef, WorldPoint2 focus, float radius, float duration, CameraMargins margins);

        @Override
        public void focusBounds(WorldBounds2 bounds, float duration, CameraMargins margins) {
            native_focusBounds(this.nativeRef, bounds, duration, margins);
        }

        private native void native_focusBounds(long _nativeRef, WorldBounds2 bounds, float duration, CameraMargins margins);

        @Override
        public LookAtPoint getLookAtPoint() {
            return native_getLookAtPoint(this.nativeRef);
        }

        private native LookAtPoint native_getLookAtPoint(long _nativeRef);

        @Override
        public void setZoomSpeed(float speed) {
            native_setZoomSpeed(this.nativeRef, speed);
        }

        private native void native_setZoomSpeed(long _nativeRef, float speed);

        @Override
        public void setRotationSpeed(float speedRight, float speedUp) {
            native_setRotationSpeed(this.nativeRef, speedRight, speedUp);
        }

        private native void native_setRotationSpeed(long _nativeRef, float speedRight, float speedUp);

        @Override
        public void setTranslationSpeed(float speedRight, float speedForward) {
            native_setTranslationSpeed(this.nativeRef, speedRight, speedForward);
        }

        private native void native_setTranslationSpeed(long _nativeRef, float speedRight, float speedForward);

        @Override
        public void stop() {
            native_stop(this.nativeRef);
        }

        private native void native_stop(long _nativeRef);

        @Override
        public CameraTarget getTarget() {
            return native_getTarget(this.nativeRef);
        }

        private native CameraTarget native_getTarget(long _nativeRef);

        @Override
        public void addInteractionListener(CameraInteractionListener listener) {
            native_addInteractionListener(this.nativeRef, listener);
        }

        private native void native_addInteractionListener(long _nativeRef, CameraInteractionListener listener);

        @Override
        public void removeInteractionListener(CameraInteractionListener listener) {
            native_removeInteractionListener(this.nativeRef, listener);
        }

        private native void native_removeInteractionListener(long _nativeRef, CameraInteractionListener listener);

        /**
         * Frees the native object; it is called only from _djinni_private_destroy, behind the
         * destroyed flag.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
