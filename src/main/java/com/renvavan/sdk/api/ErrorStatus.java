package com.renvavan.sdk.api;

/**
 * Result of a load; every value other than OK names a failure kind.
 */
public enum ErrorStatus {
    /** Loaded OK */
    OK,
    /** Could not connect to the server */
    CONNECTIONERROR,
    BUNDLEERROR,
    DOWNLOADERROR,
    EXTRACTERROR,
    UNKNOWNERROR;

}
