package com.renvavan.sdk.api;

/** Describes what happened with a touch. */
public enum OsTouchAction {
    /**
     * CANCEL is separate from END, so an aborted touch can be told apart from a normal release.
     */
    START, MOVE, END, CANCEL;

}
