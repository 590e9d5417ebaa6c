/*
 * Tests the home screen's journey search: picking cities through the city picker, swapping them,
 * choosing a date, the checks that block a search, recent searches and the cargo-tracking popup.
 * home() builds the screen and waits for the guest reply to settle, and pick() runs the picker the
 * way the app does and feeds its result back to home. clickRow lays out a RecyclerView so that its
 * rows exist and can be tapped. A successful search stores the journey in the session and starts
 * the routes screen; the tests read the journey back through SessionManager. State is shared
 * through the session, the recent-search store and the stub's city data.
 */
package com.galnofen.shrinathbus.home;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.AvailableRoutesActivityV2;
import com.galnofen.shrinathbus.activity.DisabledActivity;
import com.galnofen.shrinathbus.activity.RecentSearchActivity;
import com.galnofen.shrinathbus.activity.SelectCityActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;
import com.galnofen.shrinathbus.activity.TrackCargoWebViewActivity;
import com.galnofen.shrinathbus.util.PrefixEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import model.BookingParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import session.SessionManager;
import storage.BannerDatabase;
import stub.bookingservice.ServiceData;

/** The home screen's search, the city picker, recent searches, the cargo popup. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub service that answers the cities, bookings and settings these screens
        // request.
        TestSupport.startService();
    }

    /**
     * Returns only once the bookings list is hidden, so later assertions do not race the
     * GetMyBooking reply that changes the layout.
     */
    private static SelectJourneyActivity_V2 home() {
        SelectJourneyActivity_V2 home = Robolectric.buildActivity(SelectJourneyActivity_V2.class).setup().get();
        // a guest's reply of GetMyBooking hides the bookings list
        waitUntil(() -> home.findViewById(ViewIds.bookings_recycler).getVisibility() == View.GONE);
        return home;
    }

    /**
     * RecyclerView creates no child views until it is measured and laid out, so the list first
     * gets an exact 1080 by 1920 pass. Only rows that fit in that area can be found, and each row
     * is assumed to be a TextView itself.
     */
    private static void clickRow(RecyclerView list, String name) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no laid-out row shows the name, including when a filter has removed it.
        throw new AssertionError("no row " + name);
    }

    /** Picks a city through SelectCityActivity as the field's tap starts it, and hands its result back. */
    private static SelectCityActivity pick(SelectJourneyActivity_V2 home, int field, String... names) {
        // The tap must start SelectCityActivity. That same request intent builds the picker and
        // later carries its result back.
        click(home, field);
        Intent request = startedIntent(home, SelectCityActivity.class);
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, request).setup().get();
        // The first name picks a source city, which brings up the destination list; a second name
        // picks the destination from that list.
        clickRow(picker.findViewById(ViewIds.sourceList), names[0]);
        if (names.length > 1) {
            clickRow(picker.findViewById(ViewIds.destinationList), names[1]);
        }
        // The picker finishes by itself after a pick, and its result intent holds the chosen
        // cities.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities that were built separately, so the
        // picker's result code and intent are handed to home by hand.
        shadowOf(home).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    private static String text(SelectJourneyActivity_V2 home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void citiesPickedSwappedAndSearchedOpenTheRoutesWithTheJourneyStored() {
        SelectJourneyActivity_V2 home = home();
        // Two names given from the From field fill both fields in one visit to the picker.
        pick(home, ViewIds.from_city, "Pune", "Nashik");
        assertEquals("Pune", text(home, ViewIds.from_city));
        assertEquals("Nashik", text(home, ViewIds.to_city));

        // Swap exchanges the two names, so the session later holds the swapped ids.
        click(home, ViewIds.swap_button);
        assertEquals("Nashik", text(home, ViewIds.from_city));
        assertEquals("Pune", text(home, ViewIds.to_city));

        // Three days ahead keeps the date in the future whatever day the test runs. The expected
        // weekday is formatted in the default locale to match the screen's text.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        click(home, ViewIds.date_row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the positive button finish before the
        // weekday is read.
        shadowOf(Looper.getMainLooper()).idle();
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(day.getTime());
        assertEquals(weekday, text(home, ViewIds.weekday));

        click(home, ViewIds.search_button);
        startedIntent(home, AvailableRoutesActivityV2.class);
        SessionManager session = new SessionManager(home);
        // After the swap the From city is Nashik and the To city is Pune, which the session stores
        // as ids 3 and 1 from the stub's cities. The date is stored as dd-MM-yyyy next to the
        // weekday name.
        assertEquals(3, session.getFromCityId());
        assertEquals(1, session.getToCityId());
        assertEquals(0, session.getJourneyType());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(day.getTime()), session.getJourneyDate());
        assertEquals(weekday, session.getJourneyDay());
    }

    @Test
    public void theCityPickerNarrowsByTypingAndListsTheSourcesDestinations() {
        SelectJourneyActivity_V2 home = home();
        click(home, ViewIds.from_city);
        SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class,
                startedIntent(home, SelectCityActivity.class)).setup().get();
        RecyclerView sources = picker.findViewById(ViewIds.sourceList);
        waitUntil(() -> sources.getAdapter() != null);
        // The stub offers four source cities, and typing na narrows them to two, one of which is
        // Nagpur.
        assertEquals(4, sources.getAdapter().getItemCount());
        ((EditText) picker.findViewById(ViewIds.citySearchInput)).setText("na");
        waitUntil(() -> sources.getAdapter().getItemCount() == 2);
        // Choosing Nagpur hides the sources and fills the destination list with the single city
        // the stub offers from it.
        clickRow(sources, "Nagpur");
        RecyclerView destinations = picker.findViewById(ViewIds.destinationList);
        waitUntil(() -> destinations.getAdapter() != null);
        assertEquals(1, destinations.getAdapter().getItemCount());
        assertEquals(View.GONE, sources.getVisibility());
    }

    @Test
    public void theSearchChecksShowTheirMessagesAndTheSwitchedOffSearchOpensDisabled() {
        SelectJourneyActivity_V2 home = home();
        // With no From city, both the search button and the To field show the same toast. A null
        // next intent proves that neither tap opened a screen.
        click(home, ViewIds.search_button);
        assertEquals("Please select the From city", ShadowToast.getTextOfLatestToast());
        click(home, ViewIds.to_city);
        assertEquals("Please select the From city", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Pune to Mumbai is picked first, then Mumbai alone as the source, which leaves both
        // fields on Mumbai.
        pick(home, ViewIds.from_city, "Pune", "Mumbai");
        pick(home, ViewIds.from_city, "Mumbai");
        // Swap and search both refuse equal cities with the same toast, and neither starts a
        // screen.
        click(home, ViewIds.swap_button);
        assertEquals("From and To cities cannot be the same", ShadowToast.getTextOfLatestToast());
        click(home, ViewIds.search_button);
        assertEquals("From and To cities cannot be the same", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // With 0 as the fifth of the eleven flags, search is switched off. A home built after the
        // flags are stored opens DisabledActivity instead of the routes.
        new SessionManager(home).setActivityFlags("1,1,1,1,0,1,1,1,1,1,1".split(","));
        SelectJourneyActivity_V2 switchedOff = home();
        click(switchedOff, ViewIds.search_button);
        startedIntent(switchedOff, DisabledActivity.class);
    }

    @Test
    public void aRecentSearchShowsOnHomeAndInItsListAndATapSearchesAgain() {
        // The recent-search store is written directly; it is the same store that home and the
        // recent-search list read.
        BannerDatabase store = new BannerDatabase(RuntimeEnvironment.getApplication());
        // While the store is empty, the list screen shows a toast and finishes at once.
        RecentSearchActivity empty = Robolectric.buildActivity(RecentSearchActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("No recent searches", ShadowToast.getTextOfLatestToast());

        BookingParams search = new BookingParams();
        search.fromCityId = "2";
        search.fromCityName = "Mumbai";
        search.toCityId = "6";
        search.toCityName = "Nagpur";
        search.journeyDate = ServiceData.date(2);
        store.addSearch(search);

        RecentSearchActivity list = Robolectric.buildActivity(RecentSearchActivity.class).setup().get();
        assertEquals(1, ((ListView) list.findViewById(ViewIds.list_recent_search)).getAdapter().getCount());

        SelectJourneyActivity_V2 home = home();
        RecyclerView routes = home.findViewById(ViewIds.routes_recycler);
        // The routes list is measured 1080 by 400 so that its first child exists. Tapping that
        // saved search fills the fields and searches right away.
        routes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        routes.layout(0, 0, 1080, 400);
        routes.getChildAt(0).performClick();
        startedIntent(home, AvailableRoutesActivityV2.class);
        SessionManager session = new SessionManager(home);
        // The session takes its ids and names from the saved search, so the From id is 2 and the
        // To name is Nagpur.
        assertEquals(2, session.getFromCityId());
        assertEquals("Nagpur", session.getToCityName());
        assertEquals("Mumbai", text(home, ViewIds.from_city));
    }

    /**
     * Native graphics mode is needed because the test draws the field into a bitmap and counts the
     * painted pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCargoPopupKeepsItsPrefixAndOpensTheTrackingWithTheNumber() {
        SelectJourneyActivity_V2 home = home();
        click(home, ViewIds.track_cargo_layout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        PrefixEditText number = popup.getContentView().findViewById(ViewIds.cargo_number);
        // Tapping track with only the empty field shows a toast and opens nothing.
        popup.getContentView().findViewById(ViewIds.track_cargo_button).performClick();
        assertEquals("Enter valid cargo number", ShadowToast.getTextOfLatestToast());

        // A touch fills in the SS tag, and setting shorter text puts the tag back, so the tag
        // cannot be deleted.
        number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("SS", number.getText().toString());
        number.setText("S");
        assertEquals("SS", number.getText().toString());
        // The trailing space is typed on purpose; the LRNO extra later shows it trimmed.
        number.setText("SS1234 ");

        // the tag is drawn as a prefix, and the text starts after it
        number.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.AT_MOST));
        number.layout(0, 0, 600, number.getMeasuredHeight());
        // Measures the label's width in the field's own paint. A left padding at least that wide
        // leaves room to draw the label before the text.
        float prefix = number.getPaint().measureText("LR No: ");
        assertTrue(prefix > 10 && number.getPaddingLeft() >= (int) prefix);
        Bitmap drawn = Bitmap.createBitmap(600, number.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        number.draw(new Canvas(drawn));
        int inked = 0;
        // Scans the strip from where the label starts to just before the text, above the baseline,
        // counting pixels with alpha over 128. More than 20 such pixels shows the label was
        // actually painted.
        for (int x = number.getPaddingLeft() - (int) prefix + 1; x < number.getPaddingLeft() - 1; x++) {
            for (int y = 0; y < number.getBaseline(); y++) {
                inked += Color.alpha(drawn.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        assertTrue(inked > 20);

        popup.getContentView().findViewById(ViewIds.track_cargo_button).performClick();
        assertEquals("SS1234", startedIntent(home, TrackCargoWebViewActivity.class).getStringExtra("LRNO"));
        // A successful track also closes the popup.
        assertTrue(!popup.isShowing());
    }
}
