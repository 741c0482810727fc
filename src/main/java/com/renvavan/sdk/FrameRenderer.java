/*
 * Callback that RenderSurface invokes once per draw while flagged valid.
 */
package com.renvavan.sdk;

public interface FrameRenderer {

    public void renderFrame();

}
