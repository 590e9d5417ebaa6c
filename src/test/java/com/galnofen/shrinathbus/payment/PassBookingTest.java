/*
 * Books seats against a travel pass through the payment screen. PaySteps runs the search and opens
 * payment for a seat. Applying the card shows the pass and OTP fields. Confirming a pass number
 * has the service check the pass and keep an OTP in ServiceData.otps. Paying with that OTP starts
 * the gateway activity and debits the customer's balance. The order matters: the pass is verified,
 * the terms box is ticked, the OTP is typed and then pay is pressed.
 */
package com.galnofen.shrinathbus.payment;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.PayCCAvenueActivity;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import stub.bookingservice.ServiceData;

/** Booking against a travel pass: the pass check with its OTP, a resend after a wrong OTP, the booking. */
@RunWith(RobolectricTestRunner.class)
public class PassBookingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    @Test
    public void aCheckedPassWithItsOtpBooksTheSeatsAgainstItsBalance() {
        String date = ServiceData.date(5);
        PaySteps.search(0, date, "");
        PaymentSelectionActivityV2 pay = PaySteps.payment("7");
        // The card option is shown only once the price has loaded, so the test waits for it before
        // checking layout_card.
        PaymentSelectionTest.waitForPrice(pay);
        assertEquals(View.VISIBLE, pay.findViewById(ViewIds.layout_card).getVisibility());
        click(pay, ViewIds.btn_apply_card);
        assertEquals(View.VISIBLE, pay.findViewById(ViewIds.layout_otp).getVisibility());

        Button confirm = pay.findViewById(ViewIds.btn_confirm_card);
        PaymentSelectionTest.type(pay, ViewIds.edt_card_number, "SBP9999");
        // An unknown pass number sets an error on the field, and the confirm button stays enabled
        // for another try.
        click(pay, ViewIds.btn_confirm_card);
        EditText card = pay.findViewById(ViewIds.edt_card_number);
        waitUntil(() -> card.getError() != null);
        assertEquals("No pass with the number SBP9999", card.getError().toString());

        PaymentSelectionTest.type(pay, ViewIds.edt_card_number, "SBP1001");
        click(pay, ViewIds.btn_confirm_card);
        // A verified pass disables the confirm button and relabels it "Verified". The OTP is read
        // from the service data only after this point.
        waitUntil(() -> !confirm.isEnabled());
        assertEquals("Verified", confirm.getText().toString());
        String otp = ServiceData.otps.get("SBP1001");

        pay.findViewById(ViewIds.chk_terms).performClick();
        // Picks an OTP that is certainly wrong: 111111 if the real one happens to be 000000, and
        // 000000 otherwise.
        PaymentSelectionTest.type(pay, ViewIds.edt_otp, "000000".equals(otp) ? "111111" : "000000");
        click(pay, ViewIds.btn_pay);
        assertEquals("Invalid OTP", ((EditText) pay.findViewById(ViewIds.edt_otp)).getError().toString());
        // After a wrong OTP, the disabled confirm button becomes "Resend OTP", and clicking it
        // raises the resend toast.
        assertEquals("Resend OTP", confirm.getText().toString());
        click(pay, ViewIds.btn_confirm_card);
        waitUntil(() -> "The OTP was sent again to the pass holder's mobile".equals(ShadowToast.getTextOfLatestToast()));

        // The OTP read before the resend is still accepted after it.
        PaymentSelectionTest.type(pay, ViewIds.edt_otp, otp);
        click(pay, ViewIds.btn_pay);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null);
        assertEquals(PayCCAvenueActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("RedirectURL").contains("/Payment/Ticket.aspx?OrderID="));
        // Once the booking starts the gateway screen, the payment screen finishes itself.
        assertTrue(pay.isFinishing());

        ServiceData.Booking booking = ServiceData.bookings.get(ServiceData.bookings.size() - 1);
        assertEquals(java.util.List.of("7"), booking.seats);
        assertEquals(date, booking.journeyDate);
        assertEquals("Ravi Patil", booking.name);
        // Seat 7 costs 315 (300 plus 15 tax), so 1500 becomes 1185. The used OTP is removed from
        // otps, so it cannot be used a second time.
        assertEquals(1500 - 315, ServiceData.customer(1).walletBalance, 0.001);
        assertFalse(ServiceData.otps.containsKey("SBP1001"));
    }

    /** Checks the pass SBP1001 and pays with the OTP it was sent. */
    private static Intent payWithPass(PaymentSelectionActivityV2 pay) {
        // Follows the same steps as the first test but without the wrong pass or wrong OTP, and
        // returns the intent of the screen started after pay.
        PaymentSelectionTest.waitForPrice(pay);
        click(pay, ViewIds.btn_apply_card);
        PaymentSelectionTest.type(pay, ViewIds.edt_card_number, "SBP1001");
        click(pay, ViewIds.btn_confirm_card);
        waitUntil(() -> !pay.findViewById(ViewIds.btn_confirm_card).isEnabled());
        pay.findViewById(ViewIds.chk_terms).performClick();
        PaymentSelectionTest.type(pay, ViewIds.edt_otp, ServiceData.otps.get("SBP1001"));
        click(pay, ViewIds.btn_pay);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aReturnJourneyPaidWithThePassBooksBothLegsOnTheirOwnDates() {
        String date = ServiceData.date(5);
        String returnDate = ServiceData.date(8);
        PaymentSelectionActivityV2 pay = PaySteps.returnPayment(date, returnDate);
        // Both legs are paid with one debit of 315 plus 683, which is 998, leaving 502. The return
        // leg is the last booking and points back to the onward booking's PNR.
        assertTrue(payWithPass(pay).getStringExtra("RedirectURL").contains("/Payment/Ticket.aspx"));
        ServiceData.Booking ret = ServiceData.bookings.get(ServiceData.bookings.size() - 1);
        assertEquals(returnDate, ret.journeyDate);
        assertEquals(java.util.List.of("L5"), ret.seats);
        assertEquals(ServiceData.bookings.get(ServiceData.bookings.size() - 2).pnr, ret.linkedPnr);
        assertEquals(1500 - 998, ServiceData.customer(1).walletBalance, 0.001);
    }
}
