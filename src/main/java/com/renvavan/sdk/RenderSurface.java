/*
 * A SurfaceView that drives a continuous render loop. While it is flagged valid, each draw calls
 * the FrameRenderer and then invalidates itself to schedule the next draw.
 */
package com.renvavan.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceView;

public class RenderSurface extends SurfaceView {

    private FrameRenderer mFrameRenderer;
    private boolean mIsSurfaceValid = false;

    public RenderSurface(Context context) {
        super(context);
    }

    public RenderSurface(Context context, FrameRenderer frameRenderer) {
        super(context);
        mFrameRenderer = frameRenderer;

        // SurfaceView skips draw() by default, so the loop would never run without this.
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
    }

    public void setSurfaceValid(boolean valid) {
        mIsSurfaceValid = valid;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (mIsSurfaceValid) {
            mFrameRenderer.renderFrame();
            invalidate();
        }
    }
}
