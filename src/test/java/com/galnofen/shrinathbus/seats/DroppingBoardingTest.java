/*
 * Robolectric tests of the boarding and dropping points screen, reached the way a user reaches it:
 * a search, the seat map of route row 1, seat 7 taken as male, then Book. The screen shows
 * boarding points on pager page 0 and dropping points on page 1. list() brings a page's fragment
 * up and lays its list out so that rows exist to tap. tap() clicks a row and runs the main looper,
 * so the page change or the next screen has happened before the asserts.
 */
package com.galnofen.shrinathbus.seats;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.openNext;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.seats.SeatSteps.pick;
import static com.galnofen.shrinathbus.seats.SeatSteps.search;
import static com.galnofen.shrinathbus.seats.SeatSteps.seatsOfRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrinathbus.activity.PickUpDropMapActivity;
import com.galnofen.shrinathbus.activity.SeatArrangementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import storage.OnwardBooking;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class DroppingBoardingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        // The index is a static field, so a value left by an earlier test in the same run would
        // carry over; resetting it to 0 gives each test the state in which a dropping point tapped
        // first is refused.
        DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
    }

    /** The points screen as the seat screen's Book opens it, for one seat of the 07:15 Pune - Mumbai seater. */
    private static DroppingBoardingSelectionActivity points() {
        search(0, ServiceData.date(5), "");
        SeatArrangementActivity seats = seatsOfRoute(1);
        pick(seats, ViewIds.lowerBerthLayout, "7", ViewIds.maleBtn);
        click(seats, ViewIds.bookBtn);
        return openNext(seats, DroppingBoardingSelectionActivity.class);
    }

    private static ListView list(DroppingBoardingSelectionActivity screen, int page) {
        ViewPager pager = screen.findViewById(ViewIds.view_pager);
        // Switching the page and idling the main looper lets the pager set up that page's fragment
        // before its view is read below.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        View fragmentView = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = fragmentView.findViewById(R.id.points_list);
        // A ListView makes its row views only during layout, so without measure and layout
        // getChildAt would return null; 1000 by 2000 pixels is room for the few rows these tests
        // use.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void tap(ListView list, int position) {
        // The position doubles as the row id; tapping boarding row 1 also moves the pager to page
        // 1 by itself, as the first test checks.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBoardingThenADroppingPointAreStoredAndLeadToPayment() {
        DroppingBoardingSelectionActivity screen = points();
        assertEquals("Pune", ((TextView) screen.findViewById(ViewIds.tv_from_city)).getText().toString());
        assertEquals("07:15", ((TextView) screen.findViewById(ViewIds.tv_route_time)).getText().toString());
        assertTrue(((TextView) screen.findViewById(ViewIds.tv_route_name)).getText().toString().startsWith("Pune - Mumbai - "));

        ListView boarding = list(screen, 0);
        assertEquals(2, boarding.getAdapter().getCount());
        tap(boarding, 1);
        assertTrue(((RadioButton) boarding.getChildAt(1).findViewById(R.id.point_selected)).isChecked());
        assertEquals(1, ((ViewPager) screen.findViewById(ViewIds.view_pager)).getCurrentItem());
        // It is made before the dropping point is chosen, yet it reports the drop id and time
        // stored later, so each getter reads the stored booking when called.
        OnwardBooking onward = new OnwardBooking(screen);
        assertEquals(22, onward.getPickupId());
        assertEquals("Opposite railway station, Pune", onward.getPickupAddress());

        ListView dropping = list(screen, 1);
        // The row's map button opens the map screen with the point's name and latitude as string
        // extras.
        dropping.getChildAt(0).findViewById(R.id.point_map).performClick();
        Intent map = startedIntent(screen, PickUpDropMapActivity.class);
        assertEquals("Mumbai Central", map.getStringExtra("DroppingName"));
        assertEquals("19.0200", map.getStringExtra("Latitude"));

        // With a boarding point already chosen, tapping a dropping point stores it and goes
        // straight on to payment.
        tap(dropping, 0);
        startedIntent(screen, PaymentSelectionActivityV2.class);
        assertEquals(23, onward.getDropId());
        assertEquals("11:15", onward.getDropTime());
    }

    @Test
    public void aDroppingPointBeforeABoardingPointAsksForTheBoardingPointAndBackClearsTheChoice() {
        DroppingBoardingSelectionActivity screen = points();
        // Dropping row 1 is tapped while no boarding point is chosen: a toast asks for one, the
        // pager shows page 0 and nothing is started.
        tap(list(screen, 1), 1);
        assertEquals("Select Boarding Point", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) screen.findViewById(ViewIds.view_pager)).getCurrentItem());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // Back resets the static dropping index to 0 as well as finishing the screen.
        click(screen, ViewIds.img_back);
        assertEquals(0, DroppingBoardingSelectionActivity.selectedDropIndex);
        assertTrue(screen.isFinishing());
    }
}
