/*
 * Declares touch callbacks and a private CppProxy subclass that forwards each callback to native
 * code with a long handle. Single tap, double tap and long press each carry one OsTouch, onTouches
 * carries a list of them, and onTapAndMove pairs a touch with an OsTouchAction. The proxy rejects
 * a zero handle, forwards each override to its native counterpart with the handle first, and frees
 * the native object at most once through either _djinni_private_destroy or finalize.
 */
package com.renvavan.sdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TouchListener {

    public abstract void onSingleTap(OsTouch touch);
    public abstract void onDoubleTap(OsTouch touch);
    public abstract void onLongPress(OsTouch touch);
    /**
     * Takes every current touch at once as a list, unlike the single-touch callbacks above.
     */
    public abstract void onTouches(ArrayList<OsTouch> touches);
    /**
     * The OsTouchAction argument tells the receiver which stage of the tap-and-move this call
     * reports, alongside the touch itself.
     */
    public abstract void onTapAndMove(OsTouch touch, OsTouchAction action);

    /**
     * Lets a native touch handler be passed around as an ordinary TouchListener; Java callers
     * invoke it and the calls run on the native side.
     */
    private static final class CppProxy extends TouchListener
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Refuses a zero handle up front so that no forwarded call or nativeDestroy ever
            // receives zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic getAndSet means the first call, explicit or from finalize, destroys the
            // native object and every later call does nothing.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void onSingleTap(OsTouch touch)
        {
            native_onSingleTap(this.nativeRef, touch);
        }
        private native void native_onSingleTap(long _nativeRef, OsTouch touch);

        @Override
        public void onDoubleTap(OsTouch touch)
        {
            native_onDoubleTap(this.nativeRef, touch);
        }
        private native void native_onDoubleTap(long _nativeRef, OsTouch touch);

        @Override
        public void onLongPress(OsTouch touch)
        {
            native_onLongPress(this.nativeRef, touch);
        }
        private native void native_onLongPress(long _nativeRef, OsTouch touch);

        @Override
        public void onTouches(ArrayList<OsTouch> touches)
        {
            // The list is passed as the same reference the caller gave; no copy is made in this
            // method.
            native_onTouches(this.nativeRef, touches);
        }
        private native void native_onTouches(long _nativeRef, ArrayList<OsTouch> touches);

        @Override
        public void onTapAndMove(OsTouch touch, OsTouchAction action)
        {
            native_onTapAndMove(this.nativeRef, touch, action);
        }
        private native void native_onTapAndMove(long _nativeRef, OsTouch touch, OsTouchAction action);
    }
}
