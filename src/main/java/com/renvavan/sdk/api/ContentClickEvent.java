/*
 * Immutable record of one click: the kind of target hit, its group, id, content type, name, layer
 * name, world position and PoiClickInfo. All eight values are set together in the constructor and
 * read back through getters.
 */
package com.renvavan.sdk.api;

public final class ContentClickEvent {
    /**
     * No argument is checked; object fields such as name or poiInfo may be null if passed that
     * way, and their getters then return null.
     */
    public ContentClickEvent(
            ClickEventType type,
            ContentGroup contentGroup,
            long id,
            String contentType,
            String name,
            String layerName,
            WorldPoint3 worldPoint,
            PoiClickInfo poiInfo) {
        this.mType = type;
        this.mContentGroup = contentGroup;
        this.mId = id;
        this.mContentType = contentType;
        this.mName = name;
        this.mLayerName = layerName;
        this.mWorldPoint = worldPoint;
        this.mPoiInfo = poiInfo;
    }

    public ClickEventType getType() {
        return mType;
    }

    public ContentGroup getContentGroup() {
        return mContentGroup;
    }

    public long getId() {
        return mId;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getName() {
        return mName;
    }

    public String getLayerName() {
        return mLayerName;
    }

    public WorldPoint3 getWorldPoint() {
        return mWorldPoint;
    }

    public PoiClickInfo getPoiInfo() {
        return mPoiInfo;
    }

    @Override
    public String toString() {
        // Null fields print as null, and the nested WorldPoint3 and PoiClickInfo print through
        // their own toString.
        return "ContentClickEvent{" +
                "mType=" + mType +
                "," + "mContentGroup=" + mContentGroup +
                "," + "mId=" + mId +
                "," + "mContentType=" + mContentType +
                "," + "mName=" + mName +
                "," + "mLayerName=" + mLayerName +
                "," + "mWorldPoint=" + mWorldPoint +
                "," + "mPoiInfo=" + mPoiInfo +
                "}";
    }

    /**
     * Final, package-private fields, readable directly by code in this package.
     */
    final ClickEventType mType;
    final ContentGroup mContentGroup;
    final long mId;
    final String mContentType;
    final String mName;
    final String mLayerName;
    final WorldPoint3 mWorldPoint;
    final PoiClickInfo mPoiInfo;
}
