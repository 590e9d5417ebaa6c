/*
 * Drives LoginWithOTPVerificationActivity against the booking service. ServiceData.otps holds the
 * OTP last issued for each mobile, so a test can type the right one or a different one. sendOtp
 * and verify are package-level statics for sending a mobile and answering the OTP dialog; verify
 * does not wait, so callers wait for whatever follows. The tests cover login with a registered
 * mobile, handing a new mobile to registration, a wrong OTP, the resend countdown, the input
 * checks, and how the activity flags from the version reply are stored.
 */
package com.galnofen.shrinathbus.account;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.LoginWithOTPVerificationActivity;
import com.galnofen.shrinathbus.activity.RegistrationActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;

import java.time.Duration;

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
public class OtpLoginTest {

    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen (its version check done), types the mobile and sends it; returns the OTP dialog. */
    static Dialog sendOtp(Activity screen, String mobile) {
        ((EditText) screen.findViewById(R.id.et_mobile_number)).setText(mobile);
        click(screen, R.id.btn_send_otp);
        // The null check comes first because no dialog may exist yet; the OTP dialog is recognised
        // by its et_otp field and must be showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's sent-to text ends with the number, which shows the OTP went to the mobile
        // that was typed.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_otp_sent_to)).getText().toString().endsWith(mobile));
        return dialog;
    }

    static void verify(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.et_otp)).setText(otp);
        dialog.findViewById(R.id.btn_verify_otp).performClick();
    }

    private static LoginWithOTPVerificationActivity open() {
        return Robolectric.buildActivity(LoginWithOTPVerificationActivity.class).setup().get();
    }

    @Test
    public void aRegisteredMobileLogsInWithItsOtpAndTheVersionCheckStoresTheFlags() {
        // Set before the screen opens, so the version check it makes on open returns these flags;
        // the wait then shows the session stored exactly this string.
        ServiceData.activityFlags = "1,1,1,1,0,1,1,1,1,1,1";
        LoginWithOTPVerificationActivity screen = open();
        waitUntil(() -> session.getActivityFlags().equals("1,1,1,1,0,1,1,1,1,1,1"));
        Dialog dialog = sendOtp(screen, "9876543210");
        // The OTP just issued for this mobile, read from the service's own map.
        verify(dialog, ServiceData.otps.get("9876543210"));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        startedIntent(screen, SelectJourneyActivity_V2.class);
        assertTrue(session.isLoggedIn());
        assertEquals(1, session.getUserId());
        assertEquals("ravi123", session.getUserPassword());
        assertEquals("Ravi Patil", session.getUserName());
        assertEquals("9876543210", session.getUserMobile());
    }

    @Test
    public void aVersionReplyWithFewerThanElevenFlagsLeavesTheStoredOnesAndTheLoginGoesOn() {
        // Only two flags, fewer than the eleven the screen expects, so the stored flags keep their
        // all-ones value.
        ServiceData.activityFlags = "1,0";
        // Reaching the OTP dialog shows that the login still goes on after the short reply.
        sendOtp(open(), "9876543210");
        assertEquals("1,1,1,1,1,1,1,1,1,1,1", session.getActivityFlags());
    }

    @Test
    public void aNewMobileIsSentToRegistrationAndAWrongOtpShowsTheServersMessage() {
        LoginWithOTPVerificationActivity screen = open();
        Dialog dialog = sendOtp(screen, "9123456789");
        // Any six digits other than the issued OTP: "000000", unless that is the one issued, in
        // which case "111111".
        verify(dialog, "000000".equals(ServiceData.otps.get("9123456789")) ? "111111" : "000000");
        // The refusal comes as an alert carrying the server's message, not as a toast.
        assertEquals("The OTP is wrong or has expired", Alerts.shownAlertMessage());
        assertFalse(session.isLoggedIn());

        // The dialog stays open after a wrong OTP, so the issued one can be entered in the same
        // dialog.
        verify(dialog, ServiceData.otps.get("9123456789"));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A verified mobile with no account goes to registration with the number in the
        // mobile_number extra, and no login happens.
        assertEquals("9123456789", startedIntent(screen, RegistrationActivity.class).getStringExtra("mobile_number"));
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void resendCountsDownThirtySecondsAndIssuesANewOtp() {
        LoginWithOTPVerificationActivity screen = open();
        Dialog dialog = sendOtp(screen, "9876543210");
        // Clearing the map lets the wait below detect that the resend issued a new OTP for this
        // mobile.
        ServiceData.otps.clear();
        TextView resend = dialog.findViewById(R.id.tv_resend_otp);
        resend.performClick();
        // Advancing the main looper's clock one second runs the countdown's first tick, which
        // disables the link and shows the time left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith("Resend OTP In : "));
        waitUntil(() -> ServiceData.otps.containsKey("9876543210"));
        // Thirty more seconds on the looper clock passes the end of the countdown, which
        // re-enables the link and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.isEnabled());
        assertEquals("Resend OTP", resend.getText().toString());
    }

    @Test
    public void emptyOrShortMobileAndEmptyOtpShowTheirMessages() {
        LoginWithOTPVerificationActivity screen = open();
        // An empty number is refused before any call, so the toast is already there.
        click(screen, R.id.btn_send_otp);
        assertEquals("Please Enter Mobile Number!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_mobile_number)).setText("98765");
        click(screen, R.id.btn_send_otp);
        assertEquals(screen.getString(R.string.invalid_mobile_number), ShadowToast.getTextOfLatestToast());
        Dialog dialog = sendOtp(screen, "9876543210");
        // An empty OTP is refused by the screen itself, with no call to the service.
        verify(dialog, "");
        assertEquals(screen.getString(R.string.enter_otp), ShadowToast.getTextOfLatestToast());
    }
}
