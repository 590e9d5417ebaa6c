/*
 * Builds the journey search screen. The user picks a from city and a to city through a separate
 * picker screen and chooses a date no earlier than today. The search then writes the cities and
 * date into the session and opens the route listing. onCreate wires every listener, shows stored
 * banners, and starts two server calls in parallel through ServerRequestTask: one for
 * colour-scheme settings and one for the user's bookings. handleResult sends each reply, by its
 * request type, to an XML parser and then updates the store, session or views. When no bookings
 * qualify, stored offers fill that space, and onResume reloads recent routes whose taps run the
 * search directly.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import adapters.BannerAdapter;
import adapters.BookingAdapter;
import adapters.RouteAdapter;

import storage.BannerDatabase;
import session.SessionManager;

import model.Advertisement;
import model.BookingInfo;
import model.BookingParams;
import model.City;
import model.ColorScheme;

import network.NetworkChecker;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import crash.CrashHandler;
import androidx.recyclerview.widget.LinearSnapHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnofen.shrinathbus.util.PrefixEditText;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Declares OnClickListener, but onCreate gives each view its own anonymous listener, and the
 * activity-level onClick below has an empty body.
 */
public class SelectJourneyActivity_V2 extends AppCompatActivity
        implements OnClickListener {
    /**
     * appName and versionName are filled by parseVersionInfo from the AM_AppName and
     * AM_VersionName tags.
     */
    private String appName = "";
    private LinearLayout offersContainer;
    private int appVersionCode;
    private HorizontalScrollView offersScrollView;
    /**
     * Read from dataStore in onCreate; a non-empty list makes the banner pager and its title
     * visible.
     */
    private List bannersList;
    /**
     * Rebuilt by parseBookings on each GetMyBooking reply, holding only entries with JourneyStatus
     * 2 whose five fields were all present.
     */
    private List bookingList;
    private TextView bookingsHeader;
    private RecyclerView bookingsRecycler;
    private LinearLayout bookingRow;
    /**
     * Receives the parsed city list in the GetSources_B2C branch and then supplies the name array
     * that backs both city dropdowns.
     */
    private BannerDatabase cityStore = new BannerDatabase(this);
    private Calendar calendar;
    private RouteAdapter routeAdapter;
    private String monthYearText;
    /**
     * One array shared by the from and to adapters, read back from cityStore after each insert.
     */
    private String cityNames[];
    private ArrayAdapter toCityAdapter;
    private ArrayAdapter fromCityAdapter;
    private TextView monthYearView;
    private TextView searchButton;
    private TextView bannerTitle;
    private final String logTag = "SelectJourneyActivity_V2";

    /**
     * Set from a city picker result, a recent-route tap or a swap. A normal search requires it to
     * be above zero and different from toCityId.
     */
    private int fromCityId;
    private String fromCityName;
    private int toCityId;
    private String toCityName;

    private Date currentDate;

    /**
     * Pattern dd-MM-yyyy; journeyDateView holds text in this form, and the search parses it back
     * to derive weekdayText.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat yearFormat;
    private SimpleDateFormat weekdayFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat monthYearFormat;

    private String yearText;
    private String weekdayText;
    private String dayText;
    private String dateText;
    /**
     * Both pending names are cleared at the start of every search click.
     */
    private String pendingFromName;
    private String pendingToName;

    private AutoCompleteTextView fromCityInput;

    private TextView weekdayView;
    private TextView dayView;

    private TextView journeyDateView;
    private RecyclerView routesRecycler;
    private List routesList;
    private RelativeLayout searchPanel;

    /**
     * A recent-route tap sets this to 1 just before clicking search, so the search takes its
     * no-validation branch; both search branches reset it to 0.
     */
    private int cityPickedFlag = 0;
    private AutoCompleteTextView toCityInput;

    private TextView routesHeader;
    private List offersList;
    private LinearLayout dateButtonRow;

    private ImageView swapButton;
    private LinearLayout trackBusLayout;
    private LinearLayout cargoTrackLayout;
    private PrefixEditText cargoNumberInput;
    private Button cargoTrackButton;
    private String trackUrlPrefix = "https://tracking.example/tracklr?val=";
    private AlertDialog cargoTrackDialog;
    private Date endDate;
    private Date startDate;
    /**
     * Stores the chosen cities, journey date, journey type, version values and activity flags read
     * and written by this screen.
     */
    private SessionManager session = new SessionManager(this);
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient xmlClient = new ServiceClient();
    private BannerDatabase settingsStore;
    private List cityList;
    private List extraSettings;
    private Dialog updateDialog;
    private ProgressDialog progressDialog;
    /**
     * Used only by the cargo popup's track button to refuse tracking while offline.
     */
    private NetworkChecker connectivityChecker;
    private BannerDatabase dataStore;
    /**
     * isDomEnabled, isSurcharge and appVersionCode come from the version reply and are saved
     * together through session.setVersionInfo.
     */
    private int isDomEnabled;
    private int isSurcharge;
    private int currentVersionCode;
    private String activityList;
    /**
     * Comma-split parts of the Activity text from the version reply, replaced only when that text
     * is longer than one character.
     */
    private String activityNames[];
    private int appDownloadType;
    /**
     * Split from the session's activity flags in onCreate. The search button reads index 4, so the
     * stored text must split into at least five parts.
     */
    private String settingFlags[];
    private ImageView menuButton;
    private PackageInfo packageInfo = null;
    private String versionName = "";
    private int loadedBannerCount = 0;
    private int loadedRouteCount = 0;
    private int loadedBookingCount = 0;

    @Override
    public void onClick(View v) {

    }

    /**
     * Each instance runs one web service call. params[0] names the request and params[1] carries
     * the body built by RequestBuilder. doInBackground makes the call off the main thread, and
     * onPostExecute hands the raw reply to handleResult on the main thread, which branches on
     * requestType.
     */
    public class ServerRequestTask extends AsyncTask {

        String requestType;

        public ServerRequestTask(String requestType) {
            this.requestType = requestType;
        }

        protected String fetchInBackground(String... params) {
            // Overwrites the constructor value with params[0]. The callers pass the same text in
            // both places, so the branch taken in handleResult matches the request actually sent.
            requestType = params[0];
            return xmlClient.callService(params[0],
                    params[1]);
        }

        protected void handleResult(String result) {

            // An empty or null reply counts as a failed call for every request type. The dialog is
            // dismissed, then a version check only shows a toast, while any other request opens
            // the internet error screen tagged with this caller's name.
            if (TextUtils.isEmpty(result)) {
                try {
                    // Any exception from dismissing is swallowed so that reply handling continues.
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {

                }

                if (requestType.equals("CheckVersionInfo")) {
                    Toast.makeText(SelectJourneyActivity_V2.this,
                            getResources().getString(StringIds.server_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent selectionIntent = new Intent(
                            SelectJourneyActivity_V2.this,
                            InternetErrorActivity.class);
                    selectionIntent.putExtra("caller",
                            "SelectJourneyActivity");
                    startActivity(selectionIntent);
                }
                return;
            }


            if (requestType.equals("GetSources_B2C")) {

                try {
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {

                }

                try {
                    // parseCities adds to cityList. The store receives that whole list, and the
                    // dropdown names are read back from the store rather than from the parsed
                    // objects.
                    parseCities(result, "ITSSources");
                    cityStore.insertCities(cityList);

                    cityNames = cityStore.getCityNames();

                    // Each input gets its own adapter over the same names, so filtering typed text
                    // in one field does not change the other field's suggestions.
                    fromCityAdapter = new ArrayAdapter<>(
                            getApplicationContext(),
                            LayoutIds.city_dropdown_item, cityNames);
                    fromCityInput.setAdapter(fromCityAdapter);

                    toCityAdapter = new ArrayAdapter<>(getApplicationContext(),
                            LayoutIds.city_dropdown_item, cityNames);
                    toCityInput.setAdapter(toCityAdapter);

                    // Places each cursor at the end of whatever text the field already holds.
                    fromCityInput
                            .setSelection(fromCityInput.getText().length());
                    toCityInput.setSelection(toCityInput.getText().length());
                } catch (Exception e) {

                }

            } else if (requestType.equals("GetApplicationExtraSettings_B2C")) {
                try {
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {

                }
                // parseExtraSettings always starts a new list, so a reply with no matching
                // elements leaves it empty, the size check fails and the stored schemes are not
                // touched.
                parseExtraSettings(result, "GetApplicationExtraSettings");
                if (extraSettings != null && extraSettings.size() > 0) {

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Clearing before inserting leaves the store holding only the
                                // schemes from this reply.
                                settingsStore.clearColorSchemes();
                                settingsStore.insertColorSchemes(extraSettings);

                            }
                        });
                    } catch (final Exception ex) {

                    }

                }

            } else if (requestType.equals("CheckVersionInfo")) {

                try {
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {

                }

                // Fills the version fields from the reply. A tag that is missing or not a number
                // leaves its field at its previous value.
                parseVersionInfo(result, "VersionCheck");

                // The four values are saved before any dialog is built, so they are stored
                // whichever of the three branches follows.
                session.setVersionInfo(appVersionCode, appDownloadType,
                        isSurcharge, isDomEnabled);

                // The session keeps the Activity text only when it splits into all eleven
                // comma-separated entries.
                if (activityList != null && activityList.length() > 1) {
                    session.setActivityFlags(activityNames);
                }
                // Download type 1 offers the update with a later button. Type 2 hides that button,
                // so the non-cancelable dialog can only be left through the store. Any other case,
                // including an equal or newer local code, shows the up-to-date message. For
                // example, a local code of 5 against a server code of 7 with type 2 takes the
                // compulsory branch.
                if (currentVersionCode < appVersionCode
                        && appDownloadType == 1) { // optional update
                    try {
                        updateDialog = new Dialog(SelectJourneyActivity_V2.this);
                        updateDialog.setTitle(getResources().getString(StringIds.update_title));
                        updateDialog.setContentView(LayoutIds.update_dialog);
                        updateDialog.setCancelable(false);
                        TextView messageText = updateDialog
                                .findViewById(ViewIds.dialog_message);
                        messageText.setText(getResources().getString(StringIds.update_message));
                        Button update = updateDialog
                                .findViewById(ViewIds.dialog_positive_button);
                        update.setText(getResources().getString(StringIds.update_now));
                        Button doLater = updateDialog
                                .findViewById(ViewIds.dialog_negative_button);
                        doLater.setText(getResources().getString(StringIds.update_later));

                        update.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateDialog.cancel();
                                // open the app's store page
                                try {
                                    // Tries the store app's market scheme first; if no activity
                                    // handles it, the catch opens the store's web page instead.
                                    // Either way, the activity finishes once the store is opened.
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + "com.galnofen.shrinathbus")));
                                    finish();
                                } catch (ActivityNotFoundException anfe) {

                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + "com.galnofen.shrinathbus")));
                                    finish();
                                }
                            }
                        });

                        doLater.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateDialog.cancel();
                            }
                        });
                        updateDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                    } catch (Exception ex) {
                        // If building the dialog throws, this return skips the show call at the
                        // end of the branch.
                        return;
                    }
                } else if (currentVersionCode < appVersionCode
                        && appDownloadType == 2) { // compulsory update
                    try {
                        updateDialog = new Dialog(SelectJourneyActivity_V2.this);
                        updateDialog.setTitle(getResources().getString(StringIds.update_title));
                        updateDialog.setContentView(LayoutIds.update_dialog);
                        updateDialog.setCancelable(false);
                        TextView messageText = updateDialog
                                .findViewById(ViewIds.dialog_message);
                        messageText.setText(getResources().getString(StringIds.update_message));
                        Button update = updateDialog
                                .findViewById(ViewIds.dialog_positive_button);
                        update.setText(getResources().getString(StringIds.update_now));
                        Button doLater = updateDialog
                                .findViewById(ViewIds.dialog_negative_button);
                        doLater.setVisibility(View.GONE);

                        update.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateDialog.cancel();
                                // open the app's store page
                                try {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + "com.galnofen.shrinathbus")));
                                    finish();
                                } catch (ActivityNotFoundException anfe) {

                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + "com.galnofen.shrinathbus")));
                                    finish();
                                }
                            }
                        });
                        updateDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                    } catch (Exception ex) {
                        return;
                    }
                } else { // update not available
                    try {
                        updateDialog = new Dialog(SelectJourneyActivity_V2.this);
                        // Unlike the two update dialogs, this one has its title feature removed
                        // and only an OK button.
                        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        updateDialog.setContentView(LayoutIds.update_dialog);
                        updateDialog.setCancelable(false);
                        TextView messageText = updateDialog
                                .findViewById(ViewIds.dialog_message);
                        messageText.setText(getResources().getString(StringIds.up_to_date_message));
                        Button update = updateDialog
                                .findViewById(ViewIds.dialog_positive_button);
                        update.setText(getResources().getString(StringIds.ok_label));
                        Button doLater = updateDialog
                                .findViewById(ViewIds.dialog_negative_button);
                        doLater.setVisibility(View.GONE);
                        update.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateDialog.cancel();

                            }
                        });
                    } catch (Exception ex) {
                        return;
                    }
                }

                // Reached only when one of the three branches built the dialog without an
                // exception.
                try {
                    updateDialog.show();
                } catch (Exception ex) {

                }
            } else if (requestType.equals("GetMyBooking")) {
                // A non-empty list fills the bookings carousel. Otherwise the adapter is cleared,
                // the list and header are hidden, and showOffers decides whether offers take their
                // place.
                parseBookings(result, "Verification");

                if (bookingList != null &&
                        bookingList.size() > 0) {

                    bookingsRecycler.setVisibility(View.VISIBLE);
                    bookingsHeader.setVisibility(View.VISIBLE);

                    // The snap helper makes the horizontal list settle with one card aligned after
                    // each fling.
                    new LinearSnapHelper().attachToRecyclerView(
                            bookingsRecycler);

                    BookingAdapter bookingAdapter = new BookingAdapter(
                            SelectJourneyActivity_V2.this,
                            bookingList);
                    bookingsRecycler.setAdapter(bookingAdapter);
                } else {
                    bookingsRecycler.setAdapter(null);
                    bookingsRecycler.setVisibility(View.GONE);
                    bookingsHeader.setVisibility(View.GONE);

                    showOffers();
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The untyped AsyncTask passes Object[]; both callers shown pass a String[], which
            // makes the cast hold.
            return fetchInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

    }

    /**
     * Queues a GetMyBooking call on the thread pool executor with the user's id, email and mobile
     * from the session. It therefore runs alongside the settings request that onCreate starts
     * earlier.
     */
    private void loadMyBookings() {


        new ServerRequestTask("GetMyBooking").executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetMyBooking",
                        requestBuilder.getMyBookingRequest(
                                session.getUserId(),
                                session.getUserEmail(),
                                session.getUserMobile())});
    }

    /**
     * Fills the horizontal offers strip with one inflated card per advertisement and reuses
     * bookingsHeader as the strip's title. With no offers, both the header and the strip are
     * hidden.
     */
    private void showOffers() {

        if (offersList != null &&
                offersList.size() > 0) {

            offersScrollView.setVisibility(View.VISIBLE);
            bookingsHeader.setVisibility(View.VISIBLE);
            bookingsHeader.setText(getResources().getString(StringIds.offers_title));
            // Clearing first keeps repeated calls from stacking duplicate cards.
            offersContainer.removeAllViews();
            for (int j = 0; j < offersList.size(); j++) {

                View offerView = LayoutInflater.from(SelectJourneyActivity_V2.this).inflate(
                        LayoutIds.offer_item, null, false);
                ImageView offerImage = offerView
                        .findViewById(ViewIds.offer_image);
                TextView offerTitle = offerView
                        .findViewById(ViewIds.offer_title);
                offerTitle.setText(((Advertisement) offersList.get(j)).title);

                // Spaces in the image address are encoded before Picasso loads it; for example
                // "img/summer deal.png" becomes "img/summer%20deal.png". Other characters are
                // passed unchanged.
                Picasso.get()
                        .load(
                                ((Advertisement) offersList.get(j)).imageUrl
                                        .replaceAll(" ",
                                                "%20")).into(offerImage);
                offersContainer.addView(offerView);

            }

        } else {
            bookingsHeader.setVisibility(View.GONE);
            offersScrollView.setVisibility(View.GONE);
        }

    }

    /**
     * Reads recent routes from dataStore and binds them to the horizontal list. If an adapter with
     * items already exists, a new adapter over the fresh list replaces it and visibility is left
     * as it was. Otherwise the header and list are shown only for a non-empty list. Any exception
     * is swallowed, leaving the list as it was.
     */
    private void loadRoutes() {
        try {

            routesList = dataStore
                    .getRecentRoutes();
            if (routeAdapter != null &&
                    routeAdapter.getItemCount() > 0) {
                routeAdapter = new RouteAdapter(
                        SelectJourneyActivity_V2.this, routesList,
                        new RouteAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BookingParams item,
                                                    int position) {
                                // Marks the cities as coming from a recent route and then clicks
                                // search, which saves them to the session and opens the routes
                                // screen without the field checks.
                                cityPickedFlag = 1;

                                fromCityId = Integer
                                        .parseInt(item.fromCityId);
                                fromCityName = item.fromCityName;
                                toCityId = Integer
                                        .parseInt(item.toCityId);
                                toCityName = item.toCityName;

                                searchButton.performClick();
                            }
                        });
                routesRecycler.setAdapter(routeAdapter);
            } else if (routesList != null &&
                    routesList.size() > 0) {

                routesHeader.setVisibility(View.VISIBLE);
                routesRecycler.setVisibility(View.VISIBLE);

                // Same click handling as the adapter above; this branch is where the header and
                // list first become visible.
                routeAdapter = new RouteAdapter(
                        SelectJourneyActivity_V2.this, routesList,
                        new RouteAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BookingParams item,
                                                    int position) {
                                cityPickedFlag = 1;

                                fromCityId = Integer
                                        .parseInt(item.fromCityId);
                                fromCityName = item.fromCityName;
                                toCityId = Integer
                                        .parseInt(item.toCityId);
                                toCityName = item.toCityName;

                                searchButton.performClick();
                            }
                        });
                routesRecycler.setAdapter(routeAdapter);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return to the screen, so the list reflects whatever dataStore holds at
        // that moment.
        loadRoutes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_journey);

        routesRecycler = findViewById(ViewIds.routes_recycler);
        routesHeader = findViewById(ViewIds.routes_header);
        // Recent routes scroll horizontally.
        routesRecycler.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        routesRecycler
                .setItemAnimator(new DefaultItemAnimator());

        connectivityChecker = new NetworkChecker(
                SelectJourneyActivity_V2.this);

        dataStore = new BannerDatabase(SelectJourneyActivity_V2.this);

        offersContainer = findViewById(ViewIds.offers_container);
        offersScrollView = findViewById(ViewIds.offers_scroll);
        searchButton = findViewById(ViewIds.search_button);
        bannerTitle = findViewById(ViewIds.banner_title);
        bookingRow = findViewById(ViewIds.booking_row);

        trackBusLayout = findViewById(ViewIds.track_bus_layout);

        trackBusLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent trackBusIntent = new Intent(SelectJourneyActivity_V2.this,
                        Activity_TrackBus.class);
                startActivity(trackBusIntent);

            }
        });

        cargoTrackLayout = findViewById(ViewIds.track_cargo_layout);

        cargoTrackLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCargoTrackPopup();

            }
        });

        // Read once per onCreate, so later changes to the stored flags reach the search button
        // only after the activity is created again.
        settingFlags = session.getActivityFlags().split(
                ",");

        menuButton = findViewById(ViewIds.menu_button);

        swapButton = findViewById(ViewIds.swap_button);

        menuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent slidingMenuScreen = new Intent(
                        SelectJourneyActivity_V2.this,
                        SlidingMenuActivity.class);
                startActivity(slidingMenuScreen);
                try {
                    overridePendingTransition(AnimIds.menu_enter, AnimIds.menu_exit);
                } catch (Exception ex) {

                }

            }
        });

        searchPanel = findViewById(ViewIds.search_panel);
        dateButtonRow = findViewById(ViewIds.date_row);

        // report uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                SelectJourneyActivity_V2.this, logTag));

        // Receives the colour schemes from the extra settings reply.
        settingsStore = new BannerDatabase(SelectJourneyActivity_V2.this);


        journeyDateView = findViewById(ViewIds.journey_date);

        cityList = new ArrayList<>();

        fromCityInput = findViewById(ViewIds.from_city);
        toCityInput = findViewById(ViewIds.to_city);

        bookingsHeader = findViewById(ViewIds.bookings_header);

        bannerPager = findViewById(ViewIds.banner_pager);

        bookingsRecycler = findViewById(ViewIds.bookings_recycler);
        bookingsRecycler.setLayoutManager(new LinearLayoutManager(
                SelectJourneyActivity_V2.this, LinearLayoutManager.HORIZONTAL,
                false));

        bookingsRecycler
                .setItemAnimator(new DefaultItemAnimator());

        // load banners here
        bannersList = dataStore.getBanners();
        // Offers are loaded now but only shown if the bookings reply yields no qualifying booking.
        offersList = dataStore.getOffers();
        Log.d("ListBanner :", " - - " + bannersList.size());
        // With no stored banners, the pager and its title are hidden and no adapter is set.
        if (bannersList != null && bannersList.size() > 0) {
            bannerPager.setVisibility(View.VISIBLE);
            bannerTitle.setVisibility(View.VISIBLE);
            BannerAdapter bannerAdapter = new BannerAdapter(SelectJourneyActivity_V2.this,
                    bannersList);
            bannerPager.setAdapter(bannerAdapter);
        } else {
            bannerPager.setVisibility(View.GONE);
            bannerTitle.setVisibility(View.GONE);
        }

        // The calendar holds the current time, so every date field starts at today.
        calendar = Calendar.getInstance();

        currentDate = new Date();
        endDate = currentDate;
        startDate = currentDate;

        monthYearFormat = new SimpleDateFormat("MMMM yyyy",
                Locale.getDefault());
        dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        // One instant is rendered in each pattern: month name with year, two-digit day, weekday
        // name, year, and dd-MM-yyyy.
        monthYearText = monthYearFormat.format(calendar.getTime());
        dayText = dayFormat.format(calendar.getTime());

        weekdayText = weekdayFormat.format(calendar.getTime());
        yearText = yearFormat.format(calendar.getTime());
        dateText = dateFormat.format(calendar.getTime());

        pendingFromName = "";

        monthYearView = findViewById(ViewIds.month_year);
        dayView = findViewById(ViewIds.day_of_month);
        weekdayView = findViewById(ViewIds.weekday);

        monthYearView.setText(monthYearText);
        dayView.setText(dayText);
        weekdayView.setText(weekdayText);

        // The search reads this dd-MM-yyyy text back, and the date picker rewrites it along with
        // the three display fields.
        journeyDateView.setText(dateText);

        dayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The fragment writes the chosen date straight into this activity's views by id
                // rather than returning it.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "Date Picker");

            }
        });

        dateButtonRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the date row behaves like tapping the day number.
                dayView.performClick();

            }
        });

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                pendingFromName = "";
                pendingToName = "";

                // A value of "0" at index 4 of the activity flags sends the user to the disabled
                // screen instead of searching.
                if (settingFlags[4].equals("0")) {
                    Intent disabledIntent = new Intent(
                            getApplicationContext(),
                            DisabledActivity.class);

                    startActivity(disabledIntent);
                } else {
                    dateText = journeyDateView.getText().toString();

                    // Every search from this screen records journey type 0.
                    session.setJourneyType(0);

                    // A recent-route tap reaches this branch. Its cities are saved as given and
                    // copied into the input fields without the empty or same-city checks.
                    if (cityPickedFlag == 1) {

                        dateText = journeyDateView.getText().toString();
                        try {
                            // If the date text cannot be parsed, weekdayText keeps its last
                            // value and is saved alongside dateText.
                            Date date = dateFormat.parse(dateText);
                            weekdayText = weekdayFormat.format(date);
                        } catch (Exception ex) {

                        }

                        // These session writes all happen before the routes screen is started.
                        session.setFromCity(fromCityId, fromCityName);
                        session.setToCity(toCityId, toCityName);
                        session.setJourneyDate(dateText, weekdayText);

                        cityPickedFlag = 0;
                        fromCityInput.setText(fromCityName);
                        toCityInput.setText(toCityName);

                        Intent routesIntent = new Intent(
                                getApplicationContext(),
                                AvailableRoutesActivityV2.class);

                        startActivity(routesIntent);
                        try {
                            overridePendingTransition(AnimIds.search_enter,
                                    AnimIds.search_exit);
                        } catch (Exception ex) {

                        }

                    } else {

                        dateText = journeyDateView.getText().toString();

                        // Checks run in order: from, to, then same city. The first failure shows
                        // its message and stops the search. A side counts as missing when its id
                        // is not above zero or its text is empty, so typed text with no picked id
                        // also fails.
                        if (fromCityId <= 0 || TextUtils.isEmpty(fromCityInput.getText().toString())) {
                            Toast.makeText(SelectJourneyActivity_V2.this,
                                    getString(StringIds.search_from_city_missing),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (toCityId <= 0 || TextUtils.isEmpty(toCityInput.getText().toString())) {
                            Toast.makeText(SelectJourneyActivity_V2.this,
                                    getString(StringIds.search_to_city_missing),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (fromCityId == toCityId) {
                            Toast.makeText(SelectJourneyActivity_V2.this,
                                    getString(StringIds.same_cities_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            Date date = dateFormat.parse(dateText);
                            weekdayText = weekdayFormat.format(date);
                        } catch (Exception ex) {

                        }

                        // Reset here as well, so a later plain search keeps running the checks.
                        cityPickedFlag = 0;

                        session.setFromCity(fromCityId, fromCityName);
                        session.setToCity(toCityId, toCityName);
                        session.setJourneyDate(dateText, weekdayText);

                        Intent routesIntent = new Intent(
                                getApplicationContext(),
                                AvailableRoutesActivityV2.class);

                        startActivity(routesIntent);
                        try {
                            overridePendingTransition(AnimIds.search_enter,
                                    AnimIds.search_exit);
                        } catch (Exception ex) {

                        }

                    }
                }
            }
        });

        // Opens the city picker with is_from 0 and the current to city, under request code 100;
        // onActivityResult reads the answer.
        fromCityInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cityFinderIntent = new Intent(
                        SelectJourneyActivity_V2.this,
                        SelectCityActivity.class);
                cityFinderIntent.putExtra(
                        "is_from",
                        0);
                cityFinderIntent.putExtra(
                        "toCityId",
                        toCityId);
                cityFinderIntent.putExtra(
                        "toCityName",
                        toCityName);
                startActivityForResult(
                        cityFinderIntent,
                        100);

            }
        });

        toCityInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The to-city picker opens only after a from city has an id. It receives that
                // city, with is_from 1, under request code 200.
                if (fromCityId <= 0) {
                    Toast.makeText(SelectJourneyActivity_V2.this,
                            getString(StringIds.from_city_required),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent cityFinderIntent = new Intent(
                            SelectJourneyActivity_V2.this,
                            SelectCityActivity.class);
                    cityFinderIntent.putExtra(
                            "is_from",
                            1);
                    cityFinderIntent.putExtra(
                            "fromCityId",
                            fromCityId);
                    cityFinderIntent.putExtra(
                            "fromCityName",
                            fromCityName);
                    startActivityForResult(
                            cityFinderIntent,
                            200);
                }
            }
        });

        // The loading dialog is shown before the settings request, and the settings branch of
        // handleResult dismisses it. A failure to show it is ignored.
        try {
            progressDialog = new ProgressDialog(
                    SelectJourneyActivity_V2.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.loading_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {

        }

        // Its reply reaches the GetApplicationExtraSettings_B2C branch, which stores the colour
        // schemes.
        new ServerRequestTask("GetApplicationExtraSettings_B2C").executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{"GetApplicationExtraSettings_B2C",
                        requestBuilder.extraSettingsRequest(0)});

        swapButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both inputs need text, and both ids must be above zero and differ, before
                // anything is swapped. Otherwise a toast names the first missing side or the
                // same-city case.
                if (fromCityInput.getText().toString().length() > 0) {

                    if (toCityInput.getText().toString().length() > 0) {

                        if (fromCityId <= 0 || toCityId <= 0) {
                            if (fromCityId <= 0) {
                                Toast.makeText(SelectJourneyActivity_V2.this,
                                        getString(StringIds.from_city_required),
                                        Toast.LENGTH_SHORT).show();
                            } else if (toCityId <= 0) {
                                Toast.makeText(SelectJourneyActivity_V2.this,
                                        getString(StringIds.to_city_required),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else if (fromCityId == toCityId) {
                            Toast.makeText(SelectJourneyActivity_V2.this,
                                    getString(StringIds.same_cities_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            // A failure to load or start the rotation is ignored, and the swap
                            // still happens.
                            Animation animation = null;
                            try {
                                animation = AnimationUtils.loadAnimation(
                                        SelectJourneyActivity_V2.this,
                                        AnimIds.swap_rotate);
                                swapButton.startAnimation(animation);
                            } catch (Exception ex) {

                            }

                            // The names are read back from the inputs after setText, so each one
                            // ends up as the other side's old name. oldFromCityId keeps the old
                            // from-id for the last assignment.
                            String tmp = fromCityName;
                            fromCityInput.setText(toCityName);
                            toCityInput.setText(tmp);
                            int oldFromCityId = fromCityId;
                            fromCityName = fromCityInput.getText().toString();
                            fromCityId = toCityId;
                            toCityName = toCityInput.getText().toString();
                            toCityId = oldFromCityId;

                        }

                    } else {
                        Toast.makeText(SelectJourneyActivity_V2.this,
                                getString(StringIds.to_city_required),
                                Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(SelectJourneyActivity_V2.this,
                            getString(StringIds.from_city_required),
                            Toast.LENGTH_SHORT).show();

                }

            }
        });

        // The bookings request starts last; its reply decides between the bookings carousel and
        // the offers strip.
        loadMyBookings();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // called when the user has picked a city and returns to this activity
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the from-city picker and 200 the to-city picker; both act only on
        // result code 100. A from-picker result must carry a non-zero from id, or nothing changes.
        // After that, a non-zero to id is applied too.
        if (requestCode == 100) {
            if (resultCode == 100) {

                if (data.hasExtra("fromCityId")) {

                    if (data.getExtras().getInt("fromCityId") != 0) {
                        fromCityId = data.getExtras().getInt("fromCityId");
                        fromCityName = data.getExtras().getString(
                                "fromCityNme");
                        fromCityInput.setText(fromCityName);
                    } else {
                        return;
                    }

                    // Reached only after a from id was applied, so the picker can set both sides
                    // in one return.
                    if (data.getExtras().getInt("toCityId") != 0) {
                        toCityId = data.getExtras().getInt("toCityId");
                        toCityName = data.getExtras().getString("toCityName");
                        toCityInput.setText(toCityName);
                    } else {
                        return;
                    }

                }
            }

        } else if (requestCode == 200) {
            if (resultCode == 100) {

                if (data.hasExtra("toCityId")) {

                    // In the to-picker result, the to id is applied on its own; a zero from id
                    // then just returns, keeping the new to city.
                    if (data.getExtras().getInt("toCityId") != 0) {
                        toCityId = data.getExtras().getInt("toCityId");
                        toCityName = data.getExtras().getString("toCityName");
                        toCityInput.setText(toCityName);
                    }

                    if (data.getExtras().getInt("fromCityId") != 0) {
                        fromCityId = data.getExtras().getInt("fromCityId");
                        fromCityName = data.getExtras().getString(
                                "fromCityNme");
                        fromCityInput.setText(fromCityName);
                    } else {
                        return;
                    }

                }
            }
        }

    }

    /**
     * Appends one City per itemNodeName element that has a positive CM_CityID and a non-empty
     * CM_CityName. cityList is not cleared here, so entries from earlier calls stay in it.
     */
    public void parseCities(String resultXML, String itemNodeName) {

        final Document doc = xmlClient.parseXml(resultXML);
        NodeList nl = doc.getElementsByTagName(itemNodeName);

        if (nl.getLength() > 0) {
            // The loop runs up to and including getLength(); item() returns null for that index,
            // and the null check skips it.
            for (int i = 0; i <= nl.getLength(); i++) {
                Element currentElement = (Element) nl.item(i);
                City city = new City();
                if (currentElement != null) {

                    try {
                        // Each field is read in its own try, so a missing or non-numeric tag
                        // affects only that field and the element is still examined.
                        city.cityId = Integer.parseInt(currentElement
                                .getElementsByTagName("CM_CityID").item(0)
                                .getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        city.cityName = currentElement
                                .getElementsByTagName("CM_CityName").item(0)
                                .getTextContent();
                    } catch (Exception e) {

                    }

                    try {
                        // The keep rule: an element with an id of zero or less, or with no name,
                        // is dropped.
                        if (city.cityId > 0 && city.cityName != null
                                && city.cityName.length() > 0) {
                            cityList.add(city);
                        }
                    } catch (Exception e) {

                    }

                }// currentElement not null

            }

        }

    }

    /**
     * Replaces extraSettings with one ColorScheme per element, read from the id, Available,
     * Booked, Ladies and Selected tags. Unlike the city parser, every non-null element is added,
     * even one with missing tags; those fields keep whatever a new ColorScheme starts with.
     */
    public void parseExtraSettings(String resultXML, String itemNodeName) {

        final Document doc = xmlClient.parseXml(resultXML);
        NodeList nl = doc.getElementsByTagName(itemNodeName);
        extraSettings = new ArrayList<>();
        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element currentElement = (Element) nl.item(i);

                if (currentElement != null) {

                    ColorScheme colorScheme = new ColorScheme();

                    try {
                        colorScheme.id = Integer.parseInt(currentElement
                                .getElementsByTagName("id").item(0)
                                .getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        colorScheme.available = currentElement
                                .getElementsByTagName("Available").item(0)
                                .getTextContent();
                    } catch (Exception e) {

                    }
                    try {
                        colorScheme.booked = currentElement
                                .getElementsByTagName("Booked").item(0)
                                .getTextContent();
                    } catch (Exception e) {

                    }

                    try {
                        colorScheme.ladies = currentElement
                                .getElementsByTagName("Ladies").item(0)
                                .getTextContent();
                    } catch (Exception e) {

                    }

                    try {
                        colorScheme.selected = currentElement
                                .getElementsByTagName("Selected").item(0)
                                .getTextContent();
                    } catch (Exception e) {

                    }

                    extraSettings.add(colorScheme);

                }// currentElement not null

            }

        }

    }

    /**
     * Rebuilds bookingList from the reply, keeping only elements whose JourneyStatus parses to 2.
     * All five fields sit in one try, so a missing tag drops that booking entirely rather than
     * adding it half filled.
     */
    public void parseBookings(String resultXML,
                              String itemNodeName) {
        bookingList = new ArrayList<>();
        final Document doc = xmlClient.parseXml(resultXML);
        NodeList nl = null;

        // A null document leaves nl null and the list empty, which handleResult treats as no
        // bookings.
        if (doc != null) {
            nl = doc.getElementsByTagName(itemNodeName);
        }

        if (nl != null && nl.getLength() > 0) {

            for (int i = 0; i <= nl.getLength(); i++) {
                Element currentElement = (Element) nl.item(i);

                if (currentElement != null) {

                    try {
                        if (Integer.parseInt(currentElement
                                .getElementsByTagName("JourneyStatus").item(0)
                                .getTextContent()) == 2) {
                            BookingInfo bookingHistory = new BookingInfo();

                            bookingHistory.pnrNo = currentElement
                                    .getElementsByTagName("PNRNo").item(0)
                                    .getTextContent();

                            bookingHistory.subRoute = currentElement
                                    .getElementsByTagName("SubRoute").item(0)
                                    .getTextContent();

                            bookingHistory.journeyDate = currentElement
                                    .getElementsByTagName("JourneyDate").item(0)
                                    .getTextContent();

                            bookingHistory.cityTime = currentElement
                                    .getElementsByTagName("CityTime").item(0)
                                    .getTextContent();

                            bookingHistory.mTicket = currentElement
                                    .getElementsByTagName("MTicket").item(0)
                                    .getTextContent();

                            bookingList.add(bookingHistory);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }

    }

    /**
     * Copies the version tags into fields. When several elements match, each later one overwrites
     * values read from earlier ones. A tag that fails leaves its field unchanged.
     */
    public void parseVersionInfo(String resultXML,
                                 String itemNodeName) {

        final Document doc = xmlClient.parseXml(resultXML);
        NodeList nl = doc.getElementsByTagName(itemNodeName);

        if (nl.getLength() > 0) {
            for (int i = 0; i <= nl.getLength(); i++) {
                Element currentElement = (Element) nl.item(i);

                if (currentElement != null) {

                    try {
                        appName = currentElement
                                .getElementsByTagName("AM_AppName").item(0)
                                .getTextContent();
                    } catch (Exception e) {

                    }

                    try {
                        versionName = currentElement
                                .getElementsByTagName("AM_VersionName").item(0)
                                .getTextContent();
                    } catch (Exception e) {

                    }
                    try {
                        appVersionCode = Integer.parseInt(currentElement
                                .getElementsByTagName("AM_VersionCode").item(0)
                                .getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        appDownloadType = Integer.parseInt(currentElement
                                .getElementsByTagName("AM_AppDownloadType")
                                .item(0).getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        isSurcharge = Integer.parseInt(currentElement
                                .getElementsByTagName("IsSurcharge").item(0)
                                .getTextContent());
                    } catch (Exception e) {

                    }

                    try {
                        isDomEnabled = Integer.parseInt(currentElement
                                .getElementsByTagName("IsDomEnabled").item(0)
                                .getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        activityList = currentElement
                                .getElementsByTagName("Activity").item(0)
                                .getTextContent();

                        // A one-character or empty Activity text leaves activityNames as it was,
                        // and handleResult then skips saving the flags.
                        if (activityList != null && activityList.length() > 1) {
                            activityNames = activityList.split(",");
                        }

                    } catch (Exception e) {

                    }

                }// currentElement not null

            }

        }

    }

    /**
     * Shows a date picker that opens at today and refuses earlier dates. On a pick, it writes the
     * date into the hosting activity's four date views, found by id. Being static, it reaches them
     * through getActivity(), and the activity's own date strings update only when the search reads
     * journeyDateView.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datepickerdialog = null;
            try {
                datepickerdialog = new DatePickerDialog(getActivity(),
                        StyleIds.date_picker_theme, this, year, month, day);
                // The current time becomes the earliest selectable day, so past dates cannot be
                // picked.
                datepickerdialog.getDatePicker().setMinDate(
                        System.currentTimeMillis());

            } catch (Exception ex) {

            }

            // If construction threw, null is returned.
            return datepickerdialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            TextView monthYearView = getActivity().findViewById(
                    ViewIds.month_year);
            TextView dayView = getActivity().findViewById(
                    ViewIds.day_of_month);
            TextView weekdayView = getActivity().findViewById(
                    ViewIds.weekday);
            TextView dateView = getActivity().findViewById(
                    ViewIds.journey_date);

            // Month is zero-based, hence the +1. Day 7 with month index 2 gives "7-3-" plus the
            // year; the dd-MM-yyyy parser accepts single digits, and formatting writes it back as
            // "07-03-" plus the year.
            String dateText = day + "-" + (month + 1) + "-" + year;

            SimpleDateFormat monthYearFormat = new SimpleDateFormat(
                    "MMMM yyyy", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd",
                    Locale.getDefault());
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE",
                    Locale.getDefault());
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy",
                    Locale.getDefault());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());

            Date date = null;

            try {
                date = dateFormat.parse(dateText);
            } catch (Exception ex) {

            }

            // All four views receive the same date in their own patterns, keeping them consistent
            // with each other.
            monthYearView.setText(monthYearFormat.format(date));
            dayView.setText(dayFormat.format(date));
            weekdayView.setText(weekdayFormat.format(date));
            dateView.setText(dateFormat.format(date));

            // Parses the text just written back; a failure is only printed, and the views keep
            // their new text.
            try {
                if (dateView.getText().toString().length() > 0) {
                    dateFormat.parse(dateView
                            .getText().toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Shows a popup below the cargo entry that reads a cargo number starting with the "SS" prefix
     * and opens the cargo tracking screen for it. Each call inflates a new view and popup, so the
     * input and button fields always point at the latest popup.
     */
    private void showCargoTrackPopup() {

        if (cargoTrackDialog != null && cargoTrackDialog.isShowing()) {
            cargoTrackDialog.dismiss();
        }

        final PopupWindow popupWindow = new PopupWindow(
                SelectJourneyActivity_V2.this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupView = layoutInflater.inflate(
                LayoutIds.cargo_track_popup, null);

        cargoNumberInput = popupView
                .findViewById(ViewIds.cargo_number);

        // On touch, an empty field is seeded with "SS" and the cursor moves to the end. Returning
        // false lets normal touch handling, such as focusing and raising the keyboard, continue.
        cargoNumberInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (TextUtils.isEmpty(cargoNumberInput.getText().toString())) {
                    cargoNumberInput.setText("SS");
                } else {
                    cargoNumberInput.setText(cargoNumberInput.getText().toString());
                }
                cargoNumberInput
                        .setSelection(cargoNumberInput.getText().toString().length());
                return false;
            }
        });

        cargoNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Any edit that leaves fewer than two characters restores "SS"; for example,
                // deleting from "SS1" back to "S" resets it. The setText calls this watcher again,
                // but "SS" has length 2, so that second pass changes nothing.
                if (cargoNumberInput.getText().toString().length() < 2) {
                    cargoNumberInput.setText("SS");
                    cargoNumberInput.setSelection(cargoNumberInput.getText()
                            .toString().length());
                }

            }
        });

        cargoTrackButton = popupView
                .findViewById(ViewIds.track_cargo_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The full display width in pixels feeds the popup width below.
        int width = size.x;

        // setting the custom layout to popup window
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Three quarters of the screen width through integer division; a 1080 pixel wide screen
        // gives 540 + 270 = 810.
        popupWindow.setWidth(width / 2 + width / 4);
        // With focus enabled, the cargo field can take keyboard input inside the popup, and
        // touches outside close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The popup is anchored just below the cargo tracking entry that opened it.
        popupWindow.showAsDropDown(cargoTrackLayout);

        cargoTrackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked first. Without it, only a toast appears and the popup
                // stays open.
                if (connectivityChecker != null && connectivityChecker.isConnected()) {

                    try {

                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(cargoNumberInput
                                .getWindowToken(), 0);

                    } catch (Exception ex) {

                    }

                    if (TextUtils.isEmpty(cargoNumberInput.getText().toString())) {
                        Toast.makeText(SelectJourneyActivity_V2.this,
                                "Enter valid cargo number", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The popup closes before the tracking screen starts, and the number is
                        // trimmed before being passed as the LRNO extra.
                        popupWindow.dismiss();

                        Intent trackCargoIntent = new Intent(
                                SelectJourneyActivity_V2.this,
                                TrackCargoWebViewActivity.class);

                        trackCargoIntent.putExtra("LRNO", cargoNumberInput
                                .getText().toString().trim());

                        startActivity(trackCargoIntent);

                    }
                } else {
                    Toast.makeText(SelectJourneyActivity_V2.this,
                            "No internet connection !!!", Toast.LENGTH_SHORT)
                            .show();
                }

            }

        });

    }

    /**
     * The banner carousel, found in onCreate. It gets a BannerAdapter only when stored banners
     * exist; otherwise it is hidden.
     */
    private ViewPager bannerPager;

}
