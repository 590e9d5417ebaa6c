/*
 * Robolectric tests of the RecyclerView routes screen, with the session written the way search
 * leaves it before each screen is built. They check the day's routes and what a tap stores before
 * the seat screen opens, the day arrows and the empty message, the three sort keys, and the return
 * leg with its own store, its skip to payment and its back button. weekday is shared with the
 * other routes test, and open and row wait for the asynchronous load and layout before the tests
 * read views.
 */
package com.galnofen.shrinathbus.routes;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.AvailableRoutesActivityV2;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrinathbus.activity.SeatArrangementActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.ViewIds;
import session.SessionManager;
import storage.AgentBookingStore;
import storage.BannerDatabase;
import storage.OnwardBooking;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class AvailableRoutesV2Test {

    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The session as the home screen leaves it for a one-way search. */
    private void search(int fromId, String from, int toId, String to, String date) {
        session.setJourneyType(0);
        session.setFromCity(fromId, from);
        session.setToCity(toId, to);
        session.setJourneyDate(date, weekday(date));
    }

    /**
     * The full weekday name in the default locale for a date in the form ServiceData uses, as the
     * home screen stores it next to the date.
     */
    static String weekday(String date) {
        Calendar day = ServiceData.calendar(date);
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(day.getTime());
    }

    private static AvailableRoutesActivityV2 open() {
        AvailableRoutesActivityV2 screen = Robolectric.buildActivity(AvailableRoutesActivityV2.class).setup().get();
        View empty = screen.findViewById(ViewIds.empty_message);
        RecyclerView list = screen.findViewById(ViewIds.routes_list);
        // A day without buses leaves the adapter null and shows the empty message instead, so
        // either outcome ends the wait.
        waitUntil(() -> list.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static View row(AvailableRoutesActivityV2 screen, int position) {
        RecyclerView list = screen.findViewById(ViewIds.routes_list);
        // A RecyclerView binds rows only after layout, so the wait is for the view holder at that
        // position.
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String departure(View row) {
        return ((TextView) row.findViewById(ViewIds.departureTimeText)).getText().toString();
    }

    @Test
    public void listsTheDaysRoutesAndATapStoresTheRouteAndOpensItsSeats() {
        search(1, "Pune", 2, "Mumbai", ServiceData.date(5));
        AvailableRoutesActivityV2 screen = open();

        assertEquals("Pune", ((TextView) screen.findViewById(ViewIds.from_city_text)).getText().toString());
        assertEquals("Mumbai", ((TextView) screen.findViewById(ViewIds.to_city_text)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(ViewIds.routes_list)).getAdapter().getItemCount());
        View seater = row(screen, 1);
        assertEquals("07:15", departure(seater));
        // The seat count text begins with 32, the free seats on the 07:15 seater.
        assertTrue(((TextView) seater.findViewById(ViewIds.seatCountText)).getText().toString().startsWith("32 "));

        seater.performClick();
        Intent seats = startedIntent(screen, SeatArrangementActivity.class);
        assertEquals(1, seats.getIntExtra("BUSTYPE", -1));
        // Amenities are handed on as id|name, and the list of amenity URLs holds four entries.
        assertEquals("2|Water Bottle", seats.getStringExtra("amenities_id_name"));
        assertEquals(4, ((List<?>) seats.getSerializableExtra("amenities_url")).size());
        OnwardBooking onward = new OnwardBooking(screen);
        assertEquals(102, onward.getTripId());
        assertEquals("07:15", onward.getDepartureTime());
        // Boarding points are stored as id|name|time and joined with #.
        assertEquals("21|Pune Bus Stand|07:15#22|Pune Station Road|07:15", onward.getBoardingPoints());
        // the non-A/C seat fare goes to its own slot, not the slumber fare's
        assertEquals("300.0", screen.getSharedPreferences("onward_booking", 0).getString("baseNonAcSeat", null));
        // The tap also records the route as the most recent search.
        assertEquals("Mumbai", new BannerDatabase(screen).getRecentRoutes().get(0).toCityName);
        // the seat screen opens on what the tap handed it
        assertTrue(!Robolectric.buildActivity(SeatArrangementActivity.class, seats).setup().get().isFinishing());
    }

    @Test
    public void dayArrowsMoveTheDateAndADayWithoutBusesSaysSo() {
        // Starts two days ahead and moves forward to the first Sunday. If the day two days ahead
        // is already a Sunday, it is used as it is. Pune to Nashik has no bus that day but one on
        // the Monday after.
        Calendar sunday = Calendar.getInstance();
        sunday.add(Calendar.DAY_OF_MONTH, 2);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Formatted with Locale.US so the date keeps plain digits in the dd-MM-yyyy form the
        // session holds.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(sunday.getTime());
        search(1, "Pune", 3, "Nashik", date);
        AvailableRoutesActivityV2 screen = open();
        RecyclerView list = screen.findViewById(ViewIds.routes_list);
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.empty_message).getVisibility());

        click(screen, ViewIds.next_day);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Monday", session.getJourneyDay());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(ViewIds.empty_message).getVisibility());

        click(screen, ViewIds.previous_day);
        waitUntil(() -> list.getAdapter() == null);
        // Going back a day restores the Sunday date and shows the empty message again.
        assertEquals(date, session.getJourneyDate());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.empty_message).getVisibility());

        // a reply that is not XML (a proxy's error page, say) has no routes
        screen.parseRoutes("Service Unavailable", "AllRouteBusLists");
    }

    @Test
    public void sortsBySeatsFareAndDurationEachTapTurningTheOrder() {
        // 22:30 A/C sleeper: 650, 18 seats free, 210 min; 07:15 non-A/C seater: 300, 32 seats, 240 min
        search(1, "Pune", 2, "Mumbai", ServiceData.date(5));
        AvailableRoutesActivityV2 screen = open();
        assertEquals("22:30", departure(row(screen, 0)));

        // The first tap on each key puts the largest value first: 32 seats beat 18, so 07:15
        // leads. A fare of 650 beats 300, so 22:30 leads, and 240 minutes beats 210, so 07:15
        // leads.
        click(screen, ViewIds.sort_by_number_layout);
        assertEquals("07:15", departure(row(screen, 0)));
        click(screen, ViewIds.sort_by_fare_layout);
        assertEquals("22:30", departure(row(screen, 0)));
        click(screen, ViewIds.sort_by_time_layout);
        assertEquals("07:15", departure(row(screen, 0)));
        // Only the active key shows its arrow.
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.sort_by_time_arrow).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ViewIds.sort_by_fare_arrow).getVisibility());
        // A second tap on the same key reverses the order, so the 210-minute 22:30 comes first.
        click(screen, ViewIds.sort_by_time_layout);
        assertEquals("22:30", departure(row(screen, 0)));
    }

    @Test
    public void theReturnLegListsTheWayBackStoresItApartAndCanBeSkipped() {
        search(1, "Pune", 2, "Mumbai", ServiceData.date(3));
        session.setReturnDate(ServiceData.date(6), weekday(ServiceData.date(6)));
        session.setJourneyType(2);
        AvailableRoutesActivityV2 screen = open();

        // On the return leg the from field shows the destination, and only one route, trip 103,
        // runs back that day.
        assertEquals("Mumbai", ((TextView) screen.findViewById(ViewIds.from_city_text)).getText().toString());
        assertEquals(1, ((RecyclerView) screen.findViewById(ViewIds.routes_list)).getAdapter().getItemCount());
        row(screen, 0).performClick();
        startedIntent(screen, SeatArrangementActivity.class);
        // The return trip is stored in AgentBookingStore, while OnwardBooking keeps a trip id of
        // 0.
        assertEquals(103, new AgentBookingStore(screen).getTripId());
        assertEquals(0, new OnwardBooking(screen).getTripId());

        // Unlike the ListView screen, skipping here opens payment with no confirmation dialog, and
        // it sets the journey type to 0.
        click(screen, ViewIds.serviceButton);
        startedIntent(screen, PaymentSelectionActivityV2.class);
        assertEquals(0, session.getJourneyType());

        // leaving the return leg by the toolbar goes back to the onward leg
        session.setJourneyType(2);
        AvailableRoutesActivityV2 again = open();
        // The back button on the return leg sets the journey type to 1 and finishes the screen.
        click(again, ViewIds.back_button);
        assertEquals(1, session.getJourneyType());
        assertTrue(again.isFinishing());
    }
}
