/*
 * Holds the two float coordinates exactly as given and returns them through getters; no clamping
 * or range check happens here, so any normalization is done by whoever builds the object.
 */
package com.renvavan.sdk.api;

// Normalized position of a single touch.
public final class OsTouchPosition {

    final float mNormalizedX;


    final float mNormalizedY;

    public OsTouchPosition(
            float normalizedX,
            float normalizedY) {
        this.mNormalizedX = normalizedX;
        this.mNormalizedY = normalizedY;
    }


    public float getNormalizedX() {
        return mNormalizedX;
    }


    public float getNormalizedY() {
        return mNormalizedY;
    }

    @Override
    public String toString() {
        return "OsTouchPosition{" +
                "mNormalizedX=" + mNormalizedX +
                "," + "mNormalizedY=" + mNormalizedY +
        "}";
    }

}
