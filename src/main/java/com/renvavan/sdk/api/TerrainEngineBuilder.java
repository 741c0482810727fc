/*
 * Declares the Android-side lifecycle for obtaining a TerrainEngine: setup with a Context, name
 * and key, which may throw, attach a ViewGroup, initialize or release the engine, and push or pop
 * owner Activity classes.
 */
package com.renvavan.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface TerrainEngineBuilder {

    void setTerrainEngineBuilderListener(TerrainEngineBuilderListener listener);

    void setup(Context context, String name, String key) throws Exception;

    void initParentView(ViewGroup viewGroup);

    void releaseEngine();

    void initializeEngine();

    void pushOwnerActivityClass(Class<? extends Activity> activity);

    void popOwnerActivityClass();

    TerrainEngine getTerrainEngine();

    VersionInfo getVersionInfo();
}
