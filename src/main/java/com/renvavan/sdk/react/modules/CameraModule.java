/*
 * Exposes the native camera to JavaScript as a React Native bridge module, with one
 * promise-returning method per camera operation. Each method deserializes its ReadableMap or
 * ReadableArray arguments on the calling thread and rejects the promise with
 * Constants.ERROR_CODE_INVALID_PARAMETER if any of them throws. It then posts the camera call to
 * the UI queue thread. From that UI runnable it posts a second runnable to the native modules
 * queue thread, which settles the promise, so resolution comes only after the camera call has
 * returned. The one shared state is the Camera held in mRenvavanCamera, which setCamera must
 * supply before JavaScript calls any method.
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
import com.renvavan.sdk.api.Camera;
import com.renvavan.sdk.api.CameraMargins;
import com.renvavan.sdk.api.CameraTarget;
import com.renvavan.sdk.api.FollowMode;
import com.renvavan.sdk.api.WorldBounds2;
import com.renvavan.sdk.api.WorldPoint2;
import com.renvavan.sdk.react.Constants;

import java.util.ArrayList;
import java.util.Locale;

public class CameraModule extends ReactContextBaseJavaModule {

    /**
     * The name returned by getName, under which JavaScript finds this module in the native modules
     * registry.
     */
    private static final String REACT_CLASS = "RenvavanSDKCameraModule";

    /**
     * Margins of zero on all four sides. They are used whenever a caller passes no cameraMargins,
     * and flyThrough and setDirection always use them because they take no margins argument.
     */
    private static final CameraMargins DEFAULT_CAMERA_MARGINS = new CameraMargins(0F, 0F, 0F, 0F);

    /**
     * Every method dereferences this field without a null check, so setCamera must have run before
     * the first call arrives from JavaScript.
     */
    private Camera mRenvavanCamera = null;

    public CameraModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Replaces the camera used by all later calls. A UI runnable that is already queued reads the
     * field when it runs, not when it was posted.
     */
    public void setCamera(Camera camera) {
        mRenvavanCamera = camera;
    }

    /**
     * Takes no map arguments, so there is nothing to validate and the promise is never rejected
     * here. The three boxed values go to the camera unchanged.
     */
    @ReactMethod
    public void enterFirstPersonView(final Double latitude, final Double longitude, final Float elevation, final Promise promise) {

        // The camera call runs on the UI queue thread, while the React method itself is invoked
        // off that thread.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.enterFirstPersonView(latitude, longitude, elevation);
                // Resolving is posted from inside the UI runnable, so JavaScript sees the promise
                // settle only after enterFirstPersonView has returned on the UI thread.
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
     * Margins are optional: null selects DEFAULT_CAMERA_MARGINS, and a non-null map that fails to
     * deserialize rejects the promise before anything reaches the UI thread.
     */
    @ReactMethod
    public void flyTo(final Double latitude, final Double longitude, final Float radius, final Float durationFactor, final ReadableMap cameraMargins, final Promise promise) {

        final CameraMargins deserializedCameraMargins;
        if (cameraMargins == null) deserializedCameraMargins = DEFAULT_CAMERA_MARGINS;
        else {
            try {
                deserializedCameraMargins = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (final Exception e) {
                // The deserializer's exception message is wrapped. For example, a message "X"
                // becomes the rejection text "Invalid 'cameraMargins'. Details: X".
                final String errorMessage = String.format("Invalid 'cameraMargins'. Details: %s", e.getMessage());

                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                    }
                });

                // Returning here means the camera is not touched once the promise has been
                // rejected. Without this return, the final local would be unassigned on the next
                // use.
                return;
            }
        }

        // Only runs when the margins resolved to either the default or a deserialized value, so
        // deserializedCameraMargins is always assigned here.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.flyTo(
                        latitude,
                        longitude,
                        radius,
                        durationFactor,
                        deserializedCameraMargins);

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
     * Margins are validated before the target. If both maps are invalid, the rejection names
     * 'cameraMargins' and the target is never deserialized.
     */
    @ReactMethod
    public void flyToTarget(final ReadableMap cameraTarget, final Float durationFactor, final Boolean avoidMountains, final ReadableMap cameraMargins, final Promise promise) {

        final CameraMargins margins;
        if (cameraMargins == null) margins = DEFAULT_CAMERA_MARGINS;
        else {
            try {
                margins = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (final Exception e) {
                final String errorMessage = String.format("Invalid 'cameraMargins'. Details: %s", e.getMessage());

                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                    }
                });

                return;
            }
        }

        // The target has no null default like the margins have. A null cameraTarget goes straight
        // to the deserializer, and any exception it throws becomes an invalid-parameter rejection.
        CameraTarget target;
        try {
            target = DataSerializerHelper.deserializeCameraTarget(cameraTarget);
        } catch (final Exception e) {
            final String errorMessage = String.format("Invalid 'cameraTarget'. Details: %s", e.getMessage());

            getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                }
            });

            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // target is not declared final but is assigned only once, which is what lets the
                // anonymous runnable capture it.
                mRenvavanCamera.flyToTarget(
                        target,
                        durationFactor,
                        avoidMountains,
                        margins
                );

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
     * Takes no margins argument; DEFAULT_CAMERA_MARGINS is always passed to the camera.
     * lineProperties and lineLayer are forwarded as the raw strings received.
     */
    @ReactMethod
    public void flyThrough(ReadableArray path, final String lineProperties, final String lineLayer, final Promise promise) {

        ArrayList flyThroughPath;
        try {
            // The path array is converted into an untyped ArrayList of points. Any element that
            // fails to deserialize rejects the whole call with an 'path' message.
            flyThroughPath = DataSerializerHelper.deserializeWorldPoint3ArrayList(path);
        } catch (final Exception e) {
            final String errorMessage = String.format(Locale.getDefault(), "Invalid 'path'. Details: %s", e.getMessage());

            getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                }
            });

            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.flyThrough(
                        flyThroughPath,
                        lineProperties,
                        lineLayer,
                        DEFAULT_CAMERA_MARGINS
                );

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
     * Follows the same two-stage validation as flyToTarget: margins first, then bounds, and either
     * failure rejects before the UI thread is used.
     */
    @ReactMethod
    public void flyToBounds(final ReadableMap bounds, final Float durationFactor, final ReadableMap cameraMargins, final Promise promise) {

        final CameraMargins deserializedCameraMargins;
        if (cameraMargins == null) deserializedCameraMargins = DEFAULT_CAMERA_MARGINS;
        else {
            try {
                deserializedCameraMargins = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (final Exception e) {
                final String errorMessage = String.format("Invalid 'cameraMargins'. Details: %s", e.getMessage());

                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                    }
                });

                return;
            }
        }

        WorldBounds2 boundsObj;
        try {
            // Bounds are read with the _deprecated deserializer; focusBounds uses the same one, so
            // both accept the same map shape.
            boundsObj = DataSerializerHelper.deserializeWorldBounds2_deprecated(bounds);
        } catch (final Exception e) {
            final String errorMessage = String.format("Invalid 'bounds'. Details: %s", e.getMessage());

            getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                }
            });

            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Only runs when both boundsObj and deserializedCameraMargins were produced, so
                // neither is left unassigned inside the runnable.
                mRenvavanCamera.flyToBounds(boundsObj, durationFactor, deserializedCameraMargins);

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
     * Validates cameraMargins, then location, and only then posts the focus call. The first
     * failing argument is the one named in the rejection message.
     */
    @ReactMethod
    public void focus(final ReadableMap location, final Float radius, final Float durationFactor, final ReadableMap cameraMargins, final Promise promise) {

        CameraMargins marginsObj;
        if (cameraMargins == null) marginsObj = DEFAULT_CAMERA_MARGINS;
        else {
            try {
                marginsObj = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (final Exception e) {
                final String errorMessage = String.format(Locale.getDefault(), "Invalid 'cameraMargins'. Details: %s", e.getMessage());

                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                    }
                });

                return;
            }
        }

        // The location map is turned into a 2D world point. Unlike margins, a null location has no
        // default and is handed to the deserializer as is.
        WorldPoint2 locationObj;
        try {
            locationObj = DataSerializerHelper.deserializeWorldPoint2(location);
        } catch (final Exception e) {
            final String errorMessage = String.format(Locale.getDefault(), "Invalid 'location'. Details: %s", e.getMessage());

            getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                }
            });

            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.focus(
                        locationObj,
                        radius,
                        durationFactor,
                        marginsObj
                );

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
     * Same argument handling as flyToBounds, but calls focusBounds on the camera instead of
     * flyToBounds.
     */
    @ReactMethod
    public void focusBounds(final ReadableMap bounds, final Float durationFactor, final ReadableMap cameraMargins, final Promise promise) {

        CameraMargins marginsObj;
        if (cameraMargins == null) marginsObj = DEFAULT_CAMERA_MARGINS;
        else {
            try {
                marginsObj = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (final Exception e) {
                final String errorMessage = String.format(Locale.getDefault(), "Invalid 'cameraMargins'. Details: %s", e.getMessage());

                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                    }
                });

                return;
            }
        }

        WorldBounds2 boundsObj;
        try {
            boundsObj = DataSerializerHelper.deserializeWorldBounds2_deprecated(bounds);
        } catch (final Exception e) {
            final String errorMessage = String.format("Invalid 'bounds'. Details: %s", e.getMessage());

            getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                }
            });

            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.focusBounds(
                        boundsObj,
                        durationFactor,
                        marginsObj
                );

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
     * None of the speed setters validate their values; each Float is passed to the camera as
     * received, and the promise always resolves once the call returns.
     */
    @ReactMethod
    public void setZoomSpeed(final Float speed, final Promise promise) {

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.setZoomSpeed(speed);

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
     * The two values are forwarded in the order speedRight, speedUp, matching the parameter order.
     */
    @ReactMethod
    public void setRotationSpeed(final Float speedRight, final Float speedUp, final Promise promise) {

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.setRotationSpeed(speedRight, speedUp);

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
     * The two values are forwarded in the order speedRight, speedForward.
     */
    @ReactMethod
    public void setTranslationSpeed(final Float speedRight, final Float speedForward, final Promise promise) {

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.setTranslationSpeed(speedRight, speedForward);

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
     * The target is read on the UI thread, then serialized and resolved on the native modules
     * thread. JavaScript receives a map whose single key "result" holds the serialized target.
     */
    @ReactMethod
    public void getTarget(final Promise promise) {

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {

                // Declared final so the inner runnable can carry the value read on the UI thread
                // over to the native modules thread.
                final CameraTarget target = mRenvavanCamera.getTarget();

                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new map is built on each call. The serialized target is nested under
                        // "result" rather than being returned at the top level.
                        WritableMap map = Arguments.createMap();
                        map.putMap("result", DataSerializerHelper.serialize(target));
                        promise.resolve(map);
                    }
                });

            }
        });
    }

    /**
     * Always passes DEFAULT_CAMERA_MARGINS, because this method takes no margins argument.
     */
    @ReactMethod
    public void setDirection(final Float direction, final Float durationFactor, final Promise promise) {

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanCamera.setDirection(direction, durationFactor, DEFAULT_CAMERA_MARGINS);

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
     * Validates margins, then location, then converts the integer mode to a FollowMode before
     * posting to the UI thread.
     */
    @ReactMethod
    public void followTarget(final ReadableMap location, final Float rotation, final Integer mode, final ReadableMap cameraMargins, final Promise promise) {

        CameraMargins marginsObj;
        if (cameraMargins == null) marginsObj = DEFAULT_CAMERA_MARGINS;
        else {
            try {
                marginsObj = DataSerializerHelper.deserializeCameraMargins(cameraMargins);
            } catch (final Exception e) {
                final String errorMessage = String.format(Locale.getDefault(), "Invalid 'cameraMargins'. Details: %s", e.getMessage());

                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                    }
                });

                return;
            }
        }

        WorldPoint2 locationObj;
        try {
            locationObj = DataSerializerHelper.deserializeWorldPoint2(location);
        } catch (final Exception e) {
            final String errorMessage = String.format(Locale.getDefault(), "Invalid 'location'. Details: %s", e.getMessage());

            getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                @Override
                public void run() {
                    promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                }
            });

            return;
        }


        // The integer from JavaScript is mapped to a FollowMode through the shared enum converter
        // registered for FollowMode. The cast is needed because getEnumByInteger returns a general
        // type.
        final FollowMode convertedFollowMode = (FollowMode)EnumConverterHolder.getInstance().getEnumConverter(FollowMode.class).getEnumByInteger(mode);
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // All four arguments were prepared before posting, so the UI runnable only
                // forwards them.
                mRenvavanCamera.followTarget(
                        locationObj,
                        rotation,
                        convertedFollowMode,
                        marginsObj
                );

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
     * Runs synchronously: JavaScript blocks until the map is returned. It reads the target
     * directly on the calling thread instead of posting to the UI thread as getTarget does.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    WritableMap getTargetSynchronously() {
        // Produces the same {"result": target} shape as getTarget, so callers can read either
        // result the same way.
        final CameraTarget target = mRenvavanCamera.getTarget();
        WritableMap map = Arguments.createMap();
        map.putMap("result", DataSerializerHelper.serialize(target));
        return map;
    }
}
