package com.renvavan.sdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/** Factory that allows the application to create instances of the EngineHelper. */
public abstract class EngineHelperFactory {
    /** Calls the native factory method to create an instance of the EngineHelper. */
    public static EngineHelper createEngineHelper() {
        // Each call goes to the native factory; any state or caching is decided there.
        return CppProxy.createEngineHelper();
    }

    /**
     * No instance methods, only the static factory. Uses the same handle check and single-release
     * pattern as the other proxies.
     */
    private static final class CppProxy extends EngineHelperFactory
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
            // Only the first caller sees false and frees the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native EngineHelper createEngineHelper();
    }
}
