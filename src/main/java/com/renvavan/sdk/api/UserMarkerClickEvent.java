/*
 * Wraps one final ClickEventType set in the constructor and read back through getType; toString
 * prints it as UserMarkerClickEvent{mType=...}.
 */
package com.renvavan.sdk.api;

public final class UserMarkerClickEvent {

    public UserMarkerClickEvent(
            ClickEventType type) {
        this.mType = type;
    }
    public ClickEventType getType() {
        return mType;
    }

    final ClickEventType mType;

    @Override
    public String toString() {
        return "UserMarkerClickEvent{" +
                "mType=" + mType +
        "}";
    }

}
