/*
 * Default view manager that gives each new root layout to the engine builder, which sets up the
 * engine view inside it.
 */
package com.renvavan.sdk.react;

import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.renvavan.sdk.api.TerrainEngineBuilder;

/**
 * <p>
 * Default implementation of {@link TerrainEngineViewManagerBase}
 */
public class TerrainEngineViewManager extends TerrainEngineViewManagerBase {

    /**
     * Package-private, so only classes in this package, such as TerrainEnginePackage, can create
     * it.
     */
    TerrainEngineViewManager(ReactApplicationContext reactAppContext, TerrainEngineBuilder terrainEngineBuilder) {
        super(reactAppContext, terrainEngineBuilder);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void initEngineView(RelativeLayout rootView) {
        getTerrainEngineBuilder().initParentView(rootView);
    }
}
