package com.renvavan.sdk.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.renvavan.sdk.api.Camera;
import com.renvavan.sdk.api.Content;
import com.renvavan.sdk.api.Offline;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.TerrainEngineBuilder;
import com.renvavan.sdk.api.TerrainEngineBuilderListener;
import com.renvavan.sdk.api.Utils;
import com.renvavan.sdk.react.modules.CameraModule;
import com.renvavan.sdk.react.modules.ConstantsModule;
import com.renvavan.sdk.react.modules.ContentModule;
import com.renvavan.sdk.react.modules.EngineHelperModule;
import com.renvavan.sdk.react.modules.EngineModule;
import com.renvavan.sdk.react.modules.EnumConverterHolder;
import com.renvavan.sdk.react.modules.OAuthModule;
import com.renvavan.sdk.react.modules.OfflineModule;
import com.renvavan.sdk.react.modules.UtilsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Base class for ReactPackage implementations
 * <p>
 * It takes care of the engine initialisation and creating modules and components. It is ment to be used
 * as a base class for ReactPackage implementations that want to control the TerrainEngineBuilder implentation.
 * <p>
 * You will usually have something like this in the class that implements {@link Application}:
 * <pre><code>
 *
 *  private TerrainEnginePackage mTerrainEnginePackage;
 *
 *  protected List<ReactPackage> getPackages() {
 *      return Arrays.asList(
 *              new MainReactPackage(),
 *              mTerrainEnginePackage = new TerrainEnginePackage(this, "CACHE_PATH", "PERSISTANT_PATH", MainActivity.class)
 *      );
 *  }
 * </code></pre>
 */

public abstract class TerrainEnginePackageBase implements ReactPackage {

    private EngineModule mEngineModule = null;
    private CameraModule mCameraModule = null;
    private OfflineModule mOfflineModule = null;
    private ContentModule mContentModule = null;
    private UtilsModule mUtilsModule = null;
    private EngineHelperModule mEngineHelperModule = null;
    private boolean mAreModulesCreated = false;

    private TerrainEngineViewManagerBase mEngineViewManager = null;

    private TerrainEngineBuilder mTerrainEngineBuilder;

    /**
     * Order matters: build, set up, initialise, then register the owner activity. Checked setup
     * failures are rethrown unchecked, carrying only the original message.
     */
    TerrainEnginePackageBase(Application application,
                             final String cachedDataPath,
                             final String persistentDataPath,
                             Class<? extends Activity> ownerActivityClass) {
        mTerrainEngineBuilder = createTerrainEngineBuilder(application);
        try {
            mTerrainEngineBuilder.setup(application.getApplicationContext(), cachedDataPath, persistentDataPath);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        mTerrainEngineBuilder.initializeEngine();
        mTerrainEngineBuilder.pushOwnerActivityClass(ownerActivityClass);

        // This must run before modules that use the converter are created in createNativeModules.
        EnumConverterHolder.createInstance();

        // The engine and the React modules can become available in either order. If the engine
        // already exists, no listener is set: createNativeModules and the view manager constructor
        // pick it up directly.
        if (mTerrainEngineBuilder.getTerrainEngine() == null) { // engine not created yet, wait for it
            mTerrainEngineBuilder.setTerrainEngineBuilderListener(new TerrainEngineBuilderListener() {
                @Override
                public void onTerrainEngineCreated(TerrainEngine terrainEngine) {
                    // Module fields stay null until createNativeModules runs. If the engine
                    // arrives first, initialisation is left to createNativeModules.
                    if (mAreModulesCreated) {
                        initializeModules(terrainEngine);
                        // Only a late-arriving engine triggers this notification. When the engine
                        // exists at module creation, the helper module is initialised but not
                        // notified from here.
                        notifyEngineReady();
                    }
                    // This is null until createViewManagers has run. The manager then picks up the
                    // engine in its own constructor.
                    if (mEngineViewManager != null) {
                        mEngineViewManager.notifyEngineReady();
                    }
                }
            });
        }
    }

    /**
     * Called by React Native when ReactPackage is initialised
     *
     * @param reactContext Provided by RN.
     * @return A list of all the modules implemented package.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Subclass hook, run before any module is created.
        initWithReactApplicationContext(reactContext);
        mEngineModule = new EngineModule(reactContext);
        mCameraModule = new CameraModule(reactContext);
        mOfflineModule = new OfflineModule(reactContext);
        mContentModule = new ContentModule(reactContext);
        mUtilsModule = new UtilsModule(reactContext);
        mEngineHelperModule = new EngineHelperModule(reactContext);
        // Set only after every module field is assigned, because initializeModules dereferences
        // all of them.
        mAreModulesCreated = true;

        // This covers an engine created before React asked for modules. A later engine is handled
        // by the listener instead.
        TerrainEngine terrainEngine = mTerrainEngineBuilder.getTerrainEngine();
        if (terrainEngine != null) {
            initializeModules(terrainEngine);
        }

        // ConstantsModule is not kept in a field because it never receives the engine.
        return Arrays.asList(
                mEngineModule,
                mCameraModule,
                mOfflineModule,
                new ConstantsModule(reactContext),
                mContentModule,
                mUtilsModule,
                mEngineHelperModule,
                new OAuthModule(reactContext)
                // Add modules here
        );
    }

    /**
     * Called by React Native when new views must be initialised.
     *
     * @param reactContext Provided by RN.
     * @return A list of all the ViewManagers implemented in this package.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call replaces the stored manager, so only the latest one is notified when the
        // engine is created.
        return Collections.<ViewManager>singletonList(
                mEngineViewManager = createViewManager(reactContext, mTerrainEngineBuilder)
        );
    }

    /**
     * Subclasses must use this method to create a new instance of a {@link TerrainEngineBuilder}.
     *
     * @param application Implements {@link Application#getApplicationContext()}
     */
    protected abstract TerrainEngineBuilder createTerrainEngineBuilder(Application application);

    /**
     * Subclasses must use this method to create a new instance of a {@link TerrainEngineViewManagerBase}.
     *
     * @param reactAppContext    Provided by {@link #createViewManagers(ReactApplicationContext)}.
     * @param terrainEngineBuilder {@link TerrainEngineBuilder} that was created by {@link #createTerrainEngineBuilder(Application)}.
     */
    protected abstract TerrainEngineViewManagerBase createViewManager(ReactApplicationContext reactAppContext, TerrainEngineBuilder terrainEngineBuilder);

    /**
     * Subclasses can override this method to callback when {@link #createNativeModules(ReactApplicationContext)} is called.
     *
     * @param reactContext Same as {@link #createNativeModules(ReactApplicationContext)}
     */
    protected void initWithReactApplicationContext(ReactApplicationContext reactContext) {
    }

    /**
     * Passes the engine and its components to the native modules.
     */
    protected void initializeModules(TerrainEngine engine) {
        // Any null component fails here with a NullPointerException. Modules earlier in this
        // sequence keep the values already set.
        mEngineModule.setTerrainEngine(Objects.requireNonNull(engine));
        mCameraModule.setCamera(Objects.requireNonNull(engine.getCamera()));
        mOfflineModule.setOffline(Objects.requireNonNull(engine.getOffline()));
        mContentModule.setContent(Objects.requireNonNull(engine.getContent()));
        mUtilsModule.setUtils(Objects.requireNonNull(engine.getUtils()));
        // The helper gets the whole engine and is not null-checked like the others.
        mEngineHelperModule.setEngineHelper(engine);
    }

    /**
     * Callers must ensure createNativeModules has run, otherwise the helper module is null.
     */
    private void notifyEngineReady() {
        mEngineHelperModule.notifyEngineReady();
    }
}
