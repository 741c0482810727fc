/*
 * Exposes the terrain engine to React Native as the RNTMap view and relays between them in both
 * directions. Engine callbacks for tile loading, grid size changes and camera interaction become
 * bubbling events addressed to the root view, and props such as flyTo, zoomSpeed or stop are
 * applied to the engine's camera. The engine can appear after this manager is built, so
 * notifyEngineReady runs once in the constructor and can run again when the package hears that the
 * builder created the engine. Until then every prop setter and the interaction handler return
 * early, and invalidate detaches the listeners that initTerrainEngine attached.
 */
package com.renvavan.sdk.react;

import android.util.Log;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.renvavan.sdk.api.Camera;
import com.renvavan.sdk.api.CameraInteractionListener;
import com.renvavan.sdk.api.CameraMargins;
import com.renvavan.sdk.api.LookAtPoint;
import com.renvavan.sdk.api.OnGridChangeListener;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.TerrainEngineBuilder;
import com.renvavan.sdk.api.TileLoadingListener;
import com.renvavan.sdk.api.UnitsInfo;
import com.renvavan.sdk.api.WorldBounds2;
import com.renvavan.sdk.api.WorldPoint2;
import com.renvavan.sdk.react.modules.DataSerializerHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Base class for {@link ViewGroupManager} implementations.
 */

public abstract class TerrainEngineViewManagerBase extends ViewGroupManager<RelativeLayout> {
    private static final String LOG_TAG = "EngineViewManager";
    /**
     * Event names double as the JS prop names, because addEvent registers each one with itself as
     * its bubbled name.
     */
    private static final String RN_EVENT_ON_TILES_LOADING_STARTED = "onTilesLoadingStarted";
    private static final String RN_EVENT_ON_TILES_LOADED = "onTilesLoaded";
    private static final String RN_EVENT_ON_INTERACTION_START = "onInteractionStart";
    private static final String RN_EVENT_ON_INTERACTION_END = "onInteractionEnd";
    private static final String RN_EVENT_ON_GET_LOOK_AT_POINT = "onGetLookAtPoint";
    private static final String RN_EVENT_ON_GRID_CHANGED = "onGridChanged";
    private static final String RN_EVENT_INTERNAL_ERROR = "INTERNAL_ERROR";
    private static final String RN_EVENT_ON_LONG_PRESS = "onLongPress";
    private static final String RN_EVENT_ON_CLICKED = "onClicked";
    /**
     * Name that getName reports to React Native for this view component.
     */
    public static final String REACT_CLASS = "RNTMap";
    /**
     * Keys read from prop maps, except gridUnits, which is written into the grid event payload.
     */
    private static final String PARAM_KEY_LATITUDE = "latitude";
    private static final String PARAM_KEY_LONGITUDE = "longitude";
    private static final String PARAM_KEY_RADIUS = "radius";
    private static final String PARAM_KEY_DURATION = "duration";
    private static final String PARAM_KEY_LOCATION = "location";
    private static final String PARAM_KEY_PARAMS = "params";
    private static final String PARAM_KEY_UNITS = "gridUnits";

    /**
     * Stays null until the builder has produced an engine; isTerrainEngineReady checks exactly
     * this.
     */
    private TerrainEngine mTerrainEngine = null;
    private TerrainEngineBuilder mTerrainEngineBuilder;
    private ReactContext mReactContext;
    /**
     * Only the most recently created root view is kept, and emitRCTEvent and
     * handleOnInteractionEvent address their events to its id.
     */
    private RelativeLayout mView;
    /**
     * The three listeners are built once here so the same instances can later be removed from the
     * engine in invalidate.
     */
    private CameraInteractionListener mCameraInteractionListener;
    private TileLoadingListener mTileLoadingListener;
    private OnGridChangeListener mOnGridChangeListener;

    TerrainEngineViewManagerBase(ReactApplicationContext reactAppContext, TerrainEngineBuilder terrainEngineBuilder) {
        super();
        this.mTerrainEngineBuilder = terrainEngineBuilder;
        this.mReactContext = reactAppContext;
        mCameraInteractionListener = new CameraInteractionListener() {
            @Override
            public void onInteractionStart() {
                Log.d(LOG_TAG, "JAVA: Camera onInteractionStart");
                handleOnInteractionEvent(RN_EVENT_ON_INTERACTION_START);
            }

            @Override
            public void onInteractionEnd() {
                Log.d(LOG_TAG, "JAVA: Camera onInteractionEnd");
                handleOnInteractionEvent(RN_EVENT_ON_INTERACTION_END);
            }
        };
        mTileLoadingListener = new TileLoadingListener() {
            @Override
            public void onTilesLoaded() {
                Log.d(LOG_TAG, "JAVA: Tiles: onTilesLoaded");
                emitRCTEvent(RN_EVENT_ON_TILES_LOADED, null);
            }

            @Override
            public void onTilesLoadingStarted() {
                Log.d(LOG_TAG, "JAVA: Tiles: onTilesLoadingStarted");
                emitRCTEvent(RN_EVENT_ON_TILES_LOADING_STARTED, null);
            }
        };
        mOnGridChangeListener = new OnGridChangeListener() {
            @Override
            public void onGridSizeChange(UnitsInfo units) {
                Log.d(LOG_TAG, String.format(Locale.getDefault(), "JAVA: onGridChanged: unit[%s] size[%f] meter[%f]", units.getUnit().toString(), units.getSize(), units.getMeters()));
                WritableNativeMap rnEvent = new WritableNativeMap();
                // Payload is nested twice: this map holds gridUnits, and notifyRNOnGridChanged
                // wraps it under gridChangedEvent, giving {gridChangedEvent: {gridUnits: {...}}}.
                rnEvent.putMap(PARAM_KEY_UNITS, DataSerializerHelper.serialize(units));
                notifyRNOnGridChanged(rnEvent);
            }
        };
        // Attaches the listeners right away if the builder already has an engine; otherwise this
        // is a no-op until the package calls notifyEngineReady again.
        notifyEngineReady();
    }

    @Override
    public RelativeLayout createViewInstance(ThemedReactContext context) {
        // Each call replaces mView, so later events target the newest instance.
        mView = new RelativeLayout(context);
        initEngineView(mView);
        return mView;
    }

    /**
     * Subclasses must implement this to set up the engine view inside rootView.
     */
    abstract protected void initEngineView(RelativeLayout rootView);


    /**
     * The listeners stay on the shared engine until React invalidates this manager.
     */
    private void initTerrainEngine(TerrainEngine terrainEngine) {
        this.mTerrainEngine = terrainEngine;
        // Attaches all three listeners; invalidate removes these same instances.
        terrainEngine.addTileLoadingListener(mTileLoadingListener);
        mTerrainEngine.addOnGridChangeListener(mOnGridChangeListener);
        // Throws NullPointerException if the engine has no camera, before the interaction listener
        // is added.
        Objects.requireNonNull(mTerrainEngine.getCamera()).addInteractionListener(mCameraInteractionListener);
    }

    /**
     * React invalidates a manager that it drops, e.g. on reload, so that manager's listeners leave
     * the engine and its replacement alone gets the events.
     */
    @Override
    public void invalidate() {
        // Listeners are removed only if an engine was ever attached; otherwise there is nothing to
        // detach.
        super.invalidate();
        if (isTerrainEngineReady()) {
            mTerrainEngine.removeTileLoadingListener(mTileLoadingListener);
            mTerrainEngine.removeOnGridChangeListener(mOnGridChangeListener);
            Objects.requireNonNull(mTerrainEngine.getCamera()).removeInteractionListener(mCameraInteractionListener);
        }
    }

    private boolean isTerrainEngineReady() {
        return mTerrainEngine != null;
    }

    private void notifyRNOnGridChanged(WritableNativeMap units) {
        WritableNativeMap rnEvent = new WritableNativeMap();
        rnEvent.putMap("gridChangedEvent", units);
        emitRCTEvent(RN_EVENT_ON_GRID_CHANGED, rnEvent);
    }

    /**
     * Expects latitude, longitude and radius, with an optional duration that defaults to 0.3; for
     * example {latitude: 46.5, longitude: 7.9, radius: 2000} flies there over 0.3 with zero
     * margins, and radius and duration are narrowed to float.
     */
    @ReactProp(name = "flyTo")
    public void setFlyTo(RelativeLayout view, ReadableMap flyToDestination) {
        // React passes null when the prop is removed; the camera then stays where it is.
        if (!isTerrainEngineReady() || flyToDestination == null) {
            return;
        }
        CameraMargins margins = new CameraMargins(0, 0, 0, 0);
        mTerrainEngine.getCamera().flyTo(
                flyToDestination.getDouble(PARAM_KEY_LATITUDE),
                flyToDestination.getDouble(PARAM_KEY_LONGITUDE),
                (float) flyToDestination.getDouble(PARAM_KEY_RADIUS),
                flyToDestination.hasKey(PARAM_KEY_DURATION) ? (float) flyToDestination.getDouble(PARAM_KEY_DURATION) : 0.3f,
                margins);
    }

    /**
     * Reads the four corner keys sw_latitude, sw_longitude, ne_latitude and ne_longitude; unlike
     * flyTo, the duration is fixed at 0.3.
     */
    @ReactProp(name = "flyToBounds")
    public void setFlyToBounds(RelativeLayout view, ReadableMap flyToBounds) {
        if (!isTerrainEngineReady() || flyToBounds == null) {
            return;
        }
        WorldPoint2 swPoint = new WorldPoint2(flyToBounds.getDouble("sw_latitude"), flyToBounds.getDouble("sw_longitude"));
        WorldPoint2 nePoint = new WorldPoint2(flyToBounds.getDouble("ne_latitude"), flyToBounds.getDouble("ne_longitude"));
        CameraMargins margins = new CameraMargins(0, 0, 0, 0);
        mTerrainEngine.getCamera().flyToBounds(new WorldBounds2(swPoint, nePoint), 0.3f, margins);
    }

    /**
     * The Boolean value is never read: applying the prop runs a one-off query. An onGetLookAtPoint
     * event goes to the passed view's id, and no event is sent when the camera is not pointing at
     * the map.
     */
    @ReactProp(name = "getLookAtPoint")
    public void setGetLookAtPoint(RelativeLayout view, Boolean getLookAtPoint) {
        if (!isTerrainEngineReady()) {
            return;
        }
        LookAtPoint lookAtPoint = mTerrainEngine.getCamera().getLookAtPoint();
        if (lookAtPoint.getIsPointingAtMap()) {
            WritableNativeMap rnParams = new WritableNativeMap();
            rnParams.putMap(PARAM_KEY_LOCATION, DataSerializerHelper.serialize(lookAtPoint.getWorldPoint()));
            mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), RN_EVENT_ON_GET_LOOK_AT_POINT, rnParams);
        }
    }

    @ReactProp(name = "zoomSpeed")
    public void setZoomSpeed(RelativeLayout view, Integer zoomSpeed) {
        // A removed prop comes as null, which would fail when unboxed to the int argument.
        if (!isTerrainEngineReady() || zoomSpeed == null) {
            return;
        }
        mTerrainEngine.getCamera().setZoomSpeed(zoomSpeed);
    }

    /**
     * Expects speedRight and speedUp, each narrowed to float.
     */
    @ReactProp(name = "rotationSpeed")
    public void setRotationSpeed(RelativeLayout view, ReadableMap rotationSpeed) {
        if (!isTerrainEngineReady() || rotationSpeed == null) {
            return;
        }
        mTerrainEngine.getCamera().setRotationSpeed((float) rotationSpeed.getDouble("speedRight"), (float) rotationSpeed.getDouble("speedUp"));
    }

    /**
     * The value is ignored, so setting the prop to false also stops the camera.
     */
    @ReactProp(name = "stop")
    public void setStop(RelativeLayout view, Boolean stop) {
        if (!isTerrainEngineReady()) {
            return;
        }
        mTerrainEngine.getCamera().stop();
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // The superclass may return null, in which case a fresh map is used.
        Map<String, Object> eventsMap = super.getExportedCustomBubblingEventTypeConstants();
        if (eventsMap == null) {
            eventsMap = new HashMap<>();
        }
        // The nesting order does not matter: each addEvent puts one entry into the same map and
        // returns it, so all nine events end up registered side by side.
        return addEvent(
                RN_EVENT_INTERNAL_ERROR,
                addEvent(
                        RN_EVENT_ON_TILES_LOADING_STARTED,
                        addEvent(
                                RN_EVENT_ON_TILES_LOADED,
                                addEvent(
                                        RN_EVENT_ON_INTERACTION_START,
                                        addEvent(
                                                RN_EVENT_ON_INTERACTION_END,
                                                addEvent(
                                                        RN_EVENT_ON_GET_LOOK_AT_POINT,
                                                        addEvent(
                                                                RN_EVENT_ON_GRID_CHANGED,
                                                                addEvent(
                                                                        RN_EVENT_ON_LONG_PRESS,
                                                                        addEvent(
                                                                                RN_EVENT_ON_CLICKED,
                                                                                eventsMap)))))))));
    }

    /**
     * data may be null, as for the tile events; the target is the id of mView, the latest root
     * view.
     */
    private void emitRCTEvent(String eventId, WritableMap data) {
        mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mView.getId(), eventId, data);
    }

    /**
     * Registers eventID as a bubbling event whose bubbled name is itself, e.g. onClicked maps to
     * {phasedRegistrationNames: {bubbled: "onClicked"}}; a repeated id overwrites its entry.
     */
    private static Map<String, Object> addEvent(String eventID, Map<String, Object> eventsMap) {
        eventsMap.put(
                eventID,
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", eventID)
                )
        );
        return eventsMap;
    }

    /**
     * Interaction start and end carry the camera's look-at location, and no event is sent at all
     * when the camera is not pointing at the map.
     */
    private void handleOnInteractionEvent(String eventId) {
        if (!isTerrainEngineReady()) {
            return;
        }
        LookAtPoint lookAtPoint = Objects.requireNonNull(mTerrainEngine.getCamera()).getLookAtPoint();
        if (lookAtPoint.getIsPointingAtMap()) {
            WritableNativeMap rnParams = new WritableNativeMap();
            rnParams.putMap(PARAM_KEY_LOCATION, DataSerializerHelper.serialize(lookAtPoint.getWorldPoint()));
            mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mView.getId(), eventId, rnParams);
        }
    }

    /**
     * Package-private, so TerrainEnginePackageBase can call it from its builder listener; it does
     * nothing while the builder still has no engine.
     */
    void notifyEngineReady() {
        TerrainEngine terrainEngine = mTerrainEngineBuilder.getTerrainEngine();
        if (terrainEngine != null) {
            initTerrainEngine(terrainEngine);
        }
    }

    /**
     * Lets subclasses reach the builder, as TerrainEngineViewManager does in initEngineView.
     */
    protected TerrainEngineBuilder getTerrainEngineBuilder() {
        return mTerrainEngineBuilder;
    }

    protected ReactContext getContext() {
        return mReactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }


}
