/*
 * Opens the wallet screen for the customer that setUp puts in the session, and checks both kinds
 * of answer to the balance request. The session holds login details and customer id 1. Each test
 * sets the stored password first, because the password decides whether the stub service returns a
 * balance or a refusal.
 */
package com.galnofen.shrinathbus.account;

import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoginDetails(true, "Ravi Patil", "9876543210", "ravi@example.com");
        // Wallet requests go out with this id and the password each test sets.
        session.setCustomerId(1);
    }

    @Test
    public void theLoggedInCustomerSeesHisBalance() {
        session.setCustomerPassword("ravi123");
        WalletActivity screen = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = screen.findViewById(R.id.balance_text);
        // The balance arrives later and is shown with two decimals.
        waitUntil(() -> balance.getText().toString().equals("1500.00"));
    }

    @Test
    public void aRefusalShowsTheServersMessageAndOkClosesTheScreen() {
        // A password that does not match makes the service refuse; the refusal is shown as an
        // alert with the service's text, and OK finishes the screen once the looper runs.
        session.setCustomerPassword("stale");
        WalletActivity screen = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("No wallet was found for this customer", Alerts.shownAlertMessage());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
