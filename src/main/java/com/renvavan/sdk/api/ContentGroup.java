/*
 * Groups that pair with an id to address content in Content's highlight calls and in
 * ContentClickEvent.
 */
package com.renvavan.sdk.api;

public enum ContentGroup {
    CURATED, OSM, CUSTOMLINE, CUSTOMMARKER
}
