/*
 * Bridges a Content object to React Native JavaScript, exposing highlighting, curated and OSM
 * filters, custom lines, live status and mock icons. Each bridged method works in three stages. It
 * converts and checks its JS arguments on the calling thread, then posts the Content call to the
 * UI queue thread, then posts the promise settlement to the native modules queue thread. Because
 * of this order, a promise resolves only after the Content call has returned. The one piece of
 * shared state is mRenvavanContent, and setContent must supply it before JavaScript calls any
 * bridged method.
 */
package com.renvavan.sdk.react.modules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.renvavan.sdk.api.Color;
import com.renvavan.sdk.api.Content;
import com.renvavan.sdk.api.ContentGroup;
import com.renvavan.sdk.api.CuratedContentFilter;
import com.renvavan.sdk.api.CustomLineStyle;
import com.renvavan.sdk.api.OsmFilter;
import com.renvavan.sdk.api.WorldLine2;
import com.renvavan.sdk.api.WorldPoint2;
import com.renvavan.sdk.react.Constants;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Promise-based module: every bridged method settles its Promise instead of returning a value, and
 * argument failures reject with a code from Constants rather than throwing to JavaScript.
 */
public class ContentModule extends ReactContextBaseJavaModule {

    /**
     * Module name returned by getName; JavaScript looks the module up under this string.
     */
    private static final String REACT_CLASS = "RenvavanSDKContentModule";
    /**
     * Read only inside UI-thread runnables, so it must be assigned before the first bridged call
     * or that call fails on the UI thread without settling its promise.
     */
    private Content mRenvavanContent = null;

    public ContentModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Plain field write with no synchronization; the UI-thread runnables read whatever value is
     * current when they run.
     */
    public void setContent(Content renvavanContent) {
        mRenvavanContent = renvavanContent;
    }

    /**
     * Removes highlighting from one content id within one layer, resolving null once done.
     */
    @ReactMethod
    public void dehighlight(@NonNull final Integer wrappedContentId, final Integer wrappedLayer, @NonNull final Promise promise) {
        // The integer layer is mapped to a ContentGroup through the shared enum converter on the
        // calling thread, so the runnable only captures the finished enum.
        final ContentGroup convertedLayer = (ContentGroup)EnumConverterHolder.getInstance().getEnumConverter(ContentGroup.class).getEnumByInteger(wrappedLayer);
        // Content is touched only from the UI queue; the nested post back to the native modules
        // queue settles the promise there after the UI work has finished.
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // JS numbers arrive as Integer and are widened to the long id that Content
                // expects.
                mRenvavanContent.dehighlight(DataSerializerHelper.convertJSIntToInt64(wrappedContentId), convertedLayer);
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
     * Clears every highlight; takes no arguments, so nothing can reject before the UI step.
     */
    @ReactMethod
    public void dehighlightAll(@NonNull final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanContent.dehighlightAll();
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
     * Same flow as dehighlight, but calls highlight with the converted id and layer.
     */
    @ReactMethod
    public void highlight(@NonNull final Integer wrappedContentId, final Integer wrappedLayer, @NonNull final Promise promise) {
        final ContentGroup convertedLayer = (ContentGroup)EnumConverterHolder.getInstance().getEnumConverter(ContentGroup.class).getEnumByInteger(wrappedLayer);
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanContent.highlight(DataSerializerHelper.convertJSIntToInt64(wrappedContentId), convertedLayer);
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
     * Both strings go straight to Content on the UI thread; the resulting Color is captured and
     * serialized on the native modules thread before resolving.
     */
    @ReactMethod
    public void getLineColor(@NonNull final String wrappedLineProperties, @NonNull final String wrappedLineLayer, @NonNull final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Color out = mRenvavanContent.getLineColor(wrappedLineProperties, wrappedLineLayer);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        // DataSerializerHelper.serialize turns the Color into a bridge-compatible
                        // value for JavaScript.
                        promise.resolve(DataSerializerHelper.serialize(out));
                    }
                });
            }
        });
    }

    /**
     * Copies the difficulty array into a Java list, stopping at the first null entry; for example
     * [1, null, 3] rejects with "difficulty[1] is NULL" and the filter is left unchanged. An empty
     * array passes an empty list.
     */
    @ReactMethod
    public void setAdventureFilterByDifficulty(@NonNull final ReadableArray wrappedDifficulties, @NonNull final Promise promise) {
        final ArrayList<Integer> difficulties = new ArrayList<Integer>();
        for (int i = 0; i < wrappedDifficulties.size(); i++) {
            // isNull is checked first because getInt cannot report a null element; a null entry is
            // mapped to a Java null here.
            final Integer wrappedDifficulty = wrappedDifficulties.isNull(i) ? null : wrappedDifficulties.getInt(i);
            if (wrappedDifficulty == null) {
                final String errorMessage = String.format(Locale.getDefault(), "difficulty[%d] is NULL", i);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                    }
                });
                // Returning after scheduling the rejection ensures the UI-thread filter update is
                // never queued for invalid input.
                return;
            }
            difficulties.add(wrappedDifficulty);
        }
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // requireNonNull turns a missing curated filter into a NullPointerException on the
                // UI thread instead of a silent no-op.
                Objects.requireNonNull(mRenvavanContent.getCuratedContentFilter()).setAdventureFilterByDifficulty(difficulties);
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
     * The flag arrives wrapped in an array and is unwrapped into a Boolean that may be null. Any
     * exception from unwrapping becomes an invalid-parameter rejection carrying that exception's
     * message.
     */
    @ReactMethod
    public void setAdventureFilterByRenvavanSelect(@NonNull final ReadableArray wrappedEnable, @NonNull final Promise promise) {
        final Boolean enable;
        try {
            enable = DataSerializerHelper.getWrapperNullableBoolean(wrappedEnable);
        }
        catch (Exception e) {
            final String errorMessage = String.format("Error parsing parameter 'wrappedEnable'. Details: %s", e.getMessage());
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
                // enable may be null here and is forwarded as is.
                mRenvavanContent.getCuratedContentFilter().setAdventureFilterByRenvavanSelect(enable);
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
     * A null array forwards null to setActivityFilter, which is distinct from an empty array
     * forwarding an empty list.
     */
    @ReactMethod
    public void setActivityFilter(@Nullable final ReadableArray wrappedActivities, @NonNull final Promise promise) {
        final ArrayList<String> activities;
        if (wrappedActivities != null) {
            activities = new ArrayList<String>();
            for (int i = 0; i < wrappedActivities.size(); i++) {
                final String wrappedActivity = wrappedActivities.getString(i);
                // The first null string rejects with its index, e.g. "activity[2] is NULL", and no
                // filter change is queued.
                if (wrappedActivity == null) {
                    final String errorMessage = String.format(Locale.getDefault(), "activity[%d] is NULL", i);
                    getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                        @Override
                        public void run() {
                            promise.reject(Constants.ERROR_CODE_INVALID_PARAMETER, errorMessage);
                        }
                    });
                    return;
                }
                activities.add(wrappedActivity);
            }
        } else {
            activities = null;
        }
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(mRenvavanContent.getCuratedContentFilter()).setActivityFilter(activities);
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
     * Converts a JS array of numeric ids to longs. Null in gives null out, so callers can forward
     * a missing filter unchanged. Each element is read as a double and turned into a long by
     * JSInt.getLong, and any exception it throws propagates to the caller.
     */
    @Nullable
    private static ArrayList<Long> convertIds(@Nullable ReadableArray wrappedIds) {
        if (wrappedIds == null) {
            return null;
        }
        ArrayList<Long> out = new ArrayList<>();
        for (int i=0; i<wrappedIds.size(); ++i){
            out.add(DataSerializerHelper.JSInt.getLong(wrappedIds.getDouble(i)));
        }
        return out;
    }

    /**
     * Sets the line adventure filter from an optional id list; null is passed through to the
     * filter unchanged.
     */
    @ReactMethod
    public void setLineAdventureFilter(@Nullable ReadableArray wrappedAdventures, final Promise promise) {
        final ArrayList<Long> adventures;
        try {
             adventures = convertIds(wrappedAdventures);
        } catch(Exception e) {
            // Unlike the argument checks in other methods, this rejection is issued directly on
            // the calling thread rather than posted to the native modules queue, and it uses the
            // internal-error code.
            promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(mRenvavanContent.getCuratedContentFilter()).setLineAdventureFilter(adventures);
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
     * Same conversion and threading as setLineAdventureFilter, applied to the point adventure
     * filter.
     */
    @ReactMethod
    public void setPointAdventureFilter(@Nullable ReadableArray wrappedAdventures, final Promise promise) {
        final ArrayList<Long> adventures;
        try {
            adventures = convertIds(wrappedAdventures);
        } catch(Exception e) {
            promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(mRenvavanContent.getCuratedContentFilter()).setPointAdventureFilter(adventures);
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
     * Same id-list flow again, targeting the piste filter.
     */
    @ReactMethod
    public void setPisteFilter(@Nullable ReadableArray wrappedPistes, final Promise promise) {
        final ArrayList<Long> pistes;
        try {
            pistes = convertIds(wrappedPistes);
        } catch(Exception e) {
            promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
            return;
        }

        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(mRenvavanContent.getCuratedContentFilter()).setPisteFilter(pistes);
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
     * Toggles OSM content through the OsmFilter; requireNonNull makes a missing filter fail on the
     * UI thread.
     */
    @ReactMethod
    public void setShowOSM(@NonNull final Boolean show, @NonNull final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(mRenvavanContent.getOsmFilter()).setShow(show);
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
     * The style enum is resolved and the line deserialized before any UI work, so a malformed line
     * rejects without touching Content. shouldSmooth may be null and is forwarded unchanged. The
     * returned long id is resolved as {result: number}.
     */
    @ReactMethod
    public void addCustomLine(@NonNull final ReadableMap wrappedSerializedLine, @NonNull final Integer wrappedLineStyle, @Nullable final Boolean shouldSmooth, @NonNull final String wrappedContentType, @NonNull final Promise promise) {
        final CustomLineStyle lineStyle = (CustomLineStyle)EnumConverterHolder.getInstance().getEnumConverter(CustomLineStyle.class).getEnumByInteger(wrappedLineStyle);
        final WorldLine2 line;
        try {
            line = DataSerializerHelper.deserializeWorldLine2(wrappedSerializedLine);
        }
        catch (Exception e) {
            final String errorMessage = String.format("Error parsing line. Details: %s", e.getMessage());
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
                // addCustomLine returns the new line's content id as a long; it is captured for
                // the later native-modules step.
                final long out = mRenvavanContent.addCustomLine(line, lineStyle, shouldSmooth, wrappedContentType);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap wrapper;
                        try {
                            // Converting the long back to a JS-safe number can throw; such a
                            // failure rejects with the internal-error code instead of resolving.
                            final DataSerializerHelper.JSInt wrappedResult = DataSerializerHelper.convertInt64ToJSInt(out);
                            wrapper = Arguments.createMap();
                            // The id is sent to JavaScript as a double under the "result" key.
                            wrapper.putDouble("result", wrappedResult.getDouble());
                            promise.resolve(wrapper);
                        } catch (Exception e) {
                            promise.reject(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * The id is converted on the calling thread, and the boolean from removeCustomLine is returned
     * to JavaScript as {result: boolean}.
     */
    @ReactMethod
    public void removeCustomLine(final Integer wrappedCustomLineContentId, @NonNull final Promise promise) {
        final long customLineContentId = DataSerializerHelper.convertJSIntToInt64(wrappedCustomLineContentId);
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                final boolean out = mRenvavanContent.removeCustomLine(customLineContentId);
                getReactApplicationContext().runOnNativeModulesQueueThread(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap wrappedResult = Arguments.createMap();
                        wrappedResult.putBoolean("result", out);
                        promise.resolve(wrappedResult);
                    }
                });
            }
        });
    }

    /**
     * Forwards the flag to Content and resolves null; there is no argument checking.
     */
    @ReactMethod
    public void setEnableLiveStatus(@NonNull final Boolean enable, @NonNull final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                 mRenvavanContent.setEnableLiveStatus(enable);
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
     * Builds a WorldPoint2 from latitude then longitude and adds a mock icon with the given
     * properties and source layer. No id is returned; the promise resolves null.
     */
    @ReactMethod
    public void addMockIcon(final Double latitude,final Double longitude, final String properties, final String sourceLayer, @NonNull final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mRenvavanContent.addMockIcon(new WorldPoint2(latitude, longitude), properties, sourceLayer);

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
     * Unlike removeCustomLine, the id conversion here runs inside the UI-thread runnable, so any
     * conversion exception would surface on the UI thread.
     */
    @ReactMethod
    public void removeMockIcon(final Integer mockIconId, @NonNull final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                final long id = DataSerializerHelper.convertJSIntToInt64(mockIconId);
                mRenvavanContent.removeMockIcon(id);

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
     * React Native calls this to register the module under REACT_CLASS.
     */
    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
