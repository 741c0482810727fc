/*
 * Bridges the offline-map engine to JavaScript. Each exported method first checks and converts its
 * arguments on the calling thread, and a bad argument rejects the promise with the
 * invalid-parameter code. It then runs the engine call on the UI queue thread and settles the
 * promise from the native modules queue thread. The engine reports back through two listeners that
 * setOffline registers; their callbacks serialize the data and emit device events, whose names JS
 * reads from getConstants. Every 64-bit id sent to JS goes through DataSerializerHelper.JSInt, and
 * a failed conversion becomes an internal-error event or a rejection.
 */
package com.renvavan.sdk.react.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.renvavan.sdk.api.BundleInfo;
import com.renvavan.sdk.api.BundleListener;
import com.renvavan.sdk.api.CameraMargins;
import com.renvavan.sdk.api.DownloadProgressListener;
import com.renvavan.sdk.api.Offline;
import com.renvavan.sdk.api.OfflineAreaInfo;
import com.renvavan.sdk.api.WorldBounds2;
import com.renvavan.sdk.api.WorldPoint2;
import com.renvavan.sdk.react.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance holds one engine reference, set by setOffline and shared by every exported method
 * and both listeners.
 */
public class OfflineModule extends ReactContextBaseJavaModule {

    /**
     * Name by which JS looks this module up; getName returns it.
     */
    private static final String REACT_CLASS = "RenvavanSDKOfflineModule";

    /**
     * Area-download progress event. Its payload is {progress, downloadId}, the same keys that
     * startAreaDownload resolves with.
     */
    private static final String EVENT_DOWNLOAD_PROGRESS = "ENGINE_MODULE_EVENT_DOWNLOAD_PROGRESS";

    /**
     * Emitted when a listener callback cannot convert or serialize its data. Its payload carries
     * errorCode and errorMessage.
     */
    private static final String EVENT_INTERNAL_ERROR = "ENGINE_MODULE_EVENT_INTERNAL_ERROR";

    /**
     * Bundle events. Each payload is the BundleInfo serialized by DataSerializerHelper.serialize,
     * and all four go through notifyBundleInfo.
     */
    private static final String EVENT_BUNDLE_STATUS_CHANGED = "ENGINE_MODULE_EVENT_BUNDLE_STATUS_CHANGED";
    private static final String EVENT_BUNDLE_ERROR = "ENGINE_MODULE_EVENT_BUNDLE_ERROR";
    private static final String EVENT_BUNDLE_DOWNLOAD_PROGRESS_CHANGED = "ENGINE_MODULE_EVENT_BUNDLE_DOWNLOAD_PROGRESS_CHANGED";
    private static final String EVENT_BUNDLE_EXTRACTION_PROGRESS_CHANGED = "ENGINE_MODULE_EVENT_BUNDLE_EXTRACTION_PROGRESS_CHANGED";

    /**
     * Keys shared by download-progress events and the startAreaDownload result.
     */
    private static final String PARAM_KEY_DOWNLOAD_ID = "downloadId";
    private static final String PARAM_KEY_DOWNLOAD_PROGRESS = "progress";

    /**
     * Keys of internal-error event payloads.
     */
    private static final String PARAM_KEY_ERROR_CODE = "errorCode";
    private static final String PARAM_KEY_ERROR_MESSAGE = "errorMessage";

    /**
     * Zero margins used wherever JS passes null for cameraMargins. This lets getOfflineBox,
     * startDownloadSetupForBounds and requestBundleForView accept a null argument.
     */
    private static final CameraMargins DEFAULT_CAMERA_MARGINS = new CameraMargins(0, 0, 0, 0);

    // INTERNAL VARIABLES
    private Offline mRenvavanOffline = null;

    /**
     * Built once per module, so setOffline registers this same instance. It converts the engine's
     * long id for JS and emits a progress event. If the id conversion throws, it emits one
     * internal-error event instead, and no progress event is sent for that update.
     */
    private final DownloadProgressListener mDownloadProgressListener = new DownloadProgressListener() {
        @Override
        public void onDownloadProgressChanged(final float downloadProgress, final long downloadId) {
            // Created before the try, so the failure path fills this same map with error keys
            // instead of progress keys.
            WritableMap params = new WritableNativeMap();
            final DataSerializerHelper.JSInt jsDownloadId;
            try {
                jsDownloadId = DataSerializerHelper.convertInt64ToJSInt(downloadId);
            } catch (Exception e) {
                params.putString(PARAM_KEY_ERROR_CODE, Constants.ERROR_CODE_INTERNAL_ERROR);
                params.putString(PARAM_KEY_ERROR_MESSAGE, e.getMessage());
                notifyInternalError(params);
                return;
            }

            // The float progress widens to double without loss. The id goes out as the JSInt's
            // double form, because JS numbers are doubles.
            params.putDouble(PARAM_KEY_DOWNLOAD_PROGRESS, downloadProgress);
            params.putDouble(PARAM_KEY_DOWNLOAD_ID, jsDownloadId.getDouble());

            emitEvent(params, EVENT_DOWNLOAD_PROGRESS);
        }
    };

    /**
     * Maps each of the four engine bundle callbacks onto its own event name. Serialization and
     * error handling are shared in notifyBundleInfo.
     */
    private final BundleListener mBundleListener = new BundleListener() {
        @Override
        public void onStatusChanged(BundleInfo bundleInfo) {
            notifyBundleInfo(bundleInfo, EVENT_BUNDLE_STATUS_CHANGED);
        }

        @Override
        public void onError(BundleInfo bundleInfo) {
            notifyBundleInfo(bundleInfo, EVENT_BUNDLE_ERROR);
        }

        @Override
        public void onDownloadProgressChanged(BundleInfo bundleInfo) {
            notifyBundleInfo(bundleInfo, EVENT_BUNDLE_DOWNLOAD_PROGRESS_CHANGED);
        }

        @Override
        public void onExtractionProgressChanged(BundleInfo bundleInfo) {
            notifyBundleInfo(bundleInfo, EVENT_BUNDLE_EXTRACTION_PROGRESS_CHANGED);
        }
    };

    public OfflineModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Engine calls are posted to the UI queue thread and promise settlement back to the native
     * modules queue thread. Some methods call the context directly with the same effect.
     */
    private void runOnNativeModulesQueueThread(Runnable runnable) {
        getReactApplicationContext().runOnNativeModulesQueueThread(runnable);
    }

    private void runOnUiQueueThread(Runnable runnable) {
        getReactApplicationContext().runOnUiQueueThread(runnable);
    }

    /**
     * Sets the offline API and registers the download and bundle listeners on it
     */
    public void setOffline(final Offline offline) {
        // Must run before any @ReactMethod call. Until then mRenvavanOffline is null, and every
        // method dereferences it on the UI queue thread.
        mRenvavanOffline = offline;

        mRenvavanOffline.addDownloadProgressListener(mDownloadProgressListener);
        mRenvavanOffline.addBundleListener(mBundleListener);
    }

    /**
     * Gives JS the event names, so its subscribers match the exact strings that emitEvent sends.
     * Each key equals the Java field name, for example EVENT_BUNDLE_ERROR maps to its string
     * value.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        constants.put("EVENT_DOWNLOAD_PROGRESS", EVENT_DOWNLOAD_PROGRESS);
        constants.put("EVENT_INTERNAL_ERROR", EVENT_INTERNAL_ERROR);
        constants.put("EVENT_BUNDLE_STATUS_CHANGED", EVENT_BUNDLE_STATUS_CHANGED);
        constants.put("EVENT_BUNDLE_ERROR", EVENT_BUNDLE_ERROR);
        constants.put("EVENT_BUNDLE_DOWNLOAD_PROGRESS_CHANGED", EVENT_BUNDLE_DOWNLOAD_PROGRESS_CHANGED);
        constants.put("EVENT_BUNDLE_EXTRACTION_PROGRESS_CHANGED", EVENT_BUNDLE_EXTRACTION_PROGRESS_CHANGED);

        return constants;
    }

    /**
     * The promise carries no value. It resolves only after startDownloadSetup has returned on the
     * UI queue thread, so awaiting it orders JS code after the engine call.
     */
    @ReactMethod
    public void startDownloadSetup(final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(() -> {
            mRenvavanOffline.startDownloadSetup();
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * Enters download setup and starts the area download in one UI-thread step, so JS needs no
     * separate startDownloadSetup call first. Exported as startAreaDownload, after the engine call,
     * since JS method names must differ from startDownload(bundleId). Resolves {progress: 0,
     * downloadId}, the same shape as the progress events. A failed id conversion rejects with "2".
     */
    @ReactMethod
    public void startAreaDownload(final Promise promise) {
        runOnUiQueueThread(() -> {
            mRenvavanOffline.startDownloadSetup();
            // The id is read on the UI thread but converted on the native modules thread, where a
            // conversion failure can still reject the promise.
            final long downloadId = mRenvavanOffline.startAreaDownload();

            runOnNativeModulesQueueThread(() -> {
                final DataSerializerHelper.JSInt jsDownloadId;
                try {
                    jsDownloadId = DataSerializerHelper.convertInt64ToJSInt(downloadId);
                } catch (Exception e) {
                    promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
                    return;
                }

                WritableMap result = new WritableNativeMap();
                // Progress is reported as 0 because the download was only just started on the UI
                // thread.
                result.putDouble(PARAM_KEY_DOWNLOAD_PROGRESS, 0);
                result.putDouble(PARAM_KEY_DOWNLOAD_ID, jsDownloadId.getDouble());

                promise.resolve(result);
            });
        });
    }

    /**
     * Counterpart of startDownloadSetup. It resolves null once exitDownloadSetup has returned on
     * the UI thread.
     */
    @ReactMethod
    public void exitDownloadSetup(final Promise promise) {
        runOnUiQueueThread(() -> {
            mRenvavanOffline.exitDownloadSetup();
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * Margins are checked before any thread hop, so bad input rejects without touching the engine.
     * The returned OfflineAreaInfo is serialized on the native modules thread.
     */
    @ReactMethod
    public void getOfflineBox(final ReadableMap cameraMargins, final Promise promise) {
        final CameraMargins deserializedCameraMargins;
        // Null selects DEFAULT_CAMERA_MARGINS; for example, getOfflineBox(null) asks the engine
        // with margins 0, 0, 0, 0.
        if (cameraMargins == null) {
            deserializedCameraMargins = DEFAULT_CAMERA_MARGINS;
        } else {
            try {
                deserializedCameraMargins = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (Exception e) {
                promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'cameraMargins'. Details: %s", e.getMessage()));
                return;
            }
        }

        getReactApplicationContext().runOnUiQueueThread(() -> {
            final OfflineAreaInfo offlineBox = mRenvavanOffline.getOfflineBox(deserializedCameraMargins);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(DataSerializerHelper.serialize(offlineBox));
            });
        });
    }

    /**
     * The Integer id is passed straight to the engine with no JSInt conversion, unlike the Double
     * bundle ids below.
     */
    @ReactMethod
    public void deleteArea(final Integer id, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(() -> {
            mRenvavanOffline.deleteArea(id);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * Same id handling and threading as deleteArea; only the engine call differs.
     */
    @ReactMethod
    public void updateAreaContent(final Integer id, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(() -> {
            mRenvavanOffline.updateAreaContent(id);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    // EVENT EMITTERS
    private void emitEvent(final ReadableMap data, final String eventId) {
        // Sends through the RCTDeviceEventEmitter JS module, where subscribers match on the
        // eventId strings from getConstants.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventId, data);
    }

    private void notifyInternalError(final ReadableMap errorInfo) {
        emitEvent(errorInfo, EVENT_INTERNAL_ERROR);
    }

    /**
     * Emits only after serialization succeeds. A failure is reported as one internal-error event
     * and the original event is dropped; for example, a failed status change yields
     * EVENT_INTERNAL_ERROR instead of EVENT_BUNDLE_STATUS_CHANGED.
     */
    private void notifyBundleInfo(final BundleInfo bundleInfo, final String eventId) {
        final ReadableMap serializedBundleInfo;
        try {
            serializedBundleInfo = DataSerializerHelper.serialize(bundleInfo);
        } catch (Exception e) {
            final WritableMap errorMap = Arguments.createMap();
            errorMap.putString(PARAM_KEY_ERROR_CODE, Constants.ERROR_CODE_INTERNAL_ERROR);
            errorMap.putString(PARAM_KEY_ERROR_MESSAGE, e.getMessage());
            notifyInternalError(errorMap);
            return;
        }

        emitEvent(serializedBundleInfo, eventId);
    }

    /**
     * Margins are checked first, then bounds, and the first failure rejects. Bounds has no null
     * default, so a null bounds map is left to deserializeWorldBounds2, and any exception it
     * throws rejects with the invalid-parameter code.
     */
    @ReactMethod
    public void startDownloadSetupForBounds(final ReadableMap bounds, final ReadableMap cameraMargins, final Promise promise) {
        final CameraMargins deserializedCameraMargins;
        if (cameraMargins == null) {
            deserializedCameraMargins = DEFAULT_CAMERA_MARGINS;
        } else {
            try {
                deserializedCameraMargins = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (Exception e) {
                promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'cameraMargins'. Details: %s", e.getMessage()));
                return;
            }
        }

        final WorldBounds2 deserializedBounds;
        try {
            deserializedBounds = DataSerializerHelper.deserializeWorldBounds2(bounds);
        } catch (Exception e) {
            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'bounds'. Details: %s", e.getMessage()));
            return;
        }

        getReactApplicationContext().runOnUiQueueThread(() -> {
            mRenvavanOffline.startDownloadSetupForBounds(deserializedBounds, deserializedCameraMargins);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * Resolves the new bundle's id as a JS number. deleteBundle, startDownload and retryDownload
     * take that id back as a Double.
     */
    @ReactMethod
    public void requestBundleForView(final ReadableArray resources, final ReadableMap cameraMargins, final Promise promise) {
        final CameraMargins deserializedCameraMargins;
        if (cameraMargins == null) {
            deserializedCameraMargins = DEFAULT_CAMERA_MARGINS;
        } else {
            try {
                deserializedCameraMargins = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (Exception e) {
                promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'cameraMargins'. Details: %s", e.getMessage()));
                return;
            }
        }

        final ArrayList<String> deserializedResources;
        try {
            deserializedResources = DataSerializerHelper.convertReadableArrayToArrayListOfString(resources);
        } catch (Exception e) {
            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'resources'. Details: %s", e.getMessage()));
            return;
        }

        runOnUiQueueThread(() -> {
            // The engine returns a long id, which is converted for JS on the native modules thread
            // rather than on the UI thread.
            final long bundleId = mRenvavanOffline.requestBundleForView(deserializedResources, deserializedCameraMargins);
            runOnNativeModulesQueueThread(() -> {
                final DataSerializerHelper.JSInt jsBundleId;
                try {
                    jsBundleId = DataSerializerHelper.convertInt64ToJSInt(bundleId);
                } catch (IllegalArgumentException e) {
                    promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
                    return;
                }

                promise.resolve(jsBundleId.getDouble());
            });
        });
    }

    /**
     * Like requestBundleForView, but the area is an explicit polygon of WorldPoint2 instead of
     * camera margins. Resources are checked before the polygon, so when both are bad, only the
     * resources error is reported.
     */
    @ReactMethod
    public void requestBundle(final ReadableArray resources, final ReadableArray polygon, final Promise promise) {
        final ArrayList<String> deserializedResources;
        try {
            deserializedResources = DataSerializerHelper.convertReadableArrayToArrayListOfString(resources);
        } catch (Exception e) {
            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'resources'. Details: %s", e.getMessage()));
            return;
        }

        final ArrayList<WorldPoint2> deserializedPolygon;
        try {
            deserializedPolygon = DataSerializerHelper.convertReadableArrayToArrayListOfWorldPoint2(polygon);
        } catch (Exception e) {
            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'polygon'. Details: %s", e.getMessage()));
            return;
        }

        runOnUiQueueThread(() -> {
            final long bundleId = mRenvavanOffline.requestBundle(deserializedResources, deserializedPolygon);
            runOnNativeModulesQueueThread(() -> {
                final DataSerializerHelper.JSInt jsBundleId;
                try {
                    jsBundleId = DataSerializerHelper.convertInt64ToJSInt(bundleId);
                } catch (IllegalArgumentException e) {
                    promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
                    return;
                }

                promise.resolve(jsBundleId.getDouble());
            });
        });
    }

    /**
     * The string id is handed to the engine without a check here. The long bundle id the engine
     * returns goes back to JS as a number, in the same form as the ids from requestBundle.
     */
    @ReactMethod
    public void loadPremadeBundle(final String publicBundleId, final Promise promise) {
        runOnUiQueueThread(() -> {
            final long bundleId = mRenvavanOffline.loadPremadeBundle(publicBundleId);

            runOnNativeModulesQueueThread(() -> {
                final DataSerializerHelper.JSInt jsBundleId;
                try {
                    jsBundleId = DataSerializerHelper.convertInt64ToJSInt(bundleId);
                } catch (IllegalArgumentException e) {
                    promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
                    return;
                }

                promise.resolve(jsBundleId.getDouble());
            });
        });
    }

    /**
     * The list is fetched on the UI thread and serialized on the native modules thread. A
     * serialization failure rejects the whole call, so no partial list is returned.
     */
    @ReactMethod
    public void getAllBundles(final Promise promise) {
        runOnUiQueueThread(() -> {
            final ArrayList<BundleInfo> bundles = mRenvavanOffline.getAllBundles();
            runOnNativeModulesQueueThread(() -> {
                final ReadableArray serializedBundleList;
                try {
                    serializedBundleList = DataSerializerHelper.serializeBundleInfoArray(bundles);
                } catch (Exception e) {
                    promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
                    return;
                }

                promise.resolve(serializedBundleList);
            });
        });
    }

    /**
     * JSInt.getLong turns the JS number back into a long id. If it throws, the call rejects before
     * any engine work is posted.
     */
    @ReactMethod
    public void deleteBundle(final Double bundleId, final Promise promise) {
        long deserializedBundleId;
        try {
            deserializedBundleId = DataSerializerHelper.JSInt.getLong(bundleId);
        } catch (Exception e) {
            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'bundleId'. Details: %s", e.getMessage()));
            return;
        }

        runOnUiQueueThread(() -> {
            mRenvavanOffline.deleteBundle(deserializedBundleId);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * Takes no argument, so it cannot reject; it resolves null after deleteAllBundles returns.
     */
    @ReactMethod
    public void deleteAllBundles(final Promise promise) {
        runOnUiQueueThread(() -> {
            mRenvavanOffline.deleteAllBundles();
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * Same id conversion and rejection rules as deleteBundle; only the engine call differs.
     */
    @ReactMethod
    public void startDownload(final Double bundleId, final Promise promise) {
        long deserializedBundleId;
        try {
            deserializedBundleId = DataSerializerHelper.JSInt.getLong(bundleId);
        } catch (Exception e) {
            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'bundleId'. Details: %s", e.getMessage()));
            return;
        }

        runOnUiQueueThread(() -> {
            mRenvavanOffline.startDownload(deserializedBundleId);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * Same id conversion and rejection rules as deleteBundle and startDownload.
     */
    @ReactMethod
    public void retryDownload(final Double bundleId, final Promise promise) {
        long deserializedBundleId;
        try {
            deserializedBundleId = DataSerializerHelper.JSInt.getLong(bundleId);
        } catch (Exception e) {
            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, String.format("Invalid 'bundleId'. Details: %s", e.getMessage()));
            return;
        }

        runOnUiQueueThread(() -> {
            mRenvavanOffline.retryDownload(deserializedBundleId);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * No argument check is made before the hop, so the Boolean reaches the engine exactly as JS
     * sent it.
     */
    @ReactMethod
    public void setDownloadsPaused(final Boolean arePaused, final Promise promise) {
        runOnUiQueueThread(() -> {
            mRenvavanOffline.setDownloadsPaused(arePaused);
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(null);
            });
        });
    }

    /**
     * The flag is read on the UI thread, captured by the inner lambda, and resolved as a plain
     * boolean.
     */
    @ReactMethod
    public void areDownloadsPaused(final Promise promise) {
        runOnUiQueueThread(() -> {
            final boolean areDownloadsPaused = mRenvavanOffline.areDownloadsPaused();
            runOnNativeModulesQueueThread(() -> {
                promise.resolve(areDownloadsPaused);
            });
        });
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
