/*
 * Abstract source of a pixel ratio and an Android Surface to render into; it has no native proxy
 * here, so a subclass supplies both values.
 */
package com.renvavan.sdk.api;

import android.view.Surface;

public abstract class Window {
    public abstract float getPixelRatio();

    public abstract Surface getRenderSurface();
}
