/*
 * Robolectric tests of the payment screen, each reaching it through PaySteps with the booking
 * service that setUp starts. They check the fare summary built from the stored seats and session,
 * and the contact details with the checks that Proceed runs in turn: details, e-mail format, then
 * terms. They also cover the contact picker and its permission step, coupon replies shown in
 * dialogs, a seat booked by another customer in the meantime, and the gateway switched off by the
 * session's activity flags. The static helpers read text, type into fields, wait for the price and
 * drive Proceed for other tests in this package.
 */
package com.galnofen.shrinathbus.payment;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.openNext;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.DisabledActivity;
import com.galnofen.shrinathbus.activity.PayCCAvenueActivity;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;
import com.galnofen.shrinathbus.activity.TermsConditionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import session.SessionManager;
import stub.bookingservice.ServiceData;

/** The payment screen: its fare summary, contact details and their checks, coupons, seat block and order. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSelectionTest {

    /**
     * The journey date, five days ahead, in the form ServiceData.date produces.
     */
    private String date;

    @Before
    public void setUp() throws Exception {
        // A running booking service is needed before each test because every screen fetches its
        // data from it; ServiceData holds the bookings it keeps.
        TestSupport.startService();
        date = ServiceData.date(5);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // Idling lets work posted by the field's text watchers run before the caller reads the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void waitForPrice(PaymentSelectionActivityV2 pay) {
        // Proceed (btn_apply_coupon) is treated as the sign that the fare has arrived; these tests
        // read the totals only after it is enabled.
        waitUntil(() -> pay.findViewById(ViewIds.btn_apply_coupon).isEnabled());
    }

    /** Ticks the terms, taps Proceed and waits for the screen it opens. */
    static Intent proceed(PaymentSelectionActivityV2 pay) {
        pay.findViewById(ViewIds.chk_terms).performClick();
        click(pay, ViewIds.btn_apply_coupon);
        // A one-element array lets the lambda store the intent it found. Peeking leaves that
        // intent queued, so openNext or startedIntent can still take it afterwards.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(pay).peekNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void opensWithTheFareOfTheStoredSeatsTheSavedContactTheTermsAndTheCancelDialog() {
        PaySteps.search(0, date, "");
        PaymentSelectionActivityV2 pay = PaySteps.payment("7", "8");
        waitForPrice(pay);
        assertEquals("Ravi Patil", text(pay, ViewIds.edt_name));
        assertEquals("9876543210", text(pay, ViewIds.edt_mobile));
        assertEquals("ravi@example.com", text(pay, ViewIds.edt_email));
        assertEquals("Route -  Pune To Mumbai", text(pay, ViewIds.txt_note));
        assertEquals("Boarding Time -  " + date + " At 07:15", text(pay, ViewIds.txt_boarding));
        assertEquals("7 | 8", text(pay, ViewIds.txt_gift));
        // Two seats at 300 each give 600; the 30 at txt_price is 5% of 600, and the total of 630
        // is the sum of the two.
        assertEquals("₹600.0", text(pay, ViewIds.txt_base_fare));
        assertEquals("₹30.0", text(pay, ViewIds.txt_price));
        assertEquals("₹630.0", text(pay, ViewIds.txt_total_amount));

        // The terms link opens the terms screen without leaving this one.
        click(pay, ViewIds.txt_terms);
        startedIntent(pay, TermsConditionActivity.class);

        // Back asks before cancelling. Confirming goes home with FLAG_ACTIVITY_CLEAR_TASK and
        // finishes this screen.
        click(pay, ViewIds.btn_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel this booking?", ((TextView) dialog.findViewById(ViewIds.tv_title)).getText());
        dialog.findViewById(ViewIds.btn_ok).performClick();
        Intent home = startedIntent(pay, SelectJourneyActivity_V2.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(pay.isFinishing());
    }

    /** The device's contacts: one contact with an Indian mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone queries return the one number only when the first selection argument is
            // contact id "7"; any other id gets an empty cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
                phones.addRow(new Object[] {"+91 98765 43210"});
                return "7".equals(args[0]) ? phones : new MatrixCursor(new String[] {"data1"});
            }
            // Every other query, such as the lookup of the picked contact, returns one contact
            // with id "7" that has a phone number.
            MatrixCursor contact = new MatrixCursor(new String[] {"_id", "has_phone_number", "display_name"});
            contact.addRow(new Object[] {"7", "1", "Sunita Deshmukh"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only provider: type, insert, delete and update do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGuestTypesAMobileForThePricePicksAContactAndEachCheckShowsItsMessage() {
        // The same search, but as a guest, with the login flag off and the stored details empty.
        PaySteps.search(0, date, "").setLoginDetails(false, "", "", "");
        PaymentSelectionActivityV2 pay = PaySteps.payment("7");

        // Until a name is entered, typing a mobile number only raises a toast, so the name has to
        // be typed first.
        type(pay, ViewIds.edt_mobile, "9822012345");
        assertEquals("Please enter your name first", ShadowToast.getTextOfLatestToast());
        type(pay, ViewIds.edt_name, "Amit Joshi");
        type(pay, ViewIds.edt_mobile, "9822012345");
        waitForPrice(pay);
        // 315 less the 5% first-ride coupon the service offers a mobile without bookings by default.
        assertEquals("₹300.0", text(pay, ViewIds.txt_total_amount));

        // With the e-mail empty the first check fails. A malformed e-mail is then flagged on the
        // field itself, and a valid one moves on to the terms check.
        click(pay, ViewIds.btn_apply_coupon);
        assertEquals("Please fill in all the details", ShadowToast.getTextOfLatestToast());
        type(pay, ViewIds.edt_email, "amit@");
        click(pay, ViewIds.btn_apply_coupon);
        assertEquals("Please enter a valid e-mail address", ((EditText) pay.findViewById(ViewIds.edt_email)).getError());
        type(pay, ViewIds.edt_email, "amit@example.com");
        click(pay, ViewIds.btn_apply_coupon);
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());

        // Pick a contact: READ_CONTACTS is asked for first, then the picker fills name and mobile.
        click(pay, ViewIds.img_pick_contact);
        // The permission request uses code 510. The test grants the permission and delivers the
        // result to the screen itself, and only then does the picker intent appear.
        assertEquals(510, shadowOf(pay).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        pay.onRequestPermissionsResult(510, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The provider is registered under the contacts authority before the result arrives, so
        // the screen's lookups reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(pay).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Sunita Deshmukh", text(pay, ViewIds.edt_name));
        // The stored "+91 98765 43210" ends up as the ten digits 9876543210, without the country
        // code or spaces.
        assertEquals("9876543210", text(pay, ViewIds.edt_mobile));
    }

    @Test
    public void anUnknownCouponShowsTheServersMessageAndAValidOneLowersTheTotalUpToTheOrder() throws Exception {
        PaySteps.search(0, date, "");
        PaymentSelectionActivityV2 pay = PaySteps.payment("7", "8");
        waitForPrice(pay);
        click(pay, ViewIds.btn_have_coupon);
        assertEquals(View.VISIBLE, pay.findViewById(ViewIds.edt_coupon_code).getVisibility());

        type(pay, ViewIds.edt_coupon_code, "NOPE");
        click(pay, ViewIds.btn_apply_coupon_code);
        // Coupon replies arrive asynchronously in a dialog, so the test waits until one with a
        // message view is present.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_message) != null);
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Invalid coupon code NOPE", ((TextView) message.findViewById(ViewIds.dialog_message)).getText().toString());
        message.findViewById(ViewIds.dialog_ok_button).performClick();
        // An unknown code leaves the total at 630.
        assertEquals("₹630.0", text(pay, ViewIds.txt_total_amount));

        type(pay, ViewIds.edt_coupon_code, "SHRINATH10");
        click(pay, ViewIds.btn_apply_coupon_code);
        // Waits for a dialog other than the first one, so the assertion reads the reply to the
        // second code.
        waitUntil(() -> ShadowDialog.getLatestDialog() != message
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_message) != null);
        assertEquals("Coupon SHRINATH10 applied: you save Rs. 60.00",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_message)).getText().toString());
        // The saving of 60 is 10% of the 600 base fare, and 630 less 60 gives 570.
        assertEquals("₹570.0", text(pay, ViewIds.txt_total_amount));
        assertEquals("₹60.0", text(pay, ViewIds.txt_coupon));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_ok_button).performClick();

        // The code stays applied through Proceed: the order the gateway is paid for is the lower total.
        Intent gateway = proceed(pay);
        PayCCAvenueActivity page = openNext(pay, PayCCAvenueActivity.class);
        stub.bookingservice.PaymentMethods.payNextOrder();
        // browse fetches the gateway URL the page loaded and follows its redirects; the booking it
        // leads to is read as the last one in ServiceData.bookings.
        PaySteps.browse(page.findViewById(ViewIds.web_view));
        ServiceData.Booking booking = ServiceData.bookings.get(ServiceData.bookings.size() - 1);
        assertEquals(570.0, booking.fare, 0.001);
        assertEquals(java.util.List.of("7", "8"), booking.seats);
        // The gateway intent's RedirectURL carries the same order id as the stored booking.
        assertTrue(gateway.getStringExtra("RedirectURL").contains("OrderID=" + booking.orderId));
    }

    @Test
    public void aSeatTakenMeanwhileIsRefusedWithTheServersMessageAndPaymentSwitchedOffOpensDisabled() {
        SessionManager session = PaySteps.search(0, date, "");
        PaymentSelectionActivityV2 pay = PaySteps.payment("9");
        waitForPrice(pay);
        // Seat 9 of trip 102 is booked by another customer after the price has loaded, so it
        // becomes taken between pricing and Proceed.
        ServiceData.Trip trip = ServiceData.trip(102);
        ServiceData.book(0, "Other", "other@example.com", "9000000000", trip, date, java.util.List.of("9"), 315,
                ServiceData.BOOKING_CONFIRMED);
        pay.findViewById(ViewIds.chk_terms).performClick();
        click(pay, ViewIds.btn_apply_coupon);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_message) != null);
        assertEquals("Seat(s) 9 of Pune - Mumbai on " + date + " are already booked or blocked. Please choose other seats.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.dialog_message)).getText().toString());
        // The refused seat leaves the screen where it is, with no activity started.
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Of the eleven flags only the sixth is "0". With these flags, Proceed on a newly built
        // payment screen opens DisabledActivity instead of the gateway.
        session.setActivityFlags("1", "1", "1", "1", "1", "0", "1", "1", "1", "1", "1");
        PaymentSelectionActivityV2 off = Robolectric.buildActivity(PaymentSelectionActivityV2.class).setup().get();
        click(off, ViewIds.btn_apply_coupon);
        Intent disabled = startedIntent(off, DisabledActivity.class);
        assertEquals("Payment gateway service is temporary unavailable.", disabled.getStringExtra("DisableMessage"));
        // The disabled screen shows the message it receives in its intent extra.
        DisabledActivity screen = Robolectric.buildActivity(DisabledActivity.class, disabled).setup().get();
        assertEquals("Payment gateway service is temporary unavailable.", text(screen, R.id.disabled_message));
    }
}
