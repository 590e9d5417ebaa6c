/*
 * Drives the bookings screen against the stubbed booking service, in three cases: a guest gets a
 * login prompt, a customer with bookings sees the list and its details, and a customer with none
 * gets a notice that leads home. Each test writes the shared session first, because the screen
 * reads it when it is built. waitUntil covers the cases where the service's reply arrives after
 * setup. Dialogs are read through the latest-dialog shadows, so each assertion refers to the
 * dialog that the most recent action produced.
 */
package com.galnofen.shrinathbus.bookings;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.LoginWithOTPVerificationActivity;
import com.galnofen.shrinathbus.activity.MyBookingActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import res.ViewIds;
import session.SessionManager;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class MyBookingTest {

    /**
     * Holds the application's session store, the same store the screen reads. Writing it before
     * the activity is built decides whether the screen treats the user as a guest or as a
     * customer.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Starts the stub service the screen calls, before any activity is built.
        TestSupport.startService();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The session as the login leaves it for the customer. */
    private void logIn(int id, String name, String mobile, String email) {
        // Stores the customer id and then the login flag with the contact details, which together
        // are what the screen needs to fetch a customer's bookings. Id 1 is a customer already in
        // the stub data; id 2 is the one the last test adds.
        session.setCustomerId(id);
        session.setLoginDetails(true, name, mobile, email);
    }

    /**
     * Inflates a fresh row from the adapter instead of reading an on-screen child, because the
     * ListView is never laid out here. The cast assumes viewId names a TextView in the row layout.
     */
    private static String row(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    @Test
    public void guestGetsTheLoginDialogWhichOpensTheLogin() {
        MyBookingActivity screen = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        // The guest prompt is a plain Dialog inflated from a layout, so it is read by view id
        // rather than through the AlertDialog shadow.
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("Please log in to see your bookings.",
                ((TextView) login.findViewById(ViewIds.tv_title)).getText().toString());
        login.findViewById(ViewIds.ibLogin).performClick();
        // The tap must start the OTP login, and the session check below proves that tapping alone
        // logs no one in.
        startedIntent(screen, LoginWithOTPVerificationActivity.class);
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void customerSeesHisBookingsWithStatusAndDetailsOfAConfirmedOne() {
        logIn(1, "Ravi Patil", "9876543210", "ravi@example.com");
        MyBookingActivity screen = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        ListView list = screen.findViewById(ViewIds.lv_my_booking);
        // The bookings come back from the service after setup, so the adapter is set only once the
        // reply has been handled.
        waitUntil(() -> list.getAdapter() != null);
        // Customer 1 has three bookings: row 0 is confirmed, row 1 is cancelled, and row 2 is the
        // confirmed one whose PNR, route and details are checked.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Confirm", row(list, 0, R.id.booking_status));
        assertEquals("Cancelled", row(list, 1, R.id.booking_status));
        assertEquals("PNR 1002  (Order 1002)", row(list, 2, R.id.booking_pnr));
        assertEquals("Pune - Mumbai", row(list, 2, R.id.booking_route));

        // Position and id 2 select the confirmed Pune - Mumbai booking. Its details open in an
        // AlertDialog whose message holds every field as a labelled line.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(details).getMessage().toString();
        assertTrue(text, text.contains("PNR No.: 1002") && text.contains("Seats: L3,L4")
                && text.contains("Pickup: 22:30 @ Pune Bus Stand") && text.contains("Amount: Rs. 1300")
                && text.contains("Status: Confirm"));

        // A cancelled booking's row opens nothing.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The check compares by identity, so any new details dialog from the cancelled row would
        // fail it, even one that looks the same.
        assertSame(details, ShadowAlertDialog.getLatestAlertDialog());

        // The back button must finish the screen rather than start another.
        click(screen, ViewIds.ib_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customerWithoutBookingsIsToldSoAndAfterPaymentGoesHome() {
        // Adds a customer with no bookings. The test then logs in as id 2, which relies on this
        // customer taking that id.
        ServiceData.addCustomer("Asha Kale", "9123456780", "asha@example.com", "asha123", "Female");
        logIn(2, "Asha Kale", "9123456780", "asha@example.com");
        // The FromPAyCCAvenue extra, spelled exactly as the screen reads it, marks arrival after a
        // payment. The test checks that it is passed on unchanged to the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBookingActivity.class).putExtra("FromPAyCCAvenue", "1");
        MyBookingActivity screen = Robolectric.buildActivity(MyBookingActivity.class, intent).setup().get();
        // The no-bookings notice appears only after the service replies, so the test waits for it
        // instead of reading it right after setup.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have no bookings yet.", shadowOf(none).getMessage().toString());
        // The positive button finishes this screen and starts home. Finishing can come later than
        // the click, hence the wait before the started intent is read.
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("1", startedIntent(screen, SelectJourneyActivity_V2.class).getStringExtra("FromPAyCCAvenue"));
    }
}
