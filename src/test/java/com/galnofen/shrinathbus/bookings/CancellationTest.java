/*
 * Covers the cancellation lookup screen. The user picks the from and to cities from drop-downs
 * that the stub service fills, enters name, e-mail and journey date, accepts the terms and
 * submits; a matching booking opens ConfirmCancelActivity with its figures as extras. The static
 * helpers are shared with ConfirmCancelTest, which starts from the intent lookUpUpcoming returns.
 * Submits are spaced out because the screen ignores taps that come too soon after the previous
 * one.
 */
package com.galnofen.shrinathbus.bookings;

import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.CancellationActivity;
import com.galnofen.shrinathbus.activity.ConfirmCancelActivity;
import com.galnofen.shrinathbus.activity.TermsConditionActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import storage.BannerDatabase;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class CancellationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    /** The screen as the menu opens it, with the cities loaded. */
    static CancellationActivity open() {
        CancellationActivity screen = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        AutoCompleteTextView from = screen.findViewById(ViewIds.fromCityInput);
        // The city adapter is attached once the cities have loaded, so callers get a screen whose
        // drop-downs are ready.
        waitUntil(() -> from.getAdapter() != null);
        return screen;
    }

    /** Types a city and picks it from the drop-down, as a user does. */
    static void pick(CancellationActivity screen, int fieldId, String city) {
        AutoCompleteTextView field = screen.findViewById(fieldId);
        field.setText(city);
        // Typing alone does not count as a choice (see the unpicked from-city check below), so the
        // drop-down's click listener is called directly with position 0.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    static void fill(CancellationActivity screen, String name, String email, String date, boolean terms) {
        ((EditText) screen.findViewById(ViewIds.nameInput)).setText(name);
        ((EditText) screen.findViewById(ViewIds.emailInput)).setText(email);
        ((Button) screen.findViewById(ViewIds.journeyDateButton)).setText(date);
        ((CheckBox) screen.findViewById(ViewIds.termsCheckBox)).setChecked(terms);
    }

    /** Submit, a second after the last tap (quicker taps are ignored). */
    static void submit(CancellationActivity screen) {
        // Moving the main looper's clock on by 1100 ms keeps each tap past the one-second guard,
        // even when a test taps twice in a row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screen.findViewById(ViewIds.submitButton).performClick();
    }

    /** Finds the demo customer's upcoming booking (PNR 1002, Pune to Mumbai in five days) and opens its confirmation. */
    static Intent lookUpUpcoming(CancellationActivity screen) {
        pick(screen, ViewIds.fromCityInput, "Pune");
        pick(screen, ViewIds.toCityInput, "Mumbai");
        fill(screen, "Ravi Patil", "ravi@example.com", ServiceData.date(5), true);
        submit(screen);
        Intent[] next = new Intent[1];
        // Each poll stores the started intent in the one-element array, because a lambda cannot
        // assign a local; polling stops at the first intent found.
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ConfirmCancelActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void findsABookingAndOpensItsConfirmationWithItsFigures() {
        CancellationActivity screen = open();
        // The store was empty, so the cities came from GetSources_B2C and were stored.
        assertArrayEquals(new String[] {"Mumbai", "Nagpur", "Nashik", "Pune"},
                new BannerDatabase(RuntimeEnvironment.getApplication()).getCityNames());
        // 90 percent of the 1300 order is refunded, which gives 1170 back and 130 in charges;
        // NojourneyType is 1 for a single journey.
        Bundle extras = lookUpUpcoming(screen).getExtras();
        assertEquals(1, extras.getInt("NojourneyType"));
        assertEquals(1002, extras.getInt("PNRNo"));
        assertEquals("1002", extras.getString("OrderID"));
        assertEquals(1300.0, extras.getDouble("OrderAmount"), 0);
        assertEquals(1170.0, extras.getDouble("RefundAmount"), 0);
        assertEquals(130.0, extras.getDouble("RefundCharges"), 0);
        assertEquals("90", extras.getString("RefundPer"));
        assertEquals("L3,L4", extras.getString("SeatNames"));
        assertEquals("Pune - Mumbai", extras.getString("subRoute"));
        assertEquals("9876543210", extras.getString("CustMobile"));
        assertEquals("CancellationActivity", extras.getString("FromActivity"));
    }

    @Test
    public void aReturnBookingOpensWithBothLegsOnwardFirst() {
        // A return journey is two bookings whose linkedPnr fields point at each other.
        ServiceData.Booking onward = ServiceData.book(1, "Ravi Patil", "ravi@example.com", "9876543210", ServiceData.trip(101),
                ServiceData.date(3), List.of("U1"), 650, ServiceData.BOOKING_CONFIRMED);
        ServiceData.Booking back = ServiceData.book(1, "Ravi Patil", "ravi@example.com", "9876543210", ServiceData.trip(103),
                ServiceData.date(6), List.of("U2"), 650, ServiceData.BOOKING_CONFIRMED);
        onward.linkedPnr = back.pnr;
        back.linkedPnr = onward.pnr;
        CancellationActivity screen = open();
        // Looked up by the return leg's details.
        pick(screen, ViewIds.fromCityInput, "Mumbai");
        pick(screen, ViewIds.toCityInput, "Pune");
        // The name and e-mail differ in letter case from the stored ones, so the lookup must match
        // them without regard to case.
        fill(screen, "ravi patil", "RAVI@example.com", ServiceData.date(6), true);
        submit(screen);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        Bundle extras = next[0].getExtras();
        // Although the return leg was looked up, the onward leg comes first as PNRNo and the
        // return leg carries the r_ prefix; its 650 fare at 90 percent gives 585.
        assertEquals(2, extras.getInt("NojourneyType"));
        assertEquals(ServiceData.pnrNumber(onward), extras.getInt("PNRNo"));
        assertEquals(ServiceData.pnrNumber(back), extras.getInt("r_PNRNo"));
        assertEquals("Mumbai - Pune", extras.getString("r_subRoute"));
        assertEquals(585.0, extras.getDouble("r_RefundAmount"), 0);
    }

    @Test
    public void eachCheckShowsItsMessageAndAnUnknownBookingTheServers() {
        CancellationActivity screen = open();
        // The cities stay unpicked until the fourth submit, so the terms, name and e-mail checks
        // all come before the city check.
        fill(screen, "Ravi Patil", "ravi@example.com", ServiceData.date(5), false);
        submit(screen);
        assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());
        fill(screen, "", "ravi@example.com", ServiceData.date(5), true);
        submit(screen);
        assertEquals("Please enter your name and e-mail address.", ShadowToast.getTextOfLatestToast());
        fill(screen, "Ravi Patil", "ravi@my-mail", ServiceData.date(5), true);
        submit(screen);
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        fill(screen, "Ravi Patil", "ravi@example.com", ServiceData.date(5), true);
        ((AutoCompleteTextView) screen.findViewById(ViewIds.fromCityInput)).setText("Pune");
        submit(screen);
        assertEquals("Please choose the from and to cities from the list.", ShadowToast.getTextOfLatestToast());

        pick(screen, ViewIds.fromCityInput, "Pune");
        pick(screen, ViewIds.toCityInput, "Nashik");
        submit(screen);
        // The local checks showed four toasts, so the fifth is the service's reply for Pune to
        // Nashik, where no booking exists; its leading space is kept, and no screen opens.
        waitUntil(() -> ShadowToast.shownToastCount() == 5);
        assertEquals(" No booking was found for these details. Please check the name, e-mail, date and cities.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(ViewIds.termsLink).performClick();
        startedIntent(screen, TermsConditionActivity.class);
    }
}
