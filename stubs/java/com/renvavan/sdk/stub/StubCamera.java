/*
 * Each move goes through moveTo, which replaces mTarget, sets mHasMoved and sets
 * mTileFramesPending to 2, so StubTerrainEngine.update() reports tile loading on the next two
 * drawn frames; setDirection is the one target change that skips this. Every duration and margins
 * argument is ignored, and flyThrough uses only its last coordinate, ignoring the timestamps and
 * model. stop() only counts calls in mStops, and interact() calls the registered interaction
 * listeners over a copy of the list, so one may remove itself during the call.
 */
package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.Camera;
import com.renvavan.sdk.api.CameraInteractionListener;
import com.renvavan.sdk.api.CameraMargins;
import com.renvavan.sdk.api.CameraTarget;
import com.renvavan.sdk.api.FollowMode;
import com.renvavan.sdk.api.LookAtPoint;
import com.renvavan.sdk.api.WorldBounds2;
import com.renvavan.sdk.api.WorldPoint2;
import com.renvavan.sdk.api.WorldPoint3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native camera: each move lands at once on its CameraTarget (the look-at point
 * and the distance to it), on flat terrain at elevation 0. Callers pass a radius where a move
 * takes a tilt, and a duration where it takes a zoom; the radius becomes the distance.
 */
public class StubCamera extends Camera {
    private static final double EARTH_RADIUS_METERS = 6371000;

    public CameraTarget mTarget = new CameraTarget(new WorldPoint3(0, 0, 0), 0, 0, 0);
    public boolean mHasMoved = false;
    public FollowMode mFollowMode;
    public float mZoomSpeed;
    public float mRotationSpeedRight;
    public float mRotationSpeedUp;
    public float mTranslationSpeedRight;
    public float mTranslationSpeedForward;
    public int mStops;
    /** Frames that still report tiles after a move, read by StubTerrainEngine.update(). */
    int mTileFramesPending;
    private final List<CameraInteractionListener> mInteractionListeners = new ArrayList<>();

    /** Distance in meters between two points, on a sphere, close enough for short distances. */
    static double meters(WorldPoint2 from, WorldPoint2 to) {
        double x = Math.toRadians(to.getLongitude() - from.getLongitude())
                * Math.cos(Math.toRadians((from.getLatitude() + to.getLatitude()) / 2));
        double y = Math.toRadians(to.getLatitude() - from.getLatitude());
        return EARTH_RADIUS_METERS * Math.hypot(x, y);
    }

    WorldPoint2 lookAt() {
        return new WorldPoint2(mTarget.getLookAtPoint().getLatitude(), mTarget.getLookAtPoint().getLongitude());
    }

    private void moveTo(WorldPoint3 point, float pan, float tilt, float distance) {
        mTarget = new CameraTarget(point, pan, tilt, distance);
        mHasMoved = true;
        mTileFramesPending = 2;
    }

    private void moveTo(WorldPoint2 point, float distance) {
        moveTo(new WorldPoint3(point.getLatitude(), point.getLongitude(), 0), mTarget.getPan(), mTarget.getTilt(), distance);
    }

    /** Looks at the bounds' centre from half their diagonal away. */
    private void moveTo(WorldBounds2 bounds) {
        WorldPoint2 sw = bounds.getSouthWestCorner();
        WorldPoint2 ne = bounds.getNorthEastCorner();
        moveTo(new WorldPoint2((sw.getLatitude() + ne.getLatitude()) / 2, (sw.getLongitude() + ne.getLongitude()) / 2),
                (float) (meters(sw, ne) / 2));
    }

    void zoomIn() {
        moveTo(mTarget.getLookAtPoint(), mTarget.getPan(), mTarget.getTilt(), mTarget.getDistance() / 2);
    }

    void interact(boolean isStarting) {
        for (CameraInteractionListener listener : new ArrayList<>(mInteractionListeners)) {
            if (isStarting) listener.onInteractionStart();
            else listener.onInteractionEnd();
        }
    }

    @Override
    public void enterFirstPersonView(double latitude, double longitude, float altitude) {
        moveTo(new WorldPoint3(latitude, longitude, altitude), mTarget.getPan(), mTarget.getTilt(), 0);
    }

    @Override
    public void flyTo(double latitude, double longitude, float radius, float duration, CameraMargins margins) {
        moveTo(new WorldPoint2(latitude, longitude), radius);
    }

    @Override
    public void flyToBounds(WorldBounds2 bounds, float duration, CameraMargins margins) {
        moveTo(bounds);
    }

    @Override
    public void setDirection(float numDegrees, float duration, CameraMargins margins) {
        mTarget = new CameraTarget(mTarget.getLookAtPoint(), numDegrees, mTarget.getTilt(), mTarget.getDistance());
    }

    @Override
    public void followTarget(WorldPoint2 target, float numDegrees, FollowMode followMode, CameraMargins margins) {
        mFollowMode = followMode;
        moveTo(new WorldPoint3(target.getLatitude(), target.getLongitude(), 0), numDegrees, mTarget.getTilt(), mTarget.getDistance());
    }

    @Override
    public void flyToTarget(CameraTarget target, float duration, boolean avoidMountains, CameraMargins margins) {
        moveTo(target.getLookAtPoint(), target.getPan(), target.getTilt(), target.getDistance());
    }

    @Override
    public void flyThrough(ArrayList<WorldPoint3> coordinates, String timestamps, String modelUri, CameraMargins margins) {
        if (!coordinates.isEmpty()) {
            moveTo(coordinates.get(coordinates.size() - 1), mTarget.getPan(), mTarget.getTilt(), mTarget.getDistance());
        }
    }

    @Override
    public void focus(WorldPoint2 focus, float radius, float duration, CameraMargins margins) {
        moveTo(focus, radius);
    }

    @Override
    public void focusBounds(WorldBounds2 bounds, float duration, CameraMargins margins) {
        moveTo(bounds);
    }

    /** Points at the map once the camera has moved. */
    @Override
    public LookAtPoint getLookAtPoint() {
        return new LookAtPoint(mTarget.getLookAtPoint(), mHasMoved);
    }

    @Override
    public void setZoomSpeed(float speed) {
        mZoomSpeed = speed;
    }

    @Override
    public void setRotationSpeed(float speedRight, float speedUp) {
        mRotationSpeedRight = speedRight;
        mRotationSpeedUp = speedUp;
    }

    @Override
    public void setTranslationSpeed(float speedRight, float speedForward) {
        mTranslationSpeedRight = speedRight;
        mTranslationSpeedForward = speedForward;
    }

    @Override
    public void stop() {
        mStops++;
    }

    @Override
    public CameraTarget getTarget() {
        return mTarget;
    }

    @Override
    public void addInteractionListener(CameraInteractionListener listener) {
        mInteractionListeners.add(listener);
    }

    @Override
    public void removeInteractionListener(CameraInteractionListener listener) {
        mInteractionListeners.remove(listener);
    }
}
