/*
 * Abstract callback with two no-argument hooks, one for when tile loading starts and one for when
 * tiles are loaded.
 */
package com.renvavan.sdk.api;

public abstract class TileLoadingListener {
    public abstract void onTilesLoadingStarted();
    public abstract void onTilesLoaded();
}
