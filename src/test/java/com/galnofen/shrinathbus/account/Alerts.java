/*
 * Polls until the latest dialog is a showing alert, then reads that alert's message through its
 * Robolectric shadow.
 */
package com.galnofen.shrinathbus.account;

import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import org.robolectric.shadows.ShadowDialog;

/** Waiting for the screens' alert dialogs (not their progress dialogs). */
final class Alerts {

    private Alerts() {
    }

    /** Waits until an alert shows, and returns its message. */
    static String shownAlertMessage() {
        waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise a
            // progress dialog that is still showing would match and its message would be returned.
            return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
