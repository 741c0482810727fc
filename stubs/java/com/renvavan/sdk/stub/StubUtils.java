package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.Utils;
import com.renvavan.sdk.api.WorldPoint2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native marker helpers: keeps the user, search and custom markers (custom ids
 * from 1 up) and draws none of them.
 */
public class StubUtils extends Utils {
    /** A custom marker as it was last set. */
    public static class CustomMarker {
        public WorldPoint2 mPosition;
        public String mCategory;
        public int mColor;
        public final String mIdentifier;

        CustomMarker(WorldPoint2 position, String category, int color, String identifier) {
            mPosition = position;
            mCategory = category;
            mColor = color;
            mIdentifier = identifier;
        }
    }

    public WorldPoint2 mUserMarker;
    public boolean mIsUserMarkerOn;
    public float mUserMarkerPrecision;
    public float mUserMarkerDirection;
    public WorldPoint2 mSearchMarker;
    public String mSearchMarkerIdentifier;
    public final Map<Long, CustomMarker> mCustomMarkers = new LinkedHashMap<>();
    private final StubCamera mCamera;
    private long mLastCustomMarkerId = 0;

    StubUtils(StubCamera camera) {
        mCamera = camera;
    }

    @Override
    public void setUserMarker(double latitude, double longitude) {
        mUserMarker = new WorldPoint2(latitude, longitude);
    }

    @Override
    public void setUserMarkerState(boolean on) {
        mIsUserMarkerOn = on;
    }

    @Override
    public void setUserMarkerPrecision(float metersPrecision) {
        mUserMarkerPrecision = metersPrecision;
    }

    @Override
    public void setUserMarkerDirection(float degrees) {
        mUserMarkerDirection = degrees;
    }

    @Override
    public void removeUserMarker() {
        mUserMarker = null;
    }

    /** The whole flat map is on screen, so the marker is whenever it is set and on. */
    @Override
    public boolean isUserMarkerOnScreen() {
        return mUserMarker != null && mIsUserMarkerOn;
    }

    /** Bearing in degrees, clockwise from north, from the look-at point to the user marker. */
    @Override
    public float getUserMarkerLocationAngle() {
        if (mUserMarker == null) {
            return 0;
        }
        WorldPoint2 from = mCamera.lookAt();
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(mUserMarker.getLatitude());
        double dLon = Math.toRadians(mUserMarker.getLongitude() - from.getLongitude());
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return (float) ((bearing + 360) % 360);
    }

    @Override
    public void setSearchMarker(double lat, double lng, String identifier) {
        mSearchMarker = new WorldPoint2(lat, lng);
        mSearchMarkerIdentifier = identifier;
    }

    @Override
    public void removeSearchMarker() {
        mSearchMarker = null;
        mSearchMarkerIdentifier = null;
    }

    @Override
    public long addCustomMarker(double lat, double lng, String category, int color, String identifier) {
        mCustomMarkers.put(++mLastCustomMarkerId, new CustomMarker(new WorldPoint2(lat, lng), category, color, identifier));
        return mLastCustomMarkerId;
    }

    @Override
    public void updateCustomMarker(long markerId, String category, int color) {
        CustomMarker marker = mCustomMarkers.get(markerId);
        if (marker != null) {
            marker.mCategory = category;
            marker.mColor = color;
        }
    }

    @Override
    public void updateCustomMarkerPosition(long markerId, double lat, double lng) {
        CustomMarker marker = mCustomMarkers.get(markerId);
        if (marker != null) {
            marker.mPosition = new WorldPoint2(lat, lng);
        }
    }

    @Override
    public void removeCustomMarker(long markerId) {
        mCustomMarkers.remove(markerId);
    }
}
