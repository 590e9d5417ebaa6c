/*
 * Rounds payment amounts to whole rupees and holds a few static values that screens share for the
 * life of the process.
 */
package util;

/** Amount rounding and the few values that screens share in memory. */
public final class AmountRounder {

    private AmountRounder() {
    }

    // ---- payment ----

    /** The amount rounded to whole rupees, halves up (e.g. 19.5 gives 20.0, 19.49 gives 19.0). */
    public static double round(double amount) {
        // Adding 0.5 before flooring moves negative halves upward: −19.5 gives −19.0, not −20.0.
        return Math.floor(amount + 0.5);
    }

    // ---- notifications ----

    /** Set once a pushed message has been shown and kept. */
    public static boolean notified;

    // ---- account ----

    /** The version name and code that the OTP login screen's version check sends (the manifest's). */
    public static final String versionName = "1.0";
    public static final int versionCode = 1;

    /** The key the new-user OTP request names the app by. */
    public static final String otpRequestKey = "com.galnofen.shrinathbus";
}
