/*
 * Checks the contact screen's offices and the feedback screen's mail intent, against the booking
 * service that setUp starts before each test. open builds the contact screen and returns only once
 * its branch-city spinner has an adapter, because the cities arrive after setup. entries and
 * choose then read the spinner and drive a selection through it. The contact test also stops the
 * service and starts it again, and reaches into the screen's Contact_List to feed parseContacts a
 * row directly. The feedback test first sends with an empty message and then sends again with
 * typed text.
 */
package com.galnofen.shrinathbus.info;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.ContactUsActivity;
import com.galnofen.shrinathbus.activity.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import res.ViewIds;
import stub.bookingservice.BookingService;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    /**
     * Waiting for the adapter means callers never meet a null adapter or a half-filled list. The
     * screen that comes back is fully set up through Robolectric's create, start and resume.
     */
    private static ContactUsActivity open() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        Spinner cities = screen.findViewById(ViewIds.spinner_city);
        waitUntil(() -> cities.getAdapter() != null);
        return screen;
    }

    /**
     * Joins the adapter's items with commas and puts no separator before the first one. For
     * example, items "Select Branch City" and "Pune" give "Select Branch City,Pune". Each item is
     * appended through its string form.
     */
    private static String entries(Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(adapter.getItem(i));
        }
        return names.toString();
    }

    /**
     * Calls the spinner's listener directly instead of simulating a touch, so the selection takes
     * effect at once. The position is also passed as the row id, and there is no row view. The
     * method returns the city-details text that the listener has just written.
     */
    private static String choose(ContactUsActivity screen, int position) {
        Spinner cities = screen.findViewById(ViewIds.spinner_city);
        cities.getOnItemSelectedListener().onItemSelected(cities, null, position, position);
        return ((TextView) screen.findViewById(ViewIds.tv_city_details)).getText().toString();
    }

    @Test
    public void showsTheHeadOfficeAndTheActiveOfficesOfACityAlsoWhenTheServiceIsDown() throws Exception {
        ContactUsActivity screen = open();
        assertEquals("\nSwargate\nPune\n12 Shankarsheth Road, Swargate\nMaharashtra\n020-24451234\ninfo@shrinathtravels.example",
                ((TextView) screen.findViewById(ViewIds.tv_contact_details)).getText().toString());
        Spinner cities = screen.findViewById(ViewIds.spinner_city);
        // Position 0 is the prompt entry. So choose(screen, 2) below picks Mumbai, and
        // choose(offline, 1) picks Pune.
        assertEquals("Select Branch City,Pune,Mumbai,Nagpur", entries(cities));
        String mumbai = choose(screen, 2);
        // Dadar must come before Borivali, which checks the order of the offices within a city and
        // not only that they are present. The whole details text is the assertion message, so a
        // failure shows what was actually rendered.
        assertTrue(mumbai, mumbai.contains("Dadar") && mumbai.contains("Shop 4, Station Road, Dadar East")
                && mumbai.indexOf("Dadar") < mumbai.indexOf("Borivali") && mumbai.contains("022-28901234"));

        // With the service stopped, a newly opened screen still lists the same four entries and
        // Pune's Swargate office. The finally block starts the service again even if an assertion
        // fails, so later tests are not left without it.
        BookingService.stop();
        try {
            ContactUsActivity offline = open();
            assertEquals("Select Branch City,Pune,Mumbai,Nagpur", entries(offline.findViewById(ViewIds.spinner_city)));
            assertTrue(choose(offline, 1).contains("Swargate"));
        } finally {
            BookingService.start();
        }

        // an office row without IsActive is not kept
        int kept = ReflectionHelpers.<java.util.List<?>>getField(screen, "Contact_List").size();
        // The row has a city and an OrderBy but no IsActive element. The list size measured just
        // before must come back unchanged.
        screen.parseContacts("<r><GetContactDetails><CityName>Pune</CityName><OrderBy>9</OrderBy></GetContactDetails></r>",
                "GetContactDetails");
        assertEquals(kept, ReflectionHelpers.<java.util.List<?>>getField(screen, "Contact_List").size());
    }

    @Test
    public void feedbackGoesToTheHeadOfficeThroughTheEmailApp() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty message only raises this toast; no intent is started for it.
        click(screen, R.id.feedback_send);
        assertEquals("Please write your feedback.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.feedback_message)).setText("The bus was on time.");
        Intent[] mail = new Intent[1];
        // The send click is repeated on every poll until a started activity is recorded. The
        // intent is captured in a one-element array because a lambda cannot assign a local
        // variable.
        waitUntil(() -> {
            click(screen, R.id.feedback_send);
            return (mail[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        // The mail is an ACTION_SENDTO intent with a mailto address. The typed text becomes
        // EXTRA_TEXT and the subject is fixed.
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        assertEquals("mailto:info@shrinathtravels.example", mail[0].getDataString());
        assertEquals("The bus was on time.", mail[0].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Feedback", mail[0].getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
