/*
 * Line styles accepted by Content.addCustomLine.
 */
package com.renvavan.sdk.api;

public enum CustomLineStyle {
    MYADVENTURE, TRACKRECORDING
}
