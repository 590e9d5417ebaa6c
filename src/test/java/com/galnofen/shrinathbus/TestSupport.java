/*
 * Helpers the Robolectric tests share for driving app screens against the booking service. Tests
 * call startService in their setup, before opening a screen, so each test starts from reset data
 * with the providers registered. waitUntil is the one waiting loop, and openNext and the test
 * classes' own waits all go through it. Between polls it drains the main looper, so callbacks that
 * background calls posted get run. click also idles the looper afterwards, so a test can assert on
 * anything the click handled synchronously.
 */
package com.galnofen.shrinathbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.bookingservice.BookingService;
import stub.bookingservice.ServiceData;

/** What the tests share: the booking service stand-in, waiting for the app's background calls, the next screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the booking service stand-in (once per JVM) with its starting data, and the content providers
     * that Android creates as the app starts (Robolectric creates the manifest's providers only when asked).
     */
    public static void startService() throws Exception {
        BookingService.start();
        // start acts once per JVM, so reset is what restores the starting data and keeps one
        // test's changes out of the next.
        ServiceData.reset();
        startProviders();
    }

    public static void startProviders() {
        // Registers each provider under the given authority, so lookups by that authority reach it
        // as they would once Android had started the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galnofen.shrinathbus.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.galnofen.shrinathbus.FacebookInitProvider");
    }

    /** Runs the main looper, and lets background calls go on, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        // A condition that is already true returns on the first pass, before any sleep.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs everything posted to the main looper so far, including results that
            // background calls have handed back to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still succeeds; fail throws, which ends the loop.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed and polling on.
                throw new AssertionError(e);
            }
        }
    }

    /** The screen that the activity started last, which must be of the given class. */
    public static Intent startedIntent(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // the screen started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the activity starts a screen of that class, and opens it as Android would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // read effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll consumes a queued intent, so the first screen started after the call is the
        // one checked.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // setup takes the new activity through create, start and resume and makes it visible, as a
        // real launch would.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]).setup();
        return controller.get();
    }

    public static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        assertNotNull("no view " + viewId, view);
        view.performClick();
        // Running the looper after the click lets callers assert at once on toasts or screens that
        // the click handler produced directly.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
