/*
 * BaseActivity.setUpScreen installs a new instance as the process default each time a screen is
 * set up. Each instance remembers only the first handler below it that is not a CrashHandler, so a
 * crash is logged once and then handled as it would be without this class.
 */
package crash;

import android.content.Context;
import android.util.Log;

/**
 * The screens' default handler for uncaught exceptions: it logs the crash under the screen's name,
 * then hands it on to the handler that was in place before, so the process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;
    private final String screen;

    public CrashHandler(Context context, String screen) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A screen opened twice must not chain to its own earlier handler.
        while (current instanceof CrashHandler) {
            // Example: screen A installs HA over the system handler S, then screen B installs HB.
            // The walk goes from HA to S, so HB chains straight to S and the crash is logged only
            // once.
            current = ((CrashHandler) current).previous;
        }
        this.previous = current;
        this.screen = screen;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("CrashHandler", "Crash in " + screen, error);
        // With no earlier handler, the crash is only logged here.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
