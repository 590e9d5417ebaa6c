/*
 * Control runs in one line. onCreate checks the network, reads the app's own version and builds
 * two request bodies; StartTask sends both on a background thread; onPostExecute, back on the main
 * thread, stores the results and opens SelectJourneyActivity_V2, or else opens the error screen.
 * Every path of onCreate and onPostExecute ends in finish, so the splash does not stay in the back
 * stack. SessionManager receives the version info and activity flags, and BannerDatabase the
 * images, both before the home screen starts.
 */
package com.galnofen.shrinathbus.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.galnofen.shrinathbus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import model.Advertisement;
import network.NetworkChecker;
import session.SessionManager;
import storage.BannerDatabase;
import webservice.RequestBuilder;
import webservice.ServiceClient;

import static webservice.ServiceClient.textOf;

/**
 * The launcher. Offline it opens InternetErrorActivity (caller "SplashScreen"); otherwise it fetches
 * what the home screen reads and nothing else fills (the version info and activity flags of
 * CheckVersionInfo, the banner and offer images of FetchImageSplashScreenURL), stores them and opens
 * the home screen.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * Shared by onCreate, which reads the client and user ids, and by storeVersionInfo, which
     * writes what the version reply holds.
     */
    private final SessionManager session = new SessionManager(this);
    private final RequestBuilder requestBuilder = new RequestBuilder();
    private final ServiceClient client = new ServiceClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Offline, no request is sent at all, and the error screen is told the caller was
        // SplashScreen.
        if (!new NetworkChecker(this).isConnected()) {
            showError("SplashScreen");
            return;
        }
        String versionName = "";
        // Stay "" and 0 if the package lookup throws, and are sent that way.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // sent as unknown
        }
        // Day-month-year with Locale.US, so the digits are ASCII whatever the device's locale.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // The order of the two requests is fixed: doInBackground reads requests[0] as the version
        // request and requests[1] as the image request.
        new StartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                requestBuilder.buildVersionRequest(session.getClientId(), 76, versionName, versionCode),
                requestBuilder.buildFetchImageRequest(session.getUserId(), today));
    }

    /** Calls CheckVersionInfo and FetchImageSplashScreenURL; their replies, or null when one is empty. */
    private class StartTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... requests) {
            // The two calls run one after the other on the same background thread; the image call
            // is made even when the version reply is empty.
            String version = client.callService("CheckVersionInfo", requests[0]);
            String images = client.callService("FetchImageSplashScreenURL", requests[1]);
            // A null or empty reply to either call gives null, which onPostExecute treats like
            // being offline.
            return TextUtils.isEmpty(version) || TextUtils.isEmpty(images) ? null : new String[] {version, images};
        }

        @Override
        protected void onPostExecute(String[] replies) {
            // If the screen was closed while the calls ran, nothing is opened on top of it.
            if (isFinishing()) {
                return;
            }
            if (replies == null) {
                showError("SplashScreen");
            } else if (!storeVersionInfo(replies[0])) {
                showError("Error");
            } else {
                // Stored before the home screen starts, so it finds the images already in place;
                // an unparseable image reply stores an empty list.
                new BannerDatabase(SplashScreen.this).insertAdvertisements(parseImages(replies[1]));
                Intent home = new Intent(SplashScreen.this, SelectJourneyActivity_V2.class);
                startActivity(home);
                // Removes the splash from the back stack, so Back on the home screen does not
                // return here.
                finish();
            }
        }
    }

    private void showError(String caller) {
        Intent error = new Intent(this, InternetErrorActivity.class);
        // Tells InternetErrorActivity which screen sent it.
        error.putExtra("caller", caller);
        startActivity(error);
        finish();
    }

    /** Stores the version info and the activity flags of the VersionCheck row; false when the reply has none. */
    private boolean storeVersionInfo(String xml) {
        Document doc = client.parseXml(xml);
        // An unparseable reply and a reply with no VersionCheck element both give false; only the
        // first such row is read.
        if (doc == null || doc.getElementsByTagName("VersionCheck").getLength() == 0) {
            return false;
        }
        Element row = (Element) doc.getElementsByTagName("VersionCheck").item(0);
        // Each value goes through intOf, so a missing or non-numeric tag is stored as 0.
        session.setVersionInfo(intOf(row, "AM_VersionCode"), intOf(row, "AM_AppDownloadType"), intOf(row, "IsSurcharge"),
                intOf(row, "IsDomEnabled"));
        String activities = textOf(row, "Activity");
        // Only a value longer than one character is split: "A,B" gives ["A", "B"], while "" or a
        // single character leaves the stored flags as they were.
        if (activities.length() > 1) {
            session.setActivityFlags(activities.split(","));
        }
        return true;
    }

    /** The images of the dtImages rows, their dates as epoch milliseconds. */
    private List<Advertisement> parseImages(String xml) {
        List<Advertisement> images = new ArrayList<>();
        Document doc = client.parseXml(xml);
        if (doc == null) {
            return images;
        }
        NodeList rows = doc.getElementsByTagName("dtImages");
        // Both dates of a row must match this pattern, ending in a numeric zone offset; the parsed
        // instant is kept as epoch milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            Advertisement image = new Advertisement();
            image.id = textOf(row, "ID");
            image.type = textOf(row, "Type");
            image.title = textOf(row, "Title");
            image.imageUrl = textOf(row, "Message");
            image.duration = textOf(row, "Duration");
            // If either date fails to parse, the whole row is skipped, so every stored image has
            // both dates.
            try {
                image.startDate = String.valueOf(dateFormat.parse(textOf(row, "StartDate")).getTime());
                image.endDate = String.valueOf(dateFormat.parse(textOf(row, "EndDate")).getTime());
            } catch (Exception e) {
                continue;
            }
            images.add(image);
        }
        return images;
    }

    private static int intOf(Element row, String tag) {
        try {
            // "12" gives 12; empty or non-numeric text makes parseInt throw, which gives 0.
            return Integer.parseInt(textOf(row, tag));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
