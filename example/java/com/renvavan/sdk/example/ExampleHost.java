/*
 * Drives TerrainEnginePackage through React Native's bridge classes and Robolectric, as a running
 * app would. The constructor builds the package, a BridgeReactContext whose JavaScript modules are
 * proxies that record every event, and the message queue threads. It then registers the modules,
 * before or after the engine, and builds the map view, whose RenderSurface gets a surface. call
 * parses one JSON array and sends it to a view prop, a module's constants or a @ReactMethod found
 * by reflection, converting the JSON arguments to bridge types. Before print writes the outcome
 * and any new events, settle drains queued work and two frames are drawn. destroy stops the queue
 * threads.
 */
package com.renvavan.sdk.example;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.renvavan.sdk.RenderSurface;
import com.renvavan.sdk.api.TerrainEngineBuilder;
import com.renvavan.sdk.react.TerrainEnginePackage;
import com.renvavan.sdk.react.TerrainEngineViewManagerBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example app, under Robolectric: plays React Native and Android for TerrainEnginePackage as
 * an app's MainApplication and MainActivity would, with the native engine's stand-in from stubs/.
 * It builds the package, its modules and the RNTMap view in ExampleActivity, gives the view its
 * surface, then runs JavaScript calls, one JSON array each, and prints each call with what it
 * resolved, rejected or returned, and each event sent to JavaScript.
 */
public final class ExampleHost {
    /**
     * Pixel size passed to each surface callback's surfaceChanged at start-up.
     */
    private static final int SURFACE_WIDTH = 1080;
    private static final int SURFACE_HEIGHT = 1920;

    /** Each event sent to JavaScript, as its name and its data in JSON. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Application app;
    public final TerrainEnginePackage terrainEnginePackage;
    /** The builder the package made, kept as a TerrainEnginePackageBase subclass may. */
    public TerrainEngineBuilder builder;
    public final ReactApplicationContext context;
    /**
     * Controller of the activity that shows view, kept so callers can drive its lifecycle.
     */
    public final ActivityController<ExampleActivity> activity;
    public final RelativeLayout view;
    /**
     * The view's child at index 0, whose holder callbacks and draw calls the static helpers below
     * fire.
     */
    public final RenderSurface surface;
    /**
     * The first view manager the package makes; call matches its getName() against a line's first
     * element to treat the line as a prop.
     */
    public final ViewManager viewManager;
    /**
     * Queue threads behind context, created here and stopped by destroy.
     */
    private final ReactQueueConfigurationImpl mQueues;
    private final Map<String, Map<String, Method>> mModuleMethods = new HashMap<>();
    private final Map<String, BaseJavaModule> mModules = new HashMap<>();
    /**
     * Index of the first event print has not yet written; events only grows, so each event is
     * printed once.
     */
    private int mPrintedEvents = 0;

    /**
     * As an app starts: the package, React's context and modules, then the activity with the map
     * view, whose surface makes the engine. With engineFirst the modules come after the engine.
     */
    public ExampleHost(Application application, boolean engineFirst) throws Exception {
        app = application;
        // The anonymous subclass captures the builder the package creates; the package gets the
        // app's own cache and files directories.
        terrainEnginePackage = new TerrainEnginePackage(app, app.getCacheDir().getPath(),
                app.getFilesDir().getPath(), ExampleActivity.class) {
            @Override
            protected TerrainEngineBuilder createTerrainEngineBuilder(Application application) {
                // The assignment inside return stores the builder in the field before the package
                // gets it back.
                return builder = super.createTerrainEngineBuilder(application);
            }
        };
        // Overriding getJSModule removes the need for a JavaScript runtime: each JavaScript module
        // the package asks for is a dynamic proxy that records its calls in events.
        context = new BridgeReactContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        (proxy, method, args) -> {
                            // Object's equals, hashCode and toString also reach the handler;
                            // equals compares identity, hashCode is the identity hash and
                            // toString, the remaining case, gives the module's simple name. Any
                            // other method counts as an event: its second-to-last argument is the
                            // name and its last is the data, whichever method it is.
                            if (method.getDeclaringClass() == Object.class) {
                                return method.getName().equals("equals") ? proxy == args[0]
                                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                        : type.getSimpleName();
                            }
                            // emit(name, data) and receiveEvent(viewId, name, data)
                            events.add(args[args.length - 2] + " " + toJson(args[args.length - 1]));
                            return null;
                        }));
            }
        };
        // Builds the default queue threads; the exception handler rethrows anything queued work
        // throws.
        mQueues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(),
                e -> { throw new RuntimeException(e); });
        // The context needs its queues before any module posts work and before settle posts to the
        // native modules thread.
        context.initializeMessageQueueThreads(mQueues);
        // By default the modules exist before the view and engine; engineFirst reverses this, so
        // modules meet an engine that already exists.
        if (!engineFirst) {
            registerModules();
        }
        // The cast below assumes the first view manager is a TerrainEngineViewManagerBase.
        viewManager = terrainEnginePackage.createViewManagers(context).get(0);
        // Only created here, so that the ThemedReactContext below has an activity.
        activity = Robolectric.buildActivity(ExampleActivity.class).create();
        view = (RelativeLayout) ((TerrainEngineViewManagerBase) viewManager)
                .createViewInstance(new ThemedReactContext(context, activity.get()));
        // The view is in the activity before start and resume, so it is there when those lifecycle
        // steps run.
        activity.get().setContentView(view);
        activity.start().resume().visible();
        // The cast assumes child 0 is the RenderSurface.
        surface = (RenderSurface) view.getChildAt(0);
        // Firing the surface callbacks is what makes the engine, so with engineFirst the modules
        // are registered only after this.
        createSurface(surface, SURFACE_WIDTH, SURFACE_HEIGHT);
        if (engineFirst) {
            registerModules();
        }
        // Drains the work that start-up queued, so that events from start-up print under
        // "started".
        settle();
        print("started");
    }

    /** Registers the modules as React Native does, which refuses two methods of one name. */
    private void registerModules() {
        for (NativeModule module : terrainEnginePackage.createNativeModules(context)) {
            Map<String, Method> methods = new HashMap<>();
            // getDeclaredMethods sees only the module's own class, so inherited @ReactMethod
            // methods are not registered.
            for (Method method : module.getClass().getDeclaredMethods()) {
                // put returns any earlier method of the same name, so a second @ReactMethod of
                // that name, overloads included, throws.
                if (method.getAnnotation(ReactMethod.class) != null
                        && methods.put(method.getName(), method) != null) {
                    throw new IllegalArgumentException("Module " + module.getName()
                            + " exports two methods to JavaScript with the same name: " + method.getName());
                }
                // Every declared method is made accessible, annotated or not, so call can invoke
                // non-public ones.
                method.setAccessible(true);
            }
            // The cast assumes each module is a BaseJavaModule, which call needs for getConstants.
            mModules.put(module.getName(), (BaseJavaModule) module);
            mModuleMethods.put(module.getName(), methods);
        }
    }

    /** Android's part for a SurfaceView: a valid surface, handed to each callback of its holder. */
    public static void createSurface(RenderSurface renderSurface, int width, int height) {
        // The surface wraps a new SurfaceTexture created with singleBufferMode false.
        final Surface surface = new Surface(new SurfaceTexture(false));
        // Only getSurface is overridden, to return the surface made above; other holder calls keep
        // the fake holder's behaviour.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : callbacks(renderSurface)) {
            // surfaceCreated then surfaceChanged, as Android orders them, so the size comes after
            // creation; the test class sees the engine's window ACTIVE with this width and height.
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    public static void destroySurface(RenderSurface renderSurface) {
        // Uses the shadow's own holder, not the one createSurface built; callbacks get
        // surfaceDestroyed only.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(renderSurface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : callbacks(renderSurface)) {
            callback.surfaceDestroyed(holder);
        }
    }

    private static List<SurfaceHolder.Callback> callbacks(RenderSurface renderSurface) {
        // A copy, so that the loops run over a snapshot even if a callback adds or removes itself
        // from the holder while it runs.
        return new ArrayList<>(shadowOf(renderSurface).getFakeSurfaceHolder().getCallbacks());
    }

    /** Draws one frame of the view, as Android does on each display refresh. */
    public static void drawFrame(RenderSurface renderSurface) {
        // A 1 by 1 bitmap is enough because only the draw call matters; the drawn pixels are
        // discarded.
        renderSurface.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Runs one call, such as ["RenvavanSDKCameraModule","getTarget"] or a prop of the map view,
     * ["RNTMap","zoomSpeed",3], lets two frames draw, prints it and returns its outcome:
     * "resolved VALUE", "rejected CODE: MESSAGE", "returned VALUE" or "set". A module's
     * exported constants are ["RenvavanSDKConstantsModule","getConstants"].
     */
    public String call(String line) throws Exception {
        // Element 0 names the module or view manager, element 1 the method or prop, and the rest
        // are arguments.
        JSONArray call = new JSONArray(line);
        String moduleName = call.getString(0);
        String name = call.getString(1);
        // A one-element array, so the promise lambdas can write the outcome; it stays "unsettled"
        // if a promise method neither resolves nor rejects before the print below.
        String[] outcome = {"unsettled"};
        try {
            // For a prop, element 2 is the value; a missing element becomes null through opt and
            // fromJson.
            if (moduleName.equals(viewManager.getName())) {
                setProp(name, fromJson(call.opt(2)));
                outcome[0] = "set";
            } else if (name.equals("getConstants")) {
                // Constants come from the module's getConstants directly, not from mModuleMethods.
                outcome[0] = "returned " + toJson(mModules.get(moduleName).getConstants());
            } else {
                // An unknown module or method ends in NoSuchMethodException, which is not caught
                // here and so reaches the caller.
                Method method = mModuleMethods.getOrDefault(moduleName, new HashMap<>()).get(name);
                if (method == null) {
                    throw new NoSuchMethodException(moduleName + "." + name);
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                // Parameter i takes JSON element i + 2, so a Promise parameter also uses up a
                // position. For (float, Promise) and ["M","f",3], 3 becomes 3.0, then 3.0f, and
                // the promise gets a PromiseImpl. A resolve writes "resolved" with the first value
                // as JSON; a reject reads code and message from the map it receives.
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == Promise.class
                            ? new PromiseImpl(
                                    values -> outcome[0] = "resolved " + toJson(values[0]),
                                    values -> outcome[0] = "rejected " + ((ReadableMap) values[0]).getString("code")
                                            + ": " + ((ReadableMap) values[0]).getString("message"))
                            : convert(fromJson(call.opt(i + 2)), types[i]);
                }
                // Invoked on the calling thread; work the method posts to other threads finishes
                // in settle below.
                Object returned = method.invoke(mModules.get(moduleName), args);
                // A non-void return overwrites any outcome that a promise wrote during invoke.
                if (method.getReturnType() != void.class) {
                    outcome[0] = "returned " + toJson(returned);
                }
            }
        } catch (InvocationTargetException e) {
            // Only exceptions thrown inside the invoked method or prop setter become "threw"; JSON
            // and lookup errors propagate.
            outcome[0] = "threw " + e.getCause();
        }
        // Settling before printing lets a promise settled on another thread, and events sent
        // meanwhile, show up in this line's output.
        settle();
        // Two drawn frames let anything the engine sends while drawing appear among this call's
        // events.
        for (int frame = 0; frame < 2; frame++) {
            drawFrame(surface);
        }
        print(line + " -> " + outcome[0]);
        return outcome[0];
    }

    private void setProp(String name, Object value) throws Exception {
        // getMethods includes inherited public methods; the first @ReactProp with this name gets
        // the view and the value converted to its second parameter's type.
        for (Method method : viewManager.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(viewManager, view, convert(value, method.getParameterTypes()[1]));
                return;
            }
        }
        throw new NoSuchMethodException(viewManager.getName() + "." + name);
    }

    /** Converts a JavaScript value to a method's parameter type, as React Native's bridge does. */
    private static Object convert(Object value, Class<?> type) {
        // Only Doubles, as fromJson makes every JSON number, are narrowed: to float, or to int by
        // truncation toward zero, so 3.7 becomes 3. Other types, double included, get the value
        // unchanged.
        if (value instanceof Double) {
            double number = (Double) value;
            if (type == Float.class || type == float.class) return (float) number;
            if (type == Integer.class || type == int.class) return (int) number;
        }
        return value;
    }

    /** JSON numbers become doubles, objects ReadableMaps and arrays ReadableArrays. */
    private static Object fromJson(Object json) throws Exception {
        // org.json holds a JSON null as JSONObject.NULL; it and a missing argument both become
        // Java null.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        // Every number becomes a double, so 3 arrives as 3.0.
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        if (json instanceof JSONObject) {
            JavaOnlyMap map = new JavaOnlyMap();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                putJson(map, key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JavaOnlyArray array = new JavaOnlyArray();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                // Each element is converted recursively, then pushed with the typed push for its
                // kind; after the checks above, only a ReadableArray is left.
                Object item = fromJson(((JSONArray) json).get(i));
                if (item == null) array.pushNull();
                else if (item instanceof Double) array.pushDouble((Double) item);
                else if (item instanceof Boolean) array.pushBoolean((Boolean) item);
                else if (item instanceof String) array.pushString((String) item);
                else if (item instanceof ReadableMap) array.pushMap((ReadableMap) item);
                else array.pushArray((ReadableArray) item);
            }
            return array;
        }
        // Strings and Booleans pass through unchanged.
        return json;
    }

    private static void putJson(JavaOnlyMap map, String key, Object value) {
        // The same typed dispatch as the array branch, for map entries.
        if (value == null) map.putNull(key);
        else if (value instanceof Double) map.putDouble(key, (Double) value);
        else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
        else if (value instanceof String) map.putString(key, (String) value);
        else if (value instanceof ReadableMap) map.putMap(key, (ReadableMap) value);
        else map.putArray(key, (ReadableArray) value);
    }

    /** A value sent to JavaScript, in JSON. */
    public static String toJson(Object value) {
        try {
            // Wrapping the value in a one-element array lets JSONArray quote and escape any value;
            // dropping the first and last characters strips the brackets, so ["hi"] becomes "hi".
            String array = new JSONArray().put(json(value)).toString();
            return array.substring(1, array.length() - 1);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object json(Object value) throws JSONException {
        // ReadableMaps and ReadableArrays are rebuilt recursively; plain Maps go through
        // JSONObject's Map constructor.
        if (value instanceof ReadableMap) {
            JSONObject object = new JSONObject();
            for (Iterator<Map.Entry<String, Object>> it = ((ReadableMap) value).getEntryIterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();
                object.put(entry.getKey(), json(entry.getValue()));
            }
            return object;
        }
        if (value instanceof ReadableArray) {
            JSONArray array = new JSONArray();
            for (Object item : ((ReadableArray) value).toArrayList()) {
                array.put(json(item));
            }
            return array;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        // null becomes JSONObject.NULL, so it prints as null.
        return value == null ? JSONObject.NULL : value;
    }

    private void print(String line) {
        System.out.println(line);
        // Writes only the events added since the last print, each indented under the line it
        // followed.
        for (; mPrintedEvents < events.size(); mPrintedEvents++) {
            System.out.println("  event " + events.get(mPrintedEvents));
        }
    }

    /** Runs the main looper's work, then waits until the native modules thread has drained. */
    public void settle() throws Exception {
        // Three rounds, because work on the main looper can post to the native modules thread and
        // that work can post back.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            // The queue runs tasks in order, so the countdown means that everything queued on that
            // thread before it has run.
            context.runOnNativeModulesQueueThread(latch::countDown);
            // The five-second bound makes a stuck thread fail the run rather than hang it.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the native modules thread is stuck");
            }
        }
    }

    public void destroy() {
        // Stops the queue threads made in the constructor.
        mQueues.destroy();
    }
}
