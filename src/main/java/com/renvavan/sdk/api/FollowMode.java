package com.renvavan.sdk.api;

/** Determines the camera orientation when following position. */
public enum FollowMode {
    /** Always follow the current heading. */
    HEADING,
    /** Follow the position, but don't change the heading as it is updated. */
    POSITION;

}
