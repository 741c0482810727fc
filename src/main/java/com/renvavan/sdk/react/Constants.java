/*
 * Holds the string error codes for invalid parameters and internal errors.
 */
package com.renvavan.sdk.react;

public class Constants {
    public static final String ERROR_CODE_INVALID_PARAMETER = "1";
    public static final String ERROR_CODE_INTERNAL_ERROR = "2";
}
