/*
 * Immutable set of four floats handed to Camera's move and focus calls; it stores and returns the
 * values without checks.
 */
package com.renvavan.sdk.api;

/**
 * Margins applied to the view when moving the camera to bounds or points.
 */
public final class CameraMargins {
    /**
     * Arguments run clockwise from the top: top, right, bottom, left. Swapping two floats still
     * compiles, so keep call sites in this order.
     */
    public CameraMargins(
            float top,
            float right,
            float bottom,
            float left) {
        this.mTop = top;
        this.mRight = right;
        this.mBottom = bottom;
        this.mLeft = left;
    }

    public float getTop() {
        return mTop;
    }

    public float getRight() {
        return mRight;
    }

    public float getBottom() {
        return mBottom;
    }

    public float getLeft() {
        return mLeft;
    }

    @Override
    public String toString() {
        return "CameraMargins{" +
                "mTop=" + mTop +
                "," + "mRight=" + mRight +
                "," + "mBottom=" + mBottom +
                "," + "mLeft=" + mLeft +
                "}";
    }

    /**
     * Final, package-private fields. There is no equals or hashCode override, so two margins with
     * the same values still compare unequal as references.
     */
    final float mTop;
    final float mRight;
    final float mBottom;
    final float mLeft;
}
