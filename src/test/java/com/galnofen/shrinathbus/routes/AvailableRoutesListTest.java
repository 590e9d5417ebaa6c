/*
 * Robolectric tests of the ListView routes screen for a one-way search from Pune to Mumbai five
 * days ahead, which setUp writes into the session after starting the booking service. They check
 * the route rows, the same-day notice and the amenities dialog, and that a tap stores the trip and
 * opens the seat screen. They also check that a fully booked bus shows Full and ignores taps, and
 * that the return leg can be skipped straight to payment.
 */
package com.galnofen.shrinathbus.routes;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.AvailableRoutesActivity;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrinathbus.activity.SeatArrangementActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import res.ViewIds;
import session.SessionManager;
import storage.OnwardBooking;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class AvailableRoutesListTest {

    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setJourneyType(0);
        session.setFromCity(1, "Pune");
        session.setToCity(2, "Mumbai");
        // Uses the weekday helper from AvailableRoutesV2Test so both screens see the session
        // written the same way.
        session.setJourneyDate(ServiceData.date(5), AvailableRoutesV2Test.weekday(ServiceData.date(5)));
    }

    private static AvailableRoutesActivity open() {
        AvailableRoutesActivity screen = Robolectric.buildActivity(AvailableRoutesActivity.class).setup().get();
        ListView list = screen.findViewById(ViewIds.routesList);
        // Rows appear only after the routes load, so open waits until the list has at least one
        // child.
        waitUntil(() -> list.getChildCount() > 0);
        return screen;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRoutesWithTheirNoticeAndAmenitiesAndATapOpensTheSeats() {
        AvailableRoutesActivity screen = open();
        ListView list = screen.findViewById(ViewIds.routesList);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(screen.getWindow().getDecorView(), ViewIds.sameDayInfoText).contains(ServiceData.date(5)));
        // Row 0 is the 22:30 sleeper, which shows the same-day indicator.
        View sleeper = list.getChildAt(0);
        assertEquals("22:30", text(sleeper, ViewIds.departureTimeText));
        assertEquals(View.VISIBLE, sleeper.findViewById(ViewIds.sameDayIndicator).getVisibility());
        assertTrue(text(sleeper, ViewIds.busTypeText).contains("Sleeper"));
        // a non-A/C bus names its seat class too
        assertTrue(text(list.getChildAt(1), ViewIds.busTypeText).contains("Seat"));

        sleeper.findViewById(ViewIds.amenitiesIcon).performClick();
        Dialog amenities = ShadowDialog.getLatestDialog();
        LinearLayout table = (LinearLayout) ((LinearLayout) amenities.findViewById(ViewIds.amenitiesContainer)).getChildAt(0);
        // The first child of the amenities container holds four entries for this route.
        assertEquals(4, table.getChildCount());
        amenities.findViewById(ViewIds.closeButton).performClick();

        // Tapping row 1, the seater, passes BUSTYPE 1 and stores trip 102 as the onward trip.
        shadowOf(list).performItemClick(1);
        Intent seats = startedIntent(screen, SeatArrangementActivity.class);
        assertEquals(1, seats.getIntExtra("BUSTYPE", -1));
        assertEquals(102, new OnwardBooking(screen).getTripId());
    }

    @Test
    public void aFullBusSaysSoAndIgnoresTaps() {
        ServiceData.Trip seater = ServiceData.trip(102);
        List<String> all = new ArrayList<>();
        for (ServiceData.Seat seat : seater.seats) {
            all.add(seat.name);
        }
        // Books every seat of trip 102 under one booking; the 32 seats at 300 each make the fare
        // of 9600.
        ServiceData.book(1, "Ravi Patil", "ravi@example.com", "9876543210", seater, ServiceData.date(5), all, 9600,
                ServiceData.BOOKING_CONFIRMED);
        AvailableRoutesActivity screen = open();
        ListView list = screen.findViewById(ViewIds.routesList);
        assertEquals("Full", text(list.getChildAt(1), ViewIds.statusText));

        shadowOf(list).performItemClick(1);
        // A row marked Full starts no activity when tapped.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theReturnLegCanBeSkippedToPayment() {
        // Journey type 2 with a return date six days ahead makes the screen list the way back,
        // whose first row leaves at 23:00.
        session.setReturnDate(ServiceData.date(6), AvailableRoutesV2Test.weekday(ServiceData.date(6)));
        session.setJourneyType(2);
        AvailableRoutesActivity screen = open();
        assertEquals("23:00", text(((ListView) screen.findViewById(ViewIds.routesList)).getChildAt(0), ViewIds.departureTimeText));

        // Skipping asks for confirmation first; yes opens payment and sets the journey type to 0.
        click(screen, ViewIds.serviceButton);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ViewIds.yesButton).performClick();
        startedIntent(screen, PaymentSelectionActivityV2.class);
        assertEquals(0, session.getJourneyType());
    }
}
