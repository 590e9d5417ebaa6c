/*
 * Tests the screen that shows a booking's cancellation figures and sends the cancellation. It
 * starts from intents built by CancellationTest's lookup, so the extras match what the lookup
 * screen produces. tap first moves the looper clock past the screen's one-second tap guard. cancel
 * taps Cancel, presses OK in the confirm dialog and waits for the status text to appear. The tests
 * cover one booking's figures and checks, the refusal of an altered request, linked return
 * bookings cancelled together, and the policy and terms links.
 */
package com.galnofen.shrinathbus.bookings;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.CancellationActivity;
import com.galnofen.shrinathbus.activity.ConfirmCancelActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;
import com.galnofen.shrinathbus.activity.TermsConditionActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class ConfirmCancelTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    private static ConfirmCancelActivity open(Intent intent) {
        return Robolectric.buildActivity(ConfirmCancelActivity.class, intent).setup().get();
    }

    private static String text(ConfirmCancelActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(ConfirmCancelActivity screen, int id) {
        // 1100 ms of looper time keeps each tap more than a second after the previous one, which
        // the screen requires before it acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        click(screen, id);
    }

    /** Cancel, then Yes in the confirm dialog, then waits for the service's answer. */
    private static void cancel(ConfirmCancelActivity screen) {
        tap(screen, ViewIds.cancelButton);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The header check makes sure the OK button pressed belongs to the cancellation
        // confirmation.
        assertEquals("Do you really want to cancel this ticket?",
                ((TextView) confirm.findViewById(ViewIds.headerTitle)).getText().toString());
        // The dialog's OK button is under the same tap guard, so the clock is moved on again
        // before pressing it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        confirm.findViewById(ViewIds.dialogOkButton).performClick();
        View status = screen.findViewById(ViewIds.statusMessageText);
        // The status text becomes visible only after the service replies, so the helper returns
        // only then.
        waitUntil(() -> status.getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsTheFiguresAndCancelsOnceFreeingTheSeats() {
        ConfirmCancelActivity screen = open(CancellationTest.lookUpUpcoming(CancellationTest.open()));
        assertEquals("1002", text(screen, ViewIds.pnrText));
        assertEquals("Ravi Patil - 9876543210", text(screen, ViewIds.customerNameText));
        assertEquals("1300.0", text(screen, ViewIds.orderAmountText));
        // The refund line shows the amount without decimals and then the percentage: 90 percent of
        // 1300 is 1170.
        assertEquals("1170 ( 90% )", text(screen, ViewIds.refundPercentText));
        assertEquals("1170", text(screen, ViewIds.refundAmountText));

        // The terms box is unticked on arrival, so the first attempt stops at the terms toast.
        tap(screen, ViewIds.cancelButton);
        assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(ViewIds.termsCheckBox)).setChecked(true);
        // The journey box starts ticked; unticking it blanks the refund to "--" and makes Cancel
        // ask for a journey, and the second click ticks it again.
        click(screen, ViewIds.secondCheckBox);
        assertEquals("--", text(screen, ViewIds.refundAmountText));
        tap(screen, ViewIds.cancelButton);
        assertEquals("Please tick the journey you want to cancel.", ShadowToast.getTextOfLatestToast());
        click(screen, ViewIds.secondCheckBox);

        cancel(screen);
        String status = text(screen, ViewIds.statusMessageText);
        // The status carries the PNR and the refund with two decimals; afterwards the stub holds
        // the booking as cancelled with seat L3 free.
        assertTrue(status, status.startsWith("Your ticket with PNR 1002 is cancelled.")
                && status.contains("Refund Status : Rs. 1170.00 will be refunded"));
        assertEquals(View.GONE, screen.findViewById(ViewIds.cancelButton).getVisibility());
        ServiceData.Booking booking = ServiceData.bookingByNumber(1002);
        assertEquals(ServiceData.BOOKING_CANCELLED, booking.status);
        assertFalse(ServiceData.takenSeats(booking.trip, booking.journeyDate).contains("L3"));

        // Back goes home; the same booking can't be found for cancelling again.
        screen.onBackPressed();
        startedIntent(screen, SelectJourneyActivity_V2.class);
        CancellationActivity again = CancellationTest.open();
        CancellationTest.pick(again, ViewIds.fromCityInput, "Pune");
        CancellationTest.pick(again, ViewIds.toCityInput, "Mumbai");
        CancellationTest.fill(again, "Ravi Patil", "ravi@example.com", ServiceData.date(5), true);
        CancellationTest.submit(again);
        // A second lookup of the same details now gets the service's already-cancelled reply, with
        // its leading space, instead of opening a confirmation.
        waitUntil(() -> " This booking is already cancelled.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRequestWhoseChecksumDoesNotMatchIsRefused() {
        Intent intent = CancellationTest.lookUpUpcoming(CancellationTest.open());
        // Raising the refund after the lookup makes the request differ from what the lookup
        // produced, so the service refuses it and the booking stays confirmed.
        intent.putExtra("RefundAmount", 1300.0);
        ConfirmCancelActivity screen = open(intent);
        ((CheckBox) screen.findViewById(ViewIds.termsCheckBox)).setChecked(true);
        cancel(screen);
        assertEquals("The cancellation request could not be verified. Please look up the booking again.",
                text(screen, ViewIds.statusMessageText));
        assertEquals(ServiceData.BOOKING_CONFIRMED, ServiceData.bookingByNumber(1002).status);
        // Without a cancellation, back returns to the lookup.
        screen.onBackPressed();
        startedIntent(screen, CancellationActivity.class);
    }

    @Test
    public void bothLegsOfAReturnBookingAddUpAndAreCancelledTogether() {
        // The onward leg is three days out at 650 and the return leg thirty days out at 700,
        // linked both ways.
        ServiceData.Booking onward = ServiceData.book(1, "Ravi Patil", "ravi@example.com", "9876543210", ServiceData.trip(101),
                ServiceData.date(3), List.of("U1"), 650, ServiceData.BOOKING_CONFIRMED);
        ServiceData.Booking back = ServiceData.book(1, "Ravi Patil", "ravi@example.com", "9876543210", ServiceData.trip(103),
                ServiceData.date(30), List.of("U2"), 700, ServiceData.BOOKING_CONFIRMED);
        onward.linkedPnr = back.pnr;
        back.linkedPnr = onward.pnr;
        CancellationActivity lookup = CancellationTest.open();
        CancellationTest.pick(lookup, ViewIds.fromCityInput, "Pune");
        CancellationTest.pick(lookup, ViewIds.toCityInput, "Mumbai");
        CancellationTest.fill(lookup, "Ravi Patil", "ravi@example.com", ServiceData.date(3), true);
        CancellationTest.submit(lookup);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(lookup).getNextStartedActivity()) != null);
        ConfirmCancelActivity screen = open(next[0]);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.firstCheckBox).getVisibility());
        assertEquals("Mumbai - Pune", text(screen, ViewIds.returnSubRouteText));
        // After this click both legs count: 585 for the onward 650 fare and 630 for the 700 return
        // fare, each at 90 percent, which sums to 1215.
        click(screen, ViewIds.firstCheckBox);
        assertEquals("1215", text(screen, ViewIds.refundAmountText));
        ((CheckBox) screen.findViewById(ViewIds.termsCheckBox)).setChecked(true);
        cancel(screen);
        assertEquals(ServiceData.BOOKING_CANCELLED, onward.status);
        assertEquals(ServiceData.BOOKING_CANCELLED, back.status);
        assertEquals(630.0, back.refund, 0);
    }

    @Test
    public void thePolicyIsShownAndHiddenAndTheTermsLinkOpensTheTerms() {
        ConfirmCancelActivity screen = open(CancellationTest.lookUpUpcoming(CancellationTest.open()));
        LinearLayout policy = screen.findViewById(ViewIds.policyContainer);
        // Show policy puts a WebView into the container and loads the policy HTML into it; hide
        // empties the container and hides it.
        click(screen, ViewIds.showPolicyButton);
        WebView page = (WebView) policy.getChildAt(0);
        // The HTML is loaded later, so the test waits until loadDataWithBaseURL has been called on
        // the page.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>More than 48 hours</td><td>90 percent of the fare</td>")
                && html.contains("Terms and conditions"));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.hidePolicyButton).getVisibility());
        click(screen, ViewIds.hidePolicyButton);
        assertEquals(View.GONE, policy.getVisibility());
        assertEquals(0, policy.getChildCount());

        click(screen, ViewIds.termsLinkText);
        startedIntent(screen, TermsConditionActivity.class);
    }
}
