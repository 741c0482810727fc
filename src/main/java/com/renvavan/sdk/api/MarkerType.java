/*
 * Marker kinds are kept as int constants rather than an enum, so they are passed and compared as
 * plain ints; base values are even and each selected variant is its base plus one, e.g. 4 and 5.
 */
package com.renvavan.sdk.api;

/** The different types of markers that can be used */
public final class MarkerType {

    public static final int SEARCH = 0;

    public static final int QUERIEDMARKER = 2;

    public static final int SAVEDMARKER = 4;

    public static final int SAVEDMARKERSELECTED = 5;

    public static final int LINEMARKER = 6;

    public static final int ADVENTUREWAYPOINT = 8;

    public static final int ADVENTUREWAYPOINTSELECTED = 9;

    public static final int LIFEPASS = 10;

    public static final int ADVENTUREMARKER = 12;

    public static final int PLANNEDROUTESTART = 14;

    public static final int PLANNEDROUTEFINISH = 16;

    /**
     * Prints no values, since the class holds only static constants.
     */
    @Override
    public String toString() {
        return "MarkerType{" +
        "}";
    }

}
