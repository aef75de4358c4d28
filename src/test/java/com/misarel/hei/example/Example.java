/*
 * Entry point for the console example: stores the engine mode in a system property that ConsoleRun
 * reads, starts the backend server, then runs ConsoleRun through JUnit so that Robolectric sets up
 * the Android side.
 */
package com.misarel.hei.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import backend.BackendServer;

/**
 * The example program: does the engine's part and no more. Run with
 * {@code mvn -q test-compile exec:java -Dexec.args=unity} (or {@code unreal}); see README.
 */
public class Example {
    public static void main(String[] args) {
        // With no argument, the mode defaults to unity.
        System.setProperty("example.mode", args.length > 0 ? args[0] : "unity");
        // the server is up before the app starts, as on a device
        BackendServer.start();
        Result result = new JUnitCore().run(ConsoleRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status tells the shell whether the run succeeded: 0 on success, 1 if JUnit
        // recorded any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
