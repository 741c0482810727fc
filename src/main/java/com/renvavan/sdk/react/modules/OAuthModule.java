/*
 * Lets React Native JavaScript open a URL through Android: open launches an ACTION_VIEW activity
 * and resolves with a map whose mode equals the modeIntent constant, or rejects on any exception.
 */
package com.renvavan.sdk.react.modules;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

public class OAuthModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "OAuth";
    
    public OAuthModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Values JavaScript can compare against a result's mode field.
        final Map<String, Object> constants = new HashMap<>();

        constants.put("modeIntent", "intent");
        constants.put("modeApp", "app");
        constants.put("modeBrowserSuccess", "browserSuccess");
        constants.put("modeBrowserError", "browserError");

        return constants;
    }

    @ReactMethod
    public void open(String intentScheme, String host, String path, Promise promise) {
        try {
            // The two strings are joined with no separator, so path must carry any leading slash.
            Uri intentUri = Uri.parse(host + path);
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);

            // Needed because the application context, not an Activity, starts the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getReactApplicationContext().startActivity(intent);

            WritableMap map = Arguments.createMap();
            map.putString("mode", "intent");

            promise.resolve(map);
        } catch (Exception e) {
            // For example, ActivityNotFoundException when no app handles the URL.
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        // Name JavaScript uses to find this module.
        return REACT_CLASS;
    }
}
