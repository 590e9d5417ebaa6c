/*
 * Test helpers that build each seat-map test's starting state. search() writes the route, dates
 * and a colour scheme into the session and BannerDatabase. seatsOfRoute() opens the routes screen,
 * taps a row and waits for the seat map to fill. pick(), seat() and latestAlertMessage() operate
 * the map and read its dialogs. search() is called before seatsOfRoute() in every test, so the
 * routes screen opens on the search it stored.
 */
package com.galnofen.shrinathbus.seats;

import static com.galnofen.shrinathbus.TestSupport.openNext;
import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.activity.AvailableRoutesActivityV2;
import com.galnofen.shrinathbus.activity.SeatArrangementActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import model.ColorScheme;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import res.ViewIds;
import session.SessionManager;
import storage.BannerDatabase;
import stub.bookingservice.ServiceData;

/** The steps that lead to the seat screen as a user takes them: a search, the routes screen, a route's row. */
final class SeatSteps {

    /**
     * The available colour "#4CAF50" that search stores, as an ARGB int with full alpha.
     */
    static final int AVAILABLE = 0xFF4CAF50;

    private SeatSteps() {
    }

    /** The session of a search from Pune to Mumbai on that day, and the seat colours the home screen stored. */
    static SessionManager search(int journeyType, String date, String returnDate) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setJourneyType(journeyType);
        session.setFromCity(1, "Pune");
        session.setToCity(2, "Mumbai");
        session.setJourneyDate(date, weekday(date));
        // An empty return date, as in one-way searches, gets an empty weekday instead of being
        // parsed.
        session.setReturnDate(returnDate, returnDate.isEmpty() ? "" : weekday(returnDate));
        ColorScheme colors = new ColorScheme();
        colors.available = "#4CAF50";
        colors.booked = "#9E9E9E";
        colors.ladies = "#E91E63";
        colors.selected = "#2196F3";
        BannerDatabase db = new BannerDatabase(RuntimeEnvironment.getApplication());
        // Clearing first leaves exactly one colour scheme, so the seat colours the tests assert
        // are these four.
        db.clearColorSchemes();
        db.insertColorSchemes(Collections.singletonList(colors));
        return session;
    }

    static String weekday(String date) {
        // The day name follows the default locale and is computed from ServiceData's calendar for
        // the date string.
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(ServiceData.calendar(date).getTime());
    }

    /** Opens the routes screen of the session's search, taps the route row and waits for its seat map. */
    static SeatArrangementActivity seatsOfRoute(int row) {
        AvailableRoutesActivityV2 routes = Robolectric.buildActivity(AvailableRoutesActivityV2.class).setup().get();
        return seatsOfRoute(routes, row);
    }

    static SeatArrangementActivity seatsOfRoute(AvailableRoutesActivityV2 routes, int row) {
        RecyclerView list = routes.findViewById(ViewIds.routes_list);
        // The routes list fills in asynchronously, so this polls until the row's view holder
        // exists.
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(row) != null);
        // pickupPoints is static; clearing it before the tap means the wait below sees the new
        // seat screen's points, not ones left by an earlier screen.
        SeatArrangementActivity.pickupPoints = null;
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        SeatArrangementActivity seats = openNext(routes, SeatArrangementActivity.class);
        ViewGroup lower = seats.findViewById(ViewIds.lowerBerthLayout);
        waitUntil(() -> lower.getChildCount() > 0 && SeatArrangementActivity.pickupPoints != null);
        return seats;
    }

    static Button seat(Activity seats, int deckLayout, String seatNo) {
        ViewGroup deck = seats.findViewById(deckLayout);
        for (int i = 0; i < deck.getChildCount(); i++) {
            // Every child of a deck is taken to be a seat Button and is matched by its exact text;
            // a missing seat fails the test with an AssertionError.
            Button seat = (Button) deck.getChildAt(i);
            if (seat.getText().toString().equals(seatNo)) {
                return seat;
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    /** Taps the seat and answers its popup with the button (male, female or cancel). */
    static void pick(Activity seats, int deckLayout, String seatNo, int popupButton) {
        seat(seats, deckLayout, seatNo).performClick();
        // The first idle lets the seat's popup appear; the second runs the effects of the popup
        // button before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(popupButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestAlertMessage() {
        // String.valueOf turns a dialog with no message into the text "null" rather than a null
        // string.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
