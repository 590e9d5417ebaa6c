/*
 * Shows the bus services running between two cities on one date, lets the user move that date one
 * day back or forward, and passes the chosen service on to seat selection. onCreate reads the
 * cities, the dates and the journey type from SessionManager, shows a progress dialog and starts a
 * RouteFetchTask. That task calls the web service off the main thread, then on the main thread
 * parseRoutes turns the XML reply into parallel arrays indexed by route. RouteAdapter draws one
 * row per index from those arrays. A row tap copies every array's value at that index into
 * OnwardBooking or AgentBookingStore and then opens SeatArrangementActivity. With journey type 2
 * the cities are swapped and the return date is used, and each arrow tap writes the new date to
 * the session before fetching again, so the session is the state that every step re-reads.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import storage.AgentBookingStore;
import storage.BannerDatabase;
import storage.OnwardBooking;
import session.SessionManager;

import model.BookingParams;

import crash.CrashHandler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Inflates its own layout into the contentFrame inherited from BaseActivity, so the shared header
 * views exist before onCreate looks them up by id. Nearly all of its state is held in fields,
 * because the fetch task, the adapter and several click listeners read and replace the same arrays
 * and dates.
 */
public class AvailableRoutesActivity extends BaseActivity {

    /**
     * requestBuilder only produces the request text. apiClient both sends it (callService) and
     * turns the reply string into a DOM document (parseXml).
     */
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient apiClient = new ServiceClient();
    /**
     * A separate BaseActivity object that serves only as a holder for the header back button and
     * title. The views it holds are found in this activity's own layout in onCreate.
     */
    private BaseActivity headerHelper = new BaseActivity();
    /**
     * Replaced by a new adapter after each successful fetch. It reads the route arrays by
     * reference, so it stays in step with the arrays that parseRoutes created in that same fetch.
     */
    RouteAdapter routeAdapter;
    /**
     * A new dialog is created before every fetch. showRoutes dismisses whichever instance the
     * field holds when the reply arrives, so if fetches overlap, only the most recently shown
     * dialog is dismissed.
     */
    ProgressDialog progressDialog;
    private SessionManager session;
    ListView routesList;

    /**
     * Each of the following arrays is rebuilt by parseRoutes with one slot per route element.
     * Index i of every array describes the same route, and that index is also the row position in
     * routesList. The item click handler and RouteAdapter both depend on this shared indexing.
     */
    private int[] companyIds;
    private String[] companyNames;
    private int[] fromCityIds;
    private String[] fromCityNames;
    private int[] toCityIds;
    private String[] toCityNames;
    private int[] routeIds;
    private int[] routeTimeIds;
    private String[] routeNames;
    private String[] routeTimes;
    private String[] cityTimes;
    private String[] arrivalTimes;
    private int[] busTypeIds;
    private String[] busTypeNames;
    private String[] bookingDates;
    private int[] arrangementIds;
    private String[] arrangementNames;
    private double[] acSeatRates;
    private double[] acSleeperRates;
    private double[] acSlumberRates;
    private double[] nonAcSeatRates;
    private double[] nonAcSleeperRates;
    private double[] nonAcSlumberRates;
    private String[] boardingPoints;
    private String[] droppingPoints;
    /**
     * Parsed from EmptySeats. A value of 0 blocks taps on that row in the item click listener and
     * shows the no-seats status in the row. A missing or non-numeric tag also leaves 0.
     */
    private int[] emptySeats;
    private String[] referenceNumbers;
    private double[] acSeatServiceTaxes;
    private double[] acSleeperServiceTaxes;
    private double[] acSlumberServiceTaxes;
    private double[] nonAcSeatServiceTaxes;
    private double[] nonAcSleeperServiceTaxes;
    private double[] nonAcSlumberServiceTaxes;
    private double[] baseAcSeatFares;
    private double[] baseAcSleeperFares;
    private double[] baseAcSlumberFares;
    private double[] baseNonAcSeatFares;
    private double[] baseNonAcSleeperFares;
    private double[] baseNonAcSlumberFares;
    private int[] busSeatTypes;
    private String[] serviceTaxes;
    private String[] serviceTaxRoundUps;
    private int[] includeTaxFlags;
    private String[] routeAmenities;
    /**
     * 1 when the route's IsSameDay tag is 1. These values drive the per-row indicator and, through
     * sameDayCount, the notice above the list.
     */
    private int[] sameDayFlags;

    private ImageView previousDayArrow;
    private ImageView nextDayArrow;
    private Calendar calendar;
    /**
     * Set with the current clock time. Dates parsed from the session fall at midnight, so a
     * selected date equal to the current day compares as before(today) and hides the previous-day
     * arrow. The equals branch is met only by an exact millisecond match.
     */
    private Date today;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateLabelFormat;
    private SimpleDateFormat dayNameFormat;
    /**
     * The date currently listed. Both arrows step one day from this date, and after each step it
     * is re-read from the session rather than taken from the calendar.
     */
    private Date selectedDate;
    /**
     * startDate is the parsed onward journey date and endDate is the parsed return date. endDate
     * stays null when the session has no return date, and in that case the code that compares the
     * two skips or throws.
     */
    private Date startDate;
    private Date endDate;
    private Date backDate;
    private Date forwardDate;
    /**
     * Shared scratch values for both arrow handlers: the stepped date in dd-MM-yyyy form and its
     * weekday name. Both are passed to the session together.
     */
    private String formattedDate;
    private String dayName;
    private Button serviceButton;
    private Dialog serviceDialog;
    private String returnDate;
    private OnwardBooking onwardBooking;
    private AgentBookingStore agentBookingStore;
    private String journeyDate;
    private String journeyNextDay;
    private String returnNextDay;
    TextView sameDayNotice;
    TextView noRoutesText;
    TextView routeCountLabel;
    private TextView dateLabel;
    /**
     * The last text written to dateLabel. If parsing fails inside an arrow handler, the label is
     * set again with this previous text.
     */
    private String dateLabelText = "";
    /**
     * Counts routes whose IsSameDay is 1 in the latest reply. parseRoutes resets it to 0, and
     * showRoutes shows the same-day notice only when it is above 0.
     */
    private int sameDayCount = 0;

    /**
     * Journey type 2 is set back to 1 before finishing, so the screen underneath sees the type it
     * had before the return leg. The header back button does the same and also plays the close
     * animation.
     */
    @Override
    public void onBackPressed() {

        if (session.getJourneyType() == 2) {
            session.setJourneyType(1);
        }
        finish();

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into the base class's contentFrame before any findViewById call.
        // The lookups below rely on these views already being attached.
        inflater.inflate(LayoutIds.activityAvailableRoutes, contentFrame, true);

        // Sets the process-wide default handler for uncaught exceptions, labelled with this
        // screen's name. Each time this activity is created, it replaces whichever handler was set
        // before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                AvailableRoutesActivity.this, "AvailableRoutesActivity"));

        onwardBooking = new OnwardBooking(AvailableRoutesActivity.this);
        agentBookingStore = new AgentBookingStore(AvailableRoutesActivity.this);
        headerHelper.headerButton = findViewById(ViewIds.headerBackButton);
        headerHelper.headerButton.setImageResource(DrawableIds.backArrow);
        headerHelper.headerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (session.getJourneyType() == 2)
                    session.setJourneyType(1);
                finish();
                try {
                    // Plays the close animation pair after finish(). Any exception thrown here is
                    // swallowed, so the back action still completes.
                    overridePendingTransition(AnimIds.closeEnter,
                            AnimIds.closeExit);
                } catch (Exception e) {
                }

            }
        });

        headerHelper.headerTitle = findViewById(ViewIds.titleText);
        headerHelper.headerTitle.setText("Select Services");

        previousDayArrow = findViewById(ViewIds.previousDayButton);
        nextDayArrow = findViewById(ViewIds.nextDayButton);

        try {
            calendar = Calendar.getInstance();
            today = new Date();
        } catch (Exception e) {
        }

        session = new SessionManager(AvailableRoutesActivity.this);
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();

        }

        noRoutesText = findViewById(ViewIds.noRoutesText);
        serviceButton = findViewById(ViewIds.serviceButton);
        routesList = findViewById(ViewIds.routesList);

        routeCountLabel = findViewById(ViewIds.arrangementText);
        sameDayNotice = findViewById(ViewIds.sameDayInfoText);
        dateLabel = findViewById(ViewIds.dateText);

        // dateFormat (dd-MM-yyyy) matches the date strings stored in the session. dateLabelFormat
        // writes the day, the full month name, the year, a comma and then the weekday. Both use
        // the device locale for names.
        dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateLabelFormat = new SimpleDateFormat("dd MMMM yyyy,EEEE",
                Locale.getDefault());

        try {
            // A return date is parsed only when the session holds a non-empty one. Otherwise
            // endDate stays null, and later comparisons of start and end either skip (null check)
            // or throw into their surrounding catch.
            if (session.getReturnDate() != null && session.getReturnDate().length() > 0)
                endDate = dateFormat.parse(session.getReturnDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            startDate = dateFormat.parse(session.getJourneyDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Journey type 2 lists the return leg. The request swaps the city ids, so the to city is
        // sent first, and it uses the return date. Only this mode shows serviceButton.
        if (session.getJourneyType() == 2) {

            serviceButton.setVisibility(View.VISIBLE);
            progressDialog = new ProgressDialog(AvailableRoutesActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.loadingMessage));
            progressDialog.setCancelable(false);
            // The dialog is shown only while the activity is not finishing, because showing a
            // window for a finishing activity can fail.
            if (!isFinishing())
                progressDialog.show();

            // The first element is the service method name and the second is the request body.
            // fetchRoutes passes both to callService. executeOnExecutor runs this first fetch on
            // the shared thread pool, while the arrow handlers use execute().
            new RouteFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{"GetAvailableRoutes_STax",
                    requestBuilder.buildAvailableRoutesRequest(
                            session.getToCityId(),
                            session.getFromCityId(),
                            session.getReturnDate()
                    )});

            try {
                selectedDate = dateFormat.parse(session.getReturnDate());
                dateLabelText = dateLabelFormat.format(selectedDate);

                dateLabel.setText(dateLabelText);

                // On the return leg the previous-day arrow is hidden when the return date is today
                // or earlier. It is also hidden when the return date equals the onward journey
                // date, so the return cannot be moved before the outward trip.
                if (selectedDate.equals(today) || selectedDate.before(today)) {
                    previousDayArrow.setVisibility(View.INVISIBLE);
                } else {
                    if (!endDate.equals(startDate))
                        previousDayArrow.setVisibility(View.VISIBLE);
                    else {
                        previousDayArrow.setVisibility(View.INVISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                progressDialog = new ProgressDialog(AvailableRoutesActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(StringIds.loadingMessage));
                progressDialog.setCancelable(false);
                if (!isFinishing())
                    progressDialog.show();
            } catch (Exception e) {
            }
            new RouteFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{"GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(session.getFromCityId(),
                    session.getToCityId(),
                    session.getJourneyDate())});

            try {
                // In onward mode the previous-day arrow depends only on whether the journey date
                // is after today. The next-day arrow is set only when both dates are known: it is
                // hidden when the journey date equals the return date and shown otherwise.
                selectedDate = dateFormat.parse(session.getJourneyDate());

                if (selectedDate.equals(today) || selectedDate.before(today)) {
                    previousDayArrow.setVisibility(View.INVISIBLE);
                } else {
                    previousDayArrow.setVisibility(View.VISIBLE);
                }

                dateLabelText = dateLabelFormat.format(selectedDate);
                dateLabel.setText(dateLabelText);

                // When there is no return date, endDate is null and nextDayArrow keeps the
                // visibility it has in the layout.
                if (startDate != null && endDate != null) {
                    if (startDate.equals(endDate))
                        nextDayArrow.setVisibility(View.INVISIBLE);
                    else
                        nextDayArrow.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // Steps the listed date back one day, stores it in the session for the current leg,
        // re-reads the session dates, updates both arrows and the label, then fetches again. Any
        // exception, for example a null selectedDate, is printed and the tap does nothing more.
        previousDayArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                try {

                    calendar.setTime(selectedDate);

                    // Adding -1 to DAY_OF_YEAR moves across month and year boundaries, so the
                    // first day of a month becomes the last day of the month before.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    backDate = calendar.getTime();
                    formattedDate = dateFormat.format(backDate);

                    dayName = dayNameFormat.format(backDate);

                    if (session.getJourneyType() == 2) {
                        // The return date and its weekday name are written to the session first,
                        // and then every date is parsed back from the session. This keeps
                        // startDate, endDate and selectedDate equal to what the session now holds.
                        session.setReturnDate(formattedDate, dayName);

                        try {
                            endDate = dateFormat.parse(session.getReturnDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            startDate = dateFormat.parse(session.getJourneyDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            selectedDate = dateFormat.parse(session.getReturnDate());

                            // Same visibility rule as in onCreate for the return leg: hide the
                            // arrow for today or earlier, and also when the return date has
                            // reached the journey date.
                            if (selectedDate.equals(today) || selectedDate.before(today)) {
                                previousDayArrow.setVisibility(View.INVISIBLE);
                            } else {
                                if (!endDate.equals(startDate))
                                    previousDayArrow.setVisibility(View.VISIBLE);
                                else
                                    previousDayArrow.setVisibility(View.INVISIBLE);
                            }

                            dateLabelText = dateLabelFormat.format(selectedDate);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs outside the parse try, so the label shows either the new date or,
                        // if parsing failed, the text it had before.
                        dateLabel.setText(dateLabelText);

                        try {
                            progressDialog = new ProgressDialog(AvailableRoutesActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(getString(StringIds.loadingMessage));
                            // Unlike onCreate, this does not check isFinishing. A failure while
                            // showing is swallowed and the fetch still starts.
                            progressDialog.show();
                        } catch (Exception e) {
                        }
                        // Same request as the first return-leg fetch, with the cities swapped and
                        // the session's new return date. Plain execute() is used here.
                        new RouteFetchTask().execute(new String[]{
                                "GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(
                                session.getToCityId(),
                                session.getFromCityId(),
                                session.getReturnDate())});

                    } else {
                        // In onward mode the journey date is moved, and the return date is only
                        // re-read. If the onward date reaches the return date, the next-day arrow
                        // is hidden below.
                        session.setJourneyDate(formattedDate,
                                dayName);

                        try {
                            if (session.getReturnDate() != null
                                    && session.getReturnDate().length() > 0)
                                endDate = dateFormat.parse(session.getReturnDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            startDate = dateFormat.parse(session.getJourneyDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Hides the next-day arrow when the onward date has reached the return
                            // date, which keeps the outward trip from moving past the return. When
                            // either date is null the arrow is left unchanged.
                            if (startDate != null && endDate != null) {
                                if (startDate.equals(endDate))
                                    nextDayArrow.setVisibility(View.INVISIBLE);
                                else
                                    nextDayArrow.setVisibility(View.VISIBLE);
                            }
                            selectedDate = dateFormat.parse(session.getJourneyDate());

                            if (selectedDate.equals(today) || selectedDate.before(today)) {
                                previousDayArrow.setVisibility(View.INVISIBLE);
                            } else {
                                previousDayArrow.setVisibility(View.VISIBLE);
                            }

                            dateLabelText = dateLabelFormat.format(selectedDate);
                            dateLabel.setText(dateLabelText);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            progressDialog = new ProgressDialog(AvailableRoutesActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(getString(StringIds.loadingMessage));
                            progressDialog.show();
                        } catch (Exception e) {
                        }
                        // The onward fetch sends the cities in their normal order with the
                        // session's new journey date.
                        new RouteFetchTask().execute(new String[]{
                                "GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(session
                                .getFromCityId(), session.getToCityId(), session
                                .getJourneyDate())});

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Mirror of the previous-day handler, adding one day instead. The checks after it are the
        // same: the return leg re-tests the previous arrow against today and the journey date, and
        // onward mode re-tests both arrows. Exceptions are swallowed without printing.
        nextDayArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                try {

                    calendar.setTime(selectedDate);

                    // Adding 1 to DAY_OF_YEAR carries into the next month or year. For example,
                    // the last day of a month becomes the first day of the following one.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    forwardDate = calendar.getTime();
                    formattedDate = dateFormat.format(forwardDate);

                    dayName = dayNameFormat.format(forwardDate);

                    if (session.getJourneyType() == 2) {
                        session.setReturnDate(formattedDate, dayName);

                        try {
                            endDate = dateFormat.parse(session.getReturnDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            startDate = dateFormat.parse(session.getJourneyDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            selectedDate = dateFormat.parse(session.getReturnDate());

                            if (selectedDate.equals(today) || selectedDate.before(today)) {
                                previousDayArrow.setVisibility(View.INVISIBLE);
                            } else {
                                if (!endDate.equals(startDate))
                                    previousDayArrow.setVisibility(View.VISIBLE);
                                else
                                    previousDayArrow.setVisibility(View.INVISIBLE);
                            }
                            dateLabelText = dateLabelFormat.format(selectedDate);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dateLabel.setText(dateLabelText);

                        try {
                            progressDialog = new ProgressDialog(AvailableRoutesActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(getString(StringIds.loadingMessage));
                            progressDialog.show();
                        } catch (Exception e) {
                        }
                        new RouteFetchTask().execute(new String[]{
                                "GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(
                                session.getToCityId(),
                                session.getFromCityId(),
                                session.getReturnDate())});
                    } else {

                        session.setJourneyDate(formattedDate,
                                dayName);

                        try {
                            if (session.getReturnDate() != null
                                    && session.getReturnDate().length() > 0)
                                endDate = dateFormat.parse(session.getReturnDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            startDate = dateFormat.parse(session.getJourneyDate());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            if (startDate != null && endDate != null) {
                                if (startDate.equals(endDate))
                                    nextDayArrow.setVisibility(View.INVISIBLE);
                                else
                                    nextDayArrow.setVisibility(View.VISIBLE);
                            }
                            selectedDate = dateFormat.parse(session.getJourneyDate());

                            if (selectedDate.equals(today) || selectedDate.before(today)) {
                                previousDayArrow.setVisibility(View.INVISIBLE);
                            } else {
                                previousDayArrow.setVisibility(View.VISIBLE);
                            }

                            dateLabelText = dateLabelFormat.format(selectedDate);
                            dateLabel.setText(dateLabelText);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            progressDialog = new ProgressDialog(AvailableRoutesActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(getString(StringIds.loadingMessage));
                            progressDialog.show();
                        } catch (Exception e) {
                        }
                        new RouteFetchTask().execute(new String[]{
                                "GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(session
                                .getFromCityId(), session.getToCityId(), session
                                .getJourneyDate())});
                    }


                } catch (Exception e) {
                }

            }
        });

        // Offers to go on to payment. This button is shown only in journey type 2, when the return
        // leg is listed.
        serviceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDialog = new Dialog(AvailableRoutesActivity.this);

                serviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                serviceDialog.setContentView(LayoutIds.dialogConfirm);
                // The dialog can only be closed with its own buttons, because it is not
                // cancelable.
                serviceDialog.setCancelable(false);

                TextView dialogText = serviceDialog.findViewById(ViewIds.titleText);
                dialogText.setText(getResources().getString(StringIds.proceedConfirmation));

                Button yesButton = serviceDialog.findViewById(ViewIds.yesButton);
                Button noButton = serviceDialog.findViewById(ViewIds.noButton);
                yesButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceDialog.cancel();
                        // Journey type 0 is set before payment starts. showRoutes then skips
                        // reading the return date for type 0.
                        session.setJourneyType(0);
                        Intent intent = new Intent(getApplicationContext(), PaymentSelectionActivityV2.class);
                        startActivity(intent);
                    }
                });

                noButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceDialog.cancel();
                    }
                });

                serviceDialog.show();
            }
        });

        // Taps are ignored for routes with 0 empty seats. Otherwise every array's value at the
        // tapped position is saved for the current leg. The journey type picks the store:
        // AgentBookingStore for type 2 and OnwardBooking for the rest. Fares and taxes are passed
        // as text, so a parsed 450 becomes "450.0".
        routesList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position indexes the arrays from the latest parseRoutes call. These are the same
                // arrays the current adapter was built from, so row and data match.
                if (emptySeats[position] != 0) {
                    if (session.getJourneyType() == 2) {

                        agentBookingStore.saveSelectedRoute(
                                companyIds[position],
                                companyNames[position],
                                fromCityIds[position],
                                fromCityNames[position],
                                toCityIds[position],
                                toCityNames[position],
                                routeIds[position],
                                routeTimeIds[position],
                                routeNames[position],
                                routeTimes[position],
                                cityTimes[position],
                                arrivalTimes[position],
                                busTypeIds[position],
                                busTypeNames[position],
                                bookingDates[position],
                                arrangementIds[position],
                                arrangementNames[position],
                                String.valueOf(acSeatRates[position]),
                                String.valueOf(acSleeperRates[position]),
                                String.valueOf(acSlumberRates[position]),
                                String.valueOf(nonAcSeatRates[position]),
                                String.valueOf(nonAcSleeperRates[position]),
                                String.valueOf(nonAcSlumberRates[position]),
                                boardingPoints[position],
                                droppingPoints[position],
                                emptySeats[position],
                                referenceNumbers[position],
                                String.valueOf(acSeatServiceTaxes[position]),
                                String.valueOf(acSleeperServiceTaxes[position]),
                                String.valueOf(acSlumberServiceTaxes[position]),
                                String.valueOf(nonAcSeatServiceTaxes[position]),
                                String.valueOf(nonAcSleeperServiceTaxes[position]),
                                String.valueOf(nonAcSlumberServiceTaxes[position]),
                                String.valueOf(baseAcSeatFares[position]),
                                String.valueOf(baseAcSleeperFares[position]),
                                String.valueOf(baseAcSlumberFares[position]),
                                String.valueOf(baseNonAcSeatFares[position]),
                                String.valueOf(baseNonAcSleeperFares[position]),
                                String.valueOf(baseNonAcSlumberFares[position]),
                                busSeatTypes[position],
                                serviceTaxes[position],
                                serviceTaxRoundUps[position],
                                includeTaxFlags[position]);

                        // Seat selection receives the bus type id as the BUSTYPE extra. The other
                        // route details are read from the store saved just above.
                        Intent intent = new Intent(getApplicationContext(), SeatArrangementActivity.class);
                        intent.putExtra("BUSTYPE", busTypeIds[position]);
                        startActivity(intent);

                    } else {


                        onwardBooking.saveSelectedRoute(
                                companyIds[position],
                                companyNames[position],
                                fromCityIds[position],
                                fromCityNames[position],
                                toCityIds[position],
                                toCityNames[position],
                                routeIds[position],
                                routeTimeIds[position],
                                routeNames[position],
                                routeTimes[position],
                                cityTimes[position],
                                arrivalTimes[position],
                                busTypeIds[position],
                                busTypeNames[position],
                                bookingDates[position],
                                arrangementIds[position],
                                arrangementNames[position],
                                String.valueOf(acSeatRates[position]),
                                String.valueOf(acSleeperRates[position]),
                                String.valueOf(acSlumberRates[position]),
                                String.valueOf(nonAcSeatRates[position]),
                                String.valueOf(nonAcSleeperRates[position]),
                                String.valueOf(nonAcSlumberRates[position]),
                                boardingPoints[position],
                                droppingPoints[position],
                                emptySeats[position],
                                referenceNumbers[position],
                                String.valueOf(acSeatServiceTaxes[position]),
                                String.valueOf(acSleeperServiceTaxes[position]),
                                String.valueOf(acSlumberServiceTaxes[position]),
                                String.valueOf(nonAcSeatServiceTaxes[position]),
                                String.valueOf(nonAcSleeperServiceTaxes[position]),
                                String.valueOf(nonAcSlumberServiceTaxes[position]),
                                String.valueOf(baseAcSeatFares[position]),
                                String.valueOf(baseAcSleeperFares[position]),
                                String.valueOf(baseAcSlumberFares[position]),
                                String.valueOf(baseNonAcSeatFares[position]),
                                String.valueOf(baseNonAcSleeperFares[position]),
                                String.valueOf(baseNonAcSlumberFares[position]),
                                busSeatTypes[position],
                                serviceTaxes[position],
                                serviceTaxRoundUps[position],
                                includeTaxFlags[position]);

                        Intent intent = new Intent(getApplicationContext(), SeatArrangementActivity.class);
                        intent.putExtra("BUSTYPE", busTypeIds[position]);
                        startActivity(intent);

                    }

                }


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
     * Parses the reply and builds fresh arrays sized to the number of elements named by tag, so a
     * reply with no matches gives empty arrays and an empty list. Each field is read inside its
     * own try. A missing child tag or an unparsable number leaves that slot at its default (0, 0.0
     * or null) and does not stop the other fields.
     */
    public void parseRoutes(String result, String tag) {

        // The tag lookup searches the whole document, so matching elements at any depth count as
        // routes.
        NodeList nodeList = apiClient.parseXml(result).getElementsByTagName(tag);
        Element e;

        companyIds = new int[nodeList.getLength()];
        companyNames = new String[nodeList.getLength()];
        fromCityIds = new int[nodeList.getLength()];
        fromCityNames = new String[nodeList.getLength()];
        toCityIds = new int[nodeList.getLength()];
        toCityNames = new String[nodeList.getLength()];
        routeIds = new int[nodeList.getLength()];
        routeTimeIds = new int[nodeList.getLength()];
        routeNames = new String[nodeList.getLength()];
        routeTimes = new String[nodeList.getLength()];
        cityTimes = new String[nodeList.getLength()];
        arrivalTimes = new String[nodeList.getLength()];
        busTypeIds = new int[nodeList.getLength()];
        busTypeNames = new String[nodeList.getLength()];
        bookingDates = new String[nodeList.getLength()];
        arrangementIds = new int[nodeList.getLength()];
        arrangementNames = new String[nodeList.getLength()];
        acSeatRates = new double[nodeList.getLength()];
        acSleeperRates = new double[nodeList.getLength()];
        acSlumberRates = new double[nodeList.getLength()];
        nonAcSeatRates = new double[nodeList.getLength()];
        nonAcSleeperRates = new double[nodeList.getLength()];
        nonAcSlumberRates = new double[nodeList.getLength()];
        boardingPoints = new String[nodeList.getLength()];
        droppingPoints = new String[nodeList.getLength()];
        emptySeats = new int[nodeList.getLength()];
        referenceNumbers = new String[nodeList.getLength()];
        acSeatServiceTaxes = new double[nodeList.getLength()];
        acSleeperServiceTaxes = new double[nodeList.getLength()];
        acSlumberServiceTaxes = new double[nodeList.getLength()];
        nonAcSeatServiceTaxes = new double[nodeList.getLength()];
        nonAcSleeperServiceTaxes = new double[nodeList.getLength()];
        nonAcSlumberServiceTaxes = new double[nodeList.getLength()];
        baseAcSeatFares = new double[nodeList.getLength()];
        baseAcSleeperFares = new double[nodeList.getLength()];
        baseAcSlumberFares = new double[nodeList.getLength()];
        baseNonAcSeatFares = new double[nodeList.getLength()];
        baseNonAcSleeperFares = new double[nodeList.getLength()];
        baseNonAcSlumberFares = new double[nodeList.getLength()];
        busSeatTypes = new int[nodeList.getLength()];
        serviceTaxes = new String[nodeList.getLength()];
        serviceTaxRoundUps = new String[nodeList.getLength()];
        includeTaxFlags = new int[nodeList.getLength()];
        sameDayFlags = new int[nodeList.getLength()];
        routeAmenities = new String[nodeList.getLength()];

        // Reset before the loop so the count reflects only this reply and not earlier dates.
        sameDayCount = 0;

        for (int i = 0; i < nodeList.getLength(); i++) {

            e = (Element) nodeList.item(i);
            try {
                // Only the first child with each name is read (item(0)). If the tag is absent,
                // item(0) returns null and the call on it throws, which the empty catch absorbs.
                companyIds[i] = Integer.parseInt(e
                        .getElementsByTagName("CompanyID").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                companyNames[i] = e.getElementsByTagName("CompanyName").item(0)
                        .getTextContent();
            } catch (Exception n) {
            }
            try {
                fromCityIds[i] = Integer.parseInt(e
                        .getElementsByTagName("FromCityId").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                fromCityNames[i] = e.getElementsByTagName("FromCityName")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }
            try {
                toCityIds[i] = Integer.parseInt(e
                        .getElementsByTagName("ToCityId").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                toCityNames[i] = e.getElementsByTagName("ToCityName").item(0)
                        .getTextContent();
            } catch (Exception n) {
            }
            try {
                routeIds[i] = Integer.parseInt(e
                        .getElementsByTagName("RouteID").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                routeTimeIds[i] = Integer.parseInt(e
                        .getElementsByTagName("RouteTimeID").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                routeNames[i] = e.getElementsByTagName("RouteName").item(0)
                        .getTextContent();
            } catch (Exception n) {
            }
            try {
                routeTimes[i] = e.getElementsByTagName("RouteTime").item(0)
                        .getTextContent();
            } catch (Exception n) {
            }
            try {
                cityTimes[i] = e.getElementsByTagName("CityTime").item(0)
                        .getTextContent();
            } catch (Exception n) {
            }
            try {
                arrivalTimes[i] = e.getElementsByTagName("ArrivalTime")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }
            try {
                busTypeIds[i] = Integer.parseInt(e
                        .getElementsByTagName("BusType").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                busTypeNames[i] = e.getElementsByTagName("BusTypeName")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }
            try {
                bookingDates[i] = e.getElementsByTagName("BookingDate")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }
            try {
                arrangementIds[i] = Integer.parseInt(e
                        .getElementsByTagName("ArrangementID").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                arrangementNames[i] = e.getElementsByTagName("ArrangementName")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }
            // Rates and taxes use Double.parseDouble, so text such as "450" or "450.50" both
            // parse, while an empty tag throws and leaves 0.0.
            try {
                acSeatRates[i] = Double.parseDouble(e
                        .getElementsByTagName("AcSeatRate").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                acSleeperRates[i] = Double.parseDouble(e
                        .getElementsByTagName("AcSleeperRate").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                acSlumberRates[i] = Double.parseDouble(e
                        .getElementsByTagName("AcSlumberRate").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                nonAcSeatRates[i] = Double.parseDouble(e
                        .getElementsByTagName("NonAcSeatRate").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                nonAcSleeperRates[i] = Double.parseDouble(e
                        .getElementsByTagName("NonAcSleeperRate").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                nonAcSlumberRates[i] = Double.parseDouble(e
                        .getElementsByTagName("NonAcSlumberRate").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                boardingPoints[i] = e.getElementsByTagName("BoardingPoints")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }
            try {
                droppingPoints[i] = e.getElementsByTagName("DroppingPoints")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }
            try {
                emptySeats[i] = Integer.parseInt(e
                        .getElementsByTagName("EmptySeats").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                referenceNumbers[i] = e.getElementsByTagName("ReferenceNumber")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }

            // The amenity string is kept raw here. RouteAdapter splits it into name and value rows
            // only when its icon is tapped.
            try {
                routeAmenities[i] = e.getElementsByTagName("RouteAmenities")
                        .item(0).getTextContent();
            } catch (Exception n) {
            }

            try {
                acSeatServiceTaxes[i] = Double.parseDouble(e
                        .getElementsByTagName("AcSeatServiceTax").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                acSleeperServiceTaxes[i] = Double.parseDouble(e
                        .getElementsByTagName("AcSlpServiceTax").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                acSlumberServiceTaxes[i] = Double.parseDouble(e
                        .getElementsByTagName("AcSlmbServiceTax").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                nonAcSeatServiceTaxes[i] = Double.parseDouble(e
                        .getElementsByTagName("NonAcSeatServiceTax").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                nonAcSleeperServiceTaxes[i] = Double.parseDouble(e
                        .getElementsByTagName("NonAcSlpServiceTax").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                nonAcSlumberServiceTaxes[i] = Double.parseDouble(e
                        .getElementsByTagName("NonAcSlmbServiceTax").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }

            try {
                baseAcSeatFares[i] = Double.parseDouble(e
                        .getElementsByTagName("BaseAcSeat").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                baseAcSleeperFares[i] = Double.parseDouble(e
                        .getElementsByTagName("BaseAcSlp").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                baseAcSlumberFares[i] = Double.parseDouble(e
                        .getElementsByTagName("BaseAcSlmb").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                baseNonAcSeatFares[i] = Double.parseDouble(e
                        .getElementsByTagName("BaseNonAcSeat").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                baseNonAcSleeperFares[i] = Double.parseDouble(e
                        .getElementsByTagName("BaseNonAcSlp").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }
            try {
                baseNonAcSlumberFares[i] = Double.parseDouble(e
                        .getElementsByTagName("BaseNonAcSlmb").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }

            try {
                serviceTaxes[i] = e.getElementsByTagName("ServiceTax").item(0)
                        .getTextContent();
            } catch (Exception n) {
            }

            try {
                serviceTaxRoundUps[i] = e
                        .getElementsByTagName("ServiceTaxRoundUp").item(0)
                        .getTextContent();
            } catch (Exception n) {
            }

            try {
                includeTaxFlags[i] = Integer.parseInt(e
                        .getElementsByTagName("IsIncludeTax").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }

            try {
                busSeatTypes[i] = Integer.parseInt(e
                        .getElementsByTagName("BusSeatType").item(0)
                        .getTextContent());
            } catch (Exception n) {
            }


            // sameDayCount is raised only after a successful parse equal to 1. For example, three
            // routes with IsSameDay values 1, 0 and 1 give a count of 2, and the notice is shown.
            try {
                sameDayFlags[i] = Integer.parseInt(e
                        .getElementsByTagName("IsSameDay").item(0)
                        .getTextContent());

                if (sameDayFlags[i] == 1)
                    sameDayCount += 1;

            } catch (Exception n) {
            }
        }
    }

    /**
     * Runs one web service call per instance. doInBackground calls fetchRoutes on a worker thread,
     * and onPostExecute passes the reply to showRoutes on the main thread. It is a raw AsyncTask,
     * so parameters and the result are cast between Object and String here.
     */
    public class RouteFetchTask extends AsyncTask {

        /**
         * Set on the worker thread in fetchRoutes and read on the main thread in showRoutes.
         * AsyncTask makes values set in doInBackground visible to onPostExecute.
         */
        String requestKind;

        /**
         * params[0] is the service method name and params[1] is the request body. Both come from
         * the String array built at each execute call.
         */
        protected String fetchRoutes(String... params) {
            requestKind = params[0];
            return apiClient.callService(params[0], params[1]);
        }

        protected void showRoutes(String result) {

            // An empty reply closes this screen and opens InternetErrorActivity. The dialog is
            // dismissed first so its window is not left attached to the finishing activity.
            if (result.equals("")) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                finish();
                Intent intent = new Intent(AvailableRoutesActivity.this,
                        InternetErrorActivity.class);
                startActivity(intent);

            } else {
                // Only replies for GetAvailableRoutes_STax are handled. The list is parsed before
                // the dialog is dismissed, so the spinner stays up through parsing.
                if (requestKind.equals("GetAvailableRoutes_STax")) {
                    // Hidden before parsing so a message left over from an earlier empty date does
                    // not stay on screen when the new date has routes.
                    noRoutesText.setVisibility(View.GONE);
                    parseRoutes(result, "AllRouteBusLists");
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    // Builds the "next day" text for the same-day notice. The date is parsed in
                    // dd-MM-yyyy and one day is added, so the last day of a month rolls into the
                    // next month. This formatter uses a fixed English locale.
                    journeyDate = session.getJourneyDate();
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "dd-MM-yyyy", Locale.ENGLISH);
                    Calendar c = Calendar.getInstance();
                    try {
                        c.setTime(formatter.parse(journeyDate));
                        c.add(Calendar.DATE, 1);
                        journeyNextDay = formatter.format(c.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The return date is read for every journey type except 0. If it is empty or
                    // unparsable, the stack trace is printed and returnNextDay keeps any earlier
                    // value.
                    if (session.getJourneyType() != 0) {
                        returnDate = session.getReturnDate();
                        SimpleDateFormat formatter2 = new SimpleDateFormat(
                                "dd-MM-yyyy", Locale.getDefault());
                        Calendar c2 = Calendar.getInstance();
                        try {
                            c2.setTime(formatter2.parse(returnDate));
                            c2.add(Calendar.DATE, 1);
                            returnNextDay = formatter2.format(c2.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // The notice names the listed date and the day after: the return dates for
                    // type 2, and the journey dates otherwise. It is hidden when no route in this
                    // reply has IsSameDay set to 1.
                    if (sameDayCount > 0) {

                        sameDayNotice.setVisibility(View.VISIBLE);

                        if (session.getJourneyType() == 2) {

                            sameDayNotice.setText(getString(
                                    StringIds.sameDayNoticePrefix)
                                    + returnDate
                                    + getString(
                                    StringIds.sameDayNoticeSeparator)
                                    + returnNextDay
                            );
                        } else {
                            sameDayNotice.setText(getString(
                                    StringIds.sameDayNoticePrefix)
                                    + journeyDate
                                    + getString(
                                    StringIds.sameDayNoticeSeparator)
                                    + journeyNextDay
                            );
                        }
                    } else {
                        sameDayNotice.setVisibility(View.GONE);
                    }


                    // The adapter is given references to the freshly parsed arrays. Note the
                    // slumber-before-sleeper order, which matches the constructor's parameter
                    // order.
                    routeAdapter = new RouteAdapter(getApplicationContext(),
                            routeNames, toCityNames, cityTimes, baseAcSeatFares,
                            baseAcSlumberFares, baseAcSleeperFares,
                            baseNonAcSeatFares, baseNonAcSlumberFares, baseNonAcSleeperFares, emptySeats,
                            busTypeIds, arrivalTimes, arrangementNames, sameDayFlags, routeAmenities);

                    // getCount comes from the routeNames array handed to ArrayAdapter, so it
                    // equals the number of parsed route elements.
                    if (routeAdapter.getCount() != 0) {
                        routesList.setAdapter(routeAdapter);

                        // Each search that returns routes is recorded in BannerDatabase with the
                        // session's city ids as text, the city names and the journey date. The
                        // database is closed whether or not the insert threw.
                        BannerDatabase banner = new BannerDatabase(AvailableRoutesActivity.this);
                        try {
                            BookingParams p = new BookingParams();
                            p.fromCityId = (String.valueOf(session.getFromCityId()));
                            p.toCityId = (String.valueOf(session.getToCityId()));
                            p.fromCityName = (session.getFromCityName());
                            p.toCityName = (session.getToCityName());
                            p.journeyDate = (session.getJourneyDate());
                            banner.addSearch(p);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        banner.close();
                    } else {
                        // With no routes, the adapter is removed and the no-routes text is shown.
                        // Both journey types take the same steps.
                        if (session.getJourneyType() == 2) {
                            routesList.setAdapter(null);
                            noRoutesText.setVisibility(View.VISIBLE);
                        } else {
                            routesList.setAdapter(null);
                            noRoutesText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRoutes((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showRoutes((String) result);
        }
    }

    /**
     * Draws one route row for each index of the parallel arrays passed in. The ArrayAdapter is
     * backed by the route names only for its count. Every other value is read from the array
     * fields at the row's position. It also builds the amenities dialog when a row's icon is
     * tapped.
     */
    public class RouteAdapter extends ArrayAdapter {
        Context context;
        /**
         * Scratch state for the amenities dialog. It is shared by every row of this adapter and
         * overwritten each time an icon is tapped.
         */
        String allNames = "";
        String allValues = "";
        String rawAmenities = "";
        String currentEntry = "";
        String[] amenityCodes;
        String[] amenityNames;
        String[] amenityValues;
        String[] names = null;
        TextView nameView;
        TextView valueView;
        String[] amenityEntries = null;
        StringTokenizer tokenizer;
        Button closeButton;

        String[] routeNames;
        String[] toCity;
        String[] toCityTime;

        double[] baseAcSeatFares;
        double[] baseAcSlumberFares;
        double[] baseAcSleeperFares;
        double[] baseNonAcSeatFares;
        double[] baseNonAcSlumberFares;
        double[] baseNonAcSleeperFares;
        int[] emptySeats;
        int[] busTypeIds;
        String[] arrivalTimes;
        String[] arrangementNames;
        int[] sameDayFlags;
        String[] routeAmenities;

        /**
         * The parameters list slumber fares before sleeper fares, and each is stored in the field
         * of the matching name. Callers must pass the arrays in this order or the labels will show
         * the wrong fare.
         */
        public RouteAdapter(Context c, String[] routeName,
                            String[] toCityName, String[] toCityTimes, double[] acSeatFares,
                            double[] acSlumberFares, double[] acSleeperFares, double[] nonAcSeatFares,
                            double[] nonAcSlumberFares, double[] nonAcSleeperFares,
                            int[] empty, int[] type, String[] arvTime,
                            String[] arrangementName, int[] sameDay, String[] amenities) {

            // ArrayAdapter is given the row layout and the route name array, and it takes its
            // count from that array.
            super(c, LayoutIds.rowRoute,
                    routeName);

            context = c;
            routeNames = routeName;
            toCity = toCityName;
            toCityTime = toCityTimes;
            baseAcSeatFares = acSeatFares;
            baseAcSleeperFares = acSleeperFares;
            baseAcSlumberFares = acSlumberFares;
            baseNonAcSeatFares = nonAcSeatFares;
            baseNonAcSlumberFares = nonAcSlumberFares;
            baseNonAcSleeperFares = nonAcSleeperFares;
            emptySeats = empty;
            busTypeIds = type;
            arrivalTimes = arvTime;
            arrangementNames = arrangementName;
            sameDayFlags = sameDay;
            routeAmenities = amenities;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call without using convertView. Fare views
            // therefore start with the layout's own visibility and become visible only when their
            // fare is above 0.
            final View vi = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    LayoutIds.rowRoute, parent, false);
            TextView arrangementView = vi
                    .findViewById(ViewIds.arrangementText);
            TextView acInfo = vi
                    .findViewById(ViewIds.busTypeText);
            TextView fromCityTime = vi
                    .findViewById(ViewIds.departureTimeText);
            TextView arrivalTime = vi
                    .findViewById(ViewIds.arrivalTimeText);
            TextView statusText = vi
                    .findViewById(ViewIds.statusText);
            TextView noOfSeats = vi
                    .findViewById(ViewIds.seatCountText);

            TextView sameDayIndicator = vi
                    .findViewById(ViewIds.sameDayIndicator);

            ImageView amenitiesIcon = vi
                    .findViewById(ViewIds.amenitiesIcon);

            TextView acSeater = vi
                    .findViewById(ViewIds.acSeatFare);
            TextView acSlumber = vi
                    .findViewById(ViewIds.acSlumberFare);
            TextView acSleeper = vi
                    .findViewById(ViewIds.acSleeperFare);
            TextView nonAcSlumber = vi
                    .findViewById(ViewIds.nonAcSlumberFare);
            TextView nonAcSleeper = vi
                    .findViewById(ViewIds.nonAcSleeperFare);
            TextView nonAcSeater = vi
                    .findViewById(ViewIds.nonAcSeatFare);
            TextView fromCityView = vi
                    .findViewById(ViewIds.fromCityText);
            TextView toCityView = vi
                    .findViewById(ViewIds.toCityText);

            String acOrNonAc = "";

            // The amenities icon appears only for a non-empty amenity string. Otherwise (also for a
            // route without the tag) the icon is removed from the row layout.
            if (routeAmenities[position] != null && routeAmenities[position].length() > 0) {
                amenitiesIcon.setVisibility(View.VISIBLE);
                amenitiesIcon.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (routeAmenities[position].length() > 0 || routeAmenities[position] != null) {

                            // Amenities use # between entries and | between the fields of one
                            // entry: code, name and an optional value. For example,
                            // "1|WiFi|Yes#2|Blanket" gives two rows, "WiFi" with "Yes" and
                            // "Blanket" with an empty value.
                            rawAmenities = routeAmenities[position];
                            // Break entered all amenities by #
                            amenityEntries = rawAmenities.split("#");

                            // Arrays to hold Amenitiy Data
                            amenityCodes = new String[amenityEntries.length];
                            amenityNames = new String[amenityEntries.length];
                            amenityValues = new String[amenityEntries.length];

                            // Get Screen Size
                            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            @SuppressWarnings("deprecation")
                            int displayWidth = display.getWidth();

                            // Create Dialog Box
                            final Dialog amenitiesDialog = new Dialog(vi.getRootView().getContext());
                            // The dialog takes its layout from dialogAmenities, and the table of
                            // rows is added into that layout's amenitiesContainer.
                            amenitiesDialog.setContentView(LayoutIds.dialogAmenities);
                            amenitiesDialog.setTitle("Route Amenities");

                            LinearLayout mainLayout = amenitiesDialog.findViewById(ViewIds.amenitiesContainer);

                            // Create table
                            LinearLayout table = new LinearLayout(getContext());
                            table.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            table.setOrientation(LinearLayout.VERTICAL);

                            // i also serves as the view id of both text views in row i, so each
                            // row's name and value views share one id.
                            int i;

                            for (i = 0; i < amenityEntries.length; i++) {

                                LinearLayout row = new LinearLayout(getContext());
                                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                row.setOrientation(LinearLayout.HORIZONTAL);

                                currentEntry = amenityEntries[i];

                                // An entry needs at least two |-separated tokens. With only a
                                // code, the second nextToken throws NoSuchElementException, and no
                                // catch here handles it.
                                tokenizer = new StringTokenizer(currentEntry, "|");

                                amenityCodes[i] = tokenizer.nextToken();
                                amenityNames[i] = "" + tokenizer.nextToken();
                                amenityValues[i] = (tokenizer.hasMoreElements()) ? "" + tokenizer.nextToken() : "";

                                // Concat Everything
                                allNames += amenityNames[i] + "\n\n";
                                allValues += amenityValues[i] + "\n\n";

                                // Create TextView for Name

                                nameView = new TextView(getContext());
                                // Both views in a row are given id i. Nothing in this dialog looks
                                // them up by id.
                                nameView.setId(i);
                                nameView.setPadding(3, 3, 3, 3);
                                nameView.setTextColor(Color.BLACK);
                                nameView.setText("" + amenityNames[i].trim());
                                // The name column takes 65% of the display width and the value
                                // column 35%. On a 1080 px wide display that is 702 px and 378 px,
                                // after the cast truncates.
                                nameView.setLayoutParams(new ViewGroup.LayoutParams((int) (displayWidth * 0.65), ViewGroup.LayoutParams.WRAP_CONTENT));

                                // Create TextView for Value
                                valueView = new TextView(getContext());
                                valueView.setId(i);
                                valueView.setPadding(3, 3, 3, 3);
                                valueView.setTextColor(Color.BLACK);
                                valueView.setLayoutParams(new ViewGroup.LayoutParams((int) (displayWidth * 0.35), ViewGroup.LayoutParams.WRAP_CONTENT));
                                valueView.setText("" + amenityValues[i].trim());

                                // The container is cleared on each pass. The table is added only
                                // after the loop, so the container ends up holding just the table.
                                mainLayout.removeAllViews();
                                row.addView(nameView);
                                row.addView(valueView);

                                table.addView(row);

                            }
                            mainLayout.addView(table);
                            closeButton = amenitiesDialog.findViewById(ViewIds.closeButton);
                            closeButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    amenitiesDialog.cancel();
                                }
                            });
                            // The dialog animation style is set on the window's attributes just
                            // before show, so it applies when the dialog opens.
                            amenitiesDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
                            amenitiesDialog.show();
                        }
                    }
                });
            }
            else {
                amenitiesIcon.setVisibility(View.GONE);
            }

            // A bus type id of 0 is labelled A/C and any other id Non A/C.
            if (busTypeIds[position] == 0)
                acOrNonAc = "A/C";
            else
                acOrNonAc = "Non A/C";

            String seaterStatus = "";
            String slumberStatus = "";
            String sleeperStatus = "";

            // The seat, sleeper and slumber labels are taken from the base fares of either class.
            if (baseAcSeatFares[position] > 0 || baseNonAcSeatFares[position] > 0)
                seaterStatus = "Seat";

            if (baseAcSleeperFares[position] > 0 || baseNonAcSleeperFares[position] > 0)
                sleeperStatus = "Sleeper";

            if (baseAcSlumberFares[position] > 0 || baseNonAcSlumberFares[position] > 0)
                slumberStatus = "Slumber";

            // Empty labels still keep their separating spaces. For example, bus type 0 with only a
            // seat fare shows "A/C  Seat" followed by four spaces.
            acInfo.setText(acOrNonAc + "  " + seaterStatus + "  "
                    + sleeperStatus + "  " + slumberStatus);

            arrangementView.setText(arrangementNames[position]);

            // Both branches show the same times. The same-day flag only decides whether the
            // indicator is shown. The departure view gets the city time array passed as
            // toCityTimes.
            if (sameDayFlags[position] == 1) {
                sameDayIndicator.setVisibility(View.VISIBLE);
                fromCityTime.setText(toCityTime[position]);
                arrivalTime.setText(arrivalTimes[position]);
            } else {
                sameDayIndicator.setVisibility(View.GONE);
                fromCityTime.setText(toCityTime[position]);
                arrivalTime.setText(arrivalTimes[position]);
            }

            // A fare appears only when it is above 0, shown through string concatenation of a
            // double, so 450 appears as "450.0". Fares of 0 keep the layout's own visibility.
            if (baseAcSeatFares[position] > 0) {
                acSeater.setVisibility(View.VISIBLE);
                acSeater.setText("" + baseAcSeatFares[position]);
            }

            if (baseAcSlumberFares[position] > 0) {
                acSlumber.setVisibility(View.VISIBLE);
                acSlumber.setText("" + baseAcSlumberFares[position]);
            }

            if (baseAcSleeperFares[position] > 0) {
                acSleeper.setVisibility(View.VISIBLE);
                acSleeper.setText("" + baseAcSleeperFares[position]);
            }

            if (baseNonAcSeatFares[position] > 0) {
                nonAcSeater.setVisibility(View.VISIBLE);
                nonAcSeater.setText("" + baseNonAcSeatFares[position]);
            }

            if (baseNonAcSlumberFares[position] > 0) {
                nonAcSlumber.setVisibility(View.VISIBLE);
                nonAcSlumber.setText("" + baseNonAcSlumberFares[position]);
            }

            if (baseNonAcSleeperFares[position] > 0) {
                nonAcSleeper.setVisibility(View.VISIBLE);
                nonAcSleeper.setText("" + baseNonAcSleeperFares[position]);
            }

            // A row with no empty seats shows the no-seats status text and is also ignored by the
            // list's item click listener.
            if (emptySeats[position] == 0) {
                statusText.setText(StringIds.noSeatsStatus);
            }

            // Shows the seat count followed by the localized seats label, for example "12 " and
            // then the label.
            noOfSeats.setText(emptySeats[position]
                    + " "
                    + context
                    .getString(StringIds.seatsLabel
                    ));

            // For journey type 2 the city labels are swapped, matching the reversed cities sent in
            // the return-leg request.
            if (session.getJourneyType() == 2) {
                fromCityView.setText(session.getToCityName());
                toCityView.setText(session.getFromCityName());
            } else {
                fromCityView.setText(session.getFromCityName());
                toCityView.setText(session.getToCityName());
            }

            return vi;

        }
    }
}
