package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.WindowLifecycleListener;
import com.renvavan.sdk.api.WindowState;

/** Stand-in for the native window listener: keeps the window's size and state. */
public class StubWindowLifecycleListener extends WindowLifecycleListener {
    public int mWidth;
    public int mHeight;
    public WindowState mState = WindowState.NONE;

    @Override
    public void onWindowResized(int newWidth, int newHeight) {
        mWidth = newWidth;
        mHeight = newHeight;
    }

    @Override
    public void onWindowStateChanged(WindowState newState) {
        mState = newState;
    }
}
