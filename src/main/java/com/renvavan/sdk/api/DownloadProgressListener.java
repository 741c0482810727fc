package com.renvavan.sdk.api;

/**
 * Reports progress and downloaded size together in a single call.
 */
public abstract class DownloadProgressListener {
    /**
     * Called when the download progress changes.
     *
     * @param downloadProgress
     * @param downloadedSize
     */
    public abstract void onDownloadProgressChanged(float downloadProgress, long downloadedSize);

}
