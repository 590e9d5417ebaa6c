/*
 * Covers cargo tracking, the photo gallery and the bus tracker. steps opens the cargo screen for
 * an LR number and waits for its tracking list. It then binds every row into a new view holder and
 * reads each one as "status | date". The gallery tests check the page count, the image load, the
 * timer's slide to the next page and the timer being cancelled on destroy, and also the dialog
 * shown when there are no gallery images. Any test that edits the shared static ServiceData.images
 * puts it back in a finally block, so other tests see the full list.
 */
package com.galnofen.shrinathbus.info;

import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.Activity_TrackBus;
import com.galnofen.shrinathbus.activity.GalleryActivity;
import com.galnofen.shrinathbus.activity.TrackCargoWebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import res.ViewIds;
import session.SessionManager;
import stub.bookingservice.ServiceData;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    /**
     * The LR number travels in the "LRNO" extra of the launching intent.
     */
    private static List<String> steps(String lrNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackCargoWebViewActivity.class).putExtra("LRNO", lrNo);
        TrackCargoWebViewActivity screen = Robolectric.buildActivity(TrackCargoWebViewActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(ViewIds.tracking_list);
        waitUntil(() -> list.getAdapter() != null);
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Creates and binds a holder for each position directly, without layout, so rows that
            // would be off screen are read too. This assumes every row uses view type 0.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            steps.add(((TextView) row.itemView.findViewById(R.id.tracking_status)).getText() + " | "
                    + ((TextView) row.itemView.findViewById(R.id.tracking_date)).getText());
        }
        return steps;
    }

    @Test
    public void cargoShowsTheStepsOfItsConsignmentOrThatNoneWasFound() {
        // SS5001 has four steps. The first and last are compared with dates from ServiceData.date
        // at offsets -3 and -2 plus fixed times, so the test does not depend on today's date.
        List<String> delivered = steps("SS5001");
        assertEquals(4, delivered.size());
        assertEquals("Booked at Pune (Swargate) | " + ServiceData.date(-3) + " 10:15", delivered.get(0));
        assertEquals("Delivered | " + ServiceData.date(-2) + " 11:45", delivered.get(3));
        // The lowercase "ss9999" comes back as SS9999 in the message, so the number is upper-cased
        // before lookup or display. The not-found case is one row with an empty date, which leaves
        // the trailing " | ".
        assertEquals(List.of("No consignment found with LR No. SS9999 | "), steps("ss9999"));
    }

    @Test
    public void galleryShowsTheGalleryImagesSlidingByTheTimer() {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity screen = controller.get();
        ViewPager pager = screen.findViewById(ViewIds.viewPager);
        waitUntil(() -> pager.getAdapter() != null);
        // The adapter holds one page per gallery image, three here.
        assertEquals(3, pager.getAdapter().getCount());
        // Picasso hands its decoded images on in batches, after a delay on the app's clock
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
        });
        // The slide timer moves the pager from page 0 to page 1 on its own.
        waitUntil(() -> pager.getCurrentItem() == 1);
        screen.onBackPressed();
        controller.pause().stop().destroy();
        // the slide timer stops with the screen
        Timer timer = ReflectionHelpers.getField(screen, "slideTimer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void galleryWithoutImagesSaysSoAndCloses() {
        // Copies the list before removing every image of type 3, so the finally block can restore
        // it. With those images gone, the gallery has nothing to show.
        List<ServiceData.Image> gallery = new ArrayList<>(ServiceData.images);
        ServiceData.images.removeIf(image -> image.type == 3);
        try {
            GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class).setup().get();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Pressing the dialog's positive button must finish the screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(screen::isFinishing);
        } finally {
            ServiceData.images.clear();
            ServiceData.images.addAll(gallery);
        }
    }

    @Test
    public void trackBusListsTheCustomersUpcomingTripsWithTheirBoardingPoint() {
        // With no customer in the session, the screen shows a login prompt instead of trips.
        Activity_TrackBus guest = Robolectric.buildActivity(Activity_TrackBus.class).setup().get();
        assertEquals("Please log in to see your upcoming trips.",
                ((TextView) guest.findViewById(R.id.track_bus_empty)).getText().toString());

        // The session is written through SessionManager before the second screen is built, so that
        // screen finds customer 1 logged in.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setCustomerId(1);
        session.setLoginDetails(true, "Ravi Patil", "9876543210", "ravi@example.com");
        Activity_TrackBus screen = Robolectric.buildActivity(Activity_TrackBus.class).setup().get();
        ListView trips = screen.findViewById(R.id.track_bus_list);
        waitUntil(() -> trips.getAdapter() != null);
        // Customer 1 has one upcoming trip. Its row shows the route with the PNR, then the date
        // from ServiceData.date(5), the time and the boarding point, with two spaces between the
        // parts.
        assertEquals(1, trips.getAdapter().getCount());
        android.view.View row = trips.getAdapter().getView(0, null, trips);
        assertEquals("Pune - Mumbai  (PNR 1002)", ((TextView) row.findViewById(R.id.trip_route)).getText().toString());
        assertEquals(ServiceData.date(5) + "  22:30 @ Pune Bus Stand",
                ((TextView) row.findViewById(R.id.trip_boarding)).getText().toString());
    }
}
