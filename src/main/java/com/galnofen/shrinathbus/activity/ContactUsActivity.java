/*
 * Shows a branch's contact details. When a network is available, onCreate starts
 * ContactDetailsTask, which fetches XML from the service for the session's branch ID;
 * onPostExecute passes the reply to parseContacts, which fills parallel arrays (used for the head
 * office text) and Contact_List (written to BannerDatabase). Every completion path fills the city
 * spinner from the database's city cursor, with a prompt at index 0. Picking a city reads the
 * stored contact list back from the database, keeps the rows whose city name matches, and renders
 * them as HTML in the city details view. The spinner listener depends on the task having built
 * CityList first.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import model.ContactInfo;

import network.NetworkChecker;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import storage.BannerDatabase;
import session.SessionManager;

import crash.CrashHandler;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContactUsActivity extends BaseActivity {
    /**
     * Separate instance whose headerButton and headerTitle fields receive this screen's header
     * views in onCreate.
     */
    BaseActivity baseActivity = new BaseActivity();

    private SessionManager session;
    private BannerDatabase db;
    private ContactInfo contactInfo;
    /**
     * Filled by parseContacts with active rows and written to the database after a successful
     * fetch; a city selection replaces it with the database's list.
     */
    private List<ContactInfo> Contact_List;
    private List<ContactInfo> tempContact_List;

    private TextView TVCompanyName;
    private TextView TVCityDetails;
    private TextView TV_ContactDetails;
    private Spinner citySpinner;
    private int branchID;

    /**
     * Parallel arrays filled by parseContacts: index i of each holds a field of the i-th contact
     * element. All are reallocated to the same length on each parse, so onPostExecute can index
     * them with one counter.
     */
    private String[] CityName;
    private String[] CityAreaName;
    private String[] Address;
    private String[] StateName;
    private String[] ContactNumber;
    private String[] EmailID;
    private int[] IsActive;
    private int[] IsHO;
    private int[] cityID;
    /**
     * Accumulates head office text across onPostExecute calls; it starts empty once per activity
     * instance.
     */
    private String headOfficeDetails = "";

    private String[] cityNames;
    private String[] areaNames;
    private String[] addresses;
    private String[] stateNames;
    private String[] contactNumbers;
    private String[] emailIds;

    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient serviceClient = new ServiceClient();
    /**
     * Internet connection checking.
     */
    private NetworkChecker nwCheck;
    private ArrayAdapter<String> city_adapter;
    /**
     * Spinner entries: index 0 is a prompt and indices 1..n are city names from the database
     * cursor. It stays null until the task completes, which the selection listener checks.
     */
    private String[] CityList;

    @Override
    public void onBackPressed() {
        // Finishes first and then sets the closing animation; any exception from the transition
        // call is ignored, so the back press still closes the screen.
        finish();
        try {
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * fetching layout file
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the screen into the inherited contentLayout container and attaches it at once,
        // so the findViewById calls below can find its views.
        inflater.inflate(LayoutIds.activity_contact_us, contentLayout, true);
        /**
         * initialising all the view of the layout
         */
        TVCompanyName = (TextView) findViewById(ViewIds.tv_company_name);
        TV_ContactDetails = (TextView) findViewById(ViewIds.tv_contact_details);
        TVCityDetails = (TextView) findViewById(ViewIds.tv_city_details);
        citySpinner = (Spinner) findViewById(ViewIds.spinner_city);
        nwCheck = new NetworkChecker(this);

        /** Exception handling... */
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "ContactUsActivity"));
        baseActivity.headerButton = (ImageButton) findViewById(ViewIds.btn_header_back);
        baseActivity.headerButton.setImageResource(DrawableIds.ic_back);

        // The header arrow behaves like the back key: it finishes and applies the same close
        // animation.
        baseActivity.headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                try {
                    overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
                } catch (Exception e) {
                }
            }
        });
        baseActivity.headerTitle = (TextView) findViewById(ViewIds.tv_header_title);
        baseActivity.headerTitle.setText(StringIds.contact_us_title);

        session = new SessionManager(ContactUsActivity.this);
        db = new BannerDatabase(ContactUsActivity.this);
        Contact_List = new ArrayList<ContactInfo>();
        tempContact_List = new ArrayList<ContactInfo>();
        // The branch ID from the session selects whose contacts the request asks for.
        branchID = session.getBranchId();

        TVCityDetails.setText(StringIds.contact_city_details);
        TVCityDetails.setVisibility(View.VISIBLE);

        String GetContactDetails = "GetContactDetails";
        // Without a connection no task runs, so CityList stays null and the spinner gets no
        // adapter; the selection listener's null check covers this.
        if (nwCheck.isConnected()) {
            // Runs on the thread pool executor. The first parameter is the service method name and
            // the second is the request body built for this branch with a single space as its
            // second argument; doInBackground passes both to the service client.
            new ContactDetailsTask(GetContactDetails).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, GetContactDetails,
                    requestBuilder.buildContactDetailsRequest(branchID, " "));
        }
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView< ? > arg0, View arg1,
                                       int position, long arg3) {
                // CityList is null until the task finishes. Once built it is never empty, because
                // index 0 always holds the prompt.
                if (CityList != null && CityList.length > 0) {
                    // The bound reaches CityList.length, but the body runs only when i equals the
                    // selected position. The adapter was built from this same array, so
                    // CityList is read only at a valid index.
                    for (int i = 0; i <= CityList.length; i++) {
                        if (position == i) {

                            // Position 0 yields the prompt string. Unless a stored contact has
                            // exactly that city name, no row matches and the details view shows an
                            // empty body.
                            String selectedCity = CityList[i];
                            session = new SessionManager(ContactUsActivity.this);
                            // The database maps the city name to its ID, and the session stores
                            // that ID as the branch city.
                            String selCityID = db.getContactCityId(selectedCity);

                            session.setBranchCityId(selCityID);

                            // Reads the rows stored in the database rather than the in-memory
                            // parse result, so selections also work after a fetch that returned
                            // nothing.
                            Contact_List = db.getContactList();

                            cityNames = new String[Contact_List.size()];
                            areaNames = new String[Contact_List.size()];

                            addresses = new String[Contact_List.size()];
                            stateNames = new String[Contact_List.size()];
                            contactNumbers = new String[Contact_List.size()];
                            emailIds = new String[Contact_List.size()];

                            String CityArea = "";

                            // c counts matched rows: the first match starts CityArea and later
                            // matches are appended. With two offices in one city, for example, the
                            // text holds two heading, address and phone blocks in list order.
                            int c = 0;
                            for (int j = 0; j < Contact_List.size(); j++) {
                                contactInfo = new ContactInfo();
                                contactInfo = Contact_List.get(j);
                                // Rows without a city name are skipped, and matching uses equals,
                                // so it is exact and case-sensitive.
                                if (null != contactInfo.cityName
                                        && contactInfo.cityName.equals(selectedCity)) {
                                    TVCityDetails.setVisibility(View.VISIBLE);
                                    String cityname = contactInfo.cityName;
                                    String areaname = contactInfo.cityAreaName;
                                    String address = contactInfo.address;
                                    String statename = contactInfo.stateName;
                                    String contactnumber = contactInfo.contactNumber;
                                    String emailid = contactInfo.emailId;
                                    if (c == 0) {
                                        // A null email produces an empty paragraph in place of the
                                        // email line; a non-null email is written in its own
                                        // paragraph after the phone number.
                                        if (emailid == null) {
                                            CityArea = "<p><h2><u><b>"
                                                    + areaname
                                                    + "</u></b></h2></p>"
                                                    + "<p>"
                                                    + address
                                                    + "</p><p> "
                                                    + cityname
                                                    + ", "
                                                    + statename
                                                    + "</p>"
                                                    + contactnumber
                                                    + "<p></p>";
                                        } else {
                                            CityArea = "<p><h2><u><b>"
                                                    + areaname
                                                    + "</u "
                                                    + "></b></h2></p>"
                                                    + "<p>"
                                                    + address
                                                    + "</p><p> "
                                                    + cityname
                                                    + ", "
                                                    + statename
                                                    + "</p>"
                                                    + contactnumber
                                                    + "<p>"
                                                    + emailid
                                                    + "</p>";
                                        }

                                        c++;
                                    } else {
                                        if (emailid == null) {
                                            CityArea = CityArea
                                                    + "<p><h2><u><b>" + areaname
                                                    + "</u></b></h2></p> " + " " +
                                                    "<p>" + address
                                                    + "</p><p> " + cityname + "" +
                                                    ", "
                                                    + statename + "</p>"
                                                    + contactnumber + "<p></p>";
                                        } else {
                                            CityArea = CityArea
                                                    + "<p><h2><u><b>" + areaname
                                                    + "" +
                                                    "</u></b></h2></p> " +
                                                    "" +
                                                    "<p>" + address + "</p><p> "
                                                    + cityname
                                                    + ", " + statename + "</p>"
                                                    + contactnumber + "<p>"
                                                    + emailid
                                                    + "</p>";
                                        }
                                    }
                                }
                            }
                            // Html.fromHtml renders the headings, underline and bold. The outer
                            // body and paragraph wrap CityArea even when it is empty.
                            TVCityDetails.setText(Html
                                    .fromHtml("<body><p>\n" + CityArea + "\n" +
                                            "</p></body>"));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView< ? > arg0) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches on a background thread and handles the reply on the UI thread. An empty reply is
     * handled first, whatever the name; otherwise requestName selects the branch, and only
     * GetContactDetails has one.
     */
    public class ContactDetailsTask extends AsyncTask< String, Void, String> {
        String requestName;

        public ContactDetailsTask(String requestName) {
            this.requestName = requestName;
        }

        @Override
        protected String doInBackground(String...params) {
            // params[0] is the service method and params[1] the request. The returned string may
            // be null or empty, and onPostExecute treats both cases the same way.
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // On a null or empty reply, the details are cleared and the spinner falls back to the
            // cities already in the database, so a failed fetch still shows cached cities.
            if (TextUtils.isEmpty(result)) {

                TVCityDetails.setText("");
                Cursor cursor = db.getCityCursor();
                // The array has one slot more than the row count to hold the prompt. With 3 cities
                // it has 4 entries, and the rows fill indices 1 to 3.
                CityList = new String[cursor.getCount() + 1];
                CityList[0] = "Select Branch City";
                // An empty cursor leaves only the prompt.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int i = 1;
                    while (!cursor.isAfterLast()) {
                        CityList[i] = cursor
                                .getString(cursor
                                        .getColumnIndex("City_Name"));
                        i++;
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                city_adapter = new ArrayAdapter<String>(ContactUsActivity.this,
                        LayoutIds.spinner_item,
                        CityList);
                city_adapter
                        .setDropDownViewResource(LayoutIds.spinner_dropdown_item);
                citySpinner.setAdapter(city_adapter);
            } else if (requestName.equals("GetContactDetails")) {
                // Appends active rows to Contact_List and refills the parallel arrays before they
                // are read below.
                parseContacts(result, "GetContactDetails");

                // cityID is null when nothing was ever parsed. IsHO, IsActive and the text arrays
                // were allocated with the same length, so j stays in range for all of them.
                if (null != cityID && cityID.length > 0) {
                    for (int j = 0; j < cityID.length; j++) {
                        // only active head office details (IsHO = 1)
                        if (IsHO[j] == 1 && IsActive[j] == 1) {
                            // Each fromHtml result is a Spanned that string concatenation turns
                            // into plain text, so tags inside the values are stripped and styling
                            // is dropped; the fields are joined by newlines. A field the parser
                            // left null is concatenated as the word null.
                            headOfficeDetails = headOfficeDetails
                                    + "\n"
                                    + Html.fromHtml("<body>"
                                    + CityAreaName[j] + "</body>")
                                    + "\n"
                                    + Html.fromHtml("<body>" + CityName[j]
                                    + "</body>")
                                    + "\n"
                                    + Html.fromHtml("<body>" + Address[j]
                                    + "</body>")
                                    + "\n"
                                    + Html.fromHtml("<body>" + StateName[j]
                                    + "</body>")
                                    + "\n"
                                    + Html.fromHtml("<body>"
                                    + ContactNumber[j] + "</body>")
                                    + "\n"
                                    + Html.fromHtml("<body>" + EmailID[j]
                                    + "</body>");
                        }
                    }
                    // Set once after the loop, so several head office rows appear together in
                    // reply order.
                    TV_ContactDetails.setText("" + headOfficeDetails);
                }
                // Contact_List holds only the rows kept by parseContacts. If none survived, the
                // else branch rebuilds the spinner from the existing database rows without
                // replacing them.
                if (null != Contact_List && Contact_List.size() > 0) {
                    // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                    // at once. The database is therefore cleared and refilled before the city
                    // cursor below reads it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            db.clearContacts();
                            db.insertContacts(Contact_List);
                            db.finishContactUpdate();
                        }
                    });
                    Cursor cursor = db.getCityCursor();
                    CityList = new String[cursor.getCount() + 1];
                    // In this branch the prompt comes from a string resource, while the other two
                    // branches use a literal.
                    CityList[0] = getString(StringIds.spinner_city_prompt);
                    int i = 1;

                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            CityList[i] = cursor
                                    .getString(cursor
                                            .getColumnIndex("City_Name"));
                            i++;
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                    city_adapter = new ArrayAdapter<String>(
                            ContactUsActivity.this, LayoutIds.spinner_item,
                            CityList);
                    city_adapter
                            .setDropDownViewResource(LayoutIds.spinner_dropdown_item);
                    citySpinner.setAdapter(city_adapter);
                } else {
                    Cursor cursor = db.getCityCursor();
                    CityList = new String[cursor.getCount() + 1];
                    CityList[0] = "Select Branch City";
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int i = 1;
                        while (!cursor.isAfterLast()) {
                            CityList[i] = cursor
                                    .getString(cursor
                                            .getColumnIndex("City_Name"));
                            i++;
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                    city_adapter = new ArrayAdapter<String>(
                            ContactUsActivity.this,
                            LayoutIds.spinner_item,
                            CityList);
                    // This branch uses the plain dropdown layout for the spinner items.
                    city_adapter
                            .setDropDownViewResource(LayoutIds.spinner_dropdown_item_plain);
                    citySpinner.setAdapter(city_adapter);
                }
                // Reached only after a non-empty GetContactDetails reply; the empty-reply branch
                // does not call close.
                db.close();
            }
        }
    }

    /**
     * Reads every element named tagName. Each entry fills index i of the parallel arrays, which are
     * reallocated to the entry count, and builds one ContactInfo. Every field is read in its own
     * try. A missing tag (item(0) null) or a non-numeric value leaves just that field at 0 or null
     * and does not stop the rest.
     */
    public void parseContacts(String xmlString, String tagName) {
        // A null document leaves the arrays and Contact_List untouched.
        Document doc = serviceClient.parseXml(xmlString);
        if (doc != null) {
            NodeList nList = doc.getElementsByTagName(tagName);
            // No matching elements also leaves the previous arrays in place.
            if (nList != null && nList.getLength() > 0) {
                CityName = new String[nList.getLength()];
                CityAreaName = new String[nList.getLength()];
                Address = new String[nList.getLength()];
                StateName = new String[nList.getLength()];
                ContactNumber = new String[nList.getLength()];
                EmailID = new String[nList.getLength()];
                IsHO = new int[nList.getLength()];
                cityID = new int[nList.getLength()];
                IsActive = new int[nList.getLength()];
                for (int i = 0; i < nList.getLength(); i++) {
                    // getElementsByTagName returns only element nodes, so the cast holds for every
                    // item.
                    Element xmlAllEntry = (Element) nList.item(i);
                    ContactInfo contactInfo = new ContactInfo();

                    if (xmlAllEntry != null) {
                        try {
                            // The ID fills both cityID[i] (as an int) and contactInfo.id (as text,
                            // below). A non-numeric ID still reaches the ContactInfo, while
                            // cityID[i] stays 0.
                            cityID[i] = Integer.parseInt(xmlAllEntry
                                    .getElementsByTagName("ID").item(0)
                                    .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            CityName[i] = xmlAllEntry
                                    .getElementsByTagName("CityName").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            CityAreaName[i] = xmlAllEntry
                                    .getElementsByTagName("CityAreaName")
                                    .item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            Address[i] = xmlAllEntry
                                    .getElementsByTagName("Address").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            StateName[i] = xmlAllEntry
                                    .getElementsByTagName("StateName").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            ContactNumber[i] = xmlAllEntry
                                    .getElementsByTagName("ContactNumber")
                                    .item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            EmailID[i] = xmlAllEntry
                                    .getElementsByTagName("EmailID").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            // IsHO and IsActive default to 0 when absent or non-numeric, which
                            // keeps that row out of the head office text.
                            IsHO[i] = Integer.parseInt(xmlAllEntry
                                    .getElementsByTagName("IsHO").item(0)
                                    .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            IsActive[i] = Integer.parseInt(xmlAllEntry
                                    .getElementsByTagName("IsActive").item(0)
                                    .getTextContent());
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.id = xmlAllEntry
                                    .getElementsByTagName("ID").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.orderBy = xmlAllEntry
                                    .getElementsByTagName("OrderBy").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.status = xmlAllEntry
                                    .getElementsByTagName("Status").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.cityName = xmlAllEntry
                                    .getElementsByTagName("CityName").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.cityAreaName = xmlAllEntry
                                    .getElementsByTagName("CityAreaName")
                                    .item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.address = xmlAllEntry
                                    .getElementsByTagName("Address").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.stateName = xmlAllEntry
                                    .getElementsByTagName("StateName").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.contactNumber = xmlAllEntry
                                    .getElementsByTagName("ContactNumber")
                                    .item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.emailId = xmlAllEntry
                                    .getElementsByTagName("EmailID").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.isActive = xmlAllEntry
                                    .getElementsByTagName("IsActive").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.createDate = xmlAllEntry
                                    .getElementsByTagName("CreateDate").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            contactInfo.modifyDate = xmlAllEntry
                                    .getElementsByTagName("ModifyDate").item(0)
                                    .getTextContent();
                        } catch (Exception e) {
                        }
                        // only rows with an OrderBy value that are active are kept
                        if (null != contactInfo.orderBy
                                && contactInfo.orderBy.length() > 0) {
                            // The comparison is with the exact string "1", so values such as " 1"
                            // or "true" drop the row. The parallel arrays above still hold every
                            // element, whatever its status.
                            if ("1".equals(contactInfo.isActive)) {
                                // Appends to the existing list, so repeated parses on the same
                                // list add to the earlier rows.
                                Contact_List.add(contactInfo);
                            }
                        }
                    }
                }
            }
        }
    }

}
