/*
 * Immutable pair of float bounds, from and to, stored exactly as given in either order and read
 * back through getters and toString.
 */
package com.renvavan.sdk.api;

public final class IntervalFloat {

    final float mFrom;


    final float mTo;

    public IntervalFloat(
            float from,
            float to) {
        this.mFrom = from;
        this.mTo = to;
    }


    public float getFrom() {
        return mFrom;
    }


    public float getTo() {
        return mTo;
    }

    @Override
    public String toString() {
        return "IntervalFloat{" +
                "mFrom=" + mFrom +
                "," + "mTo=" + mTo +
        "}";
    }

}
