package com.facebook.react.bridge;

/**
 * Stand-in for React Native's JNI-backed array, which cannot load on the JVM. It comes before
 * react-android on the test class path, so Arguments.createArray() makes plain Java arrays.
 */
public class WritableNativeArray extends JavaOnlyArray {}
