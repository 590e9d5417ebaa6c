/*
 * Drives ForgotPassword_Activity against the booking service. An address the screen's own check
 * rejects gets a toast. A valid address is sent to the service, and the reply shows in a popup
 * with an OK button. submit types the email, clicks, and waits for that popup, since the reply
 * comes back from a background call. The single test runs its cases in order on one screen,
 * because only the last one finishes it.
 */
package com.galnofen.shrinathbus.account;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.ForgotPassword_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private ForgotPassword_Activity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        screen = Robolectric.buildActivity(ForgotPassword_Activity.class).setup().get();
    }

    private Dialog submit(String email) {
        ((EditText) screen.findViewById(R.id.edtEmailAddress)).setText(email);
        click(screen, R.id.btnSubmit);
        // The null check comes first because no dialog may exist yet. The popup is recognised by
        // its btnOk view and must be showing, so no other dialog can match.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUnknownEmailIsToldSoAndARegisteredOneIsSentItsPasswordAndCloses() {
        ((EditText) screen.findViewById(R.id.edtEmailAddress)).setText("ravi@example");
        click(screen, R.id.btnSubmit);
        // The malformed address never reaches the service, so the toast is readable right after
        // the click.
        assertEquals(screen.getString(R.string.er_ValidEmail), ShadowToast.getTextOfLatestToast());

        Dialog popup = submit("nobody@example.com");
        assertEquals("This e-mail is not registered", ((TextView) popup.findViewById(R.id.txtFilter)).getText().toString());
        popup.findViewById(R.id.btnOk).performClick();
        // OK on the not-registered popup leaves the screen open for another try.
        assertFalse(screen.isFinishing());

        popup = submit("ravi@example.com");
        assertEquals("Your password has been sent to ravi@example.com", ((TextView) popup.findViewById(R.id.txtFilter)).getText().toString());
        popup.findViewById(R.id.btnOk).performClick();
        // OK after a successful send finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
