/*
 * Exposes engine helpers to JavaScript as a React Native module. Native code hands in the engine
 * with setEngineHelper and later calls notifyEngineReady, which emits the event whose name
 * getConstants publishes. isTerrainEngineValid only reports whether a non-null engine has been
 * stored. getVersionInfo reads static version data and does not touch the stored engine.
 */
package com.renvavan.sdk.react.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.renvavan.sdk.api.EngineHelper;
import com.renvavan.sdk.api.TerrainEngine;
import com.renvavan.sdk.api.VersionInfo;

import java.util.HashMap;
import java.util.Map;

public class EngineHelperModule extends ReactContextBaseJavaModule
{
    /**
     * The module name JavaScript uses to look this module up, returned by getName.
     */
    private static final String REACT_CLASS = "RenvavanSDKEngineHelperModule";
    /**
     * Published through getConstants, so listeners subscribe with the exported name rather than a
     * copy of the string.
     */
    private static final String EVENT_ENGINE_READY = "ENGINE_HELPER_MODULE_EVENT_ENGINE_READY";

    /**
     * Stays null until setEngineHelper is called; passing null later makes isTerrainEngineValid
     * resolve false again.
     */
    private TerrainEngine mRenvavanEngine = null;

    public EngineHelperModule( ReactApplicationContext reactContext )
    {
        super( reactContext );
    }

    public void setEngineHelper( TerrainEngine renvavanEngine )
    {
        this.mRenvavanEngine = renvavanEngine;
    }

    @Override
    public Map<String, Object> getConstants()
    {
        Map<String, Object> constants = new HashMap<>();
        constants.put( "EVENT_ENGINE_READY", EVENT_ENGINE_READY );
        return constants;
    }

    @ReactMethod
    public void isTerrainEngineValid( final Promise promise )
    {
        /*
        @i Gives you a promise that resolves with true if the terrain engine is valid, and false if not.
        @r true if the terrain engine has been set.
        */
        promise.resolve( mRenvavanEngine != null );
    }

    @ReactMethod
    public void getVersionInfo( final Promise promise )
    {
        /*
        @i Resolves with the engine version information.
        @r map holding a VersionInfo object under "versionInfo"
        */
        VersionInfo versionInfo = EngineHelper.getVersionInfo();
        // Copies each VersionInfo getter into a plain map because the bridge carries maps, not
        // Java objects; environment is sent as an integer.
        WritableMap versionInfoMap = Arguments.createMap();
        versionInfoMap.putInt(    "majorVersion", versionInfo.getMajorVersion());
        versionInfoMap.putInt(    "minorVersion", versionInfo.getMinorVersion());
        versionInfoMap.putInt(    "patchVersion", versionInfo.getPatchVersion());
        versionInfoMap.putInt(    "buildVersion", versionInfo.getBuildVersion());
        versionInfoMap.putString( "versionName",  versionInfo.getVersionName());
        versionInfoMap.putString( "buildId",      versionInfo.getBuildId());
        versionInfoMap.putString( "buildDate",    versionInfo.getBuildDate());
        versionInfoMap.putString( "buildHash",    versionInfo.getBuildHash());
        versionInfoMap.putString( "branchName",   versionInfo.getBranchName());
        versionInfoMap.putInt(    "environment",  versionInfo.getEnvironment());

        WritableMap output = Arguments.createMap();
        // Nested under "versionInfo", so the promise resolves to {versionInfo: {...}}.
        output.putMap( "versionInfo", versionInfoMap);

        promise.resolve( output);
    }

    public void notifyEngineReady()
    {
        /*
        @i Notifies any JavaScript listeners that the engine is ready.
        */
        getReactApplicationContext()
            .getJSModule( DeviceEventManagerModule.RCTDeviceEventEmitter.class )
            .emit( EVENT_ENGINE_READY, null );
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
