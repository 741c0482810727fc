/*
 * Holds one mutable static log tag string for the SDK.
 */
package com.renvavan.sdk;

class Constants {
    public static String LOG_TAG = "RenvavanSDK_RenvavanSDK";
}
