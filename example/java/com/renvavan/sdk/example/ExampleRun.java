package com.renvavan.sdk.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the example app and runs the JavaScript calls in the file named by -Dcalls (by default
 * example/calls.jsonl), one JSON array a line. Not a test: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ExampleHost host = new ExampleHost(RuntimeEnvironment.getApplication(), false);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.jsonl")))) {
            if (!line.isBlank()) {
                host.call(line);
            }
        }
        host.destroy();
    }
}
