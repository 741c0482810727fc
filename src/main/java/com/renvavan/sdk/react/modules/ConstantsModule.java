/*
 * Gives React Native's JavaScript side fixed numeric values for the SDK's map, content, imagery,
 * unit and download-status options, so scripts can pass and compare the numbers the native code
 * uses. The constructor registers one EnumConverter per enum type in the shared
 * EnumConverterHolder singleton. getConstants later reads those same converters back from the
 * holder and turns every listed enum constant into a map entry keyed "<Prefix>_<CONSTANT>". The
 * constructor must therefore run before getConstants, because the converters it needs exist only
 * after registration. getName fixes the name under which React Native exposes the map.
 */
package com.renvavan.sdk.react.modules;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.renvavan.sdk.api.BundleStatus;
import com.renvavan.sdk.api.ClickEventType;
import com.renvavan.sdk.api.ContentGroup;
import com.renvavan.sdk.api.CustomLineStyle;
import com.renvavan.sdk.api.ErrorStatus;
import com.renvavan.sdk.api.FollowMode;
import com.renvavan.sdk.api.ImageryBase;
import com.renvavan.sdk.api.ImageryOverlay;
import com.renvavan.sdk.api.MarkerType;
import com.renvavan.sdk.api.MeasurementUnit;
import com.renvavan.sdk.api.MeasurementUnitSystem;
import com.renvavan.sdk.api.PoiType;
import com.renvavan.sdk.api.SatelliteImageryType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A native module with no callable methods: its only output to JavaScript is the constants map,
 * plus the module name that JavaScript uses to find it.
 */
public class ConstantsModule extends ReactContextBaseJavaModule {

    /**
     * Tag used only by the error log in getConstants.
     */
    private final static String LOG_TAG = "ConstantsModule";
    /**
     * The module name returned by getName; JavaScript must use exactly this string, for example
     * when reading NativeModules.RenvavanSDKConstantsModule.
     */
    private static final String REACT_CLASS = "RenvavanSDKConstantsModule";

    /**
     * Registration happens here, not lazily in getConstants, so the converters sit on the
     * process-wide holder and any other code that looks them up by class finds the same instances.
     */
    public ConstantsModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // The holder is a singleton, so this module and getConstants share one registry keyed by
        // enum class.
        EnumConverterHolder holder = EnumConverterHolder.getInstance();
        // Each converter is built from the enum's own Class object and stored under that same
        // class, which is the key getConstants later passes to getEnumConverter.
        holder.addEnumConverter(ClickEventType.class, new EnumConverter<>(ClickEventType.class));
        holder.addEnumConverter(ContentGroup.class, new EnumConverter<>(ContentGroup.class));
        holder.addEnumConverter(PoiType.class, new EnumConverter<>(PoiType.class));
        holder.addEnumConverter(CustomLineStyle.class, new EnumConverter<>(CustomLineStyle.class));
        holder.addEnumConverter(FollowMode.class, new EnumConverter<>(FollowMode.class));
        holder.addEnumConverter(SatelliteImageryType.class, new EnumConverter<>(SatelliteImageryType.class));
        holder.addEnumConverter(ImageryBase.class, new EnumConverter<>(ImageryBase.class));
        holder.addEnumConverter(ImageryOverlay.class, new EnumConverter<>(ImageryOverlay.class));
        holder.addEnumConverter(MeasurementUnit.class, new EnumConverter<>(MeasurementUnit.class));
        holder.addEnumConverter(MeasurementUnitSystem.class, new EnumConverter<>(MeasurementUnitSystem.class));
        holder.addEnumConverter(BundleStatus.class, new EnumConverter<>(BundleStatus.class));
        holder.addEnumConverter(ErrorStatus.class, new EnumConverter<>(ErrorStatus.class));
    }

    /**
     * React Native reads this map and exposes each entry as a property of the JavaScript module,
     * for example ContentGroup_OSM, so renaming a key here breaks JavaScript code that uses the
     * old key.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Entries from the base class are kept, and this method's entries are added on top of
        // them.
        Map<String, Object> constants = super.getConstants();
        // The base implementation may return null, so a fresh map is created to avoid a
        // NullPointerException on the first put.
        if (constants == null) {
            constants = new HashMap<>();
        }
        // A failure anywhere in this block leaves the map partly filled; the exception is logged
        // and rethrown, so a partial map is never returned.
        try {
            EnumConverterHolder holder = EnumConverterHolder.getInstance();
            // The raw EnumConverter type lets one variable shape serve every enum;
            // getIntegerByEnum is given a constant of the same enum the converter was registered
            // for.
            EnumConverter clickEventConv = holder.getEnumConverter(ClickEventType.class);
            // Key format is the prefix, an underscore, then the constant's name:
            // ClickEventType.USERMARKER becomes "ClickEventType_USERMARKER", and its value is
            // whatever number the converter assigns to that constant.
            constants.put("ClickEventType_USERMARKER", clickEventConv.getIntegerByEnum(ClickEventType.USERMARKER));
            constants.put("ClickEventType_MAP", clickEventConv.getIntegerByEnum(ClickEventType.MAP));
            constants.put("ClickEventType_CONTENT", clickEventConv.getIntegerByEnum(ClickEventType.CONTENT));
            EnumConverter contentGroupConv = holder.getEnumConverter(ContentGroup.class);
            constants.put("ContentGroup_CURATED", contentGroupConv.getIntegerByEnum(ContentGroup.CURATED));
            constants.put("ContentGroup_OSM", contentGroupConv.getIntegerByEnum(ContentGroup.OSM));
            constants.put("ContentGroup_CUSTOMLINE", contentGroupConv.getIntegerByEnum(ContentGroup.CUSTOMLINE));
            constants.put("ContentGroup_CUSTOMMARKER", contentGroupConv.getIntegerByEnum(ContentGroup.CUSTOMMARKER));
            EnumConverter poiTypeConv = holder.getEnumConverter(PoiType.class);
            // The key prefix here is "POIType", not the class name PoiType, so JavaScript reads
            // POIType_PARK and the other keys in this group under that spelling.
            constants.put("POIType_PARK", poiTypeConv.getIntegerByEnum(PoiType.PARK));
            constants.put("POIType_MOUNTAINHUT", poiTypeConv.getIntegerByEnum(PoiType.MOUNTAINHUT));
            constants.put("POIType_CAMPINGSITE", poiTypeConv.getIntegerByEnum(PoiType.CAMPINGSITE));
            constants.put("POIType_MOUNTAIN", poiTypeConv.getIntegerByEnum(PoiType.MOUNTAIN));
            constants.put("POIType_GLACIER", poiTypeConv.getIntegerByEnum(PoiType.GLACIER));
            constants.put("POIType_VIEWPOINT", poiTypeConv.getIntegerByEnum(PoiType.VIEWPOINT));
            constants.put("POIType_PICNICSITE", poiTypeConv.getIntegerByEnum(PoiType.PICNICSITE));
            constants.put("POIType_WATERFALL", poiTypeConv.getIntegerByEnum(PoiType.WATERFALL));
            constants.put("POIType_LAKE", poiTypeConv.getIntegerByEnum(PoiType.LAKE));
            constants.put("POIType_SWIMMINGAREA", poiTypeConv.getIntegerByEnum(PoiType.SWIMMINGAREA));
            constants.put("POIType_BEACH", poiTypeConv.getIntegerByEnum(PoiType.BEACH));
            constants.put("POIType_PARKING", poiTypeConv.getIntegerByEnum(PoiType.PARKING));
            constants.put("POIType_DRINKINGWATER", poiTypeConv.getIntegerByEnum(PoiType.DRINKINGWATER));
            constants.put("POIType_RANGERSTATION", poiTypeConv.getIntegerByEnum(PoiType.RANGERSTATION));
            constants.put("POIType_TOILETS", poiTypeConv.getIntegerByEnum(PoiType.TOILETS));
            constants.put("POIType_RAILWAYSTATION", poiTypeConv.getIntegerByEnum(PoiType.RAILWAYSTATION));
            constants.put("POIType_LIGHTRAILSTATION", poiTypeConv.getIntegerByEnum(PoiType.LIGHTRAILSTATION));
            constants.put("POIType_METROSTATION", poiTypeConv.getIntegerByEnum(PoiType.METROSTATION));
            constants.put("POIType_BUSSTOP", poiTypeConv.getIntegerByEnum(PoiType.BUSSTOP));
            constants.put("POIType_RESTAURANTCAFE", poiTypeConv.getIntegerByEnum(PoiType.RESTAURANTCAFE));
            constants.put("POIType_HOTEL", poiTypeConv.getIntegerByEnum(PoiType.HOTEL));
            constants.put("POIType_CITY", poiTypeConv.getIntegerByEnum(PoiType.CITY));
            constants.put("POIType_TOWN", poiTypeConv.getIntegerByEnum(PoiType.TOWN));
            constants.put("POIType_VILLAGE", poiTypeConv.getIntegerByEnum(PoiType.VILLAGE));
            constants.put("POIType_HAMLET", poiTypeConv.getIntegerByEnum(PoiType.HAMLET));
            constants.put("POIType_ADVENTUREDESTINATION", poiTypeConv.getIntegerByEnum(PoiType.ADVENTUREDESTINATION));
            // Only the constants named in this method reach JavaScript; a new constant added to
            // any of these enums needs its own put line here to become visible.
            EnumConverter customLineStyleConv = holder.getEnumConverter(CustomLineStyle.class);
            constants.put("CustomLineStyle_MYADVENTURE", customLineStyleConv.getIntegerByEnum(CustomLineStyle.MYADVENTURE));
            constants.put("CustomLineStyle_TRACKRECORDING", customLineStyleConv.getIntegerByEnum(CustomLineStyle.TRACKRECORDING));
            EnumConverter followModeConv = holder.getEnumConverter(FollowMode.class);
            constants.put("FollowMode_HEADING", followModeConv.getIntegerByEnum(FollowMode.HEADING));
            constants.put("FollowMode_POSITION", followModeConv.getIntegerByEnum(FollowMode.POSITION));
            // MarkerType is a class of int constants, not an enum, so it needs no converter.
            constants.put("MarkerType_LINEMARKER", MarkerType.LINEMARKER);
            // These values come straight from MarkerType's fields, so JavaScript gets the same
            // numbers the native code compares against, with no conversion step.
            constants.put("MarkerType_QUERIEDMARKER", MarkerType.QUERIEDMARKER);
            constants.put("MarkerType_SEARCH", MarkerType.SEARCH);
            constants.put("MarkerType_SAVEDMARKER", MarkerType.SAVEDMARKER);
            constants.put("MarkerType_SAVEDMARKERSELECTED", MarkerType.SAVEDMARKERSELECTED);
            constants.put("MarkerType_ADVENTUREWAYPOINT", MarkerType.ADVENTUREWAYPOINT);
            constants.put("MarkerType_ADVENTUREWAYPOINTSELECTED", MarkerType.ADVENTUREWAYPOINTSELECTED);
            constants.put("MarkerType_LIFEPASS", MarkerType.LIFEPASS);
            constants.put("MarkerType_ADVENTUREMARKER", MarkerType.ADVENTUREMARKER);
            constants.put("MarkerType_PLANNEDROUTESTART", MarkerType.PLANNEDROUTESTART);
            constants.put("MarkerType_PLANNEDROUTEFINISH", MarkerType.PLANNEDROUTEFINISH);
            // Every listed MeasurementUnit constant gets its own key, so JavaScript can tell FEET,
            // KILOMETER, METER and MILE apart by their numbers.
            EnumConverter measurementUnitConv = holder.getEnumConverter(MeasurementUnit.class);
            constants.put("MeasurementUnit_FEET", measurementUnitConv.getIntegerByEnum(MeasurementUnit.FEET));
            constants.put("MeasurementUnit_KILOMETER", measurementUnitConv.getIntegerByEnum(MeasurementUnit.KILOMETER));
            constants.put("MeasurementUnit_METER", measurementUnitConv.getIntegerByEnum(MeasurementUnit.METER));
            constants.put("MeasurementUnit_MILE", measurementUnitConv.getIntegerByEnum(MeasurementUnit.MILE));
            EnumConverter measurementUnitSystemConv = holder.getEnumConverter(MeasurementUnitSystem.class);
            constants.put("MeasurementUnitSystem_IMPERIAL", measurementUnitSystemConv.getIntegerByEnum(MeasurementUnitSystem.IMPERIAL));
            constants.put("MeasurementUnitSystem_METRIC", measurementUnitSystemConv.getIntegerByEnum(MeasurementUnitSystem.METRIC));
            EnumConverter satelliteImageryConv = holder.getEnumConverter(SatelliteImageryType.class);
            constants.put("SatelliteImageryType_WINTER", satelliteImageryConv.getIntegerByEnum(SatelliteImageryType.WINTER));
            constants.put("SatelliteImageryType_SUMMER", satelliteImageryConv.getIntegerByEnum(SatelliteImageryType.SUMMER));
            // Each base imagery option gets a separate key, for example "ImageryBase_TOPOUK" for
            // ImageryBase.TOPOUK.
            EnumConverter imageryBaseConv = holder.getEnumConverter(ImageryBase.class);
            constants.put("ImageryBase_SATELLITE", imageryBaseConv.getIntegerByEnum(ImageryBase.SATELLITE));
            constants.put("ImageryBase_TOPOSWISSTOPO", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOSWISSTOPO));
            constants.put("ImageryBase_TOPOAT", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOAT));
            constants.put("ImageryBase_TOPOES", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOES));
            constants.put("ImageryBase_TOPODE", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPODE));
            constants.put("ImageryBase_TOPOUS", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOUS));
            constants.put("ImageryBase_TOPOUK", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOUK));
            constants.put("ImageryBase_TOPOFR", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOFR));
            constants.put("ImageryBase_TOPOTHUNDERFOREST", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOTHUNDERFOREST));
            constants.put("ImageryBase_TOPOOPENTOPOMAP", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOOPENTOPOMAP));
            constants.put("ImageryBase_TOPONO", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPONO));
            constants.put("ImageryBase_TOPOSE", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPOSE));
            constants.put("ImageryBase_TOPONZ", imageryBaseConv.getIntegerByEnum(ImageryBase.TOPONZ));
            EnumConverter imageryOverlayConv = holder.getEnumConverter(ImageryOverlay.class);
            // NONE is exported like any other overlay, so JavaScript can select or compare the
            // no-overlay case through ImageryOverlay_NONE.
            constants.put("ImageryOverlay_NONE", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.NONE));
            constants.put("ImageryOverlay_ALTITUDE", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.ALTITUDE));
            constants.put("ImageryOverlay_ASPECT", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.ASPECT));
            constants.put("ImageryOverlay_AVALANCHE", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.AVALANCHE));
            constants.put("ImageryOverlay_CUSTOM", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.CUSTOM));
            constants.put("ImageryOverlay_FLATS", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.FLATS));
            constants.put("ImageryOverlay_GRADIENT", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.GRADIENT));
            constants.put("ImageryOverlay_GRID", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.GRID));
            constants.put("ImageryOverlay_SNOWCOVER", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.SNOWCOVER));
            constants.put("ImageryOverlay_SNOWFORECAST", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.SNOWFORECAST));
            constants.put("ImageryOverlay_FRESHSNOW", imageryOverlayConv.getIntegerByEnum(ImageryOverlay.FRESHSNOW));
            // The BundleStatus keys let JavaScript read a bundle's stage as a number and match it
            // against these exported values.
            EnumConverter bundleStatusConv = holder.getEnumConverter(BundleStatus.class);
            constants.put("BundleStatus_QUEUED", bundleStatusConv.getIntegerByEnum(BundleStatus.QUEUED));
            constants.put("BundleStatus_PENDING", bundleStatusConv.getIntegerByEnum(BundleStatus.PENDING));
            constants.put("BundleStatus_READYFORDOWNLOAD", bundleStatusConv.getIntegerByEnum(BundleStatus.READYFORDOWNLOAD));
            constants.put("BundleStatus_DOWNLOADING", bundleStatusConv.getIntegerByEnum(BundleStatus.DOWNLOADING));
            constants.put("BundleStatus_EXTRACTING", bundleStatusConv.getIntegerByEnum(BundleStatus.EXTRACTING));
            constants.put("BundleStatus_FINISHED", bundleStatusConv.getIntegerByEnum(BundleStatus.FINISHED));
            // ErrorStatus_OK is exported next to the error values, so JavaScript can check a
            // status against it in the same way as against the error constants.
            EnumConverter errorStatusConv = holder.getEnumConverter(ErrorStatus.class);
            constants.put("ErrorStatus_OK", errorStatusConv.getIntegerByEnum(ErrorStatus.OK));
            constants.put("ErrorStatus_CONNECTIONERROR", errorStatusConv.getIntegerByEnum(ErrorStatus.CONNECTIONERROR));
            constants.put("ErrorStatus_BUNDLEERROR", errorStatusConv.getIntegerByEnum(ErrorStatus.BUNDLEERROR));
            constants.put("ErrorStatus_DOWNLOADERROR", errorStatusConv.getIntegerByEnum(ErrorStatus.DOWNLOADERROR));
            constants.put("ErrorStatus_EXTRACTERROR", errorStatusConv.getIntegerByEnum(ErrorStatus.EXTRACTERROR));
            constants.put("ErrorStatus_UNKNOWNERROR", errorStatusConv.getIntegerByEnum(ErrorStatus.UNKNOWNERROR));
        } catch (Exception ex) {
            // The log holds the exception message plus the stack of the current thread at the
            // catch point, one frame per line joined with "\n"; this is the catching thread's
            // stack, not the exception's own stack trace.
            Log.e(LOG_TAG, String.format(": %s:\n%s", ex.getMessage(),
                    TextUtils.join("\n", Arrays.asList(Thread.currentThread().getStackTrace()))));
            // The rethrow compiles without a throws clause because the try block throws only
            // unchecked exceptions, so the failure still reaches React Native after being logged.
            throw ex;
        }
        // Reached only when every put succeeded, so the returned map holds the base entries plus
        // every key listed above.
        return constants;
    }

    /**
     * React Native registers the module under the returned name, and JavaScript looks it up by
     * that name.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
