/*
 * Bundle states; their declaration order fixes the ordinal values, so reordering them changes any
 * comparison based on ordinals.
 */
package com.renvavan.sdk.api;

public enum BundleStatus {
    QUEUED, PENDING, READYFORDOWNLOAD, DOWNLOADING, EXTRACTING, FINISHED
}
