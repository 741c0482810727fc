/*
 * Callback set for bundle updates: subclasses implement four handlers, for download progress,
 * extraction progress, status changes and errors, and each handler receives a BundleInfo.
 */
package com.renvavan.sdk.api;

public abstract class BundleListener {
    public abstract void onDownloadProgressChanged(BundleInfo bundleInfo);

    public abstract void onExtractionProgressChanged(BundleInfo bundleInfo);

    public abstract void onStatusChanged(BundleInfo bundleInfo);

    public abstract void onError(BundleInfo bundleInfo);

}
