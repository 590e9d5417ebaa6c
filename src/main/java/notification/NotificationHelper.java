/*
 * Turns incoming messages into system notifications. Both show methods get a partly built
 * notification from builder, which sets the tap intent, title, text, message time and an optional
 * downloaded large icon. They then hand it to notify, which makes sure the channel exists and
 * posts it under a new id. The big variant also downloads the banner and falls back to expandable
 * text when no picture can be had. Downloads block the calling thread until they finish or time
 * out.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import res.DrawableIds;

/**
 * Shows the pushed messages as notifications: a text one, or one with its banner image. A tap starts
 * the given intent; on Android 8 and later they go to the app's own channel.
 */
public class NotificationHelper {

    /**
     * Shared by the builder and by the channel that notify creates; a new id would start a new
     * channel with default settings.
     */
    public static final String CHANNEL_ID = "shrinathbus_messages";

    /**
     * Static and bumped after each post, so within one process every notification gets its own id
     * and none replaces an earlier one.
     */
    private static int nextId = 1;

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showSmallNotification(String title, String message, String timestamp, Intent intent, String bannerImage,
            String largeIcon, String fromSource) {
        NotificationCompat.Builder builder = builder(title, message, timestamp, intent, largeIcon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notify(builder);
    }

    public void showBigNotification(String title, String message, String timestamp, Intent intent, String bannerImage,
            String largeIcon, String fromSource, String toDest) {
        NotificationCompat.Builder builder = builder(title, message, timestamp, intent, largeIcon);
        Bitmap banner = loadBitmap(bannerImage);
        if (banner != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(banner).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        notify(builder);
    }

    private NotificationCompat.Builder builder(String title, String message, String timestamp, Intent intent, String largeIcon) {
        // FLAG_IMMUTABLE exists from API 23, and from API 31 Android requires a PendingIntent to
        // state its mutability; FLAG_UPDATE_CURRENT lets a new intent's extras replace those of a
        // matching pending one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getActivity(context, 0, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableIds.header_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .setWhen(timeOf(timestamp))
                .setShowWhen(true);
        Bitmap icon = loadBitmap(largeIcon);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        return builder;
    }

    private void notify(NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; creating one that already exists doesn't reset its settings,
        // so doing it on every post is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(nextId++, builder.build());
    }

    /** The message's time ("yyyy-MM-dd HH:mm:ss" or "dd-MM-yyyy hh:mm a"), or now. */
    private static long timeOf(String timestamp) {
        // Locale.US keeps parsing independent of the device language; the first pattern that
        // parses wins, read in the default time zone.
        for (String format : new String[] {"yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm a"}) {
            try {
                // A null timestamp, or one fitting neither pattern, throws and goes on to the next
                // format.
                return new SimpleDateFormat(format, Locale.US).parse(timestamp).getTime();
            } catch (Exception e) {
                // try the next format
            }
        }
        return System.currentTimeMillis();
    }

    /** The image at that address, or null when there is none or it can't be had. */
    private static Bitmap loadBitmap(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Connecting and each single read are bounded to ten seconds, so a stalled server can
            // hold the notification back by that much per stage.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Bad addresses, HTTP errors and timeouts all land here, so a missing image only
            // changes the notification's look.
            return null;
        }
    }
}
