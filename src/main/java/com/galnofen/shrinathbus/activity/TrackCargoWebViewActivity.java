/*
 * Fetches the tracking history for one consignment number passed in the starting Intent and shows
 * it as a list. onCreate sets up the list and reads LRNO, then loadTracking shows a blocking
 * progress dialog and starts TrackingTask, which calls the GetTracking service off the main
 * thread. Back on the main thread, an empty reply opens InternetErrorActivity; otherwise
 * parseTrackingDetails turns it into three parallel arrays that feed a TrackingAdapter.
 */
package com.galnofen.shrinathbus.activity;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import adapter.TrackingAdapter;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrackCargoWebViewActivity extends AppCompatActivity {

    private String lrNo = "", trackingStatusText = "", cargoRefNumber = "", cargoDescription = "", cargoOrigin = "";
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient serviceClient = new ServiceClient();
    private AppCompatImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Parallel arrays in which index i of each holds the id, status and date of the same
     * TrackingDetail node; they stay null until a reply with at least one such node is parsed.
     */
    private String[] trackingIds, trackingStatuses, trackingDates;
    private TrackingAdapter adapter;
    private ProgressDialog progressDialog;

    private void loadTracking() {

        try {
            // The user cannot cancel this dialog, so only onTrackingResult dismisses it; if
            // showing it fails, the exception is swallowed and the request still starts.
            progressDialog = new ProgressDialog(TrackCargoWebViewActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.tracking_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        // The first element names the service operation and the second is the request body;
        // requestTracking passes them to callService in that order.
        new TrackingTask("GetTracking").execute(new String[]{"GetTracking", requestBuilder.buildTrackingRequest(lrNo)});
    }

    /**
     * Fills the three arrays from every element named tag; when the document does not parse or has
     * no such element, the arrays keep whatever they held before.
     */
    public void parseTrackingDetails(String xml, String tag) {
        Document doc = serviceClient.parseXml(xml);
        if (doc != null) {
            NodeList nodeList = doc.getElementsByTagName(tag);
            if (nodeList != null && nodeList.getLength() > 0) {
                trackingIds = new String[nodeList.getLength()];
                trackingDates = new String[nodeList.getLength()];
                trackingStatuses = new String[nodeList.getLength()];
                // The loop runs up to the length itself; item returns null for that index and the
                // null check skips it, so two nodes fill arrays of length 2 at indexes 0 and 1.
                for (int i = 0; i <= nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);

                    if (element != null) {
                        // Each child is read in its own try block, so a node without id, Date or
                        // Status leaves only that slot null and the other two are still filled.
                        try {
                            trackingIds[i] = element.getElementsByTagName("id").item(0).getTextContent();
                        } catch (Exception e) {
                        }

                        try {
                            trackingDates[i] = element.getElementsByTagName("Date").item(0).getTextContent();
                        } catch (Exception e) {
                        }

                        try {
                            trackingStatuses[i] = element.getElementsByTagName("Status").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public class TrackingTask extends AsyncTask {
        String taskName;

        public TrackingTask(String taskName) {
            this.taskName = taskName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestTracking((String[]) params);
        }

        protected String requestTracking(String... strings) {
            return serviceClient.callService(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(Object xml) {
            onTrackingResult((String) xml);
        }

        protected void onTrackingResult(String xml) {
            // TextUtils.isEmpty treats a null reply like an empty one, so both lead to the error
            // screen.
            if (TextUtils.isEmpty(xml)) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }

                Intent i = new Intent(TrackCargoWebViewActivity.this, InternetErrorActivity.class);
                i.putExtra("caller", "TrackCargoWebViewActivity");
                startActivity(i);
            } else {

                if (taskName.equals("GetTracking")) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }


                    parseTrackingDetails(xml, "TrackingDetail");

                    // With no tracking rows the list gets no adapter and stays empty.
                    if (trackingIds != null && trackingIds.length > 0) {
                        adapter = new TrackingAdapter(TrackCargoWebViewActivity.this, trackingIds, trackingStatuses,
                                trackingDates);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_track_cargo);

        backButton = findViewById(ViewIds.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(ViewIds.tracking_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(TrackCargoWebViewActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // getExtras returns null when the Intent has no extras, so whatever starts this screen
        // must supply LRNO, and it must be set before loadTracking builds the request.
        lrNo = getIntent().getExtras().getString("LRNO");
        loadTracking();
    }
}
