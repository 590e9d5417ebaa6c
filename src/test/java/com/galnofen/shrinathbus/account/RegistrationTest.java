/*
 * Drives the registration screen under Robolectric against the stub booking service, then checks
 * what lands in ServiceData and in the SessionManager. open passes the mobile in the
 * "mobile_number" extra, and fill types the name and e-mail. Each test then taps a button and
 * checks one outcome: a sign-up that logs the new customer in, a refusal carrying the service's
 * message, the local checks shown as toasts, or the skip and already-logged-in paths.
 */
package com.galnofen.shrinathbus.account;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.RegistrationActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import session.SessionManager;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static RegistrationActivity open(String mobile) {
        // A null mobile is passed later to open the screen the way a returning user would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class).putExtra("mobile_number", mobile);
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private static void fill(RegistrationActivity screen, String name, String email) {
        ((EditText) screen.findViewById(R.id.nameInput)).setText(name);
        ((EditText) screen.findViewById(R.id.emailInput)).setText(email);
    }

    @Test
    public void theVerifiedMobileRegistersWithNoGenderChosenAndIsLoggedIn() {
        RegistrationActivity screen = open("9123456789");
        assertEquals("9123456789", ((EditText) screen.findViewById(R.id.mobileInput)).getText().toString());
        fill(screen, "Asha Kale", "asha@example.com");
        click(screen, R.id.submitButton);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        startedIntent(screen, SelectJourneyActivity_V2.class);
        // Looking the customer up by mobile shows that the service stored the account, not just
        // that the screen moved on.
        ServiceData.Customer customer = ServiceData.customerByMobile("9123456789");
        assertEquals("asha@example.com", customer.email);
        assertTrue(session.isLoggedIn());
        // The session's user id must be the id the service assigned.
        assertEquals(customer.id, session.getUserId());
        assertEquals("Asha Kale", session.getUserName());
    }

    @Test
    public void aRegisteredEmailIsRefusedWithTheServersMessage() {
        RegistrationActivity screen = open("9123456789");
        // The service already holds this e-mail, so it refuses: the session stays logged out and
        // no customer exists for the mobile.
        fill(screen, "Asha Kale", "ravi@example.com");
        click(screen, R.id.submitButton);
        assertEquals("This e-mail is already registered", Alerts.shownAlertMessage());
        assertFalse(session.isLoggedIn());
        assertEquals(null, ServiceData.customerByMobile("9123456789"));
    }

    @Test
    public void theFormsChecksShowTheirMessages() {
        RegistrationActivity screen = open("9123456789");
        // Each submit leaves exactly one problem, each with its own toast: first every field
        // empty, then an e-mail with no domain suffix, then a five-digit mobile.
        click(screen, R.id.submitButton);
        assertEquals(screen.getString(R.string.fillAllFieldsMessage), ShadowToast.getTextOfLatestToast());
        fill(screen, "Asha Kale", "asha@example");
        click(screen, R.id.submitButton);
        assertEquals(screen.getString(R.string.invalidEmailMessage), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.mobileInput)).setText("91234");
        click(screen, R.id.submitButton);
        assertEquals(screen.getString(R.string.invalidMobileMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipGoesHomeAsAGuestAndALoggedInUserGoesStraightHome() {
        RegistrationActivity screen = open("9123456789");
        click(screen, R.id.skipButton);
        Intent home = startedIntent(screen, SelectJourneyActivity_V2.class);
        // Skip clears the task so Back cannot return here, and it logs no one in.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(session.isLoggedIn());

        session.setLoginDetails(true, "Ravi Patil", "9876543210", "ravi@example.com");
        // With a login stored, the screen sends the user home and finishes during setup, even
        // without a mobile extra.
        RegistrationActivity again = open(null);
        startedIntent(again, SelectJourneyActivity_V2.class);
        assertTrue(again.isFinishing());
    }
}
