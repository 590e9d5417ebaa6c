/*
 * Shows one trip's seat map and lets the user pick up to ten seats, a gender for each seat, and
 * boarding and dropping points, then stores the selection and opens the next booking screen.
 * onCreate reads the leg (onward or return) from the session, builds the point spinners from
 * stored '#'/'|' strings, themes the seat colours, and starts two background requests.
 * SeatDataLoader parses the seat response into parallel per-berth arrays, from which
 * buildLowerBerth and buildUpperBerth place one button per seat, using the seat's array index as
 * the button id. Seat taps go through showSeatDialog, which edits selectedPassengers via
 * addPassenger and refreshes the totals with updateSummary. The Book button turns that list into
 * delimited strings for the leg's store.
 */
package com.galnofen.shrinathbus.activity;

import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import storage.AgentBookingStore;
import storage.BannerDatabase;
import storage.OnwardBooking;
import data.Passenger;
import session.SessionManager;

import model.BoardingPoint;
import model.ColorScheme;

import crash.CrashHandler;

import adapter.AmenitiesAdapter;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * to display selected route details
 */
public class SeatArrangementActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced with a new list on every parseBoardingDrops call and filled with one BoardingPoint
     * per returned node. Because it is static, every instance shares it, and other classes can
     * read it without a reference to this activity.
     */
    public static List pickupPoints;

    /**
     * Label handed to the CrashHandler that onCreate installs as the default handler for uncaught
     * exceptions.
     */
    private String crashTag = "SeatArrangement Activity";
    private ServiceClient xmlClient = new ServiceClient();
    private RequestBuilder requestBuilder = new RequestBuilder();
    private SessionManager bookingSession;
    private ProgressDialog progressDialog;
    private BaseActivity baseActivity = new BaseActivity();
    private AlertDialog alertDialog;
    /**
     * True while the lower-berth tab is active. addPassenger reads this flag, not the dialog's
     * berth argument, to choose which berth's arrays to copy, so it must match the layout whose
     * buttons can be tapped. The two tab listeners and the upper-only branch of onPostExecute keep
     * it in step.
     */
    private boolean showLowerBerth = true;
    /**
     * Comma-split activity flags from the session. onClick reads index 1, and a "0" there sends
     * the Book button to DisabledActivity instead of saving the selection.
     */
    private String[] serviceFlags;

    /**
     * Outputs of the Book handler. Each one is cleared and rebuilt from selectedPassengers on
     * every tap and then passed to saveSeatSelection; the delimiters are described in onClick.
     */
    private String tripNumber, journeyDate, selectedSeatNumbers;
    private String journeyDay, passengerFares, passengerServiceCharges, passengerAges;
    private String passengerGenders, passengerDetails, passengerSummary, passengerTypes;

    private Bundle routeExtras;
    private SimpleDateFormat inputDateFormat;
    private SimpleDateFormat displayDateFormat;

    private LinearLayout seatViewContainer, fareSummaryLayout, passengerNamesLayout, droppingContainer, boardingContainer;
    private TextView routeLabel, journeyInfoLabel, busNameLabel, totalFareLabel, passengerNamesLabel, originLabel, destinationLabel;
    private Button seatViewButton, listViewButton;
    private ImageView backButton;

    private Spinner boardingSpinner, droppingSpinner;

    private String passengerGenderSummary;

    private Button bookButton, lowerBerthTab, upperBerthTab;

    private View lowerBerthView, upperBerthView;

    private int passengerCount;

    /**
     * Per-fare-type seat counts, and their fare sums below, filled by the Book handler. Only fare
     * types 0, 1 and 2 are tallied; a passenger with any other type still adds to totalFare but to
     * none of these buckets.
     */
    private int fareTypeZeroCount = 0, fareTypeOneCount = 0, fareTypeTwoCount = 0;

    private double fareTypeZeroTotal = 0, fareTypeOneTotal = 0, fareTypeTwoTotal = 0;

    private double totalFare = 0, totalAge = 0, totalServiceCharge = 0;

    private RelativeLayout lowerBerthLayout, upperBerthLayout;

    private ScrollView seatScrollView;

    private String selectedBoardingName;

    private String selectedBoardingTime;

    private String[] boardingTimes;
    private String[] upperLadiesFlags, lowerLadiesFlags;

    /**
     * Seat colours taken from the colour-scheme rows in onCreate and applied to seat buttons as
     * SRC_IN colour filters. If the table has no rows, they stay 0.
     */
    private int soldSeatColor, ladiesSeatColor, availableSeatColor, selectedSeatColor;

    private GradientDrawable soldSeatDrawable, ladiesSeatDrawable, availableSeatDrawable, selectedSeatDrawable;

    /**
     * Passengers for the chosen seats, in the order they were picked. That order sets the order of
     * seat numbers in the summary line and in every Book string. Dialog actions find a seat's
     * entry by comparing seat numbers, and only the first match is changed or removed.
     */
    private List selectedPassengers;

    /**
     * Taken from the BUSTYPE extra and written unchanged into each entry of passengerDetails.
     */
    private int busType;

    /**
     * Onward-leg store. It supplies trip id, names and points when the session journey type is not
     * 2, and it receives the seat selection for journey types 1 and others.
     */
    private OnwardBooking routeRepository;
    /**
     * Return-leg store, used when the session journey type is 2.
     */
    private AgentBookingStore alternateRouteRepository;

    private StringTokenizer entryTokenizer;

    /**
     * Stays null until the boarding spinner's listener first fires. After that it holds the id at
     * the chosen spinner position, which is "" for the placeholder.
     */
    private String selectedBoardingId;
    private List boardingLabelList;

    /**
     * Boarding arrays have one slot more than there are entries. Slot 0 holds the placeholder, so
     * a spinner position can be used directly as an array index.
     */
    private String[] boardingLabels;
    private String[] boardingIds;
    private String[] boardingNames;
    private String[] boardingEntries;

    private String boardingRawData = "";
    private String currentEntry;
    private ArrayAdapter boardingAdapter;
    private String selectedBoardingLabel;

    /**
     * These defaults are what the Book handler saves when the trip has no dropping data: id "0"
     * with an empty name and time. In that case the dropping listener is never installed, so
     * nothing overwrites them.
     */
    private String selectedDroppingId = "0";
    private String selectedDroppingName = "";
    private String selectedDroppingTime = "";

    private String selectedDroppingLabel;
    private List droppingLabelList;

    private String[] droppingLabels;
    private String[] droppingTimes;
    private String[] droppingIds;
    private String[] droppingNames;
    private String[] droppingEntries;

    private String droppingRawData = "";
    private ArrayAdapter droppingAdapter;

    private RecyclerView amenityRecyclerView;

    //Array Data variable

    private int[] upperSeatIds;
    /**
     * Parallel arrays for the upper berth, one slot per UpBerth node in response order. The same
     * index is the seat button's id and the position addPassenger reads. A field whose tag is
     * missing or unparsable keeps the array default of 0, 0.0 or null.
     */
    private String[] upperSeatNumbers;
    private String[] upperUpLowBerth;
    private int[] upperSeatTypes;
    private int[] upperSeatCategories;
    private int[] upperSeatRates;
    private int[] upperRows;
    private int[] upperColumns;
    private int[] upperRowSpans;
    private int[] upperColumnSpans;
    private int[] upperLowPriceFlags;
    private int[] upperBlockTypes;
    private int[] upperSurcharges;
    private String[] upperAvailable;

    /**
     * Fare figures per upper seat. The dialog shows the base fare and service tax, and
     * addPassenger copies all three.
     */
    private double[] upperTotalFares;
    private double[] upperServiceTaxes;
    private double[] upperBaseFares;
    private String[] upperMessages;

    /**
     * Lower-berth counterparts of the upper arrays, filled by parseLowerBerth from LowBerth nodes
     * and indexed the same way, by button id.
     */
    private String[] lowerSeatNumbers;
    private String[] lowerUpLowBerth;
    private int[] lowerSeatIds;
    private int[] lowerSeatTypes;
    private int[] lowerSeatCategories;
    private int[] lowerSeatRates;
    private int[] lowerRows;
    private int[] lowerColumns;
    private int[] lowerRowSpans;
    private int[] lowerColumnSpans;
    private int[] lowerBlockTypes;
    private int[] lowerLowPriceFlags;
    private String[] lowerAvailable;
    private int[] lowerSurcharges;

    private double[] lowerTotalFares;
    private double[] lowerServiceTaxes;
    private double[] lowerBaseFares;
    private String[] lowerMessages;

    private AmenitiesAdapter amenityAdapter;
    private List amenityList;

    private String amenitiesIdName;

    /**
     * Amenity id and name pairs parsed in onCreate from the amenities_id_name extra and passed to
     * AmenitiesAdapter.
     */
    private String[] amenityEntries = null;
    private String[] amenityIds, amenityNames, amenityValues;

    /**
     * Colour-scheme rows read once in onCreate; only the last row's colours survive the loop
     * there.
     */
    List<ColorScheme> colorSchemeList;
    BannerDatabase themeDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_seat_arrangement_v2);

        // Replaces the process-wide default handler. From here on, uncaught exceptions on any
        // thread, not only this screen's, go to this CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(this, crashTag));

        amenityRecyclerView = (RecyclerView) findViewById(ViewIds.amenitiesList);

        // Holds the steering-wheel image that buildLowerBerth adds. The lower tab shows this
        // container and the upper tab hides it.
        seatMapContainer = (RelativeLayout) findViewById(ViewIds.seatMapContainer);

        backButton = (ImageView) findViewById(ViewIds.menuButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Amenities are optional. The serializable list and an "id|name#id|name" string arrive as
        // extras, and the grid is built only when that string is non-empty.
        if (getIntent().hasExtra("amenities_url")) {

            amenityList = (List) getIntent().getExtras().getSerializable("amenities_url");

            amenitiesIdName = getIntent().getStringExtra("amenities_id_name");

            if (!TextUtils.isEmpty(amenitiesIdName)) {

                // For example, "3|Blanket#7|Charging point" gives ids {"3","7"} and names
                // {"Blanket","Charging point"}. An entry with fewer than two '|'-separated tokens
                // makes nextToken throw NoSuchElementException.
                amenityEntries = amenitiesIdName.split("#");

                amenityIds = new String[amenityEntries.length];
                amenityNames = new String[amenityEntries.length];
                amenityValues = new String[amenityEntries.length];

                for (int i = 0; i < amenityEntries.length; i++) {

                    currentEntry = amenityEntries[i];

                    entryTokenizer = new StringTokenizer(currentEntry, "|");

                    amenityIds[i] = entryTokenizer.nextToken();
                    amenityNames[i] = entryTokenizer.nextToken() + "";

                }

                // Two-column grid. It stays hidden behind the seat map until the list-view button
                // is tapped.
                amenityRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                amenityRecyclerView.setItemAnimator(new DefaultItemAnimator());
                amenityAdapter = new AmenitiesAdapter(this, amenityIds, amenityNames, amenityList);
                amenityRecyclerView.setAdapter(amenityAdapter);

            }

        }

        // The first format parses the session's numeric day-month-year journey date. The second
        // renders it as day, abbreviated month name and year in the device locale for the route
        // title.
        inputDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        seatViewContainer = (LinearLayout) findViewById(ViewIds.seatViewLayout);

        seatViewButton = (Button) findViewById(ViewIds.seatViewBtn);
        listViewButton = (Button) findViewById(ViewIds.listViewBtn);
        busNameLabel = (TextView) findViewById(ViewIds.busNameLabel);
        fareSummaryLayout = (LinearLayout) findViewById(ViewIds.fareDetailsLayout);
        totalFareLabel = (TextView) findViewById(ViewIds.totalTxtView);

        passengerNamesLayout = (LinearLayout) findViewById(ViewIds.passengerDetailsLayout);
        passengerNamesLabel = (TextView) findViewById(ViewIds.passengerNamesTxtView);

        originLabel = (TextView) findViewById(ViewIds.startingPointLabel);
        destinationLabel = (TextView) findViewById(ViewIds.endingPointLabel);

        bookingSession = new SessionManager(SeatArrangementActivity.this);

        selectedPassengers = new LinkedList();

        routeRepository = new OnwardBooking(SeatArrangementActivity.this);

        alternateRouteRepository = new AgentBookingStore(SeatArrangementActivity.this);

        droppingContainer = (LinearLayout) findViewById(ViewIds.droppingContainer);

        boardingContainer = (LinearLayout) findViewById(ViewIds.boardingContainer);

        routeLabel = (TextView) findViewById(ViewIds.routeLabel);

        journeyInfoLabel = (TextView) findViewById(ViewIds.journeyDateLabel);

        seatScrollView = (ScrollView) findViewById(ViewIds.seatScrollView);

        lowerBerthLayout = findViewById(ViewIds.lowerBerthLayout);

        upperBerthLayout = findViewById(ViewIds.upperBerthLayout);

        droppingSpinner = (Spinner) findViewById(ViewIds.droppingSpinner);

        boardingSpinner = (Spinner) findViewById(ViewIds.boardingSpinner);

        bookButton = (Button) findViewById(ViewIds.bookBtn);

        lowerBerthTab = (Button) findViewById(ViewIds.lowerBerthTab);
        upperBerthTab = (Button) findViewById(ViewIds.upperBerthTab);

        lowerBerthView = (View) findViewById(ViewIds.lowerBerthView);
        upperBerthView = (View) findViewById(ViewIds.upperBerthView);

        themeDatabase = new BannerDatabase(SeatArrangementActivity.this);

        // Colour schemes are read once and the database is closed straight away, so later code
        // uses only colorSchemeList.
        colorSchemeList = themeDatabase.getColorSchemes();

        themeDatabase.close();

        // The visible row containers call performClick on their spinner, so tapping the row opens
        // that spinner's drop-down.
        droppingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                droppingSpinner.performClick();
            }
        });

        boardingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardingSpinner.performClick();
            }
        });

        // Each pass overwrites the four colours and drawables, so only the last row's values
        // remain. With two rows, for example, the second row's colours are used. Color.parseColor
        // throws IllegalArgumentException on an unparsable string, and that would end onCreate
        // here.
        for (int i = 0; i < colorSchemeList.size(); i++) {

            int[] availableSeatGradientColors = new int[2];

            int[] soldSeatGradientColors = new int[2];

            int[] ladiesSeatGradientColors = new int[2];

            int[] selectedSeatGradientColors = new int[2];


            ColorScheme colorScheme = colorSchemeList.get(i);

            availableSeatColor = Color.parseColor(colorScheme.available);

            availableSeatGradientColors[0] = availableSeatColor;

            availableSeatGradientColors[1] = availableSeatColor;

            // Both gradient stops are the same colour, so the drawable is a flat fill with a
            // 2-pixel stroke of that colour. The same pattern repeats for the sold, ladies and
            // selected drawables.
            availableSeatDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, availableSeatGradientColors);

            availableSeatDrawable.setStroke(2, availableSeatColor);

            soldSeatColor = Color.parseColor(colorScheme.booked);

            soldSeatGradientColors[0] = soldSeatColor;

            soldSeatGradientColors[1] = soldSeatColor;

            soldSeatDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, soldSeatGradientColors);

            soldSeatDrawable.setStroke(2, soldSeatColor);


            ladiesSeatColor = Color.parseColor(colorScheme.ladies);

            ladiesSeatGradientColors[0] = ladiesSeatColor;

            ladiesSeatGradientColors[1] = ladiesSeatColor;

            ladiesSeatDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, ladiesSeatGradientColors);

            ladiesSeatDrawable.setStroke(2, ladiesSeatColor);


            selectedSeatColor = Color.parseColor(colorScheme.selected);

            selectedSeatGradientColors[0] = selectedSeatColor;

            selectedSeatGradientColors[1] = selectedSeatColor;

            selectedSeatDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, selectedSeatGradientColors);

            selectedSeatDrawable.setStroke(2, selectedSeatColor);

        }

        bookingSession = new SessionManager(SeatArrangementActivity.this);

        // Index 1 of this list decides later whether booking is allowed. The session string must
        // therefore hold at least two comma-separated values, or the Book handler's array access
        // fails.
        serviceFlags = bookingSession.getActivityFlags().split(",");

        //Adding action for book button
        boardingSpinner.setVisibility(View.GONE);
        // The point spinners and the Book button stay hidden until a seat map is built;
        // buildLowerBerth and buildUpperBerth reveal them.
        droppingSpinner.setVisibility(View.GONE);
        droppingContainer.setVisibility(View.GONE);
        bookButton.setVisibility(View.GONE);
        bookButton.setOnClickListener(this);
        // journeyInfoBtn and Book share the activity-level onClick, which tells them apart from
        // the seat buttons by view id.
        findViewById(ViewIds.journeyInfoBtn).setOnClickListener(this);


        //Getting Activity extra data and constructing view base on that.
        routeExtras = getIntent().getExtras();
        // BUSTYPE is read here only when extras exist. Both branches below read it again without
        // that check.
        if (routeExtras != null) {
            busType = routeExtras.getInt("BUSTYPE");
        }

        // Journey type 2 is the return leg. The trip id, the return date and day, the route text
        // and the point lists all come from alternateRouteRepository and the session's return
        // fields.
        if (bookingSession.getJourneyType() == 2) {

            busType = routeExtras.getInt("BUSTYPE");

            tripNumber = String.valueOf(alternateRouteRepository.getTripId());
            journeyDate = bookingSession.getReturnDate();
            journeyDay = bookingSession.getReturnJourneyDay();

            alternateRouteRepository.getFromCityId();
            alternateRouteRepository.getToCityId();

            // Journey line: return day, return date and departure time, separated by spaces.
            journeyInfoLabel.setText(bookingSession.getReturnJourneyDay() + " " + bookingSession.getReturnDate()
                    + "  " + alternateRouteRepository.getDepartureTime());

            routeLabel.setText(alternateRouteRepository.getFromCityName()
                    + " To "
                    + alternateRouteRepository.getToCityName());

            droppingRawData = alternateRouteRepository.getDroppingPoints();


            boardingRawData = alternateRouteRepository.getBoardingPoints();

            // The boarding spinner is built only when the store returns non-empty text. Otherwise
            // it has no adapter, and selectedBoardingId stays null for the Book handler.
            if (boardingRawData != null && boardingRawData.length() > 0) {

                // Each '#' entry is tokenized on '|' into id, name and time. For example,
                // "12|Central Stand|06:30#15|Bypass|07:00" yields labels "06:30 @ Central Stand"
                // and "07:00 @ Bypass" at positions 1 and 2, so position 2 selects id "15".
                boardingEntries = boardingRawData.split("#");

                boardingLabelList = new ArrayList();

                boardingIds = new String[boardingEntries.length + 1];
                boardingNames = new String[boardingEntries.length + 1];
                boardingTimes = new String[boardingEntries.length + 1];
                boardingLabels = new String[boardingEntries.length + 1];

                boardingIds[0] = "";
                boardingNames[0] = "";
                boardingTimes[0] = "000000";
                // The placeholder in slot 0 has an empty id and name and time "000000". Choosing
                // it stores those values as the selected boarding point.
                boardingLabels[0] = getString(StringIds.select_boarding_point);

                boardingLabelList.add(boardingLabels[0]);

                for (int i = 0; i < boardingEntries.length; i++) {

                    currentEntry = boardingEntries[i];

                    entryTokenizer = new StringTokenizer(currentEntry, "|");

                    boardingIds[i + 1] = entryTokenizer.nextToken();
                    boardingNames[i + 1] = entryTokenizer.nextToken() + "";
                    boardingTimes[i + 1] = entryTokenizer.nextToken();

                    boardingLabels[i + 1] = boardingTimes[i + 1] + " @ " + boardingNames[i + 1] + "";

                    boardingLabelList.add(boardingLabels[i + 1]);

                }

                boardingAdapter = new ArrayAdapter(getApplicationContext(), LayoutIds.spinner_item_simple, boardingLabelList);
                boardingAdapter.setDropDownViewResource(LayoutIds.custom_activated_spinner_dropdown_item);
                boardingSpinner.setAdapter(boardingAdapter);

                // Stores the id, name and time at the chosen position. For a real point (position
                // above 0) chosen before any seat, it shows an alert whose OK button returns the
                // spinner to the placeholder. With seats chosen and no dropping point yet, it
                // scrolls to the bottom so the dropping spinner comes into view next.
                boardingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedBoardingLabel = (String) boardingAdapter.getItem(position);
                        selectedBoardingId = boardingIds[position];
                        selectedBoardingName = boardingNames[position];
                        selectedBoardingTime = boardingTimes[position];

                        if (position > 0) {

                            if (selectedPassengers.size() == 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
                                builder.setMessage(StringIds.select_seat_dialog_message)
                                        .setTitle(getString(StringIds.alert))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                boardingSpinner.setSelection(0);
                                            }
                                        });

                                Dialog messageDialogLocal = builder.create();
                                // Dialog windows here share the DailogAnimation style for their
                                // enter and exit animation.
                                messageDialogLocal.getWindow().getAttributes().windowAnimations = StyleIds.DailogAnimation;
                                messageDialogLocal.show();

                            } else {

                                // Scrolls only when dropping data exists and the dropping spinner
                                // is still on the placeholder (position 0) or has no selection
                                // (-1).
                                if (droppingRawData != null && droppingRawData.length() > 0 && droppingSpinner.getSelectedItemPosition() <= 0) {

                                    seatScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                                }

                            }


                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            // The dropping list is built the same way as the boarding list, with a placeholder in
            // slot 0 so positions match array indices.
            if (droppingRawData != null && droppingRawData.length() > 0) {


                droppingEntries = droppingRawData.split("#");

                droppingLabelList = new ArrayList();

                droppingIds = new String[droppingEntries.length + 1];
                droppingNames = new String[droppingEntries.length + 1];
                droppingTimes = new String[droppingEntries.length + 1];
                droppingLabels = new String[droppingEntries.length + 1];

                droppingIds[0] = "";
                droppingNames[0] = "";
                droppingTimes[0] = "000000";
                droppingLabels[0] = getString(StringIds.select_dropping_point);

                droppingLabelList.add(droppingLabels[0]);

                for (int i = 0; i < droppingEntries.length; i++) {

                    // An empty entry, such as the one between two adjacent '#' characters, hides
                    // the dropping spinner and its container. Its array slot stays null and no
                    // label is added for it.
                    if (droppingEntries[i].equals("")) {

                        droppingSpinner.setVisibility(View.GONE);

                        droppingContainer.setVisibility(View.GONE);

                    } else {

                        currentEntry = droppingEntries[i];

                        entryTokenizer = new StringTokenizer(currentEntry, "|");

                        droppingIds[i + 1] = entryTokenizer.nextToken();
                        droppingNames[i + 1] = entryTokenizer.nextToken() + "";
                        droppingTimes[i + 1] = entryTokenizer.nextToken();

                        droppingLabels[i + 1] = droppingTimes[i + 1] + " @ " + droppingNames[i + 1] + "";

                        droppingLabelList.add(droppingLabels[i + 1]);

                    }

                }

                droppingAdapter = new ArrayAdapter(getApplicationContext(), LayoutIds.spinner_item_simple, droppingLabelList);
                droppingAdapter.setDropDownViewResource(LayoutIds.custom_activated_spinner_dropdown_item);
                droppingSpinner.setAdapter(droppingAdapter);

                // Mirrors the boarding listener: it records the chosen point and, before any seat
                // is picked, alerts and resets to the placeholder. Unlike the boarding listener,
                // it never scrolls.
                droppingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedDroppingLabel = (String) droppingAdapter.getItem(position);
                        selectedDroppingId = droppingIds[position];
                        selectedDroppingName = droppingNames[position];
                        selectedDroppingTime = droppingTimes[position];

                        if (position > 0) {

                            if (selectedPassengers.size() == 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
                                builder.setMessage(StringIds.select_seat_dialog_message)
                                        .setTitle(getString(StringIds.alert))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                droppingSpinner.setSelection(0);
                                            }
                                        });

                                Dialog messageDialogLocal = builder.create();
                                messageDialogLocal.getWindow().getAttributes().windowAnimations = StyleIds.DailogAnimation;
                                messageDialogLocal.show();

                            }

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {

                droppingSpinner.setVisibility(View.GONE);

                droppingContainer.setVisibility(View.GONE);

            }
        } else {

            // Onward leg, or any journey type other than 2. Data comes from routeRepository and
            // the session's journey date and day.
            busType = routeExtras.getInt("BUSTYPE");

            tripNumber = String.valueOf(routeRepository.getTripId());
            journeyDate = bookingSession.getJourneyDate();
            journeyDay = bookingSession.getJourneyDay();

            routeRepository.getFromCityId();

            originLabel.setText(routeRepository.getFromCityName());
            destinationLabel.setText(routeRepository.getToCityName());

            // Builds the title "RouteName - " in bold primary-text colour, followed by the
            // reformatted journey date in the date colour. If the date fails to parse, the
            // exception is caught and the route label is left unset.
            try {

                SpannableStringBuilder routeTitle = new SpannableStringBuilder();
                SpannableString scheduleNameString = new SpannableString(routeRepository.getRouteName() + " - ");
                SpannableString dateString = new SpannableString(displayDateFormat.format(inputDateFormat.parse(bookingSession.getJourneyDate())));

                ForegroundColorSpan scheduleNameColor = new ForegroundColorSpan(getResources().getColor(ColorIds.primary_text));
                ForegroundColorSpan dateColor = new ForegroundColorSpan(getResources().getColor(ColorIds.date_text));

                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                scheduleNameString.setSpan(scheduleNameColor, 0, scheduleNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scheduleNameString.setSpan(boldSpan, 0, scheduleNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                routeTitle.append(scheduleNameString);

                dateString.setSpan(dateColor, 0, dateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                routeTitle.append(dateString);

                routeLabel.setText(routeTitle);

            } catch (Exception pex) {
                pex.printStackTrace();
            }

            // Bus type name; it is set only on this onward branch.
            busNameLabel.setText(routeRepository.getBusTypeName());

            droppingRawData = routeRepository.getDroppingPoints();


            boardingRawData = routeRepository.getBoardingPoints();

            if (boardingRawData != null && boardingRawData.length() > 0) {

                boardingEntries = boardingRawData.split("#");

                boardingLabelList = new ArrayList();

                boardingIds = new String[boardingEntries.length + 1];
                boardingNames = new String[boardingEntries.length + 1];
                boardingTimes = new String[boardingEntries.length + 1];
                boardingLabels = new String[boardingEntries.length + 1];

                boardingIds[0] = "";
                boardingNames[0] = "";
                boardingTimes[0] = "000000";
                boardingLabels[0] = getString(StringIds.select_boarding_point);

                boardingLabelList.add(boardingLabels[0]);

                for (int i = 0; i < boardingEntries.length; i++) {

                    currentEntry = boardingEntries[i];

                    entryTokenizer = new StringTokenizer(currentEntry, "|");

                    boardingIds[i + 1] = entryTokenizer.nextToken();
                    boardingNames[i + 1] = entryTokenizer.nextToken() + "";
                    boardingTimes[i + 1] = entryTokenizer.nextToken();

                    boardingLabels[i + 1] = boardingTimes[i + 1] + " @ " + boardingNames[i + 1] + "";

                    boardingLabelList.add(boardingLabels[i + 1]);

                }

                boardingAdapter = new ArrayAdapter(getApplicationContext(), LayoutIds.spinner_item_simple, boardingLabelList);
                boardingAdapter.setDropDownViewResource(LayoutIds.custom_activated_spinner_dropdown_item);
                boardingSpinner.setAdapter(boardingAdapter);

                // Same behaviour as the return-leg boarding listener: it records the chosen point,
                // alerts when no seat is picked yet, and otherwise scrolls toward the dropping
                // spinner.
                boardingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedBoardingLabel = (String) boardingAdapter.getItem(position);
                        selectedBoardingId = boardingIds[position];
                        selectedBoardingName = boardingNames[position];
                        selectedBoardingTime = boardingTimes[position];

                        if (position > 0) {

                            if (selectedPassengers.size() == 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
                                builder.setMessage(StringIds.select_seat_dialog_message)
                                        .setTitle(getString(StringIds.alert))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                boardingSpinner.setSelection(0);
                                            }
                                        });

                                Dialog messageDialogLocal = builder.create();
                                messageDialogLocal.getWindow().getAttributes().windowAnimations = StyleIds.DailogAnimation;
                                messageDialogLocal.show();

                            } else {

                                if (droppingRawData != null && droppingRawData.length() > 0 && droppingSpinner.getSelectedItemPosition() <= 0) {

                                    seatScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                                }

                            }


                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            // Same dropping parsing as the return branch; empty entries hide the dropping views.
            if (droppingRawData != null && droppingRawData.length() > 0) {


                droppingEntries = droppingRawData.split("#");

                droppingLabelList = new ArrayList();

                droppingIds = new String[droppingEntries.length + 1];
                droppingNames = new String[droppingEntries.length + 1];
                droppingTimes = new String[droppingEntries.length + 1];
                droppingLabels = new String[droppingEntries.length + 1];

                droppingIds[0] = "";
                droppingNames[0] = "";
                droppingTimes[0] = "000000";
                droppingLabels[0] = getString(StringIds.select_dropping_point);

                droppingLabelList.add(droppingLabels[0]);

                for (int i = 0; i < droppingEntries.length; i++) {

                    if (droppingEntries[i].equals("")) {

                        droppingSpinner.setVisibility(View.GONE);

                        droppingContainer.setVisibility(View.GONE);

                    } else {

                        currentEntry = droppingEntries[i];

                        entryTokenizer = new StringTokenizer(currentEntry, "|");

                        droppingIds[i + 1] = entryTokenizer.nextToken();
                        droppingNames[i + 1] = entryTokenizer.nextToken() + "";
                        droppingTimes[i + 1] = entryTokenizer.nextToken();

                        droppingLabels[i + 1] = droppingTimes[i + 1] + " @ " + droppingNames[i + 1] + "";

                        droppingLabelList.add(droppingLabels[i + 1]);

                    }

                }

                droppingAdapter = new ArrayAdapter(getApplicationContext(), LayoutIds.spinner_item_simple, droppingLabelList);
                droppingAdapter.setDropDownViewResource(LayoutIds.custom_activated_spinner_dropdown_item);
                droppingSpinner.setAdapter(droppingAdapter);

                // Records the dropping choice. Before any seat is picked, it alerts and its OK
                // button resets the spinner to the placeholder.
                droppingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedDroppingLabel = (String) droppingAdapter.getItem(position);
                        selectedDroppingId = droppingIds[position];
                        selectedDroppingName = droppingNames[position];
                        selectedDroppingTime = droppingTimes[position];

                        if (position > 0) {

                            if (selectedPassengers.size() == 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
                                builder.setMessage(StringIds.select_seat_dialog_message)
                                        .setTitle(getString(StringIds.alert))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                droppingSpinner.setSelection(0);
                                            }
                                        });

                                Dialog messageDialogLocal = builder.create();
                                messageDialogLocal.getWindow().getAttributes().windowAnimations = StyleIds.DailogAnimation;
                                messageDialogLocal.show();

                            }

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {

                droppingSpinner.setVisibility(View.GONE);

                droppingContainer.setVisibility(View.GONE);

            }

        }

        try {

            // A non-cancelable spinner dialog covers the screen while the requests run. Any
            // exception while showing it is swallowed.
            progressDialog = new ProgressDialog(SeatArrangementActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.fetching_seat_details));
            progressDialog.setCancelable(false);
            progressDialog.show();

        } catch (Exception pe) {

        }

        // Both requests run at once on the shared pool, so they may finish in either order. Each
        // task keeps its own request name so onPostExecute knows which parser to call. Only the
        // seat response or an empty result dismisses the progress dialog.
        new SeatDataLoader().executeOnExecutor(SeatDataLoader.THREAD_POOL_EXECUTOR
                , "GetSeatArrangementDetails_STax_UBLB"
                , requestBuilder.getSeatArrangementRequest(tripNumber, journeyDate));

        // The boarding-drop reply fills the static pickupPoints list and does not touch the
        // spinners built above.
        new SeatDataLoader().executeOnExecutor(SeatDataLoader.THREAD_POOL_EXECUTOR
                , "GetBoardingDropDetails"
                , requestBuilder.getBoardingDropRequest(tripNumber));


        // Lower tab: shows the steering container and the lower layout, highlights this tab and
        // hides the upper layout. Setting showLowerBerth to true makes addPassenger read the lower
        // arrays.
        lowerBerthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seatMapContainer.setVisibility(RelativeLayout.VISIBLE);
                lowerBerthTab.setTextColor(getResources().getColor(ColorIds.highlight));
                upperBerthTab.setTextColor(getResources().getColor(ColorIds.inactive_text));
                lowerBerthView.setVisibility(View.VISIBLE);
                upperBerthView.setVisibility(View.GONE);
                upperBerthLayout.setVisibility(LinearLayout.GONE);
                lowerBerthLayout.setVisibility(LinearLayout.VISIBLE);
                showLowerBerth = true;
            }
        });

        // Upper tab: the reverse of the lower tab. It also hides the steering container, and
        // clearing showLowerBerth makes later seat picks read the upper arrays.
        upperBerthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seatMapContainer.setVisibility(RelativeLayout.GONE);
                upperBerthTab.setTextColor(getResources().getColor(ColorIds.highlight));
                lowerBerthTab.setTextColor(getResources().getColor(ColorIds.inactive_text));
                lowerBerthView.setVisibility(View.GONE);
                upperBerthView.setVisibility(View.VISIBLE);
                upperBerthLayout.setVisibility(LinearLayout.VISIBLE);
                lowerBerthLayout.setVisibility(LinearLayout.GONE);
                showLowerBerth = false;
            }
        });

        // Seat view: hides the amenity grid, shows the seat layout and scroll view, and swaps the
        // text colours and backgrounds of the two buttons.
        seatViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amenityRecyclerView.setVisibility(View.GONE);
                seatViewContainer.setVisibility(View.VISIBLE);
                seatScrollView.setVisibility(View.VISIBLE);
                seatViewButton.setTextColor(getResources().getColor(ColorIds.primary_text));
                listViewButton.setTextColor(getResources().getColor(ColorIds.secondary_text));
                seatViewButton.setBackground(getResources().getDrawable(DrawableIds.seat_view_selected_bg));
                listViewButton.setBackground(getResources().getDrawable(DrawableIds.list_view_unselected_bg));
            }
        });


        // List view: shows the amenity grid in place of the seat map.
        listViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seatViewContainer.setVisibility(View.GONE);
                seatScrollView.setVisibility(View.GONE);
                amenityRecyclerView.setVisibility(View.VISIBLE);
                seatViewButton.setTextColor(getResources().getColor(ColorIds.secondary_text));
                listViewButton.setTextColor(getResources().getColor(ColorIds.primary_text));
                seatViewButton.setBackground(getResources().getDrawable(DrawableIds.seat_view_unselected_bg));
                listViewButton.setBackground(getResources().getDrawable(DrawableIds.list_view_selected_bg));

            }
        });
    }

    /**
     * Opens the popup for one seat. index is the seat's array position, which is also its button
     * id, and isLowerBerth picks the arrays that supply the seat number, berth text, base fare,
     * service tax and seat rate. Male and Female add the seat as a passenger, or change an
     * existing passenger's gender; Cancel, labelled Deselect for a chosen seat, removes it.
     */
    private void showSeatDialog(View view, int index, boolean isLowerBerth) {

        TextView seatNumberTxtView, seatFareTxtView, seatServiceTax, seatFareTypTxtView;
        Button cancelBtn, maleBtn, femaleBtn;

        final View localView = view;

        // Dismisses any popup still open, so at most one seat dialog is on screen and the field
        // refers to the newest one.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        View seatInfoPopView = LayoutInflater.from(SeatArrangementActivity.this).inflate(LayoutIds.seat_info_pop_view, (ViewGroup) findViewById(android.R.id.content), false);

        seatNumberTxtView = (TextView) seatInfoPopView.findViewById(ViewIds.seatNumberTxtView);
        seatFareTxtView = (TextView) seatInfoPopView.findViewById(ViewIds.seatFareTxtView);
        seatServiceTax = (TextView) seatInfoPopView.findViewById(ViewIds.txtServiceTax);
        seatFareTypTxtView = (TextView) seatInfoPopView.findViewById(ViewIds.seatFareTypTxtView);

        cancelBtn = (Button) seatInfoPopView.findViewById(ViewIds.cancelBtn);
        maleBtn = (Button) seatInfoPopView.findViewById(ViewIds.maleBtn);
        femaleBtn = (Button) seatInfoPopView.findViewById(ViewIds.femaleBtn);

        AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
        builder.setView(seatInfoPopView);
        alertDialog = builder.create();

        // The dialog is not shown once the activity is finishing, but its buttons are still wired
        // below.
        if (!isFinishing())
            alertDialog.show();

        // An already-selected seat shows "Deselect" on the cancel button, because that button then
        // removes the passenger.
        if (view.isSelected()) {
            cancelBtn.setText("Deselect");
        }
        String seatNo = "", seatFare = "", serviceTax = "", seatFareType = "";

        if (isLowerBerth) {


            // Seat label is the seat number, a space, and the UpLowBerth text from the response.
            seatNo = lowerSeatNumbers[index] + " " + lowerUpLowBerth[index];
            seatFare = String.valueOf(lowerBaseFares[index]);
            serviceTax = String.valueOf(lowerServiceTaxes[index]);
            seatFareType = String.valueOf(lowerSeatRates[index]);

        } else {

            // The upper branch indexes the berth text by view.getId(). That id equals index here,
            // because onClick passes view.getId() as the index.
            seatNo = upperSeatNumbers[index] + " " + upperUpLowBerth[view.getId()];
            seatFare = String.valueOf(upperBaseFares[index]);
            serviceTax = String.valueOf(upperServiceTaxes[index]);
            seatFareType = String.valueOf(upperSeatRates[index]);

        }

        seatNumberTxtView.setText(seatNo);
        // Each amount is prefixed with the rupe_sym string. The double values come from
        // String.valueOf, so a base fare of 450 shows as "450.0".
        seatFareTxtView.setText(getResources().getString(StringIds.rupe_sym) + seatFare);
        seatServiceTax.setText(getResources().getString(StringIds.rupe_sym) + serviceTax);
        seatFareTypTxtView.setText(getResources().getString(StringIds.rupe_sym) + seatFareType);

        // Captured as a final local so that each listener dismisses this popup even if alertDialog
        // is later reassigned to a newer one.
        final AlertDialog seatDialog = alertDialog;

        maleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a seat already chosen, only the gender changes. The loop finds the first
                // passenger whose seat number matches this seat in the berth given by isLowerBerth
                // and sets "Male". The seat is then re-tinted and re-marked, and the summary is
                // refreshed.
                if (localView.isSelected()) {

                    if (selectedPassengers != null && selectedPassengers.size() > 0) {

                        for (int i = 0; i < selectedPassengers.size(); i++) {

                            Passenger passenger = (Passenger) selectedPassengers.get(i);

                            if (isLowerBerth) {

                                if (lowerSeatNumbers[localView.getId()].equals(passenger.getSeatNo())) {

                                    Passenger updatedPassenger = (Passenger) selectedPassengers.get(i);

                                    updatedPassenger.setGender("Male");
                                    break;

                                }

                            } else {

                                if (upperSeatNumbers[localView.getId()].equals(passenger.getSeatNo())) {

                                    Passenger updatedPassenger = (Passenger) selectedPassengers.get(i);

                                    updatedPassenger.setGender("Male");
                                    break;

                                }

                            }

                        }

                        localView.getBackground().setColorFilter(selectedSeatColor, PorterDuff.Mode.SRC_IN);

                        localView.setSelected(true);

                        updateSummary();

                        // Scrolling only when one passenger exists brings the summary and point
                        // spinners into view after the first pick, and not on later picks.
                        if (selectedPassengers != null && selectedPassengers.size() < 2) {

                            seatScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                        }

                    }

                } else {

                    // A new seat: addPassenger copies the seat's data from the berth that
                    // showLowerBerth selects and appends it with the gender text from the
                    // male_gender resource. The button is then tinted with the selected colour.
                    addPassenger(localView.getId(), getResources().getString(StringIds.male_gender));

                    localView.getBackground().setColorFilter(selectedSeatColor, PorterDuff.Mode.SRC_IN);

                    localView.setSelected(true);

                    updateSummary();

                    if (selectedPassengers != null && selectedPassengers.size() < 2) {

                        seatScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                    }

                }

                if (seatDialog != null && seatDialog.isShowing()) {
                    seatDialog.dismiss();
                }


            }
        });

        femaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the Male button, but writes "Female" when editing and uses the
                // female_gender resource when adding.
                if (localView.isSelected()) {

                    if (selectedPassengers != null && selectedPassengers.size() > 0) {

                        for (int i = 0; i < selectedPassengers.size(); i++) {

                            Passenger passenger = (Passenger) selectedPassengers.get(i);

                            if (isLowerBerth) {

                                if (lowerSeatNumbers[localView.getId()].equals(passenger.getSeatNo())) {

                                    Passenger updatedPassenger = (Passenger) selectedPassengers.get(i);

                                    updatedPassenger.setGender("Female");
                                    break;

                                }

                            } else {

                                if (upperSeatNumbers[localView.getId()].equals(passenger.getSeatNo())) {

                                    Passenger updatedPassenger = (Passenger) selectedPassengers.get(i);

                                    updatedPassenger.setGender("Female");
                                    break;

                                }

                            }

                        }

                        localView.getBackground().setColorFilter(selectedSeatColor, PorterDuff.Mode.SRC_IN);

                        localView.setSelected(true);

                        updateSummary();

                        if (selectedPassengers != null && selectedPassengers.size() < 2) {

                            seatScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                        }

                    }

                } else {

                    addPassenger(localView.getId(), getResources().getString(StringIds.female_gender));

                    localView.getBackground().setColorFilter(selectedSeatColor, PorterDuff.Mode.SRC_IN);

                    localView.setSelected(true);

                    updateSummary();

                    if (selectedPassengers != null && selectedPassengers.size() < 2) {

                        seatScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                    }

                }

                if (seatDialog != null && seatDialog.isShowing()) {
                    seatDialog.dismiss();
                }

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup closes first. After that, Cancel has an effect only for a seat already
                // selected; for an unselected seat it only closes the dialog.
                if (seatDialog != null && seatDialog.isShowing()) {
                    seatDialog.dismiss();
                }

                if (localView.isSelected()) {

                    if (selectedPassengers != null && selectedPassengers.size() > 0) {

                        for (int i = 0; i < selectedPassengers.size(); i++) {

                            Passenger passenger = (Passenger) selectedPassengers.get(i);

                            if (isLowerBerth) {

                                // Removes the first passenger whose seat number matches and
                                // refreshes the summary at once. The break stops the loop, so the
                                // removal does not disturb indices still being walked.
                                if (lowerSeatNumbers[localView.getId()].equals(passenger.getSeatNo())) {
                                    selectedPassengers.remove(i);
                                    updateSummary();
                                    break;
                                }

                            } else {

                                if (upperSeatNumbers[localView.getId()].equals(passenger.getSeatNo())) {
                                    selectedPassengers.remove(i);
                                    updateSummary();
                                    break;
                                }

                            }

                        }

                        // Restores the available colour and clears the selected state, so the next
                        // tap on this seat is treated as a new pick.
                        localView.getBackground().setColorFilter(availableSeatColor, PorterDuff.Mode.SRC_IN);

                        localView.setSelected(false);

                        updateSummary();

                    }

                }

            }
        });


    }

    /**
     * Rebuilds the chosen-seat line and the fare total from selectedPassengers. Seat numbers are
     * joined by commas in pick order, and the fares from getFare are summed. For example, seats A1
     * and A2 with fares 500 and 450 give "A1,A2" and a total shown as 950.0. The local totalFare
     * hides the field of the same name, which only the Book handler fills.
     */
    private void updateSummary() {

        double totalFare = 0.0;

        StringBuilder seatNumbers = new StringBuilder();

        if (selectedPassengers != null && selectedPassengers.size() > 0) {

            for (int i = 0; i < selectedPassengers.size(); i++) {

                Passenger passenger = (Passenger) selectedPassengers.get(i);

                if (seatNumbers.length() > 0) {

                    seatNumbers.append(",");

                }

                seatNumbers.append(passenger.getSeatNo());

                totalFare += passenger.getFare();

            }

        }

        // With no seats, the text is cleared, but the layout's visibility is left as it was.
        if (!TextUtils.isEmpty(seatNumbers)) {

            passengerNamesLabel.setText(seatNumbers);

            passengerNamesLayout.setVisibility(View.VISIBLE);

        } else {

            passengerNamesLabel.setText("");

        }

        // A total of zero or less clears the fare text and leaves the fare layout's visibility
        // unchanged.
        if (totalFare > 0) {

            fareSummaryLayout.setVisibility(View.VISIBLE);

            SpannableStringBuilder fareSummaryString = new SpannableStringBuilder();

            SpannableString currencyCharacterSpan = new SpannableString(getResources().getString(StringIds.rupe_sym));

            SpannableString fareValueSpan = new SpannableString(String.valueOf(totalFare));

            ForegroundColorSpan currencyCharacterColor = new ForegroundColorSpan(getResources().getColor(ColorIds.highlight));
            ForegroundColorSpan fareValueColor = new ForegroundColorSpan(getResources().getColor(ColorIds.primary_text));

            // The highlight span covers only index 0 to 1, the first character of the rupe_sym
            // string. The value after it gets the primary-text colour.
            currencyCharacterSpan.setSpan(currencyCharacterColor, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fareSummaryString.append(currencyCharacterSpan);

            fareValueSpan.setSpan(fareValueColor, 0, String.valueOf(totalFare).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fareSummaryString.append(fareValueSpan);

            totalFareLabel.setText(fareSummaryString);

        } else {

            totalFareLabel.setText("");

        }

    }

    /**
     * Builds a Passenger from one seat's slots in the berth chosen by showLowerBerth, sets the
     * gender and appends it to the end of selectedPassengers. index must be a valid position in
     * that berth's arrays; the button id supplies it.
     */
    void addPassenger(int index, String gender) {

        Passenger passenger = new Passenger();

        if (showLowerBerth) {

            passenger.setSeatNo(lowerSeatNumbers[index]);
            passenger.setSeatId(lowerSeatIds[index]);
            passenger.setLadiesSeat(lowerLadiesFlags[index]);
            passenger.setSeatType(lowerSeatTypes[index]);
            passenger.setSeatCategory(lowerSeatCategories[index]);
            passenger.setSeatRate(lowerSeatRates[index]);
            passenger.setTotalFare(lowerTotalFares[index]);
            passenger.setRow(lowerRows[index]);
            passenger.setColumn(lowerColumns[index]);
            passenger.setRowSpan(lowerRowSpans[index]);
            passenger.setColumnSpan(lowerColumnSpans[index]);
            passenger.setBlockType(lowerBlockTypes[index]);
            passenger.setUpLowBerth(lowerUpLowBerth[index]);
            passenger.setAvailable(lowerAvailable[index]);
            passenger.setLowPrice(lowerLowPriceFlags[index]);
            passenger.setBaseFare(lowerBaseFares[index]);
            passenger.setServiceTax(lowerServiceTaxes[index]);


        } else {

            passenger.setSeatNo(upperSeatNumbers[index]);
            passenger.setSeatId(upperSeatIds[index]);
            passenger.setLadiesSeat(upperLadiesFlags[index]);
            passenger.setSeatType(upperSeatTypes[index]);
            passenger.setSeatCategory(upperSeatCategories[index]);
            passenger.setSeatRate(upperSeatRates[index]);
            passenger.setTotalFare(upperTotalFares[index]);
            passenger.setRow(upperRows[index]);
            passenger.setColumn(upperColumns[index]);
            passenger.setRowSpan(upperRowSpans[index]);
            passenger.setColumnSpan(upperColumnSpans[index]);
            passenger.setBlockType(upperBlockTypes[index]);
            passenger.setUpLowBerth(upperUpLowBerth[index]);
            passenger.setAvailable(upperAvailable[index]);
            passenger.setBaseFare(upperBaseFares[index]);
            passenger.setLowPrice(upperLowPriceFlags[index]);
            passenger.setServiceTax(upperServiceTaxes[index]);

        }

        passenger.setGender(gender);

        selectedPassengers.add(passenger);

    }

    /**
     * Assigned in onCreate. It holds the steering image that buildLowerBerth places, and the tab
     * listeners show and hide it.
     */
    RelativeLayout seatMapContainer;

    /**
     * Places one button per lower seat in lowerBerthLayout, positioned on a grid sized from the
     * screen width, then adds the steering image and reveals the spinners and Book button. Sizes
     * are in pixels. On a 1080-pixel screen a cell is 154 wide and the text size is 40, capped to
     * 39.
     */
    public void buildLowerBerth() {

        int maxWidth = 0;

        for (int i = 0; i < lowerSeatNumbers.length; i++) {

            Button seatBtn = new Button(getApplicationContext());

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            int screenwidth = windowManager.getDefaultDisplay().getWidth();

            // defining seat dimension
            int deviceWidth = screenwidth;
            int cellSize = (screenwidth / 7);
            int resSpecificTextSize = (screenwidth / 6 / 4) - 5;

            if (resSpecificTextSize > 39) {
                resSpecificTextSize = 39;
            }

            // Seats of block type 3 get no button, but i still advances. Every button id therefore
            // stays equal to its array index.
            if (lowerBlockTypes[i] != 3) {

                RelativeLayout.LayoutParams buttonLayout = null;

                // Columns and rows start at 1. A column-spanning seat is width/4 by width/7 (270
                // by 154 at 1080), a row-spanning seat is the transpose, and any other seat is a
                // square cell. The left margin is (column-1) cells plus 10, so row 2, column 3
                // lands at left 318, top 164.
                if (lowerColumnSpans[i] > 0) {

                    buttonLayout = new RelativeLayout.LayoutParams(deviceWidth / 4, (screenwidth / 7));

                    buttonLayout.setMargins(((lowerColumns[i] - 1) * cellSize) + 10, ((lowerRows[i] - 1) * cellSize) + 10, 0, 0);

                } else if (lowerRowSpans[i] > 0) {

                    buttonLayout = new RelativeLayout.LayoutParams((screenwidth / 7), deviceWidth / 4);

                    buttonLayout.setMargins(((lowerColumns[i] - 1) * cellSize) + 10, ((lowerRows[i] - 1) * cellSize) + 10, 0, 0);

                } else {

                    buttonLayout = new RelativeLayout.LayoutParams((screenwidth / 7), (screenwidth / 7));

                    buttonLayout.setMargins(((lowerColumns[i] - 1) * cellSize) + 10, ((lowerRows[i] - 1) * cellSize) + 10, 0, 0);

                }

                // The id must be the array index: onClick passes it on, and showSeatDialog and
                // addPassenger use it to read this seat's data.
                seatBtn.setId(i);
                seatBtn.setLayoutParams(buttonLayout);
                seatBtn.setTextColor(Color.BLACK);
                seatBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resSpecificTextSize);
                seatBtn.setText(lowerSeatNumbers[i]);
                seatBtn.setPadding(0, 0, 0, 0);
                seatBtn.setTypeface(null, Typeface.BOLD);

                // Tinting rules, in order. Every seat starts with the available colour. A seat
                // rate of 0 makes it sold and disabled. Then Available "N" makes it sold when
                // IsLadiesSeat is "N", or tints it with the ladies colour and disables it when
                // that flag is "Y". A seat whose Available is not "N" keeps the earlier result.
                seatBtn.getBackground().setColorFilter(availableSeatColor, PorterDuff.Mode.SRC_IN);

                if (lowerSeatRates[i] == 0) {

                    seatBtn.getBackground().setColorFilter(soldSeatColor, PorterDuff.Mode.SRC_IN);
                    seatBtn.setEnabled(false);
                    seatBtn.setTextColor(Color.BLACK);

                }

                if (lowerLadiesFlags[i].equals("N") && lowerAvailable[i].equals("N")) {

                    seatBtn.getBackground().setColorFilter(soldSeatColor, PorterDuff.Mode.SRC_IN);
                    seatBtn.setEnabled(false);
                    seatBtn.setTextColor(Color.BLACK);

                } else if (lowerLadiesFlags[i].equals("Y") && lowerAvailable[i].equals("N")) {

                    seatBtn.getBackground().setColorFilter(ladiesSeatColor, PorterDuff.Mode.SRC_IN);
                    seatBtn.setEnabled(false);

                }

                // maxWidth ends as the largest left margin among drawn seats. The steering image
                // is placed at that x offset on the top row of seatMapContainer.
                if (maxWidth < ((lowerColumns[i] - 1) * cellSize) + 10) {
                    maxWidth = ((lowerColumns[i] - 1) * cellSize) + 10;
                }

                seatBtn.setOnClickListener(this);

                lowerBerthLayout.addView(seatBtn);

            }

        }

        RelativeLayout.LayoutParams steeringLayout = new RelativeLayout.LayoutParams((int) getResources().getDimension(DimenIds.steering_size), (int) getResources().getDimension(DimenIds.steering_size));
        steeringLayout.setMargins(maxWidth, 0, 0, 0);

        ImageView steeringImage = new ImageView(SeatArrangementActivity.this);
        steeringImage.setImageDrawable(getResources().getDrawable(DrawableIds.steering));
        steeringImage.setLayoutParams(steeringLayout);

        seatMapContainer.addView(steeringImage);

        // The dropping spinner appears only when dropping data exists. Its container stays hidden
        // regardless, so the spinner is the only visible dropping control.
        boardingSpinner.setVisibility(View.VISIBLE);

        if (droppingRawData != null && droppingRawData.length() > 0) {

            droppingSpinner.setVisibility(View.VISIBLE);

        } else {

            droppingSpinner.setVisibility(View.GONE);

        }

        droppingContainer.setVisibility(View.GONE);

        bookButton.setVisibility(View.VISIBLE);

    }//end of buildLowerBerth

    /**
     * Places the upper-berth buttons like buildLowerBerth, with three differences: the text size
     * has no cap (40 pixels at 1080), no steering image is added, and spanning seats beyond column
     * 4 are shifted left. Ids are again array indices, and block type 3 is skipped.
     */
    public void buildUpperBerth() {

        for (int i = 0; i < upperSeatNumbers.length; i++) {

            Button seatBtn = new Button(getApplicationContext());

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            int screenwidth = windowManager.getDefaultDisplay().getWidth();

            // defining seat dimension
            int deviceWidth = screenwidth;
            int cellSize = (screenwidth / 7);
            int resSpecificTextSize = (screenwidth / 6 / 4) - 5;

            if (upperBlockTypes[i] != 3) {

                RelativeLayout.LayoutParams buttonLayout = null;

                if (upperColumnSpans[i] > 0) {

                    buttonLayout = new RelativeLayout.LayoutParams(deviceWidth / 4, (screenwidth / 7));

                    // A spanning seat in a column above 4 is offset by (column-4) cells instead of
                    // (column-1). Column 6 at 1080 pixels, for example, gets left margin 2*154+10
                    // = 318.
                    if (upperColumns[i] > 4) {
                        buttonLayout.setMargins(((upperColumns[i] - 4) * cellSize) + 10, ((upperRows[i] - 1) * cellSize) + 10, 0, 0);
                    } else {
                        buttonLayout.setMargins(((upperColumns[i] - 1) * cellSize) + 10, ((upperRows[i] - 1) * cellSize) + 10, 0, 0);
                    }

                } else if (upperRowSpans[i] > 0) {

                    buttonLayout = new RelativeLayout.LayoutParams((screenwidth / 7), deviceWidth / 4);

                    if (upperColumns[i] > 4) {
                        buttonLayout.setMargins(((upperColumns[i] - 4) * cellSize) + 10, ((upperRows[i] - 1) * cellSize) + 10, 0, 0);
                    } else {
                        buttonLayout.setMargins(((upperColumns[i] - 1) * cellSize) + 10, ((upperRows[i] - 1) * cellSize) + 10, 0, 0);
                    }


                } else {

                    buttonLayout = new RelativeLayout.LayoutParams((screenwidth / 7), (screenwidth / 7));

                    buttonLayout.setMargins(((upperColumns[i] - 1) * cellSize) + 10, ((upperRows[i] - 1) * cellSize) + 10, 0, 0);

                }

                seatBtn.setId(i);
                seatBtn.setLayoutParams(buttonLayout);
                seatBtn.setTextColor(Color.BLACK);
                seatBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resSpecificTextSize);
                seatBtn.setText(upperSeatNumbers[i]);
                seatBtn.setPadding(0, 0, 0, 0);
                seatBtn.setTypeface(null, Typeface.BOLD);

                seatBtn.getBackground().setColorFilter(availableSeatColor, PorterDuff.Mode.SRC_IN);

                if (upperSeatRates[i] == 0) {

                    seatBtn.getBackground().setColorFilter(soldSeatColor, PorterDuff.Mode.SRC_IN);
                    seatBtn.setEnabled(false);
                    seatBtn.setTextColor(Color.BLACK);

                }

                // Same tinting rules as the lower berth: rate 0 means sold; with Available "N", a
                // ladies flag of "N" means sold and "Y" means the ladies colour; both cases
                // disable the button.
                if (upperLadiesFlags[i].equals("N") && upperAvailable[i].equals("N")) {

                    seatBtn.getBackground().setColorFilter(soldSeatColor, PorterDuff.Mode.SRC_IN);
                    seatBtn.setEnabled(false);
                    seatBtn.setTextColor(Color.BLACK);

                } else if (upperLadiesFlags[i].equals("Y") && upperAvailable[i].equals("N")) {

                    seatBtn.getBackground().setColorFilter(ladiesSeatColor, PorterDuff.Mode.SRC_IN);
                    seatBtn.setEnabled(false);

                }

                seatBtn.setOnClickListener(this);

                upperBerthLayout.addView(seatBtn);

            }

        } // end of for loop

        boardingSpinner.setVisibility(View.VISIBLE);

        if (droppingRawData != null && droppingRawData.length() > 0) {

            droppingSpinner.setVisibility(View.VISIBLE);

        } else {

            droppingSpinner.setVisibility(View.GONE);

        }

        droppingContainer.setVisibility(View.GONE);

        bookButton.setVisibility(View.VISIBLE);

    }//end of buildUpperBerth

    /**
     * Parses the boarding-drop reply into BoardingPoint objects in pickupPoints. Each nodeName
     * element gives one point. Each child tag is read in its own try block, so a missing tag only
     * leaves that field unset and the point is still added. A document that fails to parse leaves
     * the list empty.
     */
    public void parseBoardingDrops(String XMLString, String nodeName) {

        pickupPoints = new ArrayList();

        Document theDocument = xmlClient.parseDocument(XMLString);
        NodeList nodeList = null;

        if (theDocument != null) {

            nodeList = theDocument.getElementsByTagName(nodeName);

        }

        if (nodeList != null && nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {

                BoardingPoint point = new BoardingPoint();

                Element pointNode = (Element) nodeList.item(i);

                // Only real elements are read and added; any null item is passed over.
                if (pointNode != null) {

                    try {
                        point.setPickUpTime(pointNode.getElementsByTagName("PickUpTime").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setPickUpId(pointNode.getElementsByTagName("PickUpID").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setPickUpAddress(pointNode.getElementsByTagName("PickUpAddress").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setPickUpName(pointNode.getElementsByTagName("PickUpName").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setPickupPhone(pointNode.getElementsByTagName("PickupPhone").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setDepartTime(pointNode.getElementsByTagName("PSI_departTime").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setPickupDrop(pointNode.getElementsByTagName("PickupDrop").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setLatitude(pointNode.getElementsByTagName("Latitude").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    try {
                        point.setLongitude(pointNode.getElementsByTagName("Longitude").item(0).getTextContent());
                    } catch (Exception pe) {
                    }

                    pickupPoints.add(point);

                }

            }

        }

    }

    /**
     * Parses the LowBerth nodes into the lower arrays, sized to the node count, so zero nodes
     * leave zero-length arrays that onPostExecute checks. Each field is parsed in its own try
     * block. A bad value keeps the default: for example, a SeatRate of "abc" throws
     * NumberFormatException, leaves 0, and buildLowerBerth then draws that seat as sold.
     */
    public void parseLowerBerth(String XMLString, String nodeName) {

        Document theDocument = xmlClient.parseDocument(XMLString);

        NodeList nodeList = theDocument.getElementsByTagName(nodeName);

        lowerSeatIds = new int[nodeList.getLength()];
        lowerSeatNumbers = new String[nodeList.getLength()];
        lowerLadiesFlags = new String[nodeList.getLength()];
        lowerSeatTypes = new int[nodeList.getLength()];
        lowerSeatCategories = new int[nodeList.getLength()];
        lowerSeatRates = new int[nodeList.getLength()];
        lowerRows = new int[nodeList.getLength()];
        lowerColumns = new int[nodeList.getLength()];
        lowerRowSpans = new int[nodeList.getLength()];
        lowerColumnSpans = new int[nodeList.getLength()];
        lowerBlockTypes = new int[nodeList.getLength()];
        lowerUpLowBerth = new String[nodeList.getLength()];
        lowerAvailable = new String[nodeList.getLength()];
        lowerLowPriceFlags = new int[nodeList.getLength()];
        lowerServiceTaxes = new double[nodeList.getLength()];
        lowerTotalFares = new double[nodeList.getLength()];
        lowerBaseFares = new double[nodeList.getLength()];
        lowerMessages = new String[nodeList.getLength()];
        lowerSurcharges = new int[nodeList.getLength()];

        if (nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {

                Element theSeatNode = (Element) nodeList.item(i);

                if (theSeatNode != null) {

                    try {

                        lowerSeatIds[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatID").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerSeatNumbers[i] = theSeatNode.getElementsByTagName("SeatNo").item(0).getTextContent();

                    } catch (Exception pe) {
                    }

                    try {

                        // Kept as text. buildLowerBerth compares it with "Y" and "N" to choose the
                        // ladies colour.
                        lowerLadiesFlags[i] = theSeatNode.getElementsByTagName("IsLadiesSeat").item(0).getTextContent();

                    } catch (Exception pe) {
                    }

                    try {

                        lowerSeatTypes[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatType").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerSeatCategories[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatCategory").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        // A rate of 0, whether sent or left by a failed parse, marks the seat as
                        // sold in buildLowerBerth.
                        lowerSeatRates[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatRate").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerRows[i] = Integer.parseInt(theSeatNode.getElementsByTagName("Row").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerColumns[i] = Integer.parseInt(theSeatNode.getElementsByTagName("Column").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerRowSpans[i] = Integer.parseInt(theSeatNode.getElementsByTagName("RowSpan").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerColumnSpans[i] = Integer.parseInt(theSeatNode.getElementsByTagName("ColumnSpan").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerBlockTypes[i] = Integer.parseInt(theSeatNode.getElementsByTagName("BlockType").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerUpLowBerth[i] = theSeatNode.getElementsByTagName("UpLowBerth").item(0).getTextContent();

                    } catch (Exception pe) {
                    }

                    try {

                        // Kept as text. "N" marks the seat as taken when the buttons are built.
                        lowerAvailable[i] = theSeatNode.getElementsByTagName("Available").item(0).getTextContent();

                    } catch (Exception pe) {
                    }

                    try {

                        lowerLowPriceFlags[i] = Integer.parseInt(theSeatNode.getElementsByTagName("IsLowPrice").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerServiceTaxes[i] = Double.parseDouble(theSeatNode.getElementsByTagName("ServiceTax").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerTotalFares[i] = Double.parseDouble(theSeatNode.getElementsByTagName("TotalFare").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerBaseFares[i] = Double.parseDouble(theSeatNode.getElementsByTagName("BaseFare").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                    try {

                        lowerMessages[i] = theSeatNode.getElementsByTagName("StrMsg").item(0).getTextContent();

                    } catch (Exception pe) {
                    }

                    try {

                        lowerSurcharges[i] = Integer.parseInt(theSeatNode.getElementsByTagName("Surcharges").item(0).getTextContent());

                    } catch (Exception pe) {
                    }

                }

            }

        }


    }//end of method

    /**
     * Same parsing as parseLowerBerth, for the UpBerth nodes into the upper arrays. Zero nodes
     * give zero-length arrays, and the loop then reads nothing.
     */
    public void parseUpperBerth(String XMLString, String nodeName) {

        Document theDocument = xmlClient.parseDocument(XMLString);

        NodeList nodeList = theDocument.getElementsByTagName(nodeName);

        upperSeatIds = new int[nodeList.getLength()];
        upperSeatNumbers = new String[nodeList.getLength()];
        upperLadiesFlags = new String[nodeList.getLength()];
        upperSeatTypes = new int[nodeList.getLength()];
        upperSeatCategories = new int[nodeList.getLength()];
        upperSeatRates = new int[nodeList.getLength()];
        upperRows = new int[nodeList.getLength()];
        upperColumns = new int[nodeList.getLength()];
        upperRowSpans = new int[nodeList.getLength()];
        upperColumnSpans = new int[nodeList.getLength()];
        upperBlockTypes = new int[nodeList.getLength()];
        upperUpLowBerth = new String[nodeList.getLength()];
        upperAvailable = new String[nodeList.getLength()];
        upperLowPriceFlags = new int[nodeList.getLength()];
        upperServiceTaxes = new double[nodeList.getLength()];
        upperTotalFares = new double[nodeList.getLength()];
        upperBaseFares = new double[nodeList.getLength()];
        upperMessages = new String[nodeList.getLength()];
        upperSurcharges = new int[nodeList.getLength()];

        for (int i = 0; i <= nodeList.getLength(); i++) {

            Element theSeatNode = (Element) nodeList.item(i);

            if (theSeatNode != null) {

                try {

                    upperSeatIds[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatID").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperSeatNumbers[i] = theSeatNode.getElementsByTagName("SeatNo").item(0).getTextContent();

                } catch (Exception pe) {
                }

                try {

                    upperLadiesFlags[i] = theSeatNode.getElementsByTagName("IsLadiesSeat").item(0).getTextContent();

                } catch (Exception pe) {
                }

                try {

                    upperSeatTypes[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatType").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperSeatCategories[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatCategory").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperSeatRates[i] = Integer.parseInt(theSeatNode.getElementsByTagName("SeatRate").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperRows[i] = Integer.parseInt(theSeatNode.getElementsByTagName("Row").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperColumns[i] = Integer.parseInt(theSeatNode.getElementsByTagName("Column").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperRowSpans[i] = Integer.parseInt(theSeatNode.getElementsByTagName("RowSpan").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperColumnSpans[i] = Integer.parseInt(theSeatNode.getElementsByTagName("ColumnSpan").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperBlockTypes[i] = Integer.parseInt(theSeatNode.getElementsByTagName("BlockType").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperUpLowBerth[i] = theSeatNode.getElementsByTagName("UpLowBerth").item(0).getTextContent();

                } catch (Exception pe) {
                }

                try {

                    upperAvailable[i] = theSeatNode.getElementsByTagName("Available").item(0).getTextContent();

                } catch (Exception pe) {
                }

                try {

                    upperLowPriceFlags[i] = Integer.parseInt(theSeatNode.getElementsByTagName("IsLowPrice").item(0).getTextContent());

                } catch (Exception pe) {
                }


                try {

                    upperServiceTaxes[i] = Double.parseDouble(theSeatNode.getElementsByTagName("ServiceTax").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperTotalFares[i] = Double.parseDouble(theSeatNode.getElementsByTagName("TotalFare").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperBaseFares[i] = Double.parseDouble(theSeatNode.getElementsByTagName("BaseFare").item(0).getTextContent());

                } catch (Exception pe) {
                }

                try {

                    upperMessages[i] = theSeatNode.getElementsByTagName("StrMsg").item(0).getTextContent();

                } catch (Exception pe) {
                }

                try {

                    upperSurcharges[i] = Integer.parseInt(theSeatNode.getElementsByTagName("Surcharges").item(0).getTextContent());

                } catch (Exception pe) {
                }

            }

        }

    }

    /**
     * Back simply closes the screen; the selections made here are not saved.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shared click handler. journeyInfoBtn shows a summary dialog, bookBtn saves the selection and
     * moves on, and any other id is treated as a seat button whose id is its array index.
     */
    @Override
    public void onClick(View view) {

        Dialog messageDialogLocal;

        // Builds one line per passenger as "seat - berth - gender - fare", adds the journey date
        // and day, and shows the summed fare as the total.
        if (view.getId() == ViewIds.journeyInfoBtn) {

            String passengerCompleteDetails = "", journeyDetails = "";

            double totalFare = 0;

            for (int i = 0; i < selectedPassengers.size(); i++) {

                Passenger passenger = (Passenger) selectedPassengers.get(i);

                totalFare += passenger.getFare();

                passengerCompleteDetails = passengerCompleteDetails + (i > 0 ? "\n" : "") + passenger.getSeatNo() + " - " + passenger.getBerth() + " - " + passenger.getGender() + " - " + passenger.getFare();

            }

            journeyDetails = "Journey Date : " + journeyDate + "" + "\n\n"
                    + "Journey Day : " + journeyDay + "" + "\n\n"
                    + "Seat Details :" + "\n" + passengerCompleteDetails + "" + "\n\n"
                    + "Total Fare : " + totalFare + "";

            AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
            builder.setTitle(StringIds.journey_details);
            builder.setMessage(journeyDetails);
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            messageDialogLocal = builder.create();
            messageDialogLocal.getWindow().getAttributes().windowAnimations = StyleIds.DailogAnimation;
            messageDialogLocal.show();

        } else if (view.getId() == ViewIds.bookBtn) {

            // A "0" in the second session flag blocks booking and opens DisabledActivity with a
            // fixed message.
            if (serviceFlags[1].equals("0")) {

                Intent nextIntent = new Intent(SeatArrangementActivity.this, DisabledActivity.class);
                nextIntent.putExtra("DisableMessage", "Book ticket service is temporary unavailable.");
                startActivity(nextIntent);

            } else {

                // Every accumulator is reset before the loop, so repeated Book taps rebuild the
                // strings instead of appending to earlier ones.
                passengerCount = selectedPassengers.size();
                selectedSeatNumbers = "";
                totalFare = 0;
                totalServiceCharge = 0;
                totalAge = 0;
                passengerGenderSummary = "";
                fareTypeZeroCount = 0;
                fareTypeOneCount = 0;
                fareTypeTwoCount = 0;
                fareTypeZeroTotal = 0;
                fareTypeOneTotal = 0;
                fareTypeTwoTotal = 0;
                passengerFares = "";
                passengerServiceCharges = "";
                passengerAges = "";
                passengerGenders = "";
                passengerDetails = "";
                passengerSummary = "";
                passengerTypes = "";

                // Booking with no seats only shows the select-seat alert.
                if (selectedPassengers.size() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
                    builder.setMessage(StringIds.select_seat_dialog_message).setTitle(getString(StringIds.alert)).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    messageDialogLocal = builder.create();
                    messageDialogLocal.getWindow().getAttributes().windowAnimations = StyleIds.DailogAnimation;
                    messageDialogLocal.show();

                } else {

                    // The boarding and dropping points chosen in the spinners go to the leg's store.
                    OnwardBooking legRepository = bookingSession.getJourneyType() == 2 ? alternateRouteRepository : routeRepository;
                    // These saves run before the '&' escaping below, so the store receives the
                    // point names as they were shown.
                    legRepository.savePickupPoint(selectedBoardingId, selectedBoardingName, selectedBoardingTime, "");
                    legRepository.saveDropPoint(selectedDroppingId, selectedDroppingName, selectedDroppingTime);

                    for (int i = 0; i < passengerCount; i++) {

                        Passenger passenger = (Passenger) selectedPassengers.get(i);

                        // The first passenger is written without a leading separator in seats,
                        // gender summary, genders, details and summary. The lists of fare types,
                        // fares, service charges and ages always get a leading comma. For seats A1
                        // (Male) and A2 (Female), for example: seats "A1,A2", genders "M,F",
                        // gender summary "A1,M|A2,F", and fare types ",t1,t2".
                        if (selectedSeatNumbers.length() > 0) {

                            selectedSeatNumbers = selectedSeatNumbers + "," + passenger.getSeatNo();
                            passengerTypes = passengerTypes + "," + passenger.getFareType();
                            // Only a gender exactly equal to "Male" maps to "M"; any other text
                            // maps to "F".
                            passengerGenderSummary = passengerGenderSummary + "|" + passenger.getSeatNo() + "," + (passenger.getGender().equals("Male") ? "M" : "F");
                            passengerFares = passengerFares + "," + passenger.getFare();
                            passengerServiceCharges = passengerServiceCharges + "," + passenger.getServiceCharge();
                            passengerAges = passengerAges + "," + passenger.getAge();
                            passengerGenders = passengerGenders + "," + (passenger.getGender().equals("Male") ? "M" : "F");
                            // Details entries are joined by '*', each as seat, gender, fare, bus
                            // type and fare type. Summary entries are joined by '#', each as seat,
                            // gender, age, service charge and fare.
                            passengerDetails = passengerDetails + "*" + passenger.getSeatNo() + "," + (passenger.getGender().equals("Male") ? "M" : "F") + "," + passenger.getFare() + "," + busType + "," + passenger.getFareType();
                            passengerSummary = passengerSummary + "#" + passenger.getSeatNo() + "," + (passenger.getGender().equals("Male") ? "M" : "F") + "," + passenger.getAge() + "," + passenger.getServiceCharge() + "," + passenger.getFare();

                        } else {

                            selectedSeatNumbers = selectedSeatNumbers + "" + passenger.getSeatNo();
                            passengerTypes = passengerTypes + "," + passenger.getFareType();
                            passengerGenderSummary = passenger.getSeatNo() + "," + (passenger.getGender().equals("Male") ? "M" : "F");
                            passengerFares = passengerFares + "," + passenger.getFare();
                            passengerServiceCharges = passengerServiceCharges + "," + passenger.getServiceCharge();
                            passengerAges = passengerAges + "," + passenger.getAge();
                            passengerGenders = passengerGenders + "" + (passenger.getGender().equals("Male") ? "M" : "F");
                            passengerDetails = passenger.getSeatNo() + "," + (passenger.getGender().equals("Male") ? "M" : "F") + "," + passenger.getFare() + "," + busType + "," + passenger.getFareType();
                            passengerSummary = passenger.getSeatNo() + "," + (passenger.getGender().equals("Male") ? "M" : "F") + "," + passenger.getAge() + "," + passenger.getServiceCharge() + "," + passenger.getFare();
                        }

                        // Per-type tallies, for example two type-0 seats at 500 each give a count
                        // of 2 and a total of 1000.0. The running totals below count every
                        // passenger.
                        if (passenger.getFareType() == 0) {
                            fareTypeZeroCount++;
                            fareTypeZeroTotal += passenger.getFare();
                        } else if (passenger.getFareType() == 1) {
                            fareTypeOneCount++;
                            fareTypeOneTotal += passenger.getFare();
                        } else if (passenger.getFareType() == 2) {
                            fareTypeTwoCount++;
                            fareTypeTwoTotal += passenger.getFare();
                        }

                        totalFare += passenger.getFare();
                        totalServiceCharge += passenger.getServiceCharge();
                        totalAge += passenger.getAge();

                    }

                    // Each "&" becomes "&amp;", the XML entity form. The escaped text is written
                    // back into the field itself.
                    if ((selectedDroppingName != null && selectedDroppingName.length() > 0) && (selectedDroppingName.contains("&"))) {

                        selectedDroppingName = selectedDroppingName.replaceAll("&", "&amp;");

                    }

                    if ((selectedBoardingName != null && selectedBoardingName.length() > 0) && (selectedBoardingName.contains("&"))) {

                        selectedBoardingName = selectedBoardingName.replaceAll("&", "&amp;");

                    }

                    Intent nextIntent = null;

                    // Journey type 1 saves to the onward store and switches the session to type 2,
                    // so the next seat screen reads the return store and return date. It then
                    // opens AvailableRoutesActivityV2 to choose the return bus. Type 2 saves to
                    // the return store, and any other type saves to the onward store; both then
                    // open DroppingBoardingSelectionActivity.
                    if (bookingSession.getJourneyType() == 1) {

                        bookingSession.setJourneyType(2);

                        routeRepository.saveSeatSelection(passengerCount, selectedSeatNumbers, String.valueOf(totalFare), String.valueOf(totalServiceCharge), String.valueOf(totalAge), passengerGenderSummary, fareTypeZeroCount, fareTypeOneCount, fareTypeTwoCount,
                                String.valueOf(fareTypeZeroTotal), String.valueOf(fareTypeOneTotal), String.valueOf(fareTypeTwoTotal), passengerFares, passengerGenders, passengerServiceCharges, passengerAges, passengerDetails, passengerSummary);

                        // Resetting both spinners to the placeholder means that, if the selection
                        // actually changes, the listeners later store the placeholder's empty id
                        // and name.
                        boardingSpinner.setSelection(0);
                        droppingSpinner.setSelection(0);
                        nextIntent = new Intent(getApplicationContext(), AvailableRoutesActivityV2.class);

                    } else if (bookingSession.getJourneyType() == 2) {

                        alternateRouteRepository.saveSeatSelection(passengerCount, selectedSeatNumbers, String.valueOf(totalFare), String.valueOf(totalServiceCharge), String.valueOf(totalAge), passengerGenderSummary, fareTypeZeroCount, fareTypeOneCount, fareTypeTwoCount,
                                String.valueOf(fareTypeZeroTotal), String.valueOf(fareTypeOneTotal), String.valueOf(fareTypeTwoTotal), passengerFares, passengerGenders, passengerServiceCharges, passengerAges, passengerDetails, passengerSummary);

                        boardingSpinner.setSelection(0);
                        droppingSpinner.setSelection(0);
                        nextIntent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);

                    } else {

                        routeRepository.saveSeatSelection(passengerCount, selectedSeatNumbers, String.valueOf(totalFare), String.valueOf(totalServiceCharge), String.valueOf(totalAge), passengerGenderSummary, fareTypeZeroCount, fareTypeOneCount, fareTypeTwoCount,
                                String.valueOf(fareTypeZeroTotal), String.valueOf(fareTypeOneTotal), String.valueOf(fareTypeTwoTotal), passengerFares, passengerGenders, passengerServiceCharges, passengerAges, passengerDetails, passengerSummary);

                        boardingSpinner.setSelection(0);
                        droppingSpinner.setSelection(0);
                        nextIntent = new Intent(getApplicationContext(), DroppingBoardingSelectionActivity.class);

                    }

                    startActivity(nextIntent);

                }

            }

        } else {

            // Seat taps. A selected lower seat opens its dialog. An unselected seat is refused
            // once ten passengers exist (size above 9), and otherwise opens the dialog for the
            // current berth. Any exception is swallowed, so the tap then does nothing.
            try {

                if (view.isSelected()) {

                    if (showLowerBerth) {

                        showSeatDialog(view, view.getId(), true);
                        return;

                    }

                } else {

                    if (selectedPassengers.size() > 9) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatArrangementActivity.this);
                        builder.setMessage(StringIds.maximum_seat_error_message).setTitle("Alert!!..").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        messageDialogLocal = builder.create();
                        messageDialogLocal.getWindow().getAttributes().windowAnimations = StyleIds.DailogAnimation;
                        messageDialogLocal.show();
                        return;

                    } else {

                        if (showLowerBerth) {

                            showSeatDialog(view, view.getId(), true);
                            return;

                        }

                    }

                }

                // Reached for every upper-berth tap, selected or not, after the ten-seat limit
                // check, with the berth argument false.
                showSeatDialog(view, view.getId(), false);

            } catch (Exception pe) {
            }

        }

    }

    /**
     * One-shot background request. params[0] is the request name and params[1] the request body
     * for callService. The name is stored in a field so onPostExecute, which runs on the main
     * thread, can choose the parser; AsyncTask makes a field set in doInBackground visible there.
     */
    public class SeatDataLoader extends AsyncTask<String, Void, String> {

        String requestName;

        @Override
        protected String doInBackground(String... params) {

            requestName = params[0];

            return xmlClient.callService(params[0], params[1]);

        }

        @Override
        protected void onPostExecute(String result) {

            // A null or empty reply closes the progress dialog and opens InternetErrorActivity,
            // tagged with this screen as caller. This activity stays open.
            if (TextUtils.isEmpty(result)) {

                try {

                    if (progressDialog != null) {

                        if (progressDialog.isShowing()) {

                            progressDialog.dismiss();
                        }

                    }

                } catch (Exception pe) {
                }

                Intent internetErrorViewIntent = new Intent(SeatArrangementActivity.this
                        , InternetErrorActivity.class);
                internetErrorViewIntent.putExtra("caller", "SeatArrangementActivity");
                startActivity(internetErrorViewIntent);

            } else {

                // The seat reply carries both berths, so both parsers run on the same text before
                // the dialog is dismissed and the layout is chosen.
                if (requestName.equals("GetSeatArrangementDetails_STax_UBLB")) {

                    parseLowerBerth(result, "LowBerth");
                    parseUpperBerth(result, "UpBerth");

                    try {

                        if (progressDialog != null) {

                            if (progressDialog.isShowing()) {

                                progressDialog.dismiss();
                            }

                        }

                    } catch (Exception pe) {
                    }

                    // No seats in either berth opens the error screen and closes this one.
                    if (lowerSeatNumbers.length <= 0 && upperSeatNumbers.length <= 0) {

                        Intent noSeatViewIntent = new Intent(SeatArrangementActivity.this, InternetErrorActivity.class);
                        startActivity(noSeatViewIntent);
                        finish();

                    } else if (upperSeatNumbers.length <= 0 && lowerSeatNumbers.length > 0) {

                        // Lower berth only: the upper tab is hidden and showLowerBerth stays true,
                        // so picks read the lower arrays.
                        upperBerthTab.setVisibility(View.GONE);
                        lowerBerthTab.setVisibility(View.VISIBLE);

                        buildLowerBerth();
                    } else if (upperSeatNumbers.length > 0 && lowerSeatNumbers.length <= 0) {

                        upperBerthTab.setVisibility(View.VISIBLE);
                        lowerBerthTab.setVisibility(View.GONE);

                        // Upper berth only: after building, performClick runs the upper tab's
                        // listener. That shows the upper layout and clears showLowerBerth before
                        // any seat can be tapped.
                        buildUpperBerth();
                        upperBerthTab.performClick();
                    } else if (upperSeatNumbers.length > 0 && lowerSeatNumbers.length > 0) {

                        upperBerthTab.setVisibility(View.VISIBLE);
                        lowerBerthTab.setVisibility(View.VISIBLE);

                        // Both berths are built. The tab state is left unchanged, with
                        // showLowerBerth still true, until the user switches tabs.
                        buildLowerBerth();
                        buildUpperBerth();
                    }

                } else if (requestName.equals("GetBoardingDropDetails")) {

                    // The boarding-drop reply fills pickupPoints. It does not dismiss the progress
                    // dialog, which the seat reply handles.
                    parseBoardingDrops(result, "ITSBoardingDrop");

                }

            }

        }
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

}
