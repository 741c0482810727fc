package com.renvavan.sdk;

import android.view.Surface;

import com.renvavan.sdk.api.Window;

/**
 * Implementation of the Window interface. Used for telling the SDK about the
 * window/surface into which it is rendering.
 */
public class WindowImpl extends Window
{
    private Surface mSurface;
    private float mPixelRatio;
    
    /**
     * Constructor.
     *
     * @param pixelRatio the display density scale factor
     */
    public WindowImpl(float pixelRatio)
    {
        // The density scale factor, where 3.0 means three physical pixels per density-independent
        // pixel.
        mPixelRatio = pixelRatio;
    }
    
    /**
     * Sets the surface to associate with this window.
     *
     * @param surface the surface to render into
     */
    public void setSurface(Surface surface)
    {
        // The surface is null while no valid surface exists, and getRenderSurface then returns
        // null.
        mSurface = surface;
    }
    
    @Override
    public Surface getRenderSurface()
    {
        return mSurface;
    }
    
    @Override
    public float getPixelRatio()
    {
        return mPixelRatio;
    }
}
