/*
 * Bridges a terrain engine to React Native JavaScript. Each promise-based method marked with
 * ReactMethod calls the engine on the UI queue thread and then resolves its promise on the native
 * modules queue thread. Click and long-press listeners, registered in setTerrainEngine, turn
 * engine click events into maps and emit them as device events under the names exported by
 * getConstants. Enum values cross the bridge as integers through the shared EnumConverterHolder
 * singleton, which must be created and have converters for every enum used here before any
 * conversion runs. The methods that call the engine rely on setTerrainEngine having stored an
 * engine first, and isTerrainEngineValid lets JavaScript check that.
 */
package com.renvavan.sdk.react.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.renvavan.sdk.api.Camera;
import com.renvavan.sdk.api.CameraMargins;
import com.renvavan.sdk.api.ClickEventType;
import com.renvavan.sdk.api.ContentClickEvent;
import com.renvavan.sdk.api.ContentGroup;
import com.renvavan.sdk.api.ImageryBase;
import com.renvavan.sdk.api.ImageryOverlay;
import com.renvavan.sdk.api.MapClickEvent;
import com.renvavan.sdk.api.MeasurementUnitSystem;
import com.renvavan.sdk.api.OnClickListener;
import com.renvavan.sdk.api.SatelliteImageryType;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.UnitsInfo;
import com.renvavan.sdk.api.UserMarkerClickEvent;
import com.renvavan.sdk.api.WorldPoint2;
import com.renvavan.sdk.react.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class EngineModule extends ReactContextBaseJavaModule {

    /**
     * Returned by getName, so JavaScript finds this module under this string.
     */
    private static final String REACT_CLASS = "RenvavanSDKEngineModule";

    /**
     * These strings are also exported through getConstants, so JavaScript subscribes with the same
     * values; short clicks and long presses use separate names.
     */
    private static final String EVENT_ON_CLICK = "ENGINE_MODULE_EVENT_ON_CLICK";
    private static final String EVENT_ON_LONG_PRESS = "ENGINE_MODULE_EVENT_ON_LONG_PRESS";
    /**
     * Emitted instead of a click event when a content click cannot be serialized, carrying the
     * exception's class name and message.
     */
    private static final String EVENT_INTERNAL_ERROR = "ENGINE_MODULE_EVENT_INTERNAL_ERROR";

    /**
     * Stays null until setTerrainEngine runs; every engine-calling method below dereferences it on
     * the UI queue thread.
     */
    private TerrainEngine mTerrainEngine = null;

    /**
     * Mirrors mOnClickListener and differs only in passing ClickType.Long, which sends the same
     * payloads under EVENT_ON_LONG_PRESS.
     */
    private OnClickListener mOnLongPressListener = new OnClickListener() {
        @Override
        public void onMapClick(MapClickEvent mapClickEvent) {
            handleMapClick(mapClickEvent, ClickType.Long);
        }

        @Override
        public void onContentClick(ContentClickEvent contentClick) {
            handleContentClick(contentClick, ClickType.Long);
        }

        @Override
        public void onUserMarkerClick(UserMarkerClickEvent markerClick) {
            handleUserMarkerClick(markerClick, ClickType.Long);
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onMapClick(MapClickEvent mapClickEvent) {
            handleMapClick(mapClickEvent, ClickType.Short);
        }

        @Override
        public void onContentClick(ContentClickEvent contentClick) {
            handleContentClick(contentClick, ClickType.Short);
        }

        @Override
        public void onUserMarkerClick(UserMarkerClickEvent markerClick) {
            handleUserMarkerClick(markerClick, ClickType.Short);
        }
    };

    public EngineModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Builds the largest click payload: type, location, id, content strings, content group and POI
     * info. The id is converted first, so a failed conversion emits only an internal-error event
     * and no click event reaches JavaScript.
     */
    private void handleContentClick(final ContentClickEvent clickEvent, final ClickType clickType) {
        WritableNativeMap writableNativeMap = new WritableNativeMap();

        EnumConverterHolder enumConverterHolder = EnumConverterHolder.getInstance();
        EnumConverter clickEventTypeEnumConverter = enumConverterHolder.getEnumConverter(ClickEventType.class);
        EnumConverter contentGroupEnumConverter = enumConverterHolder.getEnumConverter(ContentGroup.class);

        DataSerializerHelper.JSInt idAsInt;
        try {
            // The 64-bit id goes through DataSerializerHelper and is then put into the map as a
            // double, because the bridge map has no 64-bit integer field.
            idAsInt = DataSerializerHelper.convertInt64ToJSInt(clickEvent.getId());
        } catch (IllegalArgumentException e) {
            WritableNativeMap errorWritableNativeMap = new WritableNativeMap();
            errorWritableNativeMap.putString("exceptionName", e.getClass().getName());
            errorWritableNativeMap.putString("exceptionMessage", e.getMessage());
            sendEvent(EVENT_INTERNAL_ERROR, errorWritableNativeMap);
            return;
        }

        // Enum fields are sent as the constant's declaration index from EnumConverter; for
        // example, the third declared ClickEventType constant is sent as 2.
        writableNativeMap.putInt("type", clickEventTypeEnumConverter.getIntegerByEnum(clickEvent.getType()));
        writableNativeMap.putMap("location", DataSerializerHelper.serialize(clickEvent.getWorldPoint()));
        writableNativeMap.putDouble("id", idAsInt.getDouble());
        writableNativeMap.putString("contentType", clickEvent.getContentType());
        writableNativeMap.putString("name", clickEvent.getName());
        writableNativeMap.putString("layerName", clickEvent.getLayerName());
        writableNativeMap.putInt("contentGroup", contentGroupEnumConverter.getIntegerByEnum(clickEvent.getContentGroup()));
        writableNativeMap.putMap("poiInfo", DataSerializerHelper.serialize(clickEvent.getPoiInfo()));

        notifyClickEvent(writableNativeMap, clickType);
    }

    /**
     * A map click carries only the event type and the clicked world location.
     */
    private void handleMapClick(final MapClickEvent clickEvent, final ClickType clickType) {
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        writableNativeMap.putInt("type", EnumConverterHolder.getInstance().getEnumConverter(ClickEventType.class).getIntegerByEnum(clickEvent.getType()));
        writableNativeMap.putMap("location", DataSerializerHelper.serialize(clickEvent.getWorldPoint()));

        notifyClickEvent(writableNativeMap, clickType);
    }

    /**
     * A user-marker click carries only the event type, with no location.
     */
    private void handleUserMarkerClick(final UserMarkerClickEvent clickEvent, final ClickType clickType) {
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        writableNativeMap.putInt("type", EnumConverterHolder.getInstance().getEnumConverter(ClickEventType.class).getIntegerByEnum(clickEvent.getType()));

        notifyClickEvent(writableNativeMap, clickType);
    }

    /**
     * Both ClickType constants have a case; the default branch throws only if a constant is added
     * without a matching case here.
     */
    private void notifyClickEvent(WritableMap serializedClickInfo, ClickType clickType) {
        String eventName;
        switch (clickType) {
            case Long:
                eventName = EVENT_ON_LONG_PRESS;
                break;
            case Short:
                eventName = EVENT_ON_CLICK;
                break;
            default:
                throw new IllegalStateException("Unexpected type: " + clickType.toString());
        }

        sendEvent(eventName, serializedClickInfo);
    }

    /**
     * Emits through RCTDeviceEventEmitter, so any JavaScript listener subscribed to eventName
     * receives params.
     */
    private void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Expects a non-null engine, because listeners are added to it at once. It must run before
     * JavaScript calls any engine method, since those methods use mTerrainEngine without a null
     * check.
     */
    public void setTerrainEngine(TerrainEngine terrainEngine) {
        mTerrainEngine = terrainEngine;
        mTerrainEngine.addOnClickListener(mOnClickListener);
        mTerrainEngine.addOnLongPressListener(mOnLongPressListener);
    }

    /**
     * Exposes the three event names to JavaScript as module constants.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("EVENT_ON_CLICK", EVENT_ON_CLICK);
        constants.put("EVENT_ON_LONG_PRESS", EVENT_ON_LONG_PRESS);
        constants.put("EVENT_INTERNAL_ERROR", EVENT_INTERNAL_ERROR);
        return constants;
    }

    /**
     * Resolves true only after setTerrainEngine has stored an engine.
     */
    @ReactMethod
    public void isTerrainEngineValid(final Promise promise) {
        promise.resolve(mTerrainEngine != null);
    }

    @ReactMethod
    public void camera_flyTo(final Double latitude,
                             final Double longitude,
                             final Float radius,
                             final Float duration,
                             final Promise promise) {
        // The engine call runs on the UI queue thread, and the promise is resolved afterwards on
        // the native modules queue thread, so JavaScript sees completion only after the engine
        // call has returned.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Zero margins on all four sides.
                CameraMargins cameraMargins = new CameraMargins(0, 0, 0, 0);
                // Objects.requireNonNull makes a null camera throw NullPointerException here,
                // before the promise is resolved.
                Objects.requireNonNull(mTerrainEngine.getCamera()).flyTo(latitude, longitude, radius, duration, cameraMargins);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setPaused(final Boolean isPaused, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mTerrainEngine.setPaused(isPaused);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setSatelliteImageryType(final Integer type, final Promise promise) {
        // The integer is converted on the calling thread, so the Runnable captures a final enum
        // value. The cast is needed because the holder hands back a raw EnumConverter, and an
        // integer with no matching constant yields null, which is passed on to the engine
        // unchanged.
        final SatelliteImageryType satelliteImageryType = (SatelliteImageryType)EnumConverterHolder.getInstance().getEnumConverter(SatelliteImageryType.class).getEnumByInteger(type);
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mTerrainEngine.setSatelliteImageryType(satelliteImageryType);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setImageryBase(final Integer base, final Promise promise) {
        // Same integer-to-enum conversion as setSatelliteImageryType, using the ImageryBase
        // converter.
        final ImageryBase imageryBase = (ImageryBase)EnumConverterHolder.getInstance().getEnumConverter(ImageryBase.class).getEnumByInteger(base);
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mTerrainEngine.setImageryBase(imageryBase);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setImageryOverlay(final Integer overlay, final Promise promise) {
        // Same conversion pattern, using the ImageryOverlay converter.
        final ImageryOverlay imageryOverlay = (ImageryOverlay)EnumConverterHolder.getInstance().getEnumConverter(ImageryOverlay.class).getEnumByInteger(overlay);
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mTerrainEngine.setImageryOverlay(imageryOverlay);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void getElevation(final Double latitude,
                             final Double longitude,
                             final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // The elevation is read on the UI queue thread and held in a final local so the
                // inner Runnable can read it on the other thread.
                final double elevation = mTerrainEngine.getElevation(new WorldPoint2(latitude, longitude));
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resolves with a map shaped as {elevation: value}.
                        WritableMap elevationMap = Arguments.createMap();
                        elevationMap.putDouble("elevation", elevation);
                        promise.resolve(elevationMap);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void getGridUnits(final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Read on the UI queue thread and serialized on the native modules queue thread.
                final UnitsInfo gridUnits = mTerrainEngine.getGridUnits();
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap gridUnitsMap = Arguments.createMap();
                        // The serialized units object is nested under the "gridUnits" key.
                        gridUnitsMap.putMap("gridUnits", DataSerializerHelper.serialize(gridUnits));
                        promise.resolve(gridUnitsMap);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setUnitSystem(final Integer unitSystem, final Promise promise) {
        // The integer becomes a MeasurementUnitSystem constant by declaration index before the
        // thread hop.
        final MeasurementUnitSystem measurementUnitSystem = (MeasurementUnitSystem)EnumConverterHolder.getInstance().getEnumConverter(MeasurementUnitSystem.class).getEnumByInteger(unitSystem);
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mTerrainEngine.setUnitSystem(measurementUnitSystem);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setCustomOverlayModeGradientInterval(final Float min,
                                                     final Float max,
                                                     final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // min and max are passed on unchanged; this method does not check their order.
                mTerrainEngine.setCustomOverlayModeGradientInterval(min, max);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setCustomOverlayModeElevationInterval(final Float min,
                                                      final Float max,
                                                      final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mTerrainEngine.setCustomOverlayModeElevationInterval(min, max);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setCustomOverlayModeAspectIntervals(final ReadableArray arrayOfIntervals,
                                                    final Promise promise) {
        // A raw ArrayList; its element type is whatever DataSerializerHelper.deserializeIntervals
        // returns.
        final ArrayList deserializedArrayOfIntervals;
        // Deserialization runs on the calling thread before any engine call, so malformed input
        // rejects the promise and leaves the engine unchanged. Any exception is caught, not just a
        // specific type.
        try {
            deserializedArrayOfIntervals = DataSerializerHelper.deserializeIntervals(arrayOfIntervals);
        } catch (Exception e) {
            // Formatted with the device's default locale, and includes the deserializer's
            // exception message.
            String errorMessage = String.format(Locale.getDefault(),"Invalid intervals. Details: %s", e.getMessage());
            getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    // Rejected with ERROR_CODE_INVALID_PARAMETER on the native modules queue
                    // thread, the same thread that resolves promises elsewhere.
                    promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                }
            });
            // Returning here keeps the engine call below from running after the promise is
            // rejected.
            return;
        }
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mTerrainEngine.setCustomOverlayModeAspectIntervals(deserializedArrayOfIntervals);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Selects the event name in notifyClickEvent; it is not sent to JavaScript.
     */
    private enum ClickType {
        Long,
        Short
    }
}
