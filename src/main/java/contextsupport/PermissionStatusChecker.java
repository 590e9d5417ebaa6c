package contextsupport;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Whether a runtime permission (such as READ_CONTACTS) is granted to the app. */
public final class PermissionStatusChecker {

    private PermissionStatusChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
