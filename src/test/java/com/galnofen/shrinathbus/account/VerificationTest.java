/*
 * Exercises the verification screen, which gets name, mobile, e-mail and password as extras. It
 * shows a captcha before asking the service to register the customer and send a code, then checks
 * the code typed in. registered reads the flag from the session preferences, and ServiceData shows
 * whether a customer and a code were created. setUp opens a screen for a new mobile, and tests
 * that need another mobile replace it. submitCaptcha copies the shown captcha text into the input,
 * so its answer matches.
 */
package com.galnofen.shrinathbus.account;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.ActivityLogin;
import com.galnofen.shrinathbus.activity.RegistrationActivity;
import com.galnofen.shrinathbus.activity.VerificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import session.SessionManager;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    private VerificationActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        screen = open("9123456789");
    }

    private static VerificationActivity open(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
                .putExtra("REG_NAME", "Asha Kale").putExtra("REG_PHONE", mobile)
                .putExtra("REG_EMAIL", "asha@example.com").putExtra("REG_PASSWORD", "asha123");
        return Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
    }

    private static boolean registered() {
        // The flag defaults to false when it was never written, so a refused registration reads as
        // false.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shrinathbus_session", 0).getBoolean("registered", false);
    }

    private void submitCaptcha() {
        TextView captcha = screen.findViewById(R.id.captcha_text);
        ((EditText) screen.findViewById(R.id.captcha_input)).setText(captcha.getText().toString());
        click(screen, R.id.submit_captcha_button);
    }

    private void typeAndSend(String code) {
        ((EditText) screen.findViewById(R.id.otp_input)).setText(code);
        click(screen, R.id.send_otp_button);
    }

    @Test
    public void theCaptchaRegistersTheCustomerWhoseCodeThenVerifiesAndOpensTheLogin() {
        // The mobile is shown with the country prefix and a space after the fifth digit.
        assertEquals("+91 91234 56789", ((TextView) screen.findViewById(R.id.phone_text)).getText().toString());
        // Tapping resend is what brings up the captcha; no code is requested until the captcha is
        // answered.
        click(screen, R.id.resend_button);
        TextView captcha = screen.findViewById(R.id.captcha_text);
        assertEquals(View.VISIBLE, captcha.getVisibility());
        ((EditText) screen.findViewById(R.id.captcha_input)).setText(captcha.getText().toString().toUpperCase() + "x");
        click(screen, R.id.submit_captcha_button);
        assertEquals(screen.getString(R.string.captcha_mismatch), ShadowToast.getTextOfLatestToast());

        submitCaptcha();
        // The register call answers later, so the test waits for the flag; by then the service
        // holds a code for the mobile and a customer with the password passed in.
        waitUntil(VerificationTest::registered);
        assertTrue(ServiceData.otps.containsKey("9123456789"));
        assertEquals("asha123", ServiceData.customerByMobile("9123456789").password);
        assertEquals(View.GONE, captcha.getVisibility());

        // The prefix makes the code wrong; the wrong-code toast comes from the service's reply, so
        // the test waits for it before sending the right code.
        typeAndSend("x" + ServiceData.otps.get("9123456789"));
        waitUntil(() -> "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        typeAndSend(ServiceData.otps.get("9123456789"));
        assertEquals("Your mobile number is verified. Please log in.", Alerts.shownAlertMessage());
        // The OK button opens the login screen only once the main looper is idled.
        AlertDialog verified = (AlertDialog) ShadowDialog.getLatestDialog();
        verified.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        startedIntent(screen, ActivityLogin.class);
    }

    @Test
    public void aMobileThatAnotherCustomerHasIsRefusedAndNotMarkedRegistered() {
        // This mobile belongs to the customer the stub already holds, so the service refuses; once
        // the latest dialog closes, neither the flag nor a code exists.
        screen = open("9876543210");
        click(screen, R.id.resend_button);
        submitCaptcha();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(registered());
        assertFalse(ServiceData.otps.containsKey("9876543210"));
    }

    @Test
    public void emptyCodeEditDetailsAndTheExitDialog() {
        // A code of only spaces counts as empty.
        typeAndSend("  ");
        assertEquals(screen.getString(R.string.empty_code), ShadowToast.getTextOfLatestToast());

        // Back asks before leaving; choosing No closes the dialog and keeps the screen open.
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit_no_button).performClick();
        assertFalse(exit.isShowing());
        assertFalse(screen.isFinishing());

        // Edit details returns to registration, leaving the session logged out but with the mobile
        // stored.
        click(screen, R.id.edit_details_button);
        startedIntent(screen, RegistrationActivity.class);
        SessionManager session = new SessionManager(screen);
        assertFalse(session.isLoggedIn());
        assertEquals("9123456789", session.getUserMobile());
    }
}
