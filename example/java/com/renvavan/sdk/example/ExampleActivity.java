package com.renvavan.sdk.example;

import android.app.Activity;

/** The example app's main activity, the owner activity given to TerrainEnginePackage. */
public class ExampleActivity extends Activity {
}
