/*
 * Wraps a list of WorldPoint2 as a line; getPoints returns the very list given to the constructor,
 * so changes made through either reference show in the other.
 */
package com.renvavan.sdk.api;

import java.util.ArrayList;

public final class WorldLine2 {
    public WorldLine2(
            ArrayList<WorldPoint2> points) {
        this.mPoints = points;
    }
    public ArrayList<WorldPoint2> getPoints() {
        return mPoints;
    }

    final ArrayList<WorldPoint2> mPoints;

    @Override
    public String toString() {
        return "WorldLine2{" +
                "mPoints=" + mPoints +
        "}";
    }

}
