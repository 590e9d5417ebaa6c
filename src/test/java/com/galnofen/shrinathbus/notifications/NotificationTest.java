package com.galnofen.shrinathbus.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrinathbus.TestSupport;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;
import com.galnofen.shrinathbus.util.MyFirebaseInstanceIDService;
import com.galnofen.shrinathbus.util.MyFirebaseMessagingService;

import java.util.List;

import model.Advertisement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.ViewIds;
import storage.BannerDatabase;
import util.AmountRounder;

/** A pushed message delivered by the host is shown, kept and shown among the home screen's banners. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Both fields are set again in setUp for every test, so no test sees another test's
     * references.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // notified is a static flag, so a value left by an earlier test could wrongly pass or fail
        // the checks in this one.
        AmountRounder.notified = false;
    }

    /** Delivers a data message to the registered service as the host does. */
    private void deliver(Bundle data) {
        // The intent uses the platform's message-receive action, addressed to this app's own
        // package.
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Resolving the messaging event through the package manager checks the manifest
        // registration, not just that the class exists.
        ResolveInfo service = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), service.serviceInfo.name);
        // The Bundle's keys become extras of the intent. startCommand runs the service on that
        // intent with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, receive.putExtras(data)).create().startCommand(0, 1);
    }

    /**
     * Fills in the keys the service reads. The name text and the timestamp are fixed, and big_icon
     * is left out when null, which makes the message a text-only one.
     */
    private static Bundle message(String title, String bigIcon, String expiry) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("name", "Book now: 10% off, till 10:00 pm");
        data.putString("timestamp", "2024-09-10 10:00:00");
        data.putString("expiry", expiry);
        if (bigIcon != null) {
            data.putString("big_icon", bigIcon);
        }
        return data;
    }

    @Test
    public void aMessageIsBroadcastShownKeptAndShownOnHomeUntilItsExpiry() {
        // An image message whose expiry date is far in the future.
        deliver(message("Monsoon Sale", "http://127.0.0.1:8085/images/monsoon.png", "31-12-2099"));

        // A single delivery must send the custom broadcast and post one notification on a channel
        // that exists. Its tap intent must open the home screen with FLAG_ACTIVITY_NEW_TASK, since
        // a service has no task of its own. It must also set the notified flag.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.hello.action".equals(i.getAction())));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Monsoon Sale", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notifications.getNotificationChannel(shown.get(0).getChannelId()));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SelectJourneyActivity_V2.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(AmountRounder.notified);

        // a text message is kept as well; an expired one is not shown
        deliver(message("Route news", null, ""));
        deliver(message("Old news", null, "01-01-2020"));
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
        List<Advertisement> banners = new BannerDatabase(app).getBanners();
        assertEquals(2, banners.size());
        assertEquals("Route news", banners.get(0).title);
        assertEquals("http://127.0.0.1:8085/images/monsoon.png", banners.get(1).imageUrl);

        SelectJourneyActivity_V2 home = Robolectric.buildActivity(SelectJourneyActivity_V2.class).setup().get();
        // The home screen's banner pager has one page per stored banner, 2 here.
        assertEquals(2, ((ViewPager) home.findViewById(ViewIds.banner_pager)).getAdapter().getCount());
    }

    @Test
    public void aMessageWithoutDataShowsAndKeepsNothing() {
        // A message with no data must post nothing, store nothing and leave notified false.
        deliver(new Bundle());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertTrue(new BannerDatabase(app).getBanners().isEmpty());
        assertFalse(AmountRounder.notified);
    }

    @Test
    public void theInstanceIdServiceIsRegisteredAndCreatedByTheHost() {
        // The instance-id service must be resolved for its event by this package, and it must be
        // creatable.
        ResolveInfo service = app.getPackageManager().resolveService(new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), service.serviceInfo.name);
        assertNotNull(Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get());
    }
}
