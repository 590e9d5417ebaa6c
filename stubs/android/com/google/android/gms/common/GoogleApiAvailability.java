package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services (not served here): whether the services are on the device. The
 * answer is SUCCESS unless a test sets another with {@link #setAvailability(int)}.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int availability = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The answer that {@link #isGooglePlayServicesAvailable(Context)} gives from now on. */
    public static void setAvailability(int connectionResult) {
        availability = connectionResult;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** As the real one: the user can install, update or enable the services. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /**
     * Always a plain message whose OK button only closes it, with requestCode unused; the real
     * dialog's button opens the screen to install, update or enable the services.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("This app needs Google Play services (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
