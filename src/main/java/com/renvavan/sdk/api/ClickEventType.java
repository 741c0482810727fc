/*
 * Kinds of click target, stored in the type field of ContentClickEvent.
 */
package com.renvavan.sdk.api;

public enum ClickEventType {
    CONTENT, MAP, USERMARKER
}
