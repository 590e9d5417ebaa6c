/*
 * Tests the slide-out menu reached from the home screen's menu button, and the retry button of the
 * internet-error screen. menu() builds home, taps the menu button and builds the menu from the
 * exact intent home started, so the menu reflects whatever the session holds at that moment. The
 * tests cover the greeting, each row's target screen, the cargo popup, the exit and logout
 * confirmations, the update check and where retry leads for each caller name. The update check is
 * steered by ServiceData's version, flags and download type. Shared state is the session store and
 * ServiceData's static fields, which the tests change partway through.
 */
package com.galnofen.shrinathbus.home;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.startedIntent;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.AboutUsActivity;
import com.galnofen.shrinathbus.activity.Activity_TrackBus;
import com.galnofen.shrinathbus.activity.CancellationActivity;
import com.galnofen.shrinathbus.activity.ContactUsActivity;
import com.galnofen.shrinathbus.activity.FeedbackActivity;
import com.galnofen.shrinathbus.activity.GalleryActivity;
import com.galnofen.shrinathbus.activity.InternetErrorActivity;
import com.galnofen.shrinathbus.activity.LoginWithOTPVerificationActivity;
import com.galnofen.shrinathbus.activity.MyBookingActivity;
import com.galnofen.shrinathbus.activity.PrivacyPolicyActivity;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;
import com.galnofen.shrinathbus.activity.SlidingMenuActivity;
import com.galnofen.shrinathbus.activity.SplashScreen;
import com.galnofen.shrinathbus.activity.TermsConditionActivity;
import com.galnofen.shrinathbus.activity.TrackCargoWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;
import session.SessionManager;
import stub.bookingservice.ServiceData;

/** The menu (from home's menu button) and the error screen's ways back. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub service that the home screen's and the menu's network calls reach.
        TestSupport.startService();
    }

    /**
     * Builds the menu from home's own started intent instead of a bare one, so any extras home
     * adds are kept. A new home is built on every call, so each menu reflects the current session.
     */
    private static SlidingMenuActivity menu() {
        SelectJourneyActivity_V2 home = Robolectric.buildActivity(SelectJourneyActivity_V2.class).setup().get();
        click(home, ViewIds.menu_button);
        return Robolectric.buildActivity(SlidingMenuActivity.class, startedIntent(home, SlidingMenuActivity.class))
                .setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps the update icon and waits for a showing dialog that has a message view, because the
     * version check answers later. It returns whichever dialog is latest, so if the previous
     * dialog is still showing, the wait can pass on that dialog instead; each caller therefore
     * closes one dialog before asking for the next.
     */
    private static Dialog updateDialog(SlidingMenuActivity menu) {
        click(menu, ViewIds.updateIcon);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.messageText) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theGreetingAndEveryRowOpensItsScreen() {
        // Built before any login, so the greeting falls back to Guest and the phone line is
        // hidden.
        SlidingMenuActivity guest = menu();
        assertEquals("Hi Guest", text(guest, ViewIds.nameText));
        assertEquals(View.GONE, guest.findViewById(ViewIds.phoneText).getVisibility());

        // Writing through the guest menu's context stores into the same session that a fresh menu
        // reads. That is why the second menu shows the name, and the phone with +91 in front.
        new SessionManager(guest).setLoginDetails(true, "Ravi Patil", "9876543210", "ravi@example.com");
        SlidingMenuActivity user = menu();
        assertEquals("Ravi Patil", text(user, ViewIds.nameText));
        assertEquals("+91 9876543210", text(user, ViewIds.phoneText));

        // Each pair maps a row's layout id to the activity its tap must start. All rows are
        // checked in this order on one menu.
        Object[][] rows = {{ViewIds.journeyLayoutId, SelectJourneyActivity_V2.class},
            {ViewIds.bookingLayoutId, MyBookingActivity.class}, {ViewIds.galleryLayoutId, GalleryActivity.class},
            {ViewIds.cancellationLayoutId, CancellationActivity.class}, {ViewIds.feedbackLayoutId, FeedbackActivity.class},
            {ViewIds.aboutUsLayoutId, AboutUsActivity.class}, {ViewIds.termsLayoutId, TermsConditionActivity.class},
            {ViewIds.trackBusLayoutId, Activity_TrackBus.class}, {ViewIds.privacyLayoutId, PrivacyPolicyActivity.class},
            {ViewIds.contactLayoutId, ContactUsActivity.class}};
        for (Object[] row : rows) {
            click(user, (Integer) row[0]);
            startedIntent(user, (Class<? extends Activity>) row[1]);
        }
        // The cargo row opens a PopupWindow instead of a screen. The text typed into its number
        // field is passed on as the LRNO extra.
        click(user, ViewIds.trackCargoLayoutId);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) popup.getContentView().findViewById(ViewIds.trackNumberField)).setText("SS77");
        popup.getContentView().findViewById(ViewIds.trackButton).performClick();
        assertEquals("SS77", startedIntent(user, TrackCargoWebViewActivity.class).getStringExtra("LRNO"));

        // Answering no must close the exit dialog and leave the menu running.
        click(user, ViewIds.exitIcon);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) exit.findViewById(ViewIds.messageText)).getText().toString());
        exit.findViewById(ViewIds.noButton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(user.isFinishing());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheOtpLogin() {
        // The session is set before menu() is called, so the menu is built for the logged-in
        // customer with id 1.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoginDetails(true, "Ravi Patil", "9876543210", "ravi@example.com");
        session.setCustomerId(1);
        SlidingMenuActivity menu = menu();
        click(menu, ViewIds.logoutIcon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout?", ((TextView) dialog.findViewById(ViewIds.messageText)).getText().toString());
        // Confirming logout clears the login flag and resets the id to 0, then starts the OTP
        // login with CLEAR_TASK set and finishes the menu.
        dialog.findViewById(ViewIds.yesButton).performClick();

        assertFalse(session.isLoggedIn());
        assertEquals(0, session.getUserId());
        Intent login = startedIntent(menu, LoginWithOTPVerificationActivity.class);
        // Only the CLEAR_TASK bit is masked, so other flags set on the same intent do not affect
        // the check.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theUpdateCheckSaysUpToDateOffersOrForcesTheUpdateAndNeedsTheNetwork() {
        // With ServiceData left untouched, the first check reports the app as current, and yes
        // just closes that dialog.
        SlidingMenuActivity menu = menu();
        Dialog upToDate = updateDialog(menu);
        assertEquals("You are using the latest version of the app.",
                ((TextView) upToDate.findViewById(ViewIds.messageText)).getText().toString());
        upToDate.findViewById(ViewIds.yesButton).performClick();

        // A higher latest version code turns the check into an optional update with a visible no
        // button. The same reply carries eleven activity flags, which the menu stores in the
        // session.
        ServiceData.latestVersionCode = 2;
        ServiceData.activityFlags = "0,1,1,1,1,1,1,1,1,1,1";
        Dialog optional = updateDialog(menu);
        assertEquals(View.VISIBLE, optional.findViewById(ViewIds.noButton).getVisibility());
        assertEquals("0,1,1,1,1,1,1,1,1,1,1", new SessionManager(menu).getActivityFlags());
        optional.findViewById(ViewIds.noButton).performClick();

        // fewer than the eleven flags are not stored
        ServiceData.activityFlags = "1,1";
        // No is tapped only to close this dialog before the next updateDialog call. The stored
        // flags are then read back unchanged.
        updateDialog(menu).findViewById(ViewIds.noButton).performClick();
        assertEquals("0,1,1,1,1,1,1,1,1,1,1", new SessionManager(menu).getActivityFlags());

        // With download type 2 the update is forced: the no button is gone, and yes starts a
        // market URI for the app's package.
        ServiceData.appDownloadType = 2;
        Dialog forced = updateDialog(menu);
        assertEquals(View.GONE, forced.findViewById(ViewIds.noButton).getVisibility());
        forced.findViewById(ViewIds.yesButton).performClick();
        // The store intent is read raw because it is checked by its data rather than by a target
        // class.
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=com.galnofen.shrinathbus", store.getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping the update icon shows a toast instead of calling the
        // service, so no dialog is waited for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(menu, ViewIds.updateIcon);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryOnTheErrorScreenGoesWhereItsCallerSays() {
        // Each pair is a caller extra and the class that retry must start. Both SplashScreen and
        // Error lead to the splash screen.
        String[][] callers = {{"SplashScreen", SplashScreen.class.getName()}, {"Error", SplashScreen.class.getName()},
            {"SelectJourneyActivity", SelectJourneyActivity_V2.class.getName()}};
        for (String[] caller : callers) {
            InternetErrorActivity error = Robolectric.buildActivity(InternetErrorActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), InternetErrorActivity.class).putExtra("caller", caller[0]))
                    .setup().get();
            click(error, ViewIds.btn_retry);
            // Only the component's class name is compared, so any flags or extras on the retry
            // intent do not matter here.
            Intent next = shadowOf(error).getNextStartedActivity();
            assertEquals(caller[1], next.getComponent().getClassName());
        }
        InternetErrorActivity error = Robolectric.buildActivity(InternetErrorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InternetErrorActivity.class).putExtra("caller", "Error"))
                .setup().get();
        // The Error caller also replaces the message with a generic one.
        assertEquals("Something went wrong. Please try again.", ((TextView) error.findViewById(ViewIds.tv_error_message)).getText().toString());
        InternetErrorActivity other = Robolectric.buildActivity(InternetErrorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InternetErrorActivity.class).putExtra("caller", "SelectCityActivity"))
                .setup().get();
        // For a caller outside the list, such as SelectCityActivity, the test only requires that
        // retry finishes the error screen.
        click(other, ViewIds.btn_retry);
        assertTrue(other.isFinishing());
    }
}
