/*
 * Default package that supplies the stock engine builder from TerrainEngineBuilderFactory and a
 * TerrainEngineViewManager to the base package, which does all setup and wiring.
 */
package com.renvavan.sdk.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.renvavan.sdk.TerrainEngineBuilderFactory;
import com.renvavan.sdk.api.TerrainEngineBuilder;

/**
 * Default implementation of {@link TerrainEnginePackageBase} and {@link ReactPackage}
 */
public class TerrainEnginePackage extends TerrainEnginePackageBase {
    public TerrainEnginePackage(Application application,
                                final String cachedDataPath,
                                final String persistentDataPath,
                                Class<? extends Activity> ownerActivityClass) {
        // The base constructor calls createTerrainEngineBuilder before the rest of this
        // constructor runs, so that override must not rely on fields of this class.
        super(application, cachedDataPath, persistentDataPath, ownerActivityClass);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected TerrainEngineBuilder createTerrainEngineBuilder(Application application) {
        return TerrainEngineBuilderFactory.create(application);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected TerrainEngineViewManagerBase createViewManager(ReactApplicationContext reactAppContext, TerrainEngineBuilder terrainEngineBuilder) {
        // The base stores the returned manager so it can call notifyEngineReady on it once the
        // engine is created.
        return new TerrainEngineViewManager(reactAppContext, terrainEngineBuilder);
    }
}
