/*
 * Shows a logged-in customer's upcoming trips. onCreate sends a GetMyBooking request with the
 * session's user id, email and mobile on a background task. The reply is parsed as XML, and only
 * the Verification rows whose JourneyStatus is "2" are kept. Each kept row becomes a two-line item
 * holding the route with its PNR, then the date, pickup time and boarding point. An empty reply
 * opens the internet error screen, and no matching rows shows a message instead of the list.
 */
package com.galnofen.shrinathbus.activity;

import res.StringIds;

import session.SessionManager;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import static webservice.ServiceClient.textOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Track bus: the logged-in customer's upcoming trips (GetMyBooking rows with JourneyStatus 2), each
 * with its route, date, and the boarding point and time where the bus picks him up.
 */
public class Activity_TrackBus extends BaseActivity {

    private ProgressDialog progressDialog;
    private ListView tripList;
    private TextView emptyText;
    private RequestBuilder requestBuilder = new RequestBuilder();
    /**
     * Sends the request and parses its XML reply; the same instance serves both the background
     * call and the parsing on the main thread.
     */
    private ServiceClient serviceClient = new ServiceClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_track_bus, R.string.track_bus_title);
        tripList = findViewById(R.id.track_bus_list);
        emptyText = findViewById(R.id.track_bus_empty);

        // A customer who is not logged in gets the message and nothing else: no progress dialog,
        // no request.
        SessionManager session = new SessionManager(this);
        if (!session.isLoggedIn()) {
            showMessage(getString(R.string.login_to_track));
            return;
        }
        // Any failure while showing the dialog is ignored, so the request is still sent without
        // it.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.loading_text));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        // The thread pool runs this task in parallel with other AsyncTasks instead of queueing it
        // behind them; the first parameter is the service method and the second is the request
        // body.
        new TripsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "GetMyBooking",
                requestBuilder.getMyBookingRequest(session.getUserId(), session.getUserEmail(), session.getUserMobile()));
    }

    private void showMessage(String message) {
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    /** The upcoming trips of the reply, each as route, date, boarding point and time. */
    private List<Map<String, String>> parseTrips(String result) {
        List<Map<String, String>> trips = new ArrayList<>();
        Document doc = serviceClient.parseXml(result);
        // An unparsable reply yields no trips and so shows the no-trips message, not the error
        // screen.
        if (doc == null) {
            return trips;
        }
        NodeList rows = doc.getElementsByTagName("Verification");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            // Only rows whose status is exactly "2" are kept; any other value, or a missing
            // element, drops the row.
            if ("2".equals(textOf(row, "JourneyStatus"))) {
                Map<String, String> trip = new HashMap<>();
                // Example: SubRoute "A - B" and PNRNo "1234" give "A - B  (PNR 1234)"; the map
                // keys must match the SimpleAdapter's from array.
                trip.put("route", textOf(row, "SubRoute") + "  (PNR " + textOf(row, "PNRNo") + ")");
                trip.put("boarding", textOf(row, "JourneyDate") + "  " + textOf(row, "PickupTime") + " @ " + textOf(row, "PickupName"));
                trips.add(trip);
            }
        }
        return trips;
    }

    public class TripsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the reply comes back as text to onPostExecute, with an
            // empty result read as a failed call.
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first so that it never stays up over the error screen or the
            // result.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(result)) {
                // The caller extra names this screen so the error screen knows where the request
                // came from.
                Intent intent = new Intent(Activity_TrackBus.this, InternetErrorActivity.class);
                intent.putExtra("caller", "Activity_TrackBus");
                startActivity(intent);
                return;
            }
            List<Map<String, String>> trips = parseTrips(result);
            if (trips.isEmpty()) {
                showMessage(getString(R.string.no_upcoming_trips));
            } else {
                // SimpleAdapter pairs "route" with trip_route and "boarding" with trip_boarding in
                // each row of the list.
                tripList.setAdapter(new SimpleAdapter(Activity_TrackBus.this, trips, R.layout.row_track_bus,
                        new String[] {"route", "boarding"}, new int[] {R.id.trip_route, R.id.trip_boarding}));
            }
        }
    }
}
