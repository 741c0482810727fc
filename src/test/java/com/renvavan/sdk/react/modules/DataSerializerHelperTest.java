/*
 * Unit-tests DataSerializerHelper directly on JavaOnlyMap and JavaOnlyArray inputs, without the
 * host. Deserializer failures are read through their messages, which must name the key, index or
 * type that failed. Other tests pin down the [longitude, latitude, elevation] array order, full
 * double precision for camera coordinates, the 2^53 limit on JavaScript integers, the one-item
 * nullable boolean wrapper, and the 0–255 truncation of color channels.
 */
package com.renvavan.sdk.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.renvavan.sdk.api.Color;
import com.renvavan.sdk.api.WorldPoint3;

import org.junit.Test;

import java.util.ArrayList;

public class DataSerializerHelperTest {

    /**
     * Requires the call to throw and returns the exception's message for exact comparison.
     */
    private static String failure(ThrowingRunnable call) {
        return assertThrows(Exception.class, call::run).getMessage();
    }

    /**
     * Lets lambdas throw checked exceptions; the method reference adapts it to the form
     * assertThrows takes.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void deserializersNameTheKeyOrIndexThatFails() {
        assertEquals("Key 'left' not found.", failure(() -> DataSerializerHelper.deserializeCameraMargins(
                JavaOnlyMap.of("top", 1.0, "right", 2.0, "bottom", 3.0))));
        assertEquals("Key 'latitude' value is NULL", failure(() -> DataSerializerHelper.deserializeWorldPoint2(
                JavaOnlyMap.of("latitude", null, "longitude", 7.0))));
        // A numeric string is not coerced; the message gives the expected and actual types.
        assertEquals("Unexpected key 'longitude' type. Expected: Number, Actual: String.",
                failure(() -> DataSerializerHelper.deserializeWorldPoint2(JavaOnlyMap.of("latitude", 46.0, "longitude", "7"))));
        // The null at index 1 is reported with that index.
        assertEquals("Error parsing line point. Point index: 1. Details: Point is NULL.",
                failure(() -> DataSerializerHelper.deserializeWorldLine2(JavaOnlyMap.of("points",
                        JavaOnlyArray.of(JavaOnlyMap.of("latitude", 46.0, "longitude", 7.0), null)))));
        assertEquals("Error deserializing WorldBounds2: `northEastCorner` is not found",
                failure(() -> DataSerializerHelper.deserializeWorldBounds2(JavaOnlyMap.of("southWestCorner",
                        JavaOnlyMap.of("latitude", 46.0, "longitude", 7.0)))));
        assertEquals("Expected String type. Actual type: Number",
                failure(() -> DataSerializerHelper.convertReadableArrayToArrayListOfString(JavaOnlyArray.of("a", 1.0))));
    }

    @Test
    public void worldPoint3ArraysAreLongitudeLatitudeElevation() throws Exception {
        // Inner arrays are ordered longitude, latitude, elevation, and the elevation comes back as
        // a float.
        ArrayList<WorldPoint3> path = DataSerializerHelper.deserializeWorldPoint3ArrayList(
                JavaOnlyArray.of(JavaOnlyArray.of(7.5, 46.0, 1200.0)));
        assertEquals(46.0, path.get(0).getLatitude(), 0);
        assertEquals(7.5, path.get(0).getLongitude(), 0);
        assertEquals(1200f, path.get(0).getElevation(), 0);
        assertEquals("Failed to deserialize WorldPoint3 from array. Array size: 2. Expected size: 3.",
                failure(() -> DataSerializerHelper.deserializeWorldPoint3ArrayList(JavaOnlyArray.of(JavaOnlyArray.of(7.5, 46.0)))));
    }

    @Test
    public void cameraTargetKeepsLatitudeAndLongitudeWhole() throws Exception {
        // A zero-delta match on 46.55 only holds if latitude stays a double, because narrowing it
        // to float would change the value.
        WorldPoint3 point = DataSerializerHelper.deserializeCameraTarget(JavaOnlyMap.of(
                "lookAtPoint", JavaOnlyMap.of("latitude", 46.55, "longitude", 7.98, "elevation", 1200.0),
                "pan", 10.0, "tilt", 20.0, "distance", 900.0)).getLookAtPoint();
        assertEquals(46.55, point.getLatitude(), 0);
        assertEquals(7.98, point.getLongitude(), 0);
    }

    @Test
    public void jsIntsHoldOnlyWholeNumbersWithinTwoToThe53() {
        // 2^53 - 1 = 9007199254740991, the largest integer a JavaScript number holds exactly; it
        // and its negation pass, and one step beyond either throws.
        long max = (1L << 53) - 1;
        assertEquals((double) max, DataSerializerHelper.convertInt64ToJSInt(max).getDouble(), 0);
        assertEquals((double) -max, DataSerializerHelper.convertInt64ToJSInt(-max).getDouble(), 0);
        assertThrows(IllegalArgumentException.class, () -> DataSerializerHelper.convertInt64ToJSInt(max + 1));
        assertThrows(IllegalArgumentException.class, () -> DataSerializerHelper.convertInt64ToJSInt(-max - 1));
        assertEquals(42L, DataSerializerHelper.JSInt.getLong(42.0));
        // Fractions and NaN are rejected instead of being rounded.
        assertThrows(IllegalArgumentException.class, () -> DataSerializerHelper.JSInt.getLong(2.5));
        assertThrows(IllegalArgumentException.class, () -> DataSerializerHelper.JSInt.getLong(Double.NaN));
    }

    @Test
    public void wrappedBooleansAreOneItemThatMayBeNull() throws Exception {
        // The wrapper array must hold exactly one item, and a null item gives null.
        assertNull(DataSerializerHelper.getWrapperNullableBoolean(JavaOnlyArray.of((Object) null)));
        assertEquals(true, DataSerializerHelper.getWrapperNullableBoolean(JavaOnlyArray.of(true)));
        assertEquals("Expected array size is 1. Actual size: 0",
                failure(() -> DataSerializerHelper.getWrapperNullableBoolean(new JavaOnlyArray())));
        assertEquals("Unexpected array item '0' type. Expected: Boolean, Actual: String.",
                failure(() -> DataSerializerHelper.getWrapperNullableBoolean(JavaOnlyArray.of("yes"))));
    }

    @Test
    public void colorChannelsScaleTo255AndTruncate() {
        // Channels are multiplied by 255 and truncated, so 0.5 × 255 = 127.5 gives 127, not 128.
        ReadableMap color = DataSerializerHelper.serialize(new Color(1.0, 0.5, 0.0, 1.0));
        assertEquals(255, color.getInt("r"));
        assertEquals(127, color.getInt("g"));
        assertEquals(0, color.getInt("b"));
    }
}
