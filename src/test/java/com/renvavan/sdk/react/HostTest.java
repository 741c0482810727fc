package com.renvavan.sdk.react;

import static org.junit.Assert.assertTrue;

import com.renvavan.sdk.example.ExampleHost;
import com.renvavan.sdk.stub.StubTerrainEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Runs the React Native package in the example host, as a React Native app would. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected ExampleHost host;

    protected boolean isEngineCreatedBeforeModules() {
        return false;
    }

    @Before
    public void startHost() throws Exception {
        host = new ExampleHost(RuntimeEnvironment.getApplication(), isEngineCreatedBeforeModules());
    }

    @After
    public void stopHost() {
        host.destroy();
    }

    protected StubTerrainEngine engine() {
        return (StubTerrainEngine) host.builder.getTerrainEngine();
    }

    /** What a call resolved or returned, for a call that gives a JavaScript object. */
    protected JSONObject object(String call) throws Exception {
        String outcome = host.call(call);
        assertTrue(outcome, outcome.startsWith("resolved {") || outcome.startsWith("returned {"));
        return new JSONObject(outcome.substring(outcome.indexOf(' ') + 1));
    }

    /** The data of each event of that name sent to JavaScript so far. */
    protected List<String> events(String name) {
        List<String> data = new ArrayList<>();
        for (String event : host.events) {
            if (event.startsWith(name + " ")) {
                data.add(event.substring(name.length() + 1));
            }
        }
        return data;
    }
}
