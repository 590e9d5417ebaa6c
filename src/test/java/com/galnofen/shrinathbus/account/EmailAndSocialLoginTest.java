/*
 * Drives ActivityLogin under Robolectric against the booking service: email and password login,
 * its input checks and the login-disabled flag, show-password and the links, Google sign-in
 * results, and a Facebook login. Each test opens a fresh screen through open, which waits out the
 * version check the screen makes on opening. The test then types, clicks and waits for toasts or
 * started screens. A SessionManager built on the application context reads what the screen stored,
 * so login state is checked where the app keeps it. tearDown undoes the Facebook SDK debug and
 * request logging that one test turns on.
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
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.ActivityLogin;
import com.galnofen.shrinathbus.activity.DisabledActivity;
import com.galnofen.shrinathbus.activity.ForgotPassword_Activity;
import com.galnofen.shrinathbus.activity.RegistrationActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.Auth;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import session.SessionManager;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class EmailAndSocialLoginTest {

    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The Facebook SDK holds these settings statically, so without this they would carry into
        // later tests in the same JVM.
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.removeLoggingBehavior(LoggingBehavior.REQUESTS);
    }

    private static ActivityLogin open() {
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // the version check that the screen makes on open, under its progress dialog
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static void logIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.LOGIN_EMAILID)).setText(email);
        ((EditText) screen.findViewById(R.id.LOGIN_PASSWORD)).setText(password);
        // click idles the looper, so toasts from the screen's own input checks are readable right
        // after this returns.
        click(screen, R.id.LOGIN_BUTTON);
    }

    @Test
    public void theRightPasswordLogsInAndKeepsThePasswordAWrongOneIsRefused() {
        ActivityLogin screen = open();
        logIn(screen, "ravi@example.com", "wrong");
        // A well-formed but wrong password goes to the service, so the toast only follows a
        // background reply; hence a wait, not an immediate assert.
        waitUntil(() -> "Invalid e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLoggedIn());

        logIn(screen, "ravi@example.com", "ravi123");
        // peek leaves the intent queued, so startedIntent can still consume and check it.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        startedIntent(screen, SelectJourneyActivity_V2.class);
        assertTrue(session.isLoggedIn());
        assertEquals(1, session.getUserId());
        // The session keeps the password the user typed, along with the account id and mobile that
        // the service returned.
        assertEquals("ravi123", session.getUserPassword());
        assertEquals("9876543210", session.getUserMobile());
    }

    @Test
    public void theChecksShowTheirMessagesAndTheLoginFlagOffOpensDisabledActivity() {
        ActivityLogin screen = open();
        logIn(screen, "ravi@example", "ravi123");
        // Both malformed inputs are refused before any call, so their toasts are there right after
        // the click, with no waiting.
        assertEquals(screen.getString(R.string.VALID_EMAIL), ShadowToast.getTextOfLatestToast());
        logIn(screen, "ravi@example.com", "");
        assertEquals(screen.getString(R.string.PASSWORD_VALID), ShadowToast.getTextOfLatestToast());

        // With the first of the eleven flags set to "0", the screen opens DisabledActivity naming
        // itself in the Activity extra, and nobody is logged in.
        session.setActivityFlags("0", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1");
        logIn(screen, "ravi@example.com", "ravi123");
        assertEquals("ActivityLogin", startedIntent(screen, DisabledActivity.class).getStringExtra("Activity"));
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void showPasswordAndTheLinksToRegistrationAndForgotPassword() {
        ActivityLogin screen = open();
        EditText password = screen.findViewById(R.id.LOGIN_PASSWORD);
        ((CheckBox) screen.findViewById(R.id.SHOW_PASSWORD_CHECK_BOX)).setChecked(true);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) screen.findViewById(R.id.SHOW_PASSWORD_CHECK_BOX)).setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Each click gets its own startedIntent, which consumes that intent, so the second check
        // sees the registration screen and not the forgot-password one.
        click(screen, R.id.FORGETPASSWORD_TEXT);
        startedIntent(screen, ForgotPassword_Activity.class);
        click(screen, R.id.REGISTER_TEXT);
        startedIntent(screen, RegistrationActivity.class);
        // Opening registration also finishes the login screen, while forgot-password leaves it
        // open.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGoogleAccountLogsInThroughCheckSocialLoginAndAFailedSignInIsToldSo() {
        ActivityLogin screen = open();
        click(screen, R.id.GOOGLE_SIGN_BUTTON);
        // The sign-in intent is taken from the queue and answered directly with receiveResult, as
        // the sign-in screen would answer it.
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(Auth.ACTION_SIGN_IN, signIn.getAction());
        // A cancelled result with no data gives the failure toast at once, without any call to the
        // service.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.GOOGLE_SIGN_BUTTON);
        signIn = shadowOf(screen).getNextStartedActivity();
        // The result carries an account id, an email and a display name for the screen to pass on
        // to checkSocialLogin.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(Auth.EXTRA_ID, "g-1001").putExtra(Auth.EXTRA_EMAIL, "meera@example.com")
                .putExtra(Auth.EXTRA_DISPLAY_NAME, "Meera Joshi"));
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        startedIntent(screen, SelectJourneyActivity_V2.class);
        // The social login created this customer in the service's data, so the session's user id
        // is checked against the id the service gave it.
        ServiceData.Customer customer = ServiceData.customerByEmail("meera@example.com");
        assertEquals("Meera Joshi", customer.name);
        assertTrue(session.isLoggedIn());
        assertEquals(customer.id, session.getUserId());
        assertEquals("Meera Joshi", session.getUserName());
        // After a Google login the session holds "123" as the password, not anything the user
        // typed.
        assertEquals("123", session.getUserPassword());
    }

    @Test
    public void aFacebookLoginAsksTheGraphForTheNameAndEmailAndIsToldWhenItCannotBeReached() {
        // Request logging writes the Graph request to ShadowLog, so the test can see what the
        // screen asked for even though the call cannot succeed.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        ActivityLogin screen = open();
        click(screen, R.id.FB_LOGIN_BUTTON);
        Intent login = shadowOf(screen).getNextStartedActivity();
        // what FacebookActivity hands back after a login (the Facebook servers can't be reached here)
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, Set.of("email"),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        // The token grants email and public_profile, matching the requested email permission; the
        // trailing nulls leave the optional permission lists and times unset.
        AccessToken token = new AccessToken("token-1", FacebookSdk.getApplicationId(), "fb-77", List.of("email", "public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        // The Graph call fails here, so the screen's failure toast is the state the test waits
        // for.
        waitUntil(() -> "Not Able To Fetch User Data".equals(ShadowToast.getTextOfLatestToast()));
        // The logged URL shows a /me request for the email and name fields, with the comma between
        // them URL-encoded as %2C.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("/me?") && log.msg.contains("fields=email%2Cname")));
        // Without the user data no login happens, so the session stays logged out.
        assertFalse(session.isLoggedIn());
    }
}
