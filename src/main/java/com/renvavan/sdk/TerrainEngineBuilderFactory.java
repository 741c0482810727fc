package com.renvavan.sdk;

import android.app.Application;

import com.renvavan.sdk.api.EngineHelper;
import com.renvavan.sdk.api.TerrainEngineBuilder;
import com.renvavan.sdk.api.VersionInfo;

/**
 * Entry point to the SDK. Use TerrainEngineBuilderFactory.create(application) to instantiate
 * a configurator object for the Renvavan engine.
 *
 */
public class TerrainEngineBuilderFactory {
    static {
        // getVersionInfo calls into the native library before any builder has loaded it.
        System.loadLibrary("RenvavanSdk");
    }

    /**
     * Factory method to return the configurator object to instantiate and build an instance of
     * a TerrainEngine to the user.
     *
     * @param application Application singleton instance,
     *                    should normally be set to getApplication() from an activity.
     *
     * @return An instance of an appropriate implementer of the TerrainEngineBuilder interface.
     */
    public static TerrainEngineBuilder create(Application application) {
        // Each call creates a new TerrainEngineBuilderImpl; builders are never cached or shared
        // between calls.
        return new TerrainEngineBuilderImpl(application);
    }

    /**
     * Returns current version information without a fully initialised engine.
     *
     * */
    public static VersionInfo getVersionInfo() {
        // Static call to EngineHelper; needs no Application or builder.
        return EngineHelper.getVersionInfo();
    }
}
