/*
 * Converts between React Native bridge maps and arrays and the SDK's geographic, camera, color and
 * bundle types, in both directions. Deserializers validate input through checkType and checkValue
 * before reading. A failure throws a plain Exception whose message names the offending key or
 * index, and nested parsers rewrap a child's failure with context such as the point index.
 * Serializers build fresh WritableMap or WritableArray objects and reuse the shared key constants,
 * so writers and readers of the same shape use the same names. Enum fields go out as integers
 * through converters fetched from EnumConverterHolder, and 64-bit counts pass through JSInt, which
 * rejects values a JavaScript number cannot hold exactly.
 */
package com.renvavan.sdk.react.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.renvavan.sdk.api.BundleInfo;
import com.renvavan.sdk.api.BundleStatus;
import com.renvavan.sdk.api.CameraMargins;
import com.renvavan.sdk.api.CameraTarget;
import com.renvavan.sdk.api.Color;
import com.renvavan.sdk.api.ErrorStatus;
import com.renvavan.sdk.api.IntervalFloat;
import com.renvavan.sdk.api.LookAtPoint;
import com.renvavan.sdk.api.MeasurementUnit;
import com.renvavan.sdk.api.OfflineAreaInfo;
import com.renvavan.sdk.api.PoiClickInfo;
import com.renvavan.sdk.api.PoiType;
import com.renvavan.sdk.api.UnitsInfo;
import com.renvavan.sdk.api.WorldBounds2;
import com.renvavan.sdk.api.WorldLine2;
import com.renvavan.sdk.api.WorldPoint2;
import com.renvavan.sdk.api.WorldPoint3;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class DataSerializerHelper
{

    /**
     * Key names shared by serializers and deserializers; renaming one changes the
     * JavaScript-facing format in both directions, e.g. deserializeWorldBounds2 reads the same
     * corner keys that serialize(WorldBounds2) writes.
     */
    private static final String KEY_SOUTH_WEST_CORNER = "southWestCorner";
    private static final String KEY_NORTH_EAST_CORNER = "northEastCorner";
    private static final String KEY_LOOK_AT_POINT = "lookAtPoint";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_PAN = "pan";
    private static final String KEY_TILT = "tilt";
    private static final String KEY_ELEVATION = "elevation";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_POINTS = "points";


    /**
     * Expects a map whose "points" entry is an array of point maps, and keeps the array's order.
     * checkType runs first, so a missing, null or non-array "points" fails with a key-level
     * message before any point is read; an empty array yields a line with no points.
     */
    static WorldLine2 deserializeWorldLine2(ReadableMap serializedWorldLine2) throws
        Exception
    {
        checkType(serializedWorldLine2, KEY_POINTS, ReadableType.Array);

        final ArrayList<WorldPoint2> worldPointList = new ArrayList<>();
        final ReadableArray pointsArray = Objects.requireNonNull(
            serializedWorldLine2.getArray(KEY_POINTS)
        );

        // Every point failure, null or malformed, is reported with its index; e.g. a missing
        // latitude at index 2 gives "Error parsing line point. Point index: 2. Details: Key
        // 'latitude' not found."
        for ( int i = 0; i < pointsArray.size(); i++ ) {
            // A null slot is reported here with its own detail text rather than being handed to
            // deserializeWorldPoint2.
            if ( pointsArray.isNull(i) ) {
                throw new Exception(String.format(
                    Locale.getDefault(),
                    "Error parsing line point. Point index: %d. Details: %s",
                    i, "Point is NULL."
                ));
            }

            try {
                worldPointList.add(deserializeWorldPoint2(pointsArray.getMap(i)));
            } catch (Exception e) {
                throw new Exception(String.format(
                    Locale.getDefault(),
                    "Error parsing line point. Point index: %d. Details: %s",
                    i, e.getMessage()
                ));
            }
        }

        return new WorldLine2(worldPointList);
    }

    /**
     * Latitude is read before longitude, so when both keys are missing the error names latitude;
     * each must be a non-null number.
     */
    static WorldPoint2 deserializeWorldPoint2(ReadableMap serializedWorldPoint2) throws
        Exception
    {
        return new WorldPoint2(
            parseDoubleValue(
                serializedWorldPoint2, KEY_LATITUDE
            ),
            parseDoubleValue(
                serializedWorldPoint2, KEY_LONGITUDE
            )
        );
    }

    /**
     * Validates in a fixed order, presence, then null, then type, so the message says which of the
     * three failed; callers read the value only after this returns. Example: {"pan": "3"} checked
     * for Number fails with "Unexpected key 'pan' type. Expected: Number, Actual: String."
     */
    private static void checkType(
        ReadableMap  serializedData,
        String       key,
        ReadableType expectedType
    ) throws Exception {
        if ( !serializedData.hasKey(key) )
        {
            throw new Exception(String.format(
                "Key '%s' not found.", key
            ));
        }

        if ( serializedData.isNull(key) )
        {
            throw new Exception(String.format(
                "Key '%s' value is NULL", key
            ));
        }

        final ReadableType actualType = serializedData.getType(key);
        if ( actualType != expectedType )
        {
            throw new Exception(String.format(
                "Unexpected key '%s' type. Expected: %s, Actual: %s.",
                key, expectedType.toString(), actualType.toString()
            ));
        }
    }

    /**
     * Array-slot counterpart of checkType with a nullable option. A null slot returns false when
     * isNullableValue is true and throws otherwise, a slot of another type always throws, and true
     * means the caller may read the slot with the typed getter.
     */
    private static boolean checkValue(
        final ReadableArray array,
        final int           index,
        final ReadableType  expectedType,
        boolean             isNullableValue
    ) throws Exception {
        if ( array.isNull(index) )
        {
            if ( !isNullableValue ) {
                throw new Exception(String.format(
                    "Array item '%d' is NULL",
                    index
                ));
            }
            return false;
        }

        final ReadableType type = array.getType(index);
        if ( type != expectedType )
        {
            throw new Exception(String.format(
                "Unexpected array item '%d' type. Expected: %s, Actual: %s.",
                index, expectedType.toString(), type.toString()
            ));
        }

        return true;
    }

    /**
     * Shared base for numeric reads; parseFloatValue narrows its result to float, so precision
     * beyond float is lost for fields such as pan, tilt, margins and interval bounds.
     */
    private static double parseDoubleValue(
        ReadableMap serializedData,
        String      key
    ) throws Exception {
        checkType(serializedData, key, ReadableType.Number);
        return serializedData.getDouble(key);
    }

    /**
     * The type check only knows Number and cannot tell integral from fractional values, so no
     * fraction test happens before getInt.
     */
    public static int parseIntValue(
        ReadableMap serializedData,
        String      key
    ) throws Exception {
        checkType(serializedData, key, ReadableType.Number);
        return serializedData.getInt(key);
    }

    private static float parseFloatValue(
        ReadableMap serializedData,
        String      key
    ) throws Exception {
        return (float) parseDoubleValue(serializedData, key);
    }

    /**
     * Each element is taken as a map with numeric "from" and "to". The first malformed element
     * throws, with no index in the message, and an empty array gives an empty list.
     */
    static ArrayList<IntervalFloat> deserializeIntervals(ReadableArray serializedIntervals) throws Exception
    {
        ArrayList<IntervalFloat> result = new ArrayList<>();

        for (int i = 0; i < serializedIntervals.size(); i++) {
            result.add(deserializeInterval(serializedIntervals.getMap(i)));
        }

        return result;
    }

    private static IntervalFloat deserializeInterval(ReadableMap serializedInterval) throws Exception
    {
        return new IntervalFloat(
            parseFloatValue(serializedInterval, "from"),
            parseFloatValue(serializedInterval, "to")
        );
    }

    /**
     * Scales each component by 255 and truncates toward zero, so 0.5 becomes 127 (127.5 cut) and
     * 1.0 becomes 255.
     */
    static ReadableMap serialize(final Color color)
    {
        WritableMap result = Arguments.createMap();

        result.putInt("r", (int) (color.getR() * 255.0));
        result.putInt("g", (int) (color.getG() * 255.0));
        result.putInt("b", (int) (color.getB() * 255.0));
        result.putInt("a", (int) (color.getA() * 255.0));

        return result;
    }

    private static WritableMap serialize(final WorldPoint2 worldPoint2)
    {
        WritableMap result = Arguments.createMap();

        result.putDouble("latitude",  worldPoint2.getLatitude());
        result.putDouble("longitude", worldPoint2.getLongitude());

        return result;
    }

    /**
     * Nested shape {southWestCorner: {latitude, longitude}, northEastCorner: {latitude,
     * longitude}}, the same layout deserializeWorldBounds2 reads.
     */
    private static WritableMap serialize(final WorldBounds2 worldBounds2)
    {
        WritableMap result = Arguments.createMap();

        result.putMap(KEY_SOUTH_WEST_CORNER, serialize(worldBounds2.getSouthWestCorner()));
        result.putMap(KEY_NORTH_EAST_CORNER, serialize(worldBounds2.getNorthEastCorner()));

        return result;
    }

    /**
     * The bounds use the nested corner layout above; downloadSize is written as a plain double.
     */
    static WritableMap serialize(final OfflineAreaInfo offlineAreaInfo)
    {
        WritableMap result = Arguments.createMap();

        result.putMap("bounds", serialize(offlineAreaInfo.getBounds()));
        result.putDouble("downloadSize", offlineAreaInfo.getDownloadSize());

        return result;
    }

    /**
     * The unit enum goes out as the integer the MeasurementUnit converter assigns, so the
     * JavaScript side has to use the same numbering to read it back.
     */
    public static WritableMap serialize( final UnitsInfo unitsInfo )
    {
        final EnumConverter converter = EnumConverterHolder.getInstance().getEnumConverter(
            MeasurementUnit.class
        );

        WritableMap result = Arguments.createMap();
        result.putDouble("size",   unitsInfo.getSize());
        result.putInt   ("unit",   converter.getIntegerByEnum(unitsInfo.getUnit()));
        result.putDouble("meters", unitsInfo.getMeters());
        return result;
    }

    /**
     * The CameraMargins constructor takes its arguments in the order top, right, bottom, left;
     * each key must hold a non-null number.
     */
    static CameraMargins deserializeCameraMargins(final ReadableMap serializedCameraMargins) throws Exception
    {
        return new CameraMargins(
            parseFloatValue(serializedCameraMargins, "top"),
            parseFloatValue(serializedCameraMargins, "right"),
            parseFloatValue(serializedCameraMargins, "bottom"),
            parseFloatValue(serializedCameraMargins, "left")
        );
    }

    /**
     * Elevation is written as a double here, while deserializeWorldPoint3 narrows it back to
     * float.
     */
    public static WritableMap serialize(final WorldPoint3 worldPoint3)
    {
        WritableMap result = Arguments.createMap();

        result.putDouble("latitude",  worldPoint3.getLatitude());
        result.putDouble("longitude", worldPoint3.getLongitude());
        result.putDouble("elevation", worldPoint3.getElevation());

        return result;
    }

    private static WorldPoint3 deserializeWorldPoint3(final ReadableMap serializedWorldPoint3) throws Exception
    {
        return new WorldPoint3(
            parseDoubleValue(serializedWorldPoint3, "latitude"),
            parseDoubleValue(serializedWorldPoint3, "longitude"),
            parseFloatValue(serializedWorldPoint3, "elevation")
        );
    }

    /**
     * Positional form used for point lists: the array is [longitude, latitude, elevation],
     * longitude first. So [10.5, 45.2, 300] gives latitude 45.2, longitude 10.5 and elevation 300.
     * Any length other than 3 throws before an element is read.
     */
    private static WorldPoint3 deserializeWorldPoint3(final ReadableArray serializedWorldPoint3) throws Exception
    {
        if ( serializedWorldPoint3.size() != 3 ) {
            throw new Exception(String.format(
                "Failed to deserialize WorldPoint3 from array. Array size: %d. Expected size: %d.",
                serializedWorldPoint3.size(), 3
            ));
        }

        return new WorldPoint3(
            serializedWorldPoint3.getDouble(1), // latitude
            serializedWorldPoint3.getDouble(0), //longitude
            (float) serializedWorldPoint3.getDouble(2) // elevation
        );
    }

    /**
     * The look-at point is a nested map read by the map form of deserializeWorldPoint3; pan, tilt
     * and distance are float numbers at the top level.
     */
    static CameraTarget deserializeCameraTarget(final ReadableMap serializedCameraTarget) throws Exception
    {
        return new CameraTarget(
            deserializeWorldPoint3(serializedCameraTarget.getMap(KEY_LOOK_AT_POINT)),
            parseFloatValue(serializedCameraTarget, KEY_PAN),
            parseFloatValue(serializedCameraTarget, KEY_TILT),
            parseFloatValue(serializedCameraTarget, KEY_DISTANCE)
        );
    }

    /**
     * Writes the keys deserializeCameraTarget reads, with the look-at point nested as a map under
     * KEY_LOOK_AT_POINT.
     */
    static WritableMap serialize(final CameraTarget cameraTarget)
    {
        WritableMap result = Arguments.createMap();
        result.putMap(KEY_LOOK_AT_POINT, serialize(cameraTarget.getLookAtPoint()));
        result.putDouble(KEY_PAN, cameraTarget.getPan());
        result.putDouble(KEY_TILT, cameraTarget.getTilt());
        result.putDouble(KEY_DISTANCE, cameraTarget.getDistance());
        return result;
    }

    /**
     * Expects an array of three-element arrays in [longitude, latitude, elevation] order; the
     * first entry with the wrong length throws the size error from deserializeWorldPoint3.
     */
    static ArrayList<WorldPoint3> deserializeWorldPoint3ArrayList(final ReadableArray serializedArray) throws Exception
    {
        ArrayList<WorldPoint3> result = new ArrayList<>();

        for (int i = 0; i < serializedArray.size(); i++) {
            result.add(deserializeWorldPoint3(serializedArray.getArray(i)));
        }

        return result;
    }

    /**
     * Flat layout with four top-level numbers, sw_latitude, sw_longitude, ne_latitude and
     * ne_longitude, in place of the nested corner maps read by deserializeWorldBounds2.
     */
    static WorldBounds2 deserializeWorldBounds2_deprecated( ReadableMap serializedWorldBounds2 ) throws
        Exception
    {
        return new WorldBounds2(
            new WorldPoint2(
                parseDoubleValue( serializedWorldBounds2, "sw_latitude" ),
                parseDoubleValue( serializedWorldBounds2, "sw_longitude" )
            ),
            new WorldPoint2(
                parseDoubleValue( serializedWorldBounds2, "ne_latitude" ),
                parseDoubleValue( serializedWorldBounds2, "ne_longitude" )
            )
        );
    }


    /**
     * Works in two stages. The corner maps are fetched first, and a null result from getMap
     * becomes an exception prefixed with "Error deserializing WorldBounds2:" that names the key.
     * The corners' own latitude and longitude errors then come from deserializeWorldPoint2 without
     * that prefix.
     */
    static WorldBounds2 deserializeWorldBounds2( final ReadableMap serializedWorldBounds2 ) throws
        Exception
    {
        ReadableMap southWestCorner;
        ReadableMap northEastCorner;

        try {
            southWestCorner = Objects.requireNonNull(
                serializedWorldBounds2.getMap( KEY_SOUTH_WEST_CORNER),
                String.format( "`%s` is not found", KEY_SOUTH_WEST_CORNER)
            );
            northEastCorner = Objects.requireNonNull(
                serializedWorldBounds2.getMap( KEY_NORTH_EAST_CORNER),
                String.format( "`%s` is not found", KEY_NORTH_EAST_CORNER)
            );
        } catch (Exception e) {
            throw new Exception( String.format(
                "Error deserializing WorldBounds2: %s",
                e.getMessage()
            ));
        }

        return new WorldBounds2(
            deserializeWorldPoint2( southWestCorner),
            deserializeWorldPoint2( northEastCorner)
        );
    }

    /**
     * A null info yields a null map rather than throwing. The type goes out as a PoiType converter
     * integer and the category as a string.
     */
    public static WritableMap serialize( final PoiClickInfo info )
    {
        if( info == null )
        {
            return null;
        }

        final EnumConverter converter = EnumConverterHolder.getInstance().getEnumConverter(
            PoiType.class
        );

        WritableMap result = Arguments.createMap();
        result.putInt(   "type",     converter.getIntegerByEnum( info.getType()));
        result.putString("category", info.getCategory()                 );

        return result;
    }

    /**
     * Unboxes the Integer, so a null id throws NullPointerException; every int fits in a long, so
     * no range check is needed.
     */
    public static long convertJSIntToInt64(Integer id) {
        return id;
    }

    public static JSInt convertInt64ToJSInt(long value) throws IllegalArgumentException {
        return new JSInt(value);
    }

    /**
     * Holds a 64-bit integer as a double that JavaScript can represent exactly. The allowed range
     * is ±(2^53 − 1), the widest span in which every integer has an exact double.
     */
    public static class JSInt {
        public double getDouble() {
            return mValue;
        }

        private final double mValue;

        /**
         * Math.pow(2, 53) is an exact double, so the cast gives 9007199254740992 and the maximum
         * is 9007199254740991; the minimum is its negation.
         */
        private static final long kMaxJSSafeInteger = (long) Math.pow( 2,  53) - 1;
        private static final long kMinJSSafeInteger = 1 - (long) Math.pow( 2,  53);

        /**
         * Values outside the range throw IllegalArgumentException; e.g. 2^53 itself is rejected
         * while 2^53 − 1 passes.
         */
        public JSInt(long value) throws IllegalArgumentException {
            mValue = value;

            if ( value < kMinJSSafeInteger || value > kMaxJSSafeInteger ) {
                throw new IllegalArgumentException(String.format(
                    Locale.getDefault(),
                    "Unable to convert 'value' [%d] from 64bit integer to JS supported integer: 'value' does not fit in allowed interval [%d, %d]",
                    value,
                    kMinJSSafeInteger,
                    kMaxJSSafeInteger
                ));
            }
        }

        /**
         * Converts in the other direction. The cast truncates toward zero, and the difference test
         * rejects any value the cast changed: 4.0 gives 4, while 3.5 (cast to 3, difference −0.5)
         * throws. NaN casts to 0, and 0 − NaN is NaN, which is not equal to 0, so NaN throws too.
         */
        public static long getLong(double value) throws IllegalArgumentException {
            long result = (long)(value);
            if ( (result - value) != 0 ) {
                throw new IllegalArgumentException(String.format(
                    Locale.getDefault(),
                    "Unable safely convert 'value' [%f] from double to 64bit integer: 'value' is not integer",
                    value
                ));
            }
            return result;
        }
    }

    static WritableMap serialize(final LookAtPoint lookAtPoint)
    {
        WritableMap result = Arguments.createMap();

        // The world point is nested under "location" in the shape written by the matching
        // serialize overload.
        result.putMap("location", serialize(lookAtPoint.getWorldPoint()));
        result.putBoolean("isPointingAtMap", lookAtPoint.getIsPointingAtMap());

        return result;
    }

    /**
     * A single-element array acts as a wrapper that lets JavaScript pass a nullable value; any
     * other length, including empty, throws.
     */
    static void checkWrappedArray( final ReadableArray array ) throws Exception
    {
        int size = array.size();
        if ( size != 1 ) {
            throw new Exception( String.format(
                "Expected array size is 1. Actual size: %d",
                size
            ));
        }
    }

    /**
     * Returns null for [null] and the boolean for [true] or [false]; a non-boolean item throws
     * through checkValue.
     */
    static Boolean getWrapperNullableBoolean( final ReadableArray array ) throws
        Exception
    {
        checkWrappedArray(array);
        return getBooleanValue( array, 0, true );
    }

    /**
     * Null is returned only when the slot is null and isNullableValue is true; otherwise the slot
     * must be a Boolean.
     */
    public static Boolean getBooleanValue(
        final ReadableArray array,
        final int           index,
        boolean             isNullableValue
    ) throws Exception {
        return checkValue( array, index, ReadableType.Boolean, isNullableValue) ?
            array.getBoolean(index) :
            null;
    }

    /**
     * Each item must have String type. A null item reports type Null and throws, so the result
     * never holds null entries. The list is sized to the array length up front.
     */
    static ArrayList<String> convertReadableArrayToArrayListOfString( final ReadableArray array ) throws
        Exception
    {
        int                 len = array.size();
        ArrayList<String> arrayList = new ArrayList<>( len);

        for ( int i = 0; i < len; i++) {
            final ReadableType type = array.getType(i);
            if ( type != ReadableType.String ) {
                throw new Exception( String.format(
                    "Expected %s type. Actual type: %s",
                    ReadableType.String.toString(),
                    type.toString()
                ));
            }
            arrayList.add( array.getString(i));
        }

        return arrayList;
    }

    /**
     * Uses the same per-item type check as the string version, but for maps, each then parsed by
     * deserializeWorldPoint2 in order; unlike deserializeWorldLine2, the errors carry no index.
     */
    static ArrayList<WorldPoint2> convertReadableArrayToArrayListOfWorldPoint2( final ReadableArray array ) throws
        Exception
    {
        int                 len = array.size();
        ArrayList<WorldPoint2> arrayList = new ArrayList<>( len);
        for ( int i = 0; i < len; i++) {
            final ReadableType type = array.getType(i);
            if ( type != ReadableType.Map ) {
                throw new Exception( String.format(
                    "Expected %s type. Actual type: %s",
                    ReadableType.Map.toString(),
                    type.toString()
                ));
            }
            arrayList.add( deserializeWorldPoint2( array.getMap(i)));
        }

        return arrayList;
    }

    /**
     * The id and the three byte counts go through JSInt, so any of them outside ±(2^53 − 1) throws
     * IllegalArgumentException instead of being sent rounded. Status and error status use the
     * BundleStatus and ErrorStatus converters.
     */
    static ReadableMap serialize( final BundleInfo bundleInfo ) throws IllegalArgumentException
    {
        EnumConverterHolder holder = EnumConverterHolder.getInstance();
        final EnumConverter       statusConverter = holder.getEnumConverter( BundleStatus.class);
        final EnumConverter errorStatusConverter = holder.getEnumConverter( ErrorStatus.class);

        WritableMap result = Arguments.createMap();
        result.putInt(    "bundleVersion",      bundleInfo.getBundleVersion());
        result.putDouble( "id",                 new JSInt(bundleInfo.getId()).getDouble());
        result.putArray(  "polygon",            serializeWorldPoint2Array( bundleInfo.getPolygon()));
        result.putArray(  "resources",          serializeStringArray( bundleInfo.getResources()));
        result.putInt(    "status",             statusConverter.getIntegerByEnum( bundleInfo.getStatus()));
        result.putInt(    "errorStatus",        errorStatusConverter.getIntegerByEnum( bundleInfo.getErrorStatus()));
        result.putString( "errorMessage",       bundleInfo.getErrorMessage());
        result.putDouble( "bundleSize",         new JSInt(bundleInfo.getBundleSize()).getDouble());
        result.putDouble( "extractedSize",      new JSInt(bundleInfo.getExtractedSize()).getDouble());
        result.putDouble( "downloadedSize",     new JSInt(bundleInfo.getDownloadedSize()).getDouble());
        result.putDouble( "extractionProgress", bundleInfo.getExtractionProgress());

        return result;
    }

    /**
     * One bundle that fails the JSInt range check aborts the whole array, since the exception is
     * not caught per item.
     */
    static ReadableArray serializeBundleInfoArray( final ArrayList<BundleInfo> bundleInfos )
        throws IllegalArgumentException
    {
        WritableArray result = Arguments.createArray();

        for (BundleInfo bundleInfo: bundleInfos) {
            result.pushMap( serialize(bundleInfo));
        }

        return result;
    }

    /**
     * Each point becomes a {latitude, longitude} map in list order.
     */
    static ReadableArray serializeWorldPoint2Array( final ArrayList<WorldPoint2> points )
    {
        WritableArray result = Arguments.createArray();

        for (WorldPoint2 point: points) {
            result.pushMap( serialize(point));
        }

        return result;
    }

    static ReadableArray serializeStringArray( final ArrayList<String> strings )
    {
        WritableArray result = Arguments.createArray();

        for (String string: strings) {
            result.pushString( string );
        }

        return result;
    }
}
