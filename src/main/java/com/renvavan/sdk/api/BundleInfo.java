/*
 * Holds one bundle's state as a set of values: version byte, id, area polygon, resource names,
 * status, error details, three size counts and extraction progress. Every value is set once in the
 * constructor and read back through getters. BundleListener callbacks receive instances of this
 * class.
 */
package com.renvavan.sdk.api;

import java.util.ArrayList;

public final class BundleInfo {
    /**
     * Stores every argument as given, with no validation. Both lists are kept by reference, so a
     * caller that later changes them also changes what getPolygon and getResources return.
     */
    public BundleInfo(
            byte bundleVersion,
            long id,
            ArrayList<WorldPoint2> polygon,
            ArrayList<String> resources,
            BundleStatus status,
            ErrorStatus errorStatus,
            String errorMessage,
            long bundleSize,
            long extractedSize,
            long downloadedSize,
            float extractionProgress) {
        this.mBundleVersion = bundleVersion;
        this.mId = id;
        this.mPolygon = polygon;
        this.mResources = resources;
        this.mStatus = status;
        this.mErrorStatus = errorStatus;
        this.mErrorMessage = errorMessage;
        this.mBundleSize = bundleSize;
        this.mExtractedSize = extractedSize;
        this.mDownloadedSize = downloadedSize;
        this.mExtractionProgress = extractionProgress;
    }


    public byte getBundleVersion() {
        return mBundleVersion;
    }

    public long getId() {
        return mId;
    }

    /**
     * Returns the stored list itself, not a copy. The final field prevents reassignment, but
     * elements can still be added or removed through this reference.
     */
    public ArrayList<WorldPoint2> getPolygon() {
        return mPolygon;
    }

    public ArrayList<String> getResources() {
        return mResources;
    }

    public BundleStatus getStatus() {
        return mStatus;
    }

    public ErrorStatus getErrorStatus() {
        return mErrorStatus;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public long getBundleSize() {
        return mBundleSize;
    }

    public long getExtractedSize() {
        return mExtractedSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    public float getExtractionProgress() {
        return mExtractionProgress;
    }

    @Override
    public String toString() {
        // Concatenation calls toString on each field, so a null list, status or message prints as
        // the text null rather than throwing.
        return "BundleInfo{" +
                "mBundleVersion=" + mBundleVersion +
                "," + "mId=" + mId +
                "," + "mPolygon=" + mPolygon +
                "," + "mResources=" + mResources +
                "," + "mStatus=" + mStatus +
                "," + "mErrorStatus=" + mErrorStatus +
                "," + "mErrorMessage=" + mErrorMessage +
                "," + "mBundleSize=" + mBundleSize +
                "," + "mExtractedSize=" + mExtractedSize +
                "," + "mDownloadedSize=" + mDownloadedSize +
                "," + "mExtractionProgress=" + mExtractionProgress +
                "}";
    }

    /**
     * All fields are final and package-private, so code in this package can read them directly
     * without the getters.
     */
    final byte mBundleVersion;
    final long mId;
    final ArrayList<WorldPoint2> mPolygon;
    final ArrayList<String> mResources;
    final BundleStatus mStatus;
    final ErrorStatus mErrorStatus;
    final String mErrorMessage;
    final long mBundleSize;
    final long mExtractedSize;
    final long mDownloadedSize;
    final float mExtractionProgress;
}
