/*
 * Holds the byte constants V1 and V2, the same type as BundleInfo's version field; toString reads
 * no fields and always yields BundleVersion{}.
 */
package com.renvavan.sdk.api;

public final class BundleVersion {
    public static final byte V1 = 1;
    public static final byte V2 = 2;


    @Override
    public String toString() {
        return "BundleVersion" + "{" +

                "}";
    }


}
