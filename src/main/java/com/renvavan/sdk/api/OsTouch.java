/*
 * Immutable record of one touch: a long id plus an OsTouchInfo holding the touch's timestamp and
 * normalized OsTouchPosition, all set once by the constructor.
 */
package com.renvavan.sdk.api;

public final class OsTouch {

    final long mId;


    final OsTouchInfo mCurrentInfo;

    public OsTouch(
            long id,
            OsTouchInfo currentInfo) {
        this.mId = id;
        this.mCurrentInfo = currentInfo;
    }


    public long getId() {
        return mId;
    }


    public OsTouchInfo getCurrentInfo() {
        return mCurrentInfo;
    }

    @Override
    public String toString() {
        return "OsTouch{" +
                "mId=" + mId +
                "," + "mCurrentInfo=" + mCurrentInfo +
        "}";
    }

}
