/*
 * Exposes the engine's Utils marker operations to JavaScript: the user marker, a search marker and
 * id-addressed custom markers. Each method runs its Utils call inside a Runnable posted to the UI
 * queue thread. From there it posts a second Runnable to the native modules queue thread that
 * settles the promise, so a JS await completes only after the Utils call has returned. mUtils
 * stays null until setUtils runs, and every exported method dereferences it. Query methods resolve
 * small maps such as {isOnScreen} or {angle}, and addCustomMarker resolves its new id as {result}.
 */
package com.renvavan.sdk.react.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.renvavan.sdk.api.Utils;
import com.renvavan.sdk.react.Constants;

/**
 * Unlike OfflineModule, this module only receives calls and emits no device events.
 */
public class UtilsModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "RenvavanSDKUtilsModule";

    // INTERNAL VARIABLES
    private Utils mUtils = null;

    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Stores the reference only. Unlike OfflineModule.setOffline, it registers no listeners on the
     * object it receives.
     */
    public void setUtils(final Utils utils) {
        mUtils = utils;
    }

    /**
     * The Double coordinates are passed to the engine unchanged; no range check is made here.
     */
    @ReactMethod
    public void setUserMarker(final Double latitude, final Double longitude, final Promise promise) {
        // Anonymous Runnables are used here instead of lambdas; the threading matches the lambda
        // form in OfflineModule.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.setUserMarker(latitude, longitude);
                // Resolution is posted only after setUserMarker returns, so the promise settles
                // after the engine call, not when the request is queued.
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * The Boolean goes to the engine as given, with no null check before the hop.
     */
    @ReactMethod
    public void setUserMarkerState(final Boolean active, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.setUserMarkerState(active);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * Same pattern as setUserMarker: the engine call on the UI thread, then a valueless resolve.
     */
    @ReactMethod
    public void setUserMarkerPrecision(final Float precision, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.setUserMarkerPrecision(precision);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * The angle is passed through unchanged; any unit or range rule is left to Utils.
     */
    @ReactMethod
    public void setUserMarkerDirection(final Float angle, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.setUserMarkerDirection(angle);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * The result is wrapped in a map, for example {isOnScreen: true}, rather than resolved as a
     * bare boolean as in OfflineModule.areDownloadsPaused.
     */
    @ReactMethod
    public void isUserMarkerOnScreen(final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                final boolean isOnScreen = mUtils.isUserMarkerOnScreen();
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        final WritableMap output = Arguments.createMap();
                        output.putBoolean("isOnScreen", isOnScreen);
                        promise.resolve(output);
                    }
                });
            }
        });
    }

    /**
     * The float angle widens to double when stored, for example {angle: 90.0}.
     */
    @ReactMethod
    public void getUserMarkerLocationAngle(final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                final float angle = mUtils.getUserMarkerLocationAngle();
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        final WritableMap output = Arguments.createMap();
                        output.putDouble("angle", angle);
                        promise.resolve(output);
                    }
                });
            }
        });
    }

    /**
     * The icon id string is passed to Utils without a check. removeSearchMarker below takes no id.
     */
    @ReactMethod
    public void setSearchMarker(final Double latitude, final Double longitude, final String iconId, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.setSearchMarker(latitude, longitude, iconId);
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
    public void removeSearchMarker(final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.removeSearchMarker();
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * The engine's long content id is converted to a JS number on the native modules thread. If
     * the conversion throws, the promise rejects with the internal-error code; otherwise it
     * resolves {result: id}.
     */
    @ReactMethod
    public void addCustomMarker(final Double latitude, final Double longitude, final String iconId, final Integer groupId, final String label, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                final long contentId = mUtils.addCustomMarker(latitude, longitude, iconId, groupId, label);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final DataSerializerHelper.JSInt result = DataSerializerHelper.convertInt64ToJSInt(contentId);
                            final WritableMap output = Arguments.createMap();
                            output.putDouble("result", result.getDouble());
                            promise.resolve(output);
                        } catch (Exception e) {
                            promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * The Integer id is widened with convertJSIntToInt64 on the UI thread before it reaches Utils.
     * Label and groupId are passed as given.
     */
    @ReactMethod
    public void updateCustomMarker(final Integer id, final String label, final Integer groupId, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.updateCustomMarker(DataSerializerHelper.convertJSIntToInt64(id), label, groupId);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * Same id widening as updateCustomMarker. The new coordinates are passed unchanged.
     */
    @ReactMethod
    public void updateCustomMarkerPosition(final Integer id, final Double latitude, final Double longitude, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.updateCustomMarkerPosition(DataSerializerHelper.convertJSIntToInt64(id), latitude, longitude);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * Same id widening as updateCustomMarker. The promise resolves null once removeCustomMarker
     * returns.
     */
    @ReactMethod
    public void removeCustomMarker(final Integer id, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mUtils.removeCustomMarker(DataSerializerHelper.convertJSIntToInt64(id));
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(null);
                    }
                });
            }
        });
    }

    /**
     * Returns REACT_CLASS, the name JS uses to reach this module.
     */
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
