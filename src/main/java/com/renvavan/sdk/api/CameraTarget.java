/*
 * Value object that pairs a WorldPoint3 with three floats; Camera.getTarget returns it and
 * flyToTarget accepts it.
 */
package com.renvavan.sdk.api;

/**
 * Immutable CameraTarget: a look at point with the pan, tilt and distance of
 * the view relative to it.
 */
public final class CameraTarget {
    /**
     * The targetDistance parameter is stored in mDistance and read back through getDistance; no
     * range check is applied to any of the floats.
     */
    public CameraTarget(
            WorldPoint3 lookAtPoint,
            float pan,
            float tilt,
            float targetDistance) {
        this.mLookAtPoint = lookAtPoint;
        this.mPan = pan;
        this.mTilt = tilt;
        this.mDistance = targetDistance;
    }

    /**
     * Returns the same WorldPoint3 object that was passed to the constructor.
     */
    public WorldPoint3 getLookAtPoint() {
        return mLookAtPoint;
    }

    public float getPan() {
        return mPan;
    }

    public float getTilt() {
        return mTilt;
    }

    public float getDistance() {
        return mDistance;
    }

    @Override
    public String toString() {
        return "CameraTarget{" +
                "mLookAtPoint=" + mLookAtPoint +
                "," + "mPan=" + mPan +
                "," + "mTilt=" + mTilt +
                "," + "mDistance=" + mDistance +
                "}";
    }

    final WorldPoint3 mLookAtPoint;
    final float mPan;
    final float mTilt;
    final float mDistance;
}
