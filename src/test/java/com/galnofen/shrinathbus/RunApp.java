/*
 * Runs the LaunchApp test class through JUnitCore from a plain main method, prints each failure's
 * stack trace to standard error, and exits with status 0 on success or 1 otherwise.
 */
package com.galnofen.shrinathbus;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app in its host, Robolectric, outside `mvn test` (see the README's start command). */
public final class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
