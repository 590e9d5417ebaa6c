/*
 * Drives the app's screens in the order a user would, inside Robolectric, to reach the payment
 * screen. search writes the customer and journey into the stored session, and the route screens
 * read it when they are built, so it must run before payment; returnPayment calls it itself. seats
 * taps a route row and picks and books seats. points picks a boarding and a dropping point. Each
 * step passes the activity it returns to openNext to reach the screen that activity started.
 * browse then plays the part of the WebView on the gateway page, fetching it over HTTP and
 * reporting the final page to the screen's client.
 */
package com.galnofen.shrinathbus.payment;

import static com.galnofen.shrinathbus.TestSupport.click;
import static com.galnofen.shrinathbus.TestSupport.openNext;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activity.AvailableRoutesActivityV2;
import com.galnofen.shrinathbus.activity.DroppingBoardingSelectionActivity;
import com.galnofen.shrinathbus.activity.PaymentSelectionActivityV2;
import com.galnofen.shrinathbus.activity.SeatArrangementActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import res.ViewIds;
import session.SessionManager;
import stub.bookingservice.ServiceData;

/** The way to the payment screen as a user goes: a search, a route, seats, a boarding and a dropping point. */
final class PaySteps {

    private PaySteps() {
    }

    /** The logged-in demo customer's search from Pune to Mumbai (journey type 0 one way, 1 a return journey). */
    static SessionManager search(int journeyType, String date, String returnDate) {
        // Writes through a SessionManager over the application context, so every screen built
        // later reads these same values.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoginDetails(true, "Ravi Patil", "9876543210", "ravi@example.com");
        session.setCustomerId(1);
        session.setJourneyType(journeyType);
        session.setFromCity(1, "Pune");
        session.setToCity(2, "Mumbai");
        session.setJourneyDate(date, weekday(date));
        // A one-way search passes no return date, and its weekday is left empty too rather than
        // parsed from nothing.
        session.setReturnDate(returnDate, returnDate.isEmpty() ? "" : weekday(returnDate));
        return session;
    }

    private static String weekday(String date) {
        // The full weekday name in the default locale, for example "Monday", taken from the
        // calendar ServiceData builds for the date.
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(ServiceData.calendar(date).getTime());
    }

    /** Taps the route row on the routes screen, picks the seats (male) and books them. */
    static Activity seats(Activity routes, int row, int deck, String... seatNos) {
        RecyclerView list = routes.findViewById(ViewIds.routes_list);
        // Routes load asynchronously, so the tap has to wait until the adapter is set and the
        // row's view holder is laid out.
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(row) != null);
        // The static field is cleared first so that the wait below ends only when the seat screen
        // has filled it again; a value left by an earlier seat screen would end that wait too
        // early.
        SeatArrangementActivity.pickupPoints = null;
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        SeatArrangementActivity seats = openNext(routes, SeatArrangementActivity.class);
        ViewGroup layout = seats.findViewById(deck);
        // Waits for both the deck's seat buttons and the pickup points before any seat is tapped.
        waitUntil(() -> layout.getChildCount() > 0 && SeatArrangementActivity.pickupPoints != null);
        for (String seatNo : seatNos) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Every child of the deck layout is taken to be a Button and matched on its label,
                // so each button labelled with the seat number is clicked.
                if (((Button) layout.getChildAt(i)).getText().toString().equals(seatNo)) {
                    layout.getChildAt(i).performClick();
                }
            }
            // Idling shows the dialog that the seat tap opens before the latest alert dialog is
            // read; the second idle lets the choice settle before the next seat is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(ViewIds.maleBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Booking starts the boarding and dropping screen; the seat screen is returned so the
        // caller can open that screen from it.
        click(seats, ViewIds.bookBtn);
        return seats;
    }

    /** One way: route row 1 (the 07:15 Pune - Mumbai seater), the seats, the first boarding and dropping points. */
    static PaymentSelectionActivityV2 payment(String... seatNos) {
        Activity routes = Robolectric.buildActivity(AvailableRoutesActivityV2.class).setup().get();
        // Row 1 on the lower berth layout, then the boarding and dropping screen started by the
        // seat screen, then the points.
        return points(openNext(seats(routes, 1, ViewIds.lowerBerthLayout, seatNos), DroppingBoardingSelectionActivity.class));
    }

    /** A return journey: seat 7 of route row 1 onward, seat L5 of the first return route, the first points. */
    static PaymentSelectionActivityV2 returnPayment(String date, String returnDate) {
        search(1, date, returnDate);
        Activity routes = Robolectric.buildActivity(AvailableRoutesActivityV2.class).setup().get();
        // After the onward seats are booked, the seat screen opens the routes screen again for the
        // way back, and row 0 there is picked.
        Activity back = openNext(seats(routes, 1, ViewIds.lowerBerthLayout, "7"), AvailableRoutesActivityV2.class);
        return points(openNext(seats(back, 0, ViewIds.lowerBerthLayout, "L5"), DroppingBoardingSelectionActivity.class));
    }

    /**
     * Taps the first point on page 0 and then on page 1 of the pager, then opens the payment
     * screen that this screen starts.
     */
    static PaymentSelectionActivityV2 points(DroppingBoardingSelectionActivity screen) {
        tap(screen, 0, 0);
        tap(screen, 1, 0);
        return openNext(screen, PaymentSelectionActivityV2.class);
    }

    private static void tap(DroppingBoardingSelectionActivity screen, int page, int position) {
        ViewPager pager = screen.findViewById(ViewIds.view_pager);
        // The idle after switching pages lets the fragment be attached, so that
        // getItem(page).getView() returns its view. A fragment with no view would fail on the next
        // line.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        View fragmentView = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = fragmentView.findViewById(R.id.points_list);
        // Without a window the ListView has no child rows until it is measured and laid out; the
        // 1000 by 2000 box gives room for the row at the given position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row's position is passed as its id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the WebView does with the page it was told to load: fetches it with the headers it was given,
     * follows its redirect, and reports the page it ends on to the screen's WebViewClient.
     */
    static String browse(WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        // The URL and headers recorded by the screen's last loadUrl call.
        String url = shadow.getLastLoadedUrl();
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Headers go only on the first request and are then dropped, so requests that follow a
            // redirect carry none.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                headers = null;
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(page);
            if (!refresh.find()) {
                break;
            }
            url = refresh.group(1);
        }
        // The client hears about the last URL only, and the idle runs whatever the screen does in
        // response; that URL is also returned.
        shadow.getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }
}
