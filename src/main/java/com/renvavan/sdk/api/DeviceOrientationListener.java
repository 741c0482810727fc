/*
 * Callback for device orientation changes. It can be implemented in Java or backed by a native
 * object through the nested CppProxy, which forwards each change along with its native handle. The
 * proxy frees that native object once, either on explicit destroy or at finalization.
 */
package com.renvavan.sdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DeviceOrientationListener {
    /**
     * Triggered whenever the device orientation is updated.
     *
     * @param deviceOrientation
     */
    public abstract void onDeviceOrientationChanged(DeviceOrientation deviceOrientation);

    /**
     * Lets native listener code stand in wherever a Java DeviceOrientationListener is expected.
     */
    private static final class CppProxy extends DeviceOrientationListener {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused, so the forwarding call below never sends zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * The atomic flag ensures nativeDestroy runs once, even if destroy and finalize both
         * occur.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Fallback release when the proxy is garbage collected without an explicit destroy.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void onDeviceOrientationChanged(DeviceOrientation deviceOrientation) {
            // Passes the enum value straight through; a null orientation is forwarded as it is.
            native_onDeviceOrientationChanged(this.nativeRef, deviceOrientation);
        }

        private native void native_onDeviceOrientationChanged(long _nativeRef, DeviceOrientation deviceOrientation);

        private native void nativeDestroy(long nativeRef);
    }
}
