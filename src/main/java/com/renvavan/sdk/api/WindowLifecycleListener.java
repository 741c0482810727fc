/*
 * Declares window size and state callbacks plus a private CppProxy that forwards them to a native
 * object through a long handle. onWindowResized passes the new width and height as ints, and
 * onWindowStateChanged passes a WindowState value. The proxy rejects a zero handle, forwards each
 * call with the handle first, and destroys the native object at most once through
 * _djinni_private_destroy or finalize.
 */
package com.renvavan.sdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WindowLifecycleListener {

    public abstract void onWindowResized(int newWidth, int newHeight);

    public abstract void onWindowStateChanged(WindowState newState);

    /**
     * Lets native code receive window events through an ordinary WindowLifecycleListener
     * reference.
     */
    private static final class CppProxy extends WindowLifecycleListener
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so a constructed proxy always holds a non-zero one.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Once-only release: the first caller flips the flag and destroys, and later calls,
            // including from finalize, skip it.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void onWindowResized(int newWidth, int newHeight)
        {
            // Width and height go through as given; no check for zero or negative sizes happens in
            // Java.
            native_onWindowResized(this.nativeRef, newWidth, newHeight);
        }
        private native void native_onWindowResized(long _nativeRef, int newWidth, int newHeight);

        @Override
        public void onWindowStateChanged(WindowState newState)
        {
            native_onWindowStateChanged(this.nativeRef, newState);
        }
        private native void native_onWindowStateChanged(long _nativeRef, WindowState newState);
    }
}
