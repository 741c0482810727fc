/*
 * Immutable click result for a point of interest: a PoiType and a category string, stored as given
 * without null checks and exposed through getters and toString.
 */
package com.renvavan.sdk.api;

public final class PoiClickInfo {

    final PoiType mType;


    final String mCategory;

    public PoiClickInfo(
            PoiType type,
            String category) {
        this.mType = type;
        this.mCategory = category;
    }


    public PoiType getType() {
        return mType;
    }


    public String getCategory() {
        return mCategory;
    }

    @Override
    public String toString() {
        return "PoiClickInfo{" +
                "mType=" + mType +
                "," + "mCategory=" + mCategory +
        "}";
    }

}
