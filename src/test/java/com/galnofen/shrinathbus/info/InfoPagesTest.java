/*
 * Checks the information pages and the screen shown when a feature is turned off. Each information
 * screen adds a WebView as the first child of a container, and page fetches it from there. The
 * about and terms pages get their HTML from the service after setup, so their tests poll the
 * shadow's last loadDataWithBaseURL record. The privacy page must already be loaded when setup
 * returns. disabledText builds the disabled screen from a given intent, reads its message and
 * checks that the back button finishes the screen, so each call uses a fresh screen.
 */
package com.galnofen.shrinathbus.info;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.AboutUsActivity;
import com.galnofen.shrinathbus.activity.DisabledActivity;
import com.galnofen.shrinathbus.activity.PrivacyPolicyActivity;
import com.galnofen.shrinathbus.activity.TermsConditionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
    }

    /**
     * Relies on the WebView being child 0 of the container. If another view came first, the cast
     * would throw ClassCastException.
     */
    private static WebView page(android.app.Activity screen, int containerId) {
        return (WebView) ((ViewGroup) screen.findViewById(containerId)).getChildAt(0);
    }

    @Test
    public void aboutUsShowsTheServicesPage() {
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        WebView page = page(screen, ViewIds.about_us_linearlayout);
        // The shadow's record stays null until the screen hands its HTML to the WebView with
        // loadDataWithBaseURL, so this wait marks the page as loaded.
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page is HTML, not an address: text after a percent sign is shown as it stands.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The percent check guards against the HTML being treated as a URL, where "% o" would be
        // decoded. The header text is checked alongside it.
        assertTrue(html, html.contains("<h3>About Shrinath Travels</h3>") && html.contains("90% of the fare is refunded"));
        assertEquals("About Us", ((TextView) screen.findViewById(ViewIds.a_u_header)).getText().toString());
    }

    @Test
    public void privacyPolicyShowsItsRawPage() {
        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // There is no wait here: reading data from a null record would throw, so the raw page must
        // be loaded during setup.
        String html = shadowOf(page(screen, ViewIds.layout_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html><body>\n<h3>Privacy Policy</h3>"));
    }

    @Test
    public void termsShowTheServicesTermsAndPolicy() {
        TermsConditionActivity screen = Robolectric.buildActivity(TermsConditionActivity.class).setup().get();
        // The terms page is found through the R id rather than ViewIds, but page reads it the same
        // way as child 0.
        WebView page = page(screen, R.id.terms_web_layout);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Terms and conditions</h3>") && html.contains("<h3>Cancellation policy</h3>"));
        // The back button must finish the terms screen.
        click(screen, ViewIds.btn_back);
        assertTrue(screen.isFinishing());
    }

    private static String disabledText(Intent intent) {
        // The intent is passed to buildActivity, so the screen reads its extras during setup.
        DisabledActivity screen = Robolectric.buildActivity(DisabledActivity.class, intent).setup().get();
        String text = ((TextView) screen.findViewById(R.id.disabled_message)).getText().toString();
        click(screen, R.id.disabled_back);
        assertTrue(screen.isFinishing());
        return text;
    }

    @Test
    public void disabledShowsTheMessageItIsGivenOrNamesTheService() {
        // Covers three cases. With no extras, the generic message is shown. An "Activity" extra of
        // ActivityLogin names the login service. A "DisableMessage" extra is shown word for word.
        // new Intent(intent) copies the base intent each time, so extras from one case never carry
        // into the next.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisabledActivity.class);
        assertEquals("This service is temporarily unavailable. Please try again later.", disabledText(intent));
        assertEquals("Login is temporarily unavailable. Please try again later.",
                disabledText(new Intent(intent).putExtra("Activity", "ActivityLogin")));
        assertEquals("Book ticket service is temporary unavailable.",
                disabledText(new Intent(intent).putExtra("DisableMessage", "Book ticket service is temporary unavailable.")));
    }
}
