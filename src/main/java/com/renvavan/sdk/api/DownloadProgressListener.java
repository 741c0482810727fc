package com.renvavan.sdk.api;

/**
 * Reports progress together with the id of the download it belongs to.
 */
public abstract class DownloadProgressListener {
    /**
     * Called when the download progress changes.
     *
     * @param downloadProgress
     * @param downloadId
     */
    public abstract void onDownloadProgressChanged(float downloadProgress, long downloadId);

}
