/*
 * Process-wide registry holding one EnumConverter per enum class. createInstance must run before
 * getInstance returns anything but null, and each class must be added before getEnumConverter
 * returns a converter for it. Calling createInstance again replaces the registry with an empty
 * one.
 */
package com.renvavan.sdk.react.modules;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class EnumConverterHolder<EnumType extends Enum<EnumType>> {

    private static final String LOG_TAG = "EnumConverterHolder";
    private static EnumConverterHolder mInstance;

    public static void createInstance() { mInstance = new EnumConverterHolder<>(); }

    public static EnumConverterHolder getInstance() {
        return mInstance;
    }

    private Map<Class<EnumType>, EnumConverter> mConvertersMap;

    private EnumConverterHolder() {
        mConvertersMap = new HashMap<>();
    }

    public EnumConverter getEnumConverter(Class<EnumType> enumType) {
        // Returns null for a class that was never registered.
        return mConvertersMap.get(enumType);
    }

    public void addEnumConverter(Class<EnumType> enumType, EnumConverter converter) {
        // Registering the same class again replaces its earlier converter.
        mConvertersMap.put(enumType, converter);
    }
}
