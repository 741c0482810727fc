/*
 * Immutable record of a map click: the kind of click as a ClickEventType and the WorldPoint3 it
 * hit, set once by the constructor and exposed through getters and toString.
 */
package com.renvavan.sdk.api;

public final class MapClickEvent {

    final ClickEventType mType;


    final WorldPoint3 mWorldPoint;

    public MapClickEvent(
            ClickEventType type,
            WorldPoint3 worldPoint) {
        this.mType = type;
        this.mWorldPoint = worldPoint;
    }


    public ClickEventType getType() {
        return mType;
    }


    public WorldPoint3 getWorldPoint() {
        return mWorldPoint;
    }

    @Override
    public String toString() {
        return "MapClickEvent{" +
                "mType=" + mType +
                "," + "mWorldPoint=" + mWorldPoint +
        "}";
    }

}
