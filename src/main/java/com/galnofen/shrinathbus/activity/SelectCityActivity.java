/*
 * Lets the user pick a source city and then a destination city from lists fetched from web
 * services, and hands both back to the caller. The is_from extra sets the mode: 0 loads sources
 * first, and any other value loads destinations for the fromCityId passed in. Choosing a source
 * either returns at once, when a destination was already passed in, or switches mode to 1, swaps
 * the visible list and loads destinations for that source. Choosing a destination always returns.
 * CityLoadTask makes the calls and dispatches on the service name, the parse methods fill the
 * shared lists, and returnResult is the only place that sets a result.
 */
package com.galnofen.shrinathbus.activity;

import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import adapter.DestinationAdapter;
import adapter.SourceAdapter;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import storage.BannerDatabase;
import session.SessionManager;

import model.City;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SelectCityActivity extends AppCompatActivity {
    private AppCompatImageView backButton;
    private EditText searchBox;
    private SourceAdapter sourceAdapter;
    /**
     * Both are raw lists of City. sources is created only in onCreate for mode 0 and is appended
     * to by parseSources; destinations is replaced by each parseDestinations call.
     */
    private List sources;
    private List destinations;
    private RecyclerView sourceList;
    private RecyclerView destinationList;
    private BannerDatabase  cityHelper=new BannerDatabase(this);
    // 0 while choosing the source city, 1 while choosing the destination city
    private int  mode=0;
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient service = new ServiceClient();
    private SessionManager session;
    private ProgressDialog progressDialog;
    /**
     * 0 means no city has been chosen yet; the parse methods keep only cities whose id is above 0.
     */
    private int fromCityId=0;
    private int toCityId=0;
    private String fromCityName;
    private String toCityName;
    private DestinationAdapter destinationAdapter;
    /**
     * The session is created in the constructor, before onCreate, with this activity as context.
     */
    public SelectCityActivity() {
        session=new SessionManager(this);
    }
    /**
     * Back works like the back button: it returns whatever source and destination are currently
     * set, possibly still 0 and null, with result code 100.
     */
    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySelectCity);
        searchBox = findViewById(ViewIds.citySearchInput);
        // getExtras() must not be null, so the caller has to pass extras; a missing is_from key
        // reads as 0 and the screen starts with sources.
        mode= getIntent().getExtras().getInt("is_from");
        if(mode==0)
        {
            searchBox.setHint(getResources().getString(StringIds.sourceSearchHint));
            // In source mode a destination already chosen by the caller is carried through into
            // the result; destination mode does the same for the source.
            if(getIntent().getExtras().getInt("toCityId") != 0)
            {
                toCityId= getIntent().getExtras().getInt("toCityId");
                toCityName= getIntent().getExtras().getString("toCityName");
            }
        }
        else
        {
            searchBox.setHint(getResources().getString(StringIds.destinationSearchHint));

            if(getIntent().getExtras().getInt("fromCityId") != 0)
            {
                fromCityId= getIntent().getExtras().getInt("fromCityId");
                fromCityName= getIntent().getExtras().getString("fromCityName");
            }
        }
        backButton = findViewById(ViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnResult();
            }
        });
        sourceList=findViewById(ViewIds.sourceList);
        destinationList=findViewById(ViewIds.destinationList);
        // Each list gets its own layout manager and animator; only one list is visible at a time,
        // switched by the source listener and the destination branch.
        sourceList.setLayoutManager(new LinearLayoutManager(SelectCityActivity.this));
        sourceList.setItemAnimator(new DefaultItemAnimator());
        destinationList.setLayoutManager(new LinearLayoutManager(SelectCityActivity.this));
        destinationList.setItemAnimator(new DefaultItemAnimator());
        if(mode==0) {
            sources = new ArrayList();
            try {
                progressDialog = new ProgressDialog(SelectCityActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(StringIds.loadingSourcesMessage));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }
            // The service name is passed twice: to the constructor and as params[0], which
            // doInBackground copies back into requestName.
            new SelectCityActivity.CityLoadTask("GetSources_B2C").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetSources_B2C", requestBuilder.buildSourcesRequest()});
        }
        else
        {
           // Destination mode starts straight with the destination query; fromCityId is still 0
           // here if the caller passed no source.
           loadDestinations(fromCityId);
        }
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable query){
                if(mode==0) {
                    if(sourceAdapter==null)
                        return;
                    sourceAdapter.getFilter().filter(query.toString());
                }
                else {
                    if(mode!=1 || destinationAdapter==null)
                        return;
                    destinationAdapter.getFilter().filter(query.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }
    /**
     * Shows a blocking dialog and starts the destination request for cityId; progressDialog is
     * replaced, so only the latest dialog can be dismissed through the field.
     */
    private void loadDestinations(int cityId)
    {
        try {
            progressDialog = new ProgressDialog(SelectCityActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.loadingDestinationsMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {

        }
        new SelectCityActivity.CityLoadTask("GetDestinationsBasedOnSource").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetDestinationsBasedOnSource", requestBuilder.buildDestinationsRequest(cityId)});
    }
    /**
     * Always answers with result code 100 and finishes, even when both ids are still 0.
     */
    private void returnResult()
    {
        Intent result = new Intent();
        result.putExtra("fromCityId", fromCityId);
        result.putExtra("fromCityNme", fromCityName);
        result.putExtra("toCityId", toCityId);
        result.putExtra("toCityName", toCityName);
        setResult(100, result);
        finish();
    }
    /**
     * Runs one city web service call off the UI thread and, back on the UI thread, dispatches the
     * reply by service name.
     */
    public class CityLoadTask extends AsyncTask {
        String requestName;
        public CityLoadTask(String requestName) {
            this.requestName = requestName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String apiName = ((String[]) params)[0];
            // Overwrites requestName with params[0]; onPostExecute dispatches on this value, and
            // AsyncTask makes it visible to the UI thread.
            requestName=apiName;
            String request = ((String[]) params)[1];
            return service.callService(apiName, request);
        }
        @Override
        protected void onPostExecute(Object o) {
            String strResponse = (String) o;
            // A null or empty reply opens InternetErrorActivity with caller set to
            // SelectCityActivity; this screen stays open beneath it.
            if (TextUtils.isEmpty(strResponse))
            {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {

                }
                Intent iLaunchActivity = new Intent(SelectCityActivity.this, InternetErrorActivity.class);
                iLaunchActivity.putExtra("caller", "SelectCityActivity");
                startActivity(iLaunchActivity);
            } else if (requestName.equals("GetSources_B2C")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {

                }
                try {
                    // Appends to sources, which exists only when onCreate ran in mode 0, the only
                    // path that starts a GetSources_B2C task.
                    parseSources(strResponse, "ITSSources");
                    if (sources != null && sources.size() > 0) {
                        sourceList.setVisibility(View.VISIBLE);
                        // If a destination is already known, the pair is complete and is returned.
                        // Otherwise mode becomes 1 and the search text is cleared so the source
                        // filter does not carry over. The destination hint and list are then
                        // shown, and destinations for the chosen source are loaded.
                        sourceAdapter=new SourceAdapter(SelectCityActivity.this, sources,new SourceAdapter.Listener() {
                            @Override
                            public void onCitySelected(int id, String name) {
                                fromCityId=id;
                                fromCityName=name;
                                if(toCityId != 0)
                                {
                                    returnResult();
                                }
                                else {
                                    mode = 1;
                                    searchBox.setText("");
                                    searchBox.setHint(getResources().getString(StringIds.destinationSearchHint));
                                    sourceList.setVisibility(View.GONE);
                                    destinationList.setVisibility(View.VISIBLE);
                                    loadDestinations(fromCityId);
                                }
                            }
                        });
                        sourceList.setAdapter(sourceAdapter);
                    } else {
                        // When there is no usable source city, the alert's OK finishes without
                        // calling setResult, so the caller gets the default cancelled result
                        // rather than 100.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectCityActivity.this);
                        alertDialogBuilder.setMessage("No City Found !!!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        AlertDialog alert = alertDialogBuilder.create();
                        // The window exists once create() has run, so the dialog's animation style
                        // can be set before show().
                        alert.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
                        // The alert is skipped if the activity is already finishing, so no dialog
                        // is attached to a window that is going away.
                        if (!SelectCityActivity.this.isFinishing())
                            alert.show();
                    }
                } catch (Exception e) {

                }
            } else if (requestName.equals("GetDestinationsBasedOnSource")) {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {

                }
                try {
                    parseDestinations(strResponse, "ITSDestinations");
                    // The destination list is shown even when it turns out empty; in that case the
                    // alert appears over it.
                    sourceList.setVisibility(View.GONE);
                    destinationList.setVisibility(View.VISIBLE);
                    if (destinations != null && destinations.size() > 0) {
                        // Picking a destination completes the pair and returns at once, whichever
                        // mode the screen started in.
                        destinationAdapter=new DestinationAdapter(SelectCityActivity.this, destinations,new DestinationAdapter.Listener() {
                            @Override
                            public void onCitySelected(int id, String name) {
                                toCityId=id;
                                toCityName=name;
                                returnResult();
                            }
                        });
                        destinationList.setAdapter(destinationAdapter);
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectCityActivity.this);
                        alertDialogBuilder.setMessage("No Destinations Found !!!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
                        if(!SelectCityActivity.this.isFinishing())
                            alert.show();
                    }
                } catch (Exception e) {

                }
            }
        }
    }
    /**
     * Adds a City for each element named tagName whose CM_CityID is above 0 and whose CM_CityName
     * is non-empty. The loop runs up to getLength() inclusive; the extra index gives null and is
     * skipped. Nothing is cleared first, so entries build up across calls.
     */
    public void parseSources(String xml, String tagName) {
        Document doc = service.parseXml(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(tagName);
            if (nl != null && nl.getLength() > 0) {
                for (int s = 0; s <= nl.getLength(); s++) {
                    Element fstElement = (Element) nl.item(s);
                    // A new City is made for each index; if the id fails to parse, cityId keeps
                    // its constructed value and the check below decides whether the city is kept.
                    City city = new City();
                    if (fstElement != null) {
                        try {
                            city.cityId= Integer.parseInt(fstElement.getElementsByTagName("CM_CityID").item(0).getTextContent());
                        } catch (Exception e) {

                        }
                        try {
                            city.cityName=fstElement.getElementsByTagName("CM_CityName").item(0).getTextContent();
                        } catch (Exception e) {

                        }
                        try {
                            // Example: CM_CityID 12 with a name present is kept; an id of 0 or an
                            // empty name drops the entry.
                            if(city.cityId>0)
                            {
                                if(city.cityName != null && city.cityName.length()>0)
                                {
                                    sources.add(city);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }
    /**
     * Uses the same filtering as parseSources, but first replaces destinations with a new list, so
     * each load shows only the cities from the latest reply.
     */
    public void parseDestinations(String xml, String tagName) {
        destinations = new ArrayList();
        Document doc = service.parseXml(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(tagName);
            if (nl != null && nl.getLength() > 0) {
                for (int s = 0; s <= nl.getLength(); s++) {
                    Element fstElement = (Element) nl.item(s);
                    City city = new City();
                    if (fstElement != null) {
                        try {
                            city.cityId= Integer.parseInt(fstElement.getElementsByTagName("CM_CityID").item(0).getTextContent());
                        } catch (Exception e) {

                        }
                        try {
                            city.cityName=fstElement.getElementsByTagName("CM_CityName").item(0).getTextContent();
                        } catch (Exception e) {

                        }
                        try {
                            if(city.cityId>0)
                            {
                                if(city.cityName != null && city.cityName.length()>0)
                                {
                                    destinations.add(city);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }
}
