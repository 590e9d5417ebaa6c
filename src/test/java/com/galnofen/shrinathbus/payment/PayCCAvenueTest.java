/*
 * Exercises the payment gateway screen. The first two tests reach it from the payment screen:
 * proceed returns the gateway intent, openNext starts the screen, and PaySteps.browse follows the
 * WebView's navigation to the page where it stops. Unless PaymentMethods.payNextOrder is called,
 * the order stays unpaid and ends on the error page, which releases the held seat. The third test
 * builds the screen from an intent made by hand and calls the WebViewClient callbacks itself,
 * covering back, a load error and a UPI link. Dialog text is read from tv_title in the latest
 * dialog.
 */
package com.galnofen.shrinathbus.payment;

import static com.galnofen.shrinathbus.TestSupport.openNext;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.PayCCAvenueActivity;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import stub.bookingservice.PaymentMethods;
import stub.bookingservice.ServiceData;

/** The gateway page: unpaid (the stand-in's answer) and, on a test's call, paid; back, load errors, UPI links. */
@RunWith(RobolectricTestRunner.class)
public class PayCCAvenueTest {

    private String date;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        date = ServiceData.date(5);
    }

    /**
     * Throws NullPointerException if the latest dialog has no tv_title view.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.tv_title)).getText().toString();
    }

    @Test
    public void theUnpaidGatewayEndsOnItsFailurePageGoesHomeAndReleasesTheSeats() throws Exception {
        PaySteps.search(0, date, "");
        PaymentSelectionActivityV2 pay = PaySteps.payment("7");
        PaymentSelectionTest.waitForPrice(pay);
        Intent gateway = PaymentSelectionTest.proceed(pay);
        ServiceData.Trip trip = ServiceData.trip(102);
        // Seat 7 is already held once the order is placed, before any payment is made.
        assertTrue(ServiceData.takenSeats(trip, date).contains("7"));

        PayCCAvenueActivity page = openNext(pay, PayCCAvenueActivity.class);
        WebView web = page.findViewById(ViewIds.web_view);
        // The screen loads the redirect URL with "&HS=" and the order id appended, and sends a
        // Private1 header with it.
        assertEquals(gateway.getStringExtra("RedirectURL") + "&HS=" + gateway.getStringExtra("ORDER_ID"),
                shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertTrue(headers.containsKey("Private1"));

        // An unpaid order ends on the error page and the failure dialog. Pressing OK goes home and
        // frees seat 7, and no booking is added to the three that were there before.
        assertTrue(PaySteps.browse(web).contains("/Payment/Error.aspx"));
        assertEquals("Payment failed. Your booking is not confirmed.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_ok).performClick();
        startedIntent(page, SelectJourneyActivity_V2.class);
        assertFalse(ServiceData.takenSeats(trip, date).contains("7"));
        assertEquals(3, ServiceData.bookings.size());
    }

    @Test
    public void aPaidReturnJourneyEndsOnTheTicketPageWithBothLegsBookedOnTheirDates() throws Exception {
        String returnDate = ServiceData.date(8);
        PaymentSelectionActivityV2 pay = PaySteps.returnPayment(date, returnDate);
        PaymentSelectionTest.waitForPrice(pay);
        // 300 + 15 tax onward, 650 + 32.50 tax (rounded to 33) back.
        assertEquals("₹998.0", PaymentSelectionTest.text(pay, ViewIds.txt_total_amount));

        PaymentSelectionTest.proceed(pay);
        PayCCAvenueActivity page = openNext(pay, PayCCAvenueActivity.class);
        // Marks the next order as paid before browsing, so the gateway ends on the ticket page
        // instead of the error page.
        PaymentMethods.payNextOrder();
        assertTrue(PaySteps.browse(page.findViewById(ViewIds.web_view)).contains("/Payment/Ticket.aspx"));
        // The latest dialog has no tv_title, so it is not the failure dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(ViewIds.tv_title)); // no failure dialog
        // Indices 3 and 4 come straight after the three existing bookings: the onward leg is
        // booked first, then the return leg.
        ServiceData.Booking onward = ServiceData.bookings.get(3);
        ServiceData.Booking ret = ServiceData.bookings.get(4);
        assertEquals(date, onward.journeyDate);
        assertEquals(returnDate, ret.journeyDate);
        assertEquals("Mumbai", ret.trip.from.name);
        assertEquals(java.util.List.of("L5"), ret.seats);
        assertEquals(ServiceData.BOOKING_CONFIRMED, ret.status);
        assertEquals(onward.pnr, ret.linkedPnr);

        // Back on the ticket page goes home without asking for confirmation.
        page.onBackPressed();
        startedIntent(page, SelectJourneyActivity_V2.class);
    }

    @Test
    public void backAsksBeforeCancellingALoadErrorOffersRetryAndUpiLinksNeedAnApp() {
        // The URL is never fetched. The test calls the client's callbacks itself to put the screen
        // into each state.
        Intent intent = new Intent().putExtra("ORDER_ID", "abc").putExtra("RedirectURL", "http://127.0.0.1:1/Payment/Pay.aspx?OrderID=1");
        PayCCAvenueActivity page = Robolectric.buildActivity(PayCCAvenueActivity.class, intent).setup().get();
        WebView web = page.findViewById(ViewIds.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // Reporting the page as started puts the screen in its loading state before back is
        // pressed.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);

        page.onBackPressed();
        assertEquals("Do you want to cancel the payment?", dialogText());
        // Cancelling the question keeps the screen open.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_cancel).performClick();
        assertFalse(page.isFinishing());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host unreachable", url);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("The payment page could not be loaded.", dialogText());
        Button retry = error.findViewById(ViewIds.btn_ok);
        assertEquals("Retry", retry.getText().toString());
        // Retry loads the same URL again.
        retry.performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebResourceRequest upi = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("upi://pay?pa=shrinath@bank"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // No app is installed that takes upi: links.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, upi));
        // Runs the main looper so the toast posted by the screen gets shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No UPI App Found.", ShadowToast.getTextOfLatestToast());

        page.onBackPressed();
        // Back followed by OK confirms the cancel: the screen goes home and finishes.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_ok).performClick();
        startedIntent(page, SelectJourneyActivity_V2.class);
        assertTrue(page.isFinishing());
    }
}
