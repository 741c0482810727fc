package com.facebook.react.bridge;

/**
 * Stand-in for React Native's JNI-backed map, which cannot load on the JVM. It comes before
 * react-android on the test class path, so Arguments.createMap() and the library's own
 * "new WritableNativeMap()" make plain Java maps.
 */
public class WritableNativeMap extends JavaOnlyMap {}
