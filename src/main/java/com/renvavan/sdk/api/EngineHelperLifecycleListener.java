package com.renvavan.sdk.api;

/** Allows listening for specific engine lifecycle events. */
public abstract class EngineHelperLifecycleListener {

    /** Called when the engine has been initialized. */
    public abstract void onInitialized();
}
