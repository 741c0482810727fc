/*
 * Exposes one switch, setShow, whose only implementation here is the private CppProxy that
 * forwards the boolean together with its native handle. The proxy rejects a zero handle at
 * construction and releases the handle at most once, through _djinni_private_destroy or finalize,
 * guarded by an atomic flag.
 */
package com.renvavan.sdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/** Provides the interface to set a filter on an OsmHandler. */
public abstract class OsmFilter {

    public abstract void setShow(boolean show);

    private static final class CppProxy extends OsmFilter
    {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller gets false from getAndSet and frees the native object; later
            // calls, including the one from finalize, do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setShow(boolean show)
        {
            native_setShow(this.nativeRef, show);
        }
        private native void native_setShow(long _nativeRef, boolean show);
    }
}
