/*
 * Handles incoming Firebase data messages. It reads icon, title, name, timestamp, big_icon and
 * expiry from the payload, sends a broadcast, then shows a notification that opens
 * SelectJourneyActivity_V2 and saves the message through BannerDatabase. Messages with an empty
 * data map are ignored, and any exception during parsing, display or saving is swallowed. Both
 * private helpers build a fresh NotificationHelper and overwrite the flags on the shared target
 * intent before handing off: one asks for a small notification, the other for a big one that also
 * receives toDest. A static flag in AmountRounder is raised only after everything succeeds.
 */
package com.galnofen.shrinathbus.util;

import storage.BannerDatabase;

import util.AmountRounder;

import notification.NotificationHelper;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galnofen.shrinathbus.activity.SelectJourneyActivity_V2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Class: MyFirebaseMessagingService.java
 *
 * This is for firebase messaging service. It passes the data to the notification helper
 * and stores it in the banner database.
 *
 * The activity class to open is passed to the notification helper, and depending on whether
 * a banner image exists it shows a text or an image notification.
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced with a new helper on each notification, so it only ever holds the one built for the
     * latest message.
     */
    private NotificationHelper notificationHelper;
    SimpleDateFormat dateFormat;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Recreated on every message; the pattern gives day-month-year with a 12-hour clock and an
        // AM/PM marker.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        // Notification-only messages with an empty data map fall through and do nothing.
        if (remoteMessage.getData().size() > 0) {
            try {
                // Builds the JSON from the data map itself; if any later step throws, the
                // catch below ends the handler with nothing shown or saved.
                JSONObject json = new JSONObject(remoteMessage.getData());
                // Each field stays an empty string unless its key is present with a non-empty
                // value.
                String icon = "", title = "", name = "", bannerUrl = "", timeStamp = "", expiryDate = "", currentDate = "";

                if (json.has("icon") && json.getString("icon") != null && json.getString("icon").length() > 0) {
                    icon = json.getString("icon");
                }

                if (json.has("title") && json.getString("title") != null && json.getString("title").length() > 0) {
                    title = json.getString("title");
                }

                if (json.has("name") && json.getString("name") != null && json.getString("name").length() > 0) {
                    name = json.getString("name");
                }

                if (json.has("timestamp") && json.getString("timestamp") != null && json.getString("timestamp").length() > 0) {
                    timeStamp = json.getString("timestamp");
                }

                // The big_icon value becomes the banner image URL, which picks the notification
                // style below.
                if (json.has("big_icon") && json.getString("big_icon") != null && json.getString("big_icon").length() > 0) {
                    bannerUrl = json.getString("big_icon");
                }

                // The expiry value is only stored with the record; it is not passed to either
                // notification.
                if (json.has("expiry") && json.getString("expiry") != null && json.getString("expiry").length() > 0) {
                    expiryDate = json.getString("expiry");
                }

                currentDate = dateFormat.format(new Date());

                // This intent object has its flags replaced inside the helper before it is handed
                // to NotificationHelper.
                Intent openTargetActivity = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);

                // broadcast tells listeners that a notification has arrived.
                Intent intent = new Intent();
                // Sent before the notification is shown or saved, with no extras, through the
                // global broadcast rather than a local one.
                intent.setAction("com.hello.action");
                sendBroadcast(intent);

                if (bannerUrl == null || bannerUrl.equals("")) {
                    // Text path: bannerImage is empty, the icon goes in as largeIcon, and the row
                    // is saved with an empty banner.
                    showNotification(getApplicationContext(), title, name, timeStamp, openTargetActivity, "", icon, "", "");

                    BannerDatabase bannerDatabase = new BannerDatabase(getApplicationContext());
                    bannerDatabase.open();
                    bannerDatabase.saveNotification(title, name, "", timeStamp, expiryDate);
                    bannerDatabase.close();
                } else {
                    if (!bannerUrl.equals("")) {
                        // Image path: the banner URL is the bannerImage, largeIcon is empty, and
                        // the icon is passed in the fromSource slot.
                        showImageNotification(getApplicationContext(), title, name, timeStamp, openTargetActivity, bannerUrl, "", icon, "");

                        BannerDatabase bannerDatabase = new BannerDatabase(getApplicationContext());
                        bannerDatabase.open();
                        bannerDatabase.saveNotification(title, name, bannerUrl, timeStamp, expiryDate);
                        bannerDatabase.close();
                    } else {
                        showImageNotification(getApplicationContext(), title, name, timeStamp, openTargetActivity, icon, "", icon, "");

                        BannerDatabase bannerDatabase = new BannerDatabase(getApplicationContext());
                        bannerDatabase.open();
                        bannerDatabase.saveNotification(title, name, bannerUrl, timeStamp, expiryDate);
                        bannerDatabase.close();
                    }
                }
                // Reached only when display and saving both finished without throwing.
                AmountRounder.notified = true;
            } catch (Exception e) {
            }
        }
    }

    // showNotification is used to open an activity with a text notification.
    private void showNotification(Context context, String title, String message, String timestamp, Intent intent, String bannerImage, String largeIcon, String fromSource, String toDest) {
        notificationHelper = new NotificationHelper(context);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK makes
        // the target the only activity in its task; setFlags replaces any flags already on the
        // intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // toDest is not forwarded to the small notification.
        notificationHelper.showSmallNotification(title, message, timestamp, intent, bannerImage, largeIcon, fromSource);
    }

    // showImageNotification is used to open an activity with an image notification.
    private void showImageNotification(Context context, String title, String message, String timestamp, Intent intent, String bannerImage, String largeIcon, String fromSource, String toDest) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showBigNotification(title, message, timestamp, intent, bannerImage, largeIcon, fromSource, toDest);
    }
}
