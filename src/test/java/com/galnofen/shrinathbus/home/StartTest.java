/*
 * Tests start-up: the splash screen's settings and images, the home screen it opens for a guest
 * and for a logged-in customer, and the error screen shown when the network or the service is
 * gone. Each test starts the stub service and sets ServiceData, the session or the banner store
 * before building the screens; openNext follows the splash into home. The banner store is shared
 * state: the splash and home write offers and colour schemes into it, and the tests read them
 * back.
 */
package com.galnofen.shrinathbus.home;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.openNext;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.InternetErrorActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;
import com.galnofen.shrinathbus.activity.SplashScreen;

import java.util.ArrayList;
import java.util.List;

import model.Advertisement;
import model.BookingParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import session.SessionManager;
import storage.BannerDatabase;
import stub.bookingservice.BookingService;
import stub.bookingservice.ServiceData;

/** The splash screen, the home screen it opens, and the way back when offline. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    /**
     * Reduces the stored offers to their titles, so the list assertion checks which offers are
     * kept and in what order.
     */
    private static List<String> titles(List<Advertisement> ads) {
        List<String> titles = new ArrayList<>();
        for (Advertisement ad : ads) {
            titles.add(ad.title);
        }
        return titles;
    }

    @Test
    public void splashStoresFlagsAndImagesThenTheGuestHomeShowsBannerAndOffers() {
        // Set before the splash is built, because the splash fetches the flags when it starts.
        ServiceData.activityFlags = "1,1,1,1,1,0,1,1,1,1,1";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SelectJourneyActivity_V2 home = openNext(splash, SelectJourneyActivity_V2.class);

        assertEquals("1,1,1,1,1,0,1,1,1,1,1", new SessionManager(home).getActivityFlags());
        // the current offers only: not the expired one, not the one still to come
        assertEquals(List.of("10% off on Pune - Mumbai", "Flat 50 off on sleepers"), titles(new BannerDatabase(home).getOffers()));
        ViewPager banners = home.findViewById(ViewIds.banner_pager);
        assertEquals(View.VISIBLE, banners.getVisibility());
        // The banner pager is shown with exactly one page.
        assertEquals(1, banners.getAdapter().getCount());
        // a guest has no upcoming journeys, so the offers take their place
        LinearLayout offers = home.findViewById(ViewIds.offers_container);
        // The offer views are added after home is built, so the test waits until both offers are
        // in place before reading the header.
        waitUntil(() -> offers.getChildCount() == 2);
        assertEquals("Offers", ((TextView) home.findViewById(ViewIds.bookings_header)).getText().toString());
        assertEquals(View.GONE, home.findViewById(ViewIds.bookings_recycler).getVisibility());

        // fewer than the eleven flags are not stored
        ServiceData.activityFlags = "1,1";
        // A second splash that gets only two flags must leave the stored eleven in place. The
        // first home's context reads the same session store.
        openNext(Robolectric.buildActivity(SplashScreen.class).setup().get(), SelectJourneyActivity_V2.class);
        assertEquals("1,1,1,1,1,0,1,1,1,1,1", new SessionManager(home).getActivityFlags());
    }

    @Test
    public void homeShowsTheUsersUpcomingJourneysRecentRoutesAndStoresSeatColours() {
        // Logging in customer 1 and saving a Pune to Mumbai search before home is built makes home
        // show that customer's journeys and the saved route.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoginDetails(true, "Ravi Patil", "9876543210", "ravi@example.com");
        session.setCustomerId(1);
        BookingParams search = new BookingParams();
        search.fromCityId = "1";
        search.fromCityName = "Pune";
        search.toCityId = "2";
        search.toCityName = "Mumbai";
        search.journeyDate = ServiceData.date(1);
        new BannerDatabase(RuntimeEnvironment.getApplication()).addSearch(search);

        SelectJourneyActivity_V2 home = Robolectric.buildActivity(SelectJourneyActivity_V2.class).setup().get();
        RecyclerView bookings = home.findViewById(ViewIds.bookings_recycler);
        waitUntil(() -> bookings.getAdapter() != null);
        // Home lists one upcoming journey for customer 1 and makes the list visible, with the
        // recent-routes header shown above the single saved route.
        assertEquals(1, bookings.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bookings.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(ViewIds.routes_header).getVisibility());
        assertEquals(1, ((RecyclerView) home.findViewById(ViewIds.routes_recycler)).getAdapter().getItemCount());
        // The seat colours land in the banner store later than the bookings do, hence the wait.
        // The first scheme's ladies colour is then checked.
        waitUntil(() -> !new BannerDatabase(home).getColorSchemes().isEmpty());
        assertEquals("#E91E63", new BannerDatabase(home).getColorSchemes().get(0).ladies);
    }

    @Test
    public void offlineOrServerDownTheErrorScreenOpensAndRetryStartsTheSplashAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the second retry.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the splash opens the error screen and names itself as the
        // caller.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent error = startedIntent(splash, InternetErrorActivity.class);
        assertEquals("SplashScreen", error.getStringExtra("caller"));

        InternetErrorActivity errorScreen = Robolectric.buildActivity(InternetErrorActivity.class, error).setup().get();
        click(errorScreen, ViewIds.btn_retry);
        // Retry while still offline only shows a toast. After the network comes back, retry
        // restarts the splash with CLEAR_TASK set.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(errorScreen, ViewIds.btn_retry);
        Intent again = startedIntent(errorScreen, SplashScreen.class);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // With the service stopped, the device is online but gets no answer, and the splash must
        // still end on the error screen. The finally block restarts the service whatever the
        // assertions do.
        BookingService.stop();
        try {
            SplashScreen unanswered = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The error screen starts only after the request fails, so the test waits until an
            // intent is queued.
            waitUntil(() -> shadowOf(unanswered).peekNextStartedActivity() != null);
            assertEquals("SplashScreen", startedIntent(unanswered, InternetErrorActivity.class).getStringExtra("caller"));
        } finally {
            TestSupport.startService();
        }
    }
}
