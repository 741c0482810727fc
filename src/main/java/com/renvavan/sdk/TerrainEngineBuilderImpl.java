/*
 * Connects a native terrain engine to an Android app by keeping one render surface in step with
 * the app's activity and memory callbacks. The constructor registers those callbacks, setup
 * prepares data paths, extracts bundled assets and builds the window, touch handler, render
 * surface and orientation service, and initializeEngine creates the engine helper and hooks the
 * surface callbacks, so setup must run first. The helper is initialized when a valid surface first
 * appears, and its onInitialized callback publishes the engine and reports window and foreground
 * state. Only the owner activity, the first live instance of the class on top of the owner stack,
 * moves the surface between parent views and drives foreground, background and window-state
 * notices, which updateWindowState filters before passing on. releaseEngine drops the references
 * held here.
 */
package com.renvavan.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.renvavan.sdk.api.EngineHelper;
import com.renvavan.sdk.api.EngineHelperFactory;
import com.renvavan.sdk.api.EngineHelperLifecycleListener;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.TerrainEngineBuilder;
import com.renvavan.sdk.api.TerrainEngineBuilderListener;
import com.renvavan.sdk.api.VersionInfo;
import com.renvavan.sdk.api.WindowLifecycleListener;
import com.renvavan.sdk.api.WindowState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Stack;
import java.util.zip.ZipInputStream;

/**
 * The type Terrain engine builder impl.
 */
public class TerrainEngineBuilderImpl implements TerrainEngineBuilder
{
    static {
        // Runs once, when the class is first initialized, so the native library is loaded before
        // any instance can call into it; if loading fails an UnsatisfiedLinkError is thrown.
        System.loadLibrary("RenvavanSdk");
    }
    
    private static final String LOG_TAG = "TerrainEngineBuilder";
    
    /**
     * Told about the engine from onInitialized; while it is null no one is notified.
     */
    private TerrainEngineBuilderListener mTerrainEngineBuilderListener = null;
    
    /**
     * These four are set by setup, passed to the helper when it initializes, and cleared by
     * releaseEngine.
     */
    private String mCachedDataPath;
    private String mPersistentDataPath;
    private String mAssetsPath;
    private AssetManager mAssetManager;
    /**
     * True between the owner's start and stop; updateObjectsState reads it so an engine that
     * finishes initializing while the owner is visible still gets didEnterForeground.
     */
    private boolean mIsInForeground = false;
    
    // Views
    private ViewGroup mParentView = null;
    /**
     * Guards against adding the surface twice or removing it when it is not attached; detach
     * relies on mParentView still being set while this is true.
     */
    private boolean mIsRenderSurfaceAttachedToParentView = false;
    
    // Window/Display
    private WindowImpl mWindow;
    
    // Input
    private TouchHandler mTouchHandler;
    
    private DeviceOrientationImpl mDeviceOrientationService;
    
    // Activities
    private Activity mOwnerActivity = null;
    /**
     * Class whose instances may become owner; kept equal to the top of the stack below, or null
     * when the stack is empty.
     */
    private Class<? extends Activity> mOwnerActivityClass = null;
    private final Stack<Class<? extends Activity>> mOwnerActivityClassStack = new Stack<>();
    private RenderSurface mSurfaceView;
    
    // EngineHelper
    private EngineHelper mEngineHelper = null;
    
    // Terrain engine
    private TerrainEngine mTerrainEngine = null;
    private WindowLifecycleListener mWindowLifecycleListener = null;
    /**
     * Last state passed to the window listener. It starts at NONE, so an ACTIVE or INACTIVE
     * request is dropped until CREATED has been delivered.
     */
    private WindowState mSurfaceState = WindowState.NONE;
    
    /**
     * Registers for the application's activity lifecycle and component callbacks.
     */
    public TerrainEngineBuilderImpl(Application app)
    {
        registerForActivityLifecycle(app);
        registerForApplicationCallbacks(app);
    }
    
    @Override
    public void setup(Context context, String cachedDataPath, String persistentDataPath) throws Exception
    {
        SensorManager sensorManager;
        float pixelRatio;
        
        // Each setup starts from an empty assets directory, so files from an earlier extraction
        // that the new archive lacks do not remain.
        final File assetsPath = new File(persistentDataPath, "assets");
        RenvavanUtils.deleteRecursive(assetsPath);
        assetsPath.mkdirs();
        
        mCachedDataPath = cachedDataPath;
        mPersistentDataPath = persistentDataPath;
        mAssetsPath = assetsPath.getAbsolutePath();
        // unzipAssets reads this and mAssetsPath, so both must be assigned before the extraction
        // below.
        mAssetManager = context.getAssets();
        
        // Window/Display
        pixelRatio = context.getResources().getDisplayMetrics().density;
        // Density comes from DisplayMetrics, e.g. 2.0 on a 320 dpi screen, 1.0 at 160 dpi.
        mWindow = new WindowImpl(pixelRatio);
        mTouchHandler = new TouchHandler(context);
        // Each rendered frame drives the engine's update. mTerrainEngine is only assigned once the
        // helper reports that it has initialized, and releaseEngine clears it, so frames without
        // an engine are skipped.
        mSurfaceView = new RenderSurface(context, new FrameRenderer()
        {
            @Override
            public void renderFrame()
            {
                if (TerrainEngineBuilderImpl.this.mTerrainEngine != null)
                {
                    TerrainEngineBuilderImpl.this.mTerrainEngine.update();
                }
            }
        });
        // Touches reach the engine only after initializeEngine gives the handler the helper's
        // touch listener.
        mSurfaceView.setOnTouchListener(mTouchHandler);
        
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mDeviceOrientationService = new DeviceOrientationImpl(sensorManager);
        
        // Extraction failure throws out of setup, so the .nomedia files are then not created.
        unzipAssets();
        makeDataPathsNonVisible();
    }
    
    @Override
    public void initializeEngine()
    {
        // Goes through an overridable method, so a subclass can supply its own helper through
        // setEngineHelper.
        createTerrainEngineHelper();
        // The listener is installed before sysInit registers the surface callback that starts
        // initialization.
        mEngineHelper.setLifecycleListener(new EngineHelperLifecycleListener()
        {
            @Override
            public void onInitialized()
            {
                mTerrainEngine = Objects.requireNonNull(mEngineHelper.getTerrainEngine());
                mWindowLifecycleListener = Objects.requireNonNull(mEngineHelper).getWindowLifecycleListener();
                // Must follow the assignment of mWindowLifecycleListener, since updateWindowState
                // does nothing while that listener is null.
                updateObjectsState();
    
                if (mTerrainEngineBuilderListener != null)
                {
                    mTerrainEngineBuilderListener.onTerrainEngineCreated(mTerrainEngine);
                }
            }
        });
        
        // Uses mTouchHandler and, through sysInit, mSurfaceView, so calling this before setup
        // throws a NullPointerException.
        mTouchHandler.setTouchListener(mEngineHelper.getTouchListener());
        sysInit();
    }
    
    @Override
    public void initParentView(ViewGroup parentView)
    {
        Log.d(LOG_TAG, "initParentView()");
        
        // The surface is removed from its current group before the parent is replaced; attach then
        // adds it only if the new parent is non-null.
        detachSurfaceViewFromParent();
        mParentView = parentView;
        attachSurfaceViewToParent();
    }
    
    @Override
    public void releaseEngine()
    {
        // Only references held here are dropped. The callbacks registered in the constructor stay
        // registered. The surface leaves its parent first, while the fields its callbacks use are
        // still set, and no later activity start attaches it again.
        detachSurfaceViewFromParent();
        mParentView = null;
        mTouchHandler.setTouchListener(null);
        mWindowLifecycleListener = null;
        mTerrainEngine = null;
        mEngineHelper = null;
        mCachedDataPath = null;
        mPersistentDataPath = null;
        mAssetsPath = null;
        mAssetManager = null;
        mWindow = null;
        mTouchHandler = null;
        mSurfaceView = null;
        mDeviceOrientationService = null;
    }
    
    @Override
    public TerrainEngine getTerrainEngine()
    {
        return mTerrainEngine;
    }
    
    @Override
    public void setTerrainEngineBuilderListener(TerrainEngineBuilderListener listener)
    {
        mTerrainEngineBuilderListener = listener;
    }
    
    @Override
    public VersionInfo getVersionInfo()
    {
        return EngineHelper.getVersionInfo();
    }
    
    /**
     * Registers an owner Activity class.
     * Lifecycle callbacks of activities that are not of this class are ignored.
     *
     * @param ownerActivityClass the owner activity class
     */
    @Override
    public void pushOwnerActivityClass(Class<? extends Activity> ownerActivityClass)
    {
        // Pushing clears mOwnerActivity, so the next lifecycle callback from an instance of the
        // new class adopts that instance as owner.
        mOwnerActivityClassStack.push(ownerActivityClass);
        Log.d(LOG_TAG, "pushOwnerActivityClass(): mOwnerActivity is NULL, Class: " + ownerActivityClass.toString());
        
        mOwnerActivityClass = ownerActivityClass;
        mOwnerActivity = null;
    }
    
    /**
     * Removes the current owner Activity class and falls back to the previously registered one.
     */
    @Override
    public void popOwnerActivityClass()
    {
        // Popping an empty stack does nothing; once the stack is empty the class is null and every
        // lifecycle callback is ignored.
        if (!mOwnerActivityClassStack.empty())
        {
            mOwnerActivityClassStack.pop();
        }
        
        mOwnerActivityClass = mOwnerActivityClassStack.empty() ? null : mOwnerActivityClassStack.peek();
        Log.d(LOG_TAG, "popOwnerActivityClass(): mOwnerActivity is NULL, Class: "
                       + (mOwnerActivityClass == null ? "NULL" : mOwnerActivityClass.toString()));
        
        mOwnerActivity = null;
    }
    
    private void registerForActivityLifecycle(Application app)
    {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                TerrainEngineBuilderImpl.this.handleActivityCreated(activity);
            }
            
            @Override
            public void onActivityStarted(Activity activity)
            {
                TerrainEngineBuilderImpl.this.handleActivityStarted(activity);
            }
            
            @Override
            public void onActivityResumed(Activity activity)
            {
                TerrainEngineBuilderImpl.this.handleActivityResumed(activity);
            }
            
            @Override
            public void onActivityPaused(Activity activity)
            {
                TerrainEngineBuilderImpl.this.handleActivityPaused(activity);
            }
            
            @Override
            public void onActivityStopped(Activity activity)
            {
                TerrainEngineBuilderImpl.this.handleActivityStopped(activity);
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }
            
            @Override
            public void onActivityDestroyed(Activity activity)
            {
                TerrainEngineBuilderImpl.this.handleActivityDestroyed(activity);
            }
        });
    }
    
    private void registerForApplicationCallbacks(Application app)
    {
        app.registerComponentCallbacks(new ComponentCallbacks2()
        {
            @Override
            public void onTrimMemory(int level)
            {
                // Every trim level is treated the same as a low-memory warning.
                TerrainEngineBuilderImpl.this.handleMemoryWarning();
            }
            
            @Override
            public void onLowMemory()
            {
                TerrainEngineBuilderImpl.this.handleMemoryWarning();
            }
            
            @Override
            public void onConfigurationChanged(Configuration newConfig)
            {
            }
        });
    }
    
    protected void createTerrainEngineHelper()
    {
        setEngineHelper(EngineHelperFactory.createEngineHelper());
    }
    
    private void sysInit()
    {
        // The callbacks attach to the holder of the surface created in setup.
        SurfaceHolder holder = mSurfaceView.getHolder();
        Log.d(LOG_TAG, "sysInit() SurfaceHolder: " + holder.toString());
        holder.addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                Log.d(LOG_TAG, "surfaceCreated() start...");
    
                Surface surface = holder.getSurface();
                // A missing or invalid surface leaves the window and state untouched.
                if (surface != null && surface.isValid())
                {
                    mSurfaceView.setSurfaceValid(true);
                    mWindow.setSurface(surface);
    
                    // Initialize Engine Helper (if required)
                    if (!mEngineHelper.isInitialized())
                    {
                        // The first valid surface starts initialization; CREATED is reported
                        // later, from onInitialized.
                        mEngineHelper.initialize(mWindow,
                                mDeviceOrientationService,
                                mAssetsPath,
                                mPersistentDataPath,
                                mCachedDataPath
                                                );
                    }
                    else
                    {
                        // The engine already heard of the foreground when the owner started.
                        updateWindowState(WindowState.CREATED);
                    }
                }
                Log.d(LOG_TAG, "surfaceCreated() end...");
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                Log.d(LOG_TAG, "surfaceDestroyed() start...");
                mSurfaceView.setSurfaceValid(false);
                mWindow.setSurface(null);
    
                // DESTROYED takes the default branch in updateWindowState, so it is delivered
                // whenever a listener exists.
                updateWindowState(WindowState.DESTROYED);
    
                Log.d(LOG_TAG, "surfaceDestroyed() end...");
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
            {
                Log.d(LOG_TAG, "surface changed() started...");
                // Before initialization completes, neither the touch handler's size, used to
                // normalize touch positions, nor the engine is updated.
                if (mWindowLifecycleListener != null)
                {
                    mTouchHandler.setViewSize(w, h);
                    mWindowLifecycleListener.onWindowResized(w, h);
                }
                // Passes only from CREATED or INACTIVE; a second surfaceChanged while already
                // ACTIVE is dropped.
                updateWindowState(WindowState.ACTIVE);
                Log.d(LOG_TAG, "surface changed() end...");
            }
        });
    }
    
    private void unzipAssets() throws Exception
    {
        try
        {
            Log.d(LOG_TAG, mPersistentDataPath);
            // ACCESS_BUFFER asks the asset manager for a mode suited to reading the whole archive
            // at once.
            InputStream in = mAssetManager.open("assets.zip", AssetManager.ACCESS_BUFFER);
            final ZipInputStream zipInputStream = new ZipInputStream(in);
            RenvavanUtils.unzip(zipInputStream, new File(mAssetsPath));
        }
        catch (Exception ex)
        {
            // Only the message of the caught exception is kept; its type and stack trace are not
            // carried into the new exception.
            throw new Exception(String.format("Failed to extract assets: %s", ex.getMessage()));
        }
    }
    
    private void updateObjectsState()
    {
        // CREATED always passes the filter, and foreground is reported only if the owner has
        // already started.
        updateWindowState(WindowState.CREATED);
        if (mIsInForeground)
        {
            mTerrainEngine.didEnterForeground();
        }
    }
    
    private void updateWindowState(WindowState state)
    {
        // Example: paused while ACTIVE sends INACTIVE, resumed then sends ACTIVE, and a repeated
        // ACTIVE is dropped; CREATED, DESTROYED and NONE are always sent.
        boolean needUpdateState = false;
        
        switch (state)
        {
            case ACTIVE:
                needUpdateState = mSurfaceState == WindowState.INACTIVE
                                  || mSurfaceState == WindowState.CREATED;
                break;
            case INACTIVE:
                needUpdateState = mSurfaceState == WindowState.ACTIVE
                                  || mSurfaceState == WindowState.CREATED;
                break;
            default:
                needUpdateState = true;
                break;
        }
        if (mWindowLifecycleListener != null && needUpdateState)
        {
            // State is recorded only when delivered, so requests made while the listener is null
            // are lost rather than queued.
            mSurfaceState = state;
            mWindowLifecycleListener.onWindowStateChanged(state);
        }
    }
    
    private static void createEmptyFile(String path)
    {
        try
        {
            // createNewFile returns false when the file exists and that result is ignored, so
            // repeated setup does no harm.
            new File(path).createNewFile();
        }
        catch (IOException e)
        {
            Log.d(LOG_TAG, e.getMessage());
        }
    }
    
    private void makeDataPathsNonVisible()
    {
        // A .nomedia file tells the Android media scanner to skip its directory and everything
        // below it.
        createEmptyFile(String.format("%s/.nomedia", mPersistentDataPath));
        createEmptyFile(String.format("%s/.nomedia", mCachedDataPath));
    }
    
    /**
     * Set Engine helper
     *
     * @param engineHelper Engine Helper to use.
     */
    protected void setEngineHelper(EngineHelper engineHelper)
    {
        mEngineHelper = engineHelper;
    }
    
    private void handleMemoryWarning()
    {
        Log.d(LOG_TAG, "handleMemoryWarning()");
        if (mEngineHelper != null)
        {
            // The engine is read from the helper rather than from mTerrainEngine, so the warning
            // does not depend on onInitialized having run.
            TerrainEngine terrainEngine = mEngineHelper.getTerrainEngine();
            if (terrainEngine != null)
            {
                terrainEngine.receivedMemoryWarning();
            }
        }
    }
    
    private void handleActivityCreated(Activity activity)
    {
        // Each handler first runs the owner check, which may adopt this activity as the new owner.
        if (!isValidForActivityLifecycleCallback(activity))
        {
            return;
        }
        
        Log.d(LOG_TAG, "handleActivityCreated()");
    }
    
    private void handleActivityStarted(Activity activity)
    {
        if (!isValidForActivityLifecycleCallback(activity))
        {
            return;
        }
        
        Log.d(LOG_TAG, "handleActivityStarted()");
        // The surface rejoins its parent before the engine hears of the foreground; the flag is
        // set afterwards for an engine that initializes later.
        attachSurfaceViewToParent();
        
        if (mTerrainEngine != null)
        {
            mTerrainEngine.didEnterForeground();
        }
        
        mIsInForeground = true;
    }
    
    private void handleActivityStopped(Activity activity)
    {
        if (!isValidForActivityLifecycleCallback(activity))
        {
            return;
        }
        
        Log.d(LOG_TAG, "handleActivityStopped()");
        // Removing the surface from the view tree lets the system destroy it, which
        // surfaceDestroyed reports as DESTROYED.
        detachSurfaceViewFromParent();
        
        if (mTerrainEngine != null)
        {
            mTerrainEngine.didEnterBackground();
        }
        
        mIsInForeground = false;
    }
    
    private void handleActivityResumed(Activity activity)
    {
        if (!isValidForActivityLifecycleCallback(activity))
        {
            return;
        }
    
        Log.d(LOG_TAG, "handleActivityResumed()");
    
        // Reaches the listener only from CREATED or INACTIVE.
        updateWindowState(WindowState.ACTIVE);
    }
    
    private void handleActivityPaused(Activity activity)
    {
        if (!isValidForActivityLifecycleCallback(activity))
        {
            return;
        }
    
        Log.d(LOG_TAG, "handleActivityPaused()");
    
        // Reaches the listener only from ACTIVE or CREATED.
        updateWindowState(WindowState.INACTIVE);
    }
    
    private void handleActivityDestroyed(Activity activity)
    {
        if (!isValidForActivityLifecycleCallback(activity))
        {
            return;
        }
        Log.d(LOG_TAG, "handleActivityDestroyed()");
        
        // Clearing the owner lets the next instance of the owner class be adopted; a new parent
        // must come through initParentView.
        mParentView = null;
        mOwnerActivity = null;
    }
    
    private void attachSurfaceViewToParent()
    {
        if (mParentView == null || mIsRenderSurfaceAttachedToParentView)
        {
            return;
        }
        
        // A ViewPager.LayoutParams sized MATCH_PARENT in both directions makes the surface fill
        // its parent.
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        
        mParentView.addView(mSurfaceView, layoutParams);
        
        mIsRenderSurfaceAttachedToParentView = true;
    }
    
    private void detachSurfaceViewFromParent()
    {
        if (!mIsRenderSurfaceAttachedToParentView)
        {
            return;
        }
        
        // mParentView is still the group the surface was added to, as initParentView and
        // releaseEngine detach before replacing or clearing it.
        mParentView.removeView(mSurfaceView);
        mIsRenderSurfaceAttachedToParentView = false;
    }
    
    private boolean isValidForActivityLifecycleCallback(Activity activity)
    {
        updateLatestOwnerActivity(activity);
        // Compared by reference, so other instances of the owner class are ignored while an owner
        // is set.
        return mOwnerActivity == activity;
    }
    
    private void updateLatestOwnerActivity(Activity activity)
    {
        // An owner is adopted only when none is set; with no owner class nothing is adopted.
        if (mOwnerActivity == null && mOwnerActivityClass != null && mOwnerActivityClass.isInstance(activity))
        {
            Log.d(LOG_TAG, "NEW OWNER ACTIVITY: " + activity.toString());
            mOwnerActivity = activity;
            // Uses the service built in setup, so lifecycle callbacks for an owner-class activity
            // before setup throw a NullPointerException.
            mDeviceOrientationService.setDisplay(activity.getWindowManager().getDefaultDisplay());
        }
    }
}
