package activitysupport;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Asks the user for runtime permissions on behalf of a screen; the answer comes to its onRequestPermissionsResult. */
public final class PermissionRequester {

    private PermissionRequester() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
