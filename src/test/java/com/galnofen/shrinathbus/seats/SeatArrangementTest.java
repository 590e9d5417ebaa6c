/*
 * Robolectric tests of the seat map screen, each driven by SeatSteps from a search through the
 * routes list to a route's seat map on the stubbed booking service. They check how seats are
 * shown, with enabled state and a tint from the colour scheme the search stored. They check how
 * taps answered through the male/female/cancel popup build the selection, the fare total and
 * journey info, and the limits Book enforces. They also check what Book writes to OnwardBooking or
 * AgentBookingStore before the next screen opens. TestSupport.startService() runs before each
 * test.
 */
package com.galnofen.shrinathbus.seats;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.seats.SeatSteps.latestAlertMessage;
import static com.galnofen.shrinathbus.seats.SeatSteps.pick;
import static com.galnofen.shrinathbus.seats.SeatSteps.seat;
import static com.galnofen.shrinathbus.seats.SeatSteps.search;
import static com.galnofen.shrinathbus.seats.SeatSteps.seatsOfRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.AvailableRoutesActivityV2;
import com.galnofen.shrinathbus.activity.DisabledActivity;
import com.galnofen.shrinathbus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrinathbus.activity.SeatArrangementActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import res.ViewIds;
import session.SessionManager;
import storage.AgentBookingStore;
import storage.OnwardBooking;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class SeatArrangementTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    private static String text(SeatArrangementActivity seats, int id) {
        return ((TextView) seats.findViewById(id)).getText().toString();
    }

    /** The colour the seat's background is tinted with (the button's ripple tints the layers it holds). */
    private static int color(Button seat) {
        return filter(seat.getBackground()).getColor();
    }

    private static PorterDuffColorFilter filter(Drawable drawable) {
        // A drawable with its own filter answers directly. Otherwise a LayerDrawable is searched
        // through its first layer, and anything else is unwrapped as a DrawableWrapper. A drawable
        // that is neither, or a LayerDrawable with no layers, ends in a ClassCastException that
        // fails the test.
        if (drawable.getColorFilter() != null) {
            return (PorterDuffColorFilter) drawable.getColorFilter();
        }
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 0) {
            return filter(((LayerDrawable) drawable).getDrawable(0));
        }
        return filter(((DrawableWrapper) drawable).getDrawable());
    }

    @Test
    public void theSeatMapOfTheTripTakesSeatsAndBookStoresThemAndOpensThePoints() {
        // the demo customer holds L3 and L4 of the 22:30 sleeper in five days
        search(0, ServiceData.date(5), "");
        // Row 0 is the 22:30 A/C sleeper, which has an upper deck, so the upper tab is visible.
        SeatArrangementActivity seats = seatsOfRoute(0);

        assertEquals("Pune", text(seats, ViewIds.startingPointLabel));
        assertEquals("A/C Sleeper", text(seats, ViewIds.busNameLabel));
        assertEquals(View.VISIBLE, seats.findViewById(ViewIds.upperBerthTab).getVisibility());
        Button booked = seat(seats, ViewIds.lowerBerthLayout, "L3");
        assertFalse(booked.isEnabled());
        // 0xFF9E9E9E is the booked colour "#9E9E9E" that search stored, with full alpha; a booked
        // seat is also disabled.
        assertEquals(0xFF9E9E9E, color(booked));
        // L1 is a ladies seat that nobody holds, so it is enabled and shows the available colour.
        Button ladies = seat(seats, ViewIds.lowerBerthLayout, "L1");
        assertTrue(ladies.isEnabled());
        assertEquals(SeatSteps.AVAILABLE, color(ladies));

        pick(seats, ViewIds.lowerBerthLayout, "L1", ViewIds.maleBtn);
        // Once taken, the seat shows the selected colour "#2196F3".
        assertEquals(0xFF2196F3, color(ladies));
        click(seats, ViewIds.upperBerthTab);
        pick(seats, ViewIds.upperBerthLayout, "U2", ViewIds.femaleBtn);
        pick(seats, ViewIds.upperBerthLayout, "U4", ViewIds.maleBtn);
        // Cancel on a seat already taken removes it again, so U4 drops out of both the names and
        // the total.
        pick(seats, ViewIds.upperBerthLayout, "U4", ViewIds.cancelBtn);
        assertEquals("L1,U2", text(seats, ViewIds.passengerNamesTxtView));
        // Two seats at 682.5 each: 2 × 682.5 = 1365.0.
        assertEquals("₹1365.0", text(seats, ViewIds.totalTxtView));

        click(seats, ViewIds.journeyInfoBtn);
        assertTrue(latestAlertMessage(), latestAlertMessage().contains("L1 - LB - Male - 682.5\nU2 - UB - Female - 682.5"));

        // The list view shows the amenities list, with four items for this trip; the seat view
        // button brings the seat map back before booking.
        click(seats, ViewIds.listViewBtn);
        RecyclerView amenities = seats.findViewById(ViewIds.amenitiesList);
        assertEquals(View.VISIBLE, amenities.getVisibility());
        assertEquals(4, amenities.getAdapter().getItemCount());
        click(seats, ViewIds.seatViewBtn);

        ((Spinner) seats.findViewById(ViewIds.boardingSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(seats, ViewIds.bookBtn);
        startedIntent(seats, DroppingBoardingSelectionActivity.class);
        OnwardBooking onward = new OnwardBooking(seats);
        assertEquals(2, onward.getTotalSeats());
        assertEquals("L1,U2", onward.getSeatNames());
        assertEquals("1365.0", onward.getTotalFare());
        // Seats are joined as "name,M|F" entries separated by "|". The per-seat fare and tax
        // strings each begin with a comma before the first value. The seat list joins
        // "name,gender,fare,0,1" entries with "*", and the sleeper count of 2 covers both berths.
        assertEquals("L1,M|U2,F", onward.getSeatCodes());
        assertEquals(",682.5,682.5", onward.getSeatFares());
        assertEquals(",32.5,32.5", onward.getSeatTaxes());
        assertEquals("L1,M,682.5,0,1*U2,F,682.5,0,1", onward.getSeatList());
        assertEquals(2, onward.getSleeperCount());
        assertEquals(12, onward.getPickupId());
        assertEquals("Pune Station Road", onward.getPickupName());
    }

    @Test
    public void bookingWithoutASeatAPointBeforeASeatAndAnEleventhSeatAreRefused() {
        search(0, ServiceData.date(5), "");
        // The block is set before the seat map opens, so the map loads seat 1 as already held.
        ServiceData.block(ServiceData.trip(102), ServiceData.date(5), Arrays.asList("1"));
        SeatArrangementActivity seats = seatsOfRoute(1);
        // a ladies seat held by a block shows in the ladies colour
        assertFalse(seat(seats, ViewIds.lowerBerthLayout, "1").isEnabled());
        assertEquals(0xFFE91E63, color(seat(seats, ViewIds.lowerBerthLayout, "1")));

        // Book with no seat shows an alert and starts nothing.
        click(seats, ViewIds.bookBtn);
        assertEquals("Please select a seat first.", latestAlertMessage());
        assertEquals(null, shadowOf(seats).getNextStartedActivity());

        Spinner boarding = seats.findViewById(ViewIds.boardingSpinner);
        // Choosing a boarding point before any seat gives the same alert.
        boarding.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select a seat first.", latestAlertMessage());

        // Ten seats, 5 to 14, reach the limit. Seat 15 is tapped without pick because no popup is
        // expected, only the limit alert, and the names still list the first ten.
        for (int seatNo = 5; seatNo <= 14; seatNo++) {
            pick(seats, ViewIds.lowerBerthLayout, String.valueOf(seatNo), ViewIds.maleBtn);
        }
        seat(seats, ViewIds.lowerBerthLayout, "15").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You can select a maximum of 10 seats at a time.", latestAlertMessage());
        assertEquals("5,6,7,8,9,10,11,12,13,14", text(seats, ViewIds.passengerNamesTxtView));
    }

    @Test
    public void aReturnJourneyBooksTheOnwardSeatsThenTheReturnLegsSeats() {
        // Journey type 1 with a return date three days after the onward one. Book on the onward
        // seats sets the journey type to 2 and opens the routes screen again, now for Mumbai to
        // Pune.
        SessionManager session = search(1, ServiceData.date(3), ServiceData.date(6));
        SeatArrangementActivity onwardSeats = seatsOfRoute(0);
        pick(onwardSeats, ViewIds.lowerBerthLayout, "L2", ViewIds.femaleBtn);
        click(onwardSeats, ViewIds.bookBtn);
        assertEquals(2, session.getJourneyType());
        AvailableRoutesActivityV2 returnRoutes = TestSupport.openNext(onwardSeats, AvailableRoutesActivityV2.class);

        SeatArrangementActivity returnSeats = seatsOfRoute(returnRoutes, 0);
        assertEquals("Mumbai To Pune", text(returnSeats, ViewIds.routeLabel));
        pick(returnSeats, ViewIds.lowerBerthLayout, "L5", ViewIds.maleBtn);
        click(returnSeats, ViewIds.bookBtn);
        startedIntent(returnSeats, DroppingBoardingSelectionActivity.class);
        // The onward seat stays in OnwardBooking while the return leg's seat goes to
        // AgentBookingStore.
        assertEquals("L2", new OnwardBooking(returnSeats).getSeatNames());
        assertEquals("L5", new AgentBookingStore(returnSeats).getSeatNames());
    }

    @Test
    public void bookingSwitchedOffByTheServiceOpensTheDisabledScreen() {
        // Only the second of the eleven activity flags is "0", and it is the one that turns
        // booking off: Book opens the disabled screen with the service's message and stores no
        // seats.
        search(0, ServiceData.date(5), "").setActivityFlags("1", "0", "1", "1", "1", "1", "1", "1", "1", "1", "1");
        SeatArrangementActivity seats = seatsOfRoute(1);
        pick(seats, ViewIds.lowerBerthLayout, "5", ViewIds.maleBtn);
        click(seats, ViewIds.bookBtn);
        assertEquals("Book ticket service is temporary unavailable.",
                startedIntent(seats, DisabledActivity.class).getStringExtra("DisableMessage"));
        assertEquals(null, new OnwardBooking(seats).getSeatNames());
    }
}
