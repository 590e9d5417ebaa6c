/*
 * Lists the bus services for one city pair and day, fetched as XML from a web service. It lets the
 * user step the day back or forward, sort the list three ways and pick a service, which is saved
 * before seat selection opens. onCreate reads the search from SessionManager, picks direction and
 * date by journey type and starts a RoutesFetchTask. The task calls the service off the UI thread,
 * then parses the reply into busList and amenitiesList and binds a new RoutesAdapter. Day arrows
 * write the new date to the session before fetching again, and sort buttons reorder busList in
 * place, the same list the adapter shows.
 */
package com.galnofen.shrinathbus.activity;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import storage.AgentBookingStore;
import storage.BannerDatabase;
import storage.OnwardBooking;
import session.SessionManager;

import network.NetworkChecker;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import model.AmenityInfo;
import model.BookingParams;
import model.RouteInfo;

import crash.CrashHandler;

import adapter.RoutesAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen that lists buses for the searched route and day, with arrows to step the day and three
 * sort buttons. Journey type 2 searches the return leg, from the searched destination back to the
 * origin.
 */
public class AvailableRoutesActivityV2 extends AppCompatActivity {
    /**
     * Holds RouteInfo objects, one per route element of the last reply, in reply order until a
     * sort button reorders it. parseRoutes replaces it on every parsed reply, and the new
     * RoutesAdapter receives this same list. An in-place Collections.sort followed by
     * notifyDataSetChanged is therefore enough to redraw. It stays null until the first reply is
     * parsed, which is why each sort handler checks for null and empty before doing anything.
     */
    List busList;
    /**
     * Rebuilt as a new ArrayList by each parseAmenities call. ArrayList implements Serializable,
     * which is what lets the cast at the amenities_url putExtra succeed and pass the whole list to
     * the next screen.
     */
    private List amenitiesList;

    /**
     * These arrays run parallel to the route elements of the last reply. parseRoutes reallocates
     * all of them at the element count n, and slot i of each one belongs to the i-th element. A
     * field that is missing or fails to parse leaves its slot at the Java default, which is null
     * for the String arrays. Once a sort reorders busList, position i of busList no longer matches
     * slot i of these arrays.
     */
    private String[] routeTimes, cityTimes;
    private String[] serviceTaxes, serviceTaxRoundUps;
    private String[] boardingPoints;
    private String[] droppingPoints;
    private String[] referenceNumbers;
    private String[] companyNames, fromCityNames, toCityNames;
    private String[] arrivalTimes;
    private String[] busTypeNames;
    private String[] bookingDates;
    private String[] arrangementNames;
    private String[] routeNames;
    private String[] routeAmenities, packageAmenities, chargeAmenities;
    /**
     * int arrays default to 0 in each slot, so a missing or non-numeric CompanyID, EmptySeats,
     * IsSameDay and so on reads back as 0 rather than raising an error.
     */
    private int[] companyIds, fromCityIds, toCityIds, busTypes, routeIds, routeTimeIds, busSeatTypes;
    private int[] arrangementIds, emptySeats, isIncludeTax, isSameDay;
    /**
     * The double arrays follow the same rule with 0.0 as the default. A tag whose text
     * Double.parseDouble cannot read leaves 0.0 in its slot.
     */
    private double[] acSeatServiceTaxes, acSlpServiceTaxes, acSlmbServiceTaxes, nonAcSeatServiceTaxes,
            nonAcSlpServiceTaxes, nonAcSlmbServiceTaxes;
    private double[] baseAcSeatFares, baseAcSlpFares, baseAcSlmbFares, baseNonAcSeatFares,
            baseNonAcSlpFares, baseNonAcSlmbFares;
    private double[] acSeatRates, acSleeperRates, acSlumberRates, nonAcSeatRates, nonAcSleeperRates,
            nonAcSlumberRates;

    /**
     * Builds amenitiesList from the reply: for each element named tagName it creates one
     * AmenityInfo and copies the text of its first ID and AmenitiesURL children. Each copy is
     * wrapped on its own, so a missing child leaves just that field unset (item(0) gives null and
     * getTextContent then throws). When parseXml returns null the method ends with an empty list,
     * not null. showRoutes calls it right after parseRoutes with the same reply text, so the XML
     * is parsed once by each method.
     */
    public void parseAmenities(String xmlString, String tagName) {
        // A fresh list per call, so amenities from a previous day's reply never carry over into
        // the list passed to SeatArrangementActivity.
        amenitiesList = new ArrayList<>();
        Document doc = networkClient.parseXml(xmlString);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(tagName);
            AmenityInfo amenitiesDetail;
            if (nl != null && nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    // getElementsByTagName returns only Element nodes, so this cast cannot fail.
                    Element element = (Element) nl.item(i);
                    if (element != null) {
                        amenitiesDetail = new AmenityInfo();
                        try {
                            amenitiesDetail.id = element.getElementsByTagName("ID").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        try {
                            amenitiesDetail.amenitiesUrl = element.getElementsByTagName("AmenitiesURL").item(0).getTextContent();
                        } catch (Exception e) {
                        }
                        // Added even when both fields failed, so the list holds exactly one entry
                        // per tagName element, in document order.
                        amenitiesList.add(amenitiesDetail);
                    }
                }
            }
        }
    }

    private RecyclerView routesList;
    private RoutesAdapter routesAdapter;
    private TextView emptyMessage;

    private ProgressDialog progressDialog;

    /**
     * Number of routes in the last reply whose IsSameDay parsed as 1. parseRoutes zeroes it before
     * counting, so it never sums across fetches.
     */
    private int sameDayCount = 0;
    private ImageView previousDayArrow;
    private ImageView nextDayArrow;
    /**
     * The day currently listed. On the onward leg it is the parsed journey date, and when journey
     * type is 2 it is the parsed return date. Both arrows add or subtract one day from it, and it
     * is reassigned only by parsing the session string, not from the computed Date.
     */
    private Date selectedDate;
    /**
     * These hold the last computed neighbouring day only until it is formatted into dateString and
     * dayName. The fetch uses the session string, not these Dates.
     */
    private Date previousDayDate;
    private Date nextDayDate;
    /**
     * dd-MM-yyyy is the shape of the session's journey and return date strings. Parsing and
     * formatting with the same pattern means a stepped date written back to the session reads back
     * as the same day.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Gives the full weekday name in the default locale. It is passed to the session setters
     * together with the date string.
     */
    private SimpleDateFormat dayNameFormat;
    /**
     * Builds the header text in the default locale: two-digit day, full month name, a comma, full
     * weekday, a dash and the four-digit year.
     */
    private SimpleDateFormat displayDateFormat;
    private String dayDisplayText = "";
    /**
     * Set once to the current instant in onCreate, time of day included. A date parsed from
     * dd-MM-yyyy is midnight, so the current day itself compares as before(today). That is what
     * hides the previous-day arrow on the current day, while equals(today) matches only if the
     * activity started exactly at midnight.
     */
    private Date today;
    /**
     * endDate is the parsed return date and startDate the parsed journey date. Each stays null if
     * its string is missing or fails to parse, and the arrow handlers re-parse both after every
     * step.
     */
    private Date endDate;
    private Date startDate;

    private String dateString;
    private String dayName;

    /**
     * requestBuilder turns city ids and a date string into the request for
     * GetAvailableRoutes_STax. networkClient sends it and also parses the reply text into a DOM
     * Document for both parse methods.
     */
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient networkClient = new ServiceClient();

    private SessionManager searchSession;
    private NetworkChecker networkChecker;
    private Calendar calendar;
    private OnwardBooking onwardBooking;
    private AgentBookingStore agentBookingStore;

    private LinearLayout sortByNumberButton, sortByFareButton, sortByTimeButton;
    private ImageView sortByNumberArrow, sortByFareArrow, sortByTimeArrow;
    private TextView sortByTimeLabel, fromCityLabel, toCityLabel;
    private TextView sortByNumberLabel, sortByFareLabel;
    private Button serviceButton;
    /**
     * nextDate is the journey date plus one day and nextReturnDate the return date plus one day,
     * both in dd-MM-yyyy. Both are recomputed in showRoutes after each parsed reply, and a parse
     * failure keeps the previous value.
     */
    private String nextDate;
    private String nextReturnDate;
    private String journeyDateText, returnDate;

    /**
     * One animation object is reused across all three sort arrows. Each tap switches fill-after
     * off on the previous rotation before building a new one for the chosen arrow.
     */
    private RotateAnimation arrowRotation;
    /**
     * All three flags start false, so the first tap on any sort button takes the else branch. That
     * tap sorts in descending order, rotates the arrow from 180 to 0 and sets the flag true, so
     * the next tap on that button sorts ascending. Each button keeps its own flag, so moving
     * between buttons does not reset another button's direction.
     */
    private boolean numberAscending, fareAscending, timeAscending;

    private AppCompatImageView backButton;

    @Override
    public void onBackPressed() {
        if (searchSession.getJourneyType() == 2) {
            searchSession.setJourneyType(1);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_available_routes);

        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // just this screen's, each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "AvailableRoutesActivity"));

        backButton = this.findViewById(ViewIds.back_button);
        fromCityLabel = this.findViewById(ViewIds.from_city_text);
        toCityLabel = this.findViewById(ViewIds.to_city_text);
        // The toolbar back button goes back as system back does, with its journey-type reset.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sortByNumberButton = this.findViewById(ViewIds.sort_by_number_layout);
        sortByFareButton = this.findViewById(ViewIds.sort_by_fare_layout);
        sortByTimeButton = this.findViewById(ViewIds.sort_by_time_layout);
        sortByNumberArrow = this.findViewById(ViewIds.sort_by_number_arrow);
        sortByFareArrow = this.findViewById(ViewIds.sort_by_fare_arrow);
        sortByTimeArrow = this.findViewById(ViewIds.sort_by_time_arrow);
        sortByNumberLabel = this.findViewById(ViewIds.sort_by_number_text);
        sortByFareLabel = this.findViewById(ViewIds.sort_by_fare_text);
        sortByTimeLabel = this.findViewById(ViewIds.sort_by_time_text);
        serviceButton = this.findViewById(ViewIds.serviceButton);

        onwardBooking = new OnwardBooking(this);
        agentBookingStore = new AgentBookingStore(this);

        previousDayArrow = this.findViewById(ViewIds.previous_day);
        nextDayArrow = this.findViewById(ViewIds.next_day);

        // calendar is reused by both arrow handlers, and each setTime call resets it. today is
        // captured once here and is not refreshed while the screen stays open.
        try {
            calendar = Calendar.getInstance();
            today = new Date();
        } catch (Exception e) {
        }
        searchSession = new SessionManager(this);
        networkChecker = new NetworkChecker(this);

        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        emptyMessage = this.findViewById(ViewIds.empty_message);

        routesList = this.findViewById(ViewIds.routes_list);
        // dateLabel is declared at the end of the class. It must be found here, before the
        // journey-type branch below sets its text.
        dateLabel = this.findViewById(ViewIds.date_text);

        routesList.setLayoutManager(new LinearLayoutManager(this));
        routesList.setItemAnimator(new DefaultItemAnimator());
        // These formats use the default locale, so both the header text and the weekday name
        // handed to the session follow the device language.
        dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        displayDateFormat = new SimpleDateFormat("dd MMMM,EEEE-yyyy", Locale.getDefault());
        try {
            // A blank or null return date leaves endDate null, which the onward-leg arrow check
            // treats as having no return date.
            if (searchSession.getReturnDate() != null && searchSession.getReturnDate().length() > 0) {
                endDate = dateFormat.parse(searchSession.getReturnDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failed parse leaves startDate null. On the onward leg that skips the next-day
            // arrow check, because the nested if below needs both dates.
            startDate = dateFormat.parse(searchSession.getJourneyDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Journey type 2 searches the way back: destination to origin on the return date
        if (searchSession.getJourneyType() == 2) {
            // The city labels are swapped as well, so the header reads destination to origin for
            // the return leg.
            fromCityLabel.setText(searchSession.getToCityName());
            toCityLabel.setText(searchSession.getFromCityName());
            serviceButton.setVisibility(View.VISIBLE);
            // Skips choosing a return service: the booking goes on to payment with the onward leg only.
            serviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchSession.setJourneyType(0);
                    startActivity(new Intent(AvailableRoutesActivityV2.this, PaymentSelectionActivityV2.class));
                }
            });

            // The dialog is not cancelable, so it stays up until showRoutes dismisses it.
            // isFinishing keeps it from being shown while the activity is already closing, and the
            // catch absorbs any window error from show.
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(StringIds.loading_message));
                progressDialog.setCancelable(false);
                if (!isFinishing())
                    progressDialog.show();
            } catch (Exception e) {
            }
            // The return leg queries from the searched destination to the searched origin on the
            // return date. executeOnExecutor on THREAD_POOL_EXECUTOR lets this first fetch run in
            // parallel with other AsyncTasks, whereas the day arrows use execute, which runs on
            // the default serial executor.
            new RoutesFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(searchSession.getToCityId(), searchSession.getFromCityId(), searchSession.getReturnDate())});

            try {

                // selectedDate starts as the return date, so the arrows step the return leg's day.
                selectedDate = dateFormat.parse(searchSession.getReturnDate());
                dayDisplayText = displayDateFormat.format(selectedDate);
                dateLabel.setText(dayDisplayText);
                // Hidden when the return date is the current day or earlier, since midnight of
                // that day is before the today instant. Otherwise the journey-date check below
                // decides.
                if (selectedDate.equals(today) || selectedDate.before(today)) {
                    previousDayArrow.setVisibility(View.INVISIBLE);
                } else {
                    // endDate holds the parsed return date and startDate the parsed journey date. On
                    // the return leg, the previous-day arrow is also hidden once the return date
                    // has come back to the journey date.
                    if (!endDate.equals(startDate)) {
                        previousDayArrow.setVisibility(View.VISIBLE);
                    } else {
                        previousDayArrow.setVisibility(View.INVISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            fromCityLabel.setText(searchSession.getFromCityName());
            toCityLabel.setText(searchSession.getToCityName());

            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(StringIds.loading_message));
                progressDialog.setCancelable(false);
                if (!isFinishing())
                    progressDialog.show();
            } catch (Exception e) {
            }
            // The onward leg queries from origin to destination on the journey date. The arrow
            // handlers build the same request for any journey type other than 2.
            new RoutesFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(searchSession.getFromCityId(), searchSession.getToCityId(), searchSession.getJourneyDate())});

            try {

                selectedDate = dateFormat.parse(searchSession.getJourneyDate());
                // On the onward leg the previous-day arrow depends only on today. It is hidden on
                // the current day or earlier and visible for any later date.
                if (selectedDate.equals(today) || selectedDate.before(today)) {
                    previousDayArrow.setVisibility(View.INVISIBLE);
                } else {
                    previousDayArrow.setVisibility(View.VISIBLE);
                }
                dayDisplayText = displayDateFormat.format(selectedDate);
                dateLabel.setText(dayDisplayText);
                // The else binds to the inner if, since the outer one has no braces. With both
                // dates known, the next-day arrow is hidden when the journey date equals the
                // return date and shown otherwise. With either date null, its visibility is left
                // as the layout set it. So when the journey and return dates coincide, the onward
                // day cannot be moved forward from this screen.
                if (startDate != null && endDate != null) if (startDate.equals(endDate)) {
                    nextDayArrow.setVisibility(View.INVISIBLE);
                } else {
                    nextDayArrow.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
        // Steps the listed day back by one. It computes the new date from selectedDate, writes it
        // to the session as journey or return date by journey type, and re-derives every date
        // field from the session. It then resets the arrows, shows a fresh progress dialog and
        // starts a new fetch. With no connection nothing is stepped: the list is emptied and
        // hidden and the no-internet message is shown instead. Any exception is printed and the
        // click ends.
        previousDayArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    if (networkChecker.isConnected()) {
                        calendar.setTime(selectedDate);
                        // Calendar.add with DAY_OF_YEAR rolls over month and year boundaries, so
                        // the first day of a month steps back to the last day of the previous one.
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        previousDayDate = calendar.getTime();
                        // The date string and weekday name are computed from the same Date, so the
                        // pair written to the session names the same day.
                        dateString = dateFormat.format(previousDayDate);
                        dayName = dayNameFormat.format(previousDayDate);
                        if (searchSession.getJourneyType() == 2) {
                            // The new date is written to the session first and then read back, so
                            // endDate, startDate and selectedDate are all parsed from the stored
                            // strings.
                            searchSession.setReturnDate(dateString, dayName);

                            try {
                                endDate = dateFormat.parse(searchSession.getReturnDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                startDate = dateFormat.parse(searchSession.getJourneyDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                selectedDate = dateFormat.parse(searchSession.getReturnDate());

                                if (selectedDate.equals(today) || selectedDate.before(today)) {
                                    previousDayArrow.setVisibility(View.INVISIBLE);
                                } else {
                                    if (!endDate.equals(startDate)) {
                                        previousDayArrow.setVisibility(View.VISIBLE);
                                    } else {
                                        previousDayArrow.setVisibility(View.INVISIBLE);
                                    }
                                }
                                dayDisplayText = displayDateFormat.format(selectedDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dateLabel.setText(dayDisplayText);
                            try {
                                // Unlike onCreate, this show is not guarded by isFinishing. The
                                // catch keeps a failed show from stopping the fetch below.
                                progressDialog = new ProgressDialog(AvailableRoutesActivityV2.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(getString(StringIds.loading_message));
                                progressDialog.show();
                            } catch (Exception e) {
                            }

                            // This is the same return-leg request as in onCreate, now with the
                            // stepped return date read back from the session. execute queues it on
                            // AsyncTask's default serial executor.
                            new RoutesFetchTask().execute(new String[]{"GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(searchSession.getToCityId(), searchSession.getFromCityId(), searchSession.getReturnDate())});

                        } else {
                            // On the onward leg only the journey date is written. The return date
                            // is re-read so the next-day arrow check compares against the current
                            // return date.
                            searchSession.setJourneyDate(dateString, dayName);
                            try {
                                if (searchSession.getReturnDate() != null && searchSession.getReturnDate().length() > 0) {
                                    endDate = dateFormat.parse(searchSession.getReturnDate());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                startDate = dateFormat.parse(searchSession.getJourneyDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Same brace-less nesting as in onCreate: the else belongs to the
                                // inner if, and either date being null leaves the next-day arrow
                                // unchanged. Stepping back from a journey date equal to the return
                                // date makes the two differ, which shows the arrow again.
                                if (startDate != null && endDate != null) if (startDate.equals(endDate)) {
                                    nextDayArrow.setVisibility(View.INVISIBLE);
                                } else {
                                    nextDayArrow.setVisibility(View.VISIBLE);
                                }
                                selectedDate = dateFormat.parse(searchSession.getJourneyDate());
                                if (selectedDate.equals(today) || selectedDate.before(today)) {
                                    previousDayArrow.setVisibility(View.INVISIBLE);
                                } else {
                                    previousDayArrow.setVisibility(View.VISIBLE);
                                }
                                dayDisplayText = displayDateFormat.format(selectedDate);
                                dateLabel.setText(dayDisplayText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                progressDialog = new ProgressDialog(AvailableRoutesActivityV2.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(getString(StringIds.loading_message));
                                progressDialog.show();
                            } catch (Exception e) {
                            }

                            new RoutesFetchTask().execute(new String[]{"GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(searchSession.getFromCityId(), searchSession.getToCityId(), searchSession.getJourneyDate())});
                        }
                    } else {
                        // Without a connection the adapter is removed and the list is set to GONE.
                        // Only a later reply with at least one route sets it VISIBLE again.
                        routesList.setAdapter(null);
                        routesList.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyMessage.setText(getResources().getString(StringIds.no_internet_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Mirror of the previous-day handler with the date moved forward one day. Its outer catch
        // swallows exceptions without printing them.
        nextDayArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    if (networkChecker.isConnected()) {
                        calendar.setTime(selectedDate);
                        // Adding 1 to DAY_OF_YEAR rolls over into the next month or year, so the
                        // last day of a year steps to the first day of the next.
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        nextDayDate = calendar.getTime();
                        dateString = dateFormat.format(nextDayDate);
                        dayName = dayNameFormat.format(nextDayDate);
                        // On the return leg the next-day arrow is left as it is, and only the
                        // previous-day arrow is recomputed.
                        if (searchSession.getJourneyType() == 2) {
                            searchSession.setReturnDate(dateString, dayName);

                            try {
                                endDate = dateFormat.parse(searchSession.getReturnDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                startDate = dateFormat.parse(searchSession.getJourneyDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                selectedDate = dateFormat.parse(searchSession.getReturnDate());

                                if (selectedDate.equals(today) || selectedDate.before(today)) {
                                    previousDayArrow.setVisibility(View.INVISIBLE);
                                } else {
                                    if (!endDate.equals(startDate)) {
                                        previousDayArrow.setVisibility(View.VISIBLE);
                                    } else {
                                        previousDayArrow.setVisibility(View.INVISIBLE);
                                    }
                                }
                                dayDisplayText = displayDateFormat.format(selectedDate);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dateLabel.setText(dayDisplayText);
                            try {
                                progressDialog = new ProgressDialog(AvailableRoutesActivityV2.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(getString(StringIds.loading_message));
                                progressDialog.show();
                            } catch (Exception e) {
                            }
                            new RoutesFetchTask().execute(new String[]{"GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(searchSession.getToCityId(), searchSession.getFromCityId(), searchSession.getReturnDate())});

                        } else {
                            searchSession.setJourneyDate(dateString, dayName);
                            try {
                                if (searchSession.getReturnDate() != null && searchSession.getReturnDate().length() > 0) {
                                    endDate = dateFormat.parse(searchSession.getReturnDate());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                startDate = dateFormat.parse(searchSession.getJourneyDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // After the journey date moves forward, this hides the arrow when
                                // the stepped journey date lands on the return date, which stops
                                // further forward steps from that day.
                                if (startDate != null && endDate != null) if (startDate.equals(endDate)) {
                                    nextDayArrow.setVisibility(View.INVISIBLE);
                                } else {
                                    nextDayArrow.setVisibility(View.VISIBLE);
                                }
                                selectedDate = dateFormat.parse(searchSession.getJourneyDate());
                                if (selectedDate.equals(today) || selectedDate.before(today)) {
                                    previousDayArrow.setVisibility(View.INVISIBLE);
                                } else {
                                    previousDayArrow.setVisibility(View.VISIBLE);
                                }
                                dayDisplayText = displayDateFormat.format(selectedDate);
                                dateLabel.setText(dayDisplayText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                progressDialog = new ProgressDialog(AvailableRoutesActivityV2.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(getString(StringIds.loading_message));
                                progressDialog.show();
                            } catch (Exception e) {
                            }

                            new RoutesFetchTask().execute(new String[]{"GetAvailableRoutes_STax", requestBuilder.buildAvailableRoutesRequest(searchSession.getFromCityId(), searchSession.getToCityId(), searchSession.getJourneyDate())});
                        }
                    } else {
                        routesList.setAdapter(null);
                        routesList.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);
                        emptyMessage.setText(getResources().getString(StringIds.no_internet_message));
                    }
                } catch (Exception e) {
                }

            }
        });

        // Sorts the current list by the fare findFare picks for each route, and does nothing
        // before routes exist. resetSortHighlights clears all three buttons before this one is
        // highlighted, so only one button looks selected. Collections.sort is stable, so routes
        // with equal fares keep their previous relative order, including the order left by an
        // earlier sort.
        sortByFareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busList != null && busList.size() > 0) {
                    resetSortHighlights();

                    sortByFareButton.setBackground(getResources().getDrawable(DrawableIds.sort_fare_background_selected));
                    sortByFareArrow.setVisibility(View.VISIBLE);
                    sortByFareLabel.setTextColor(getResources().getColor(ColorIds.sort_text_selected));

                    if (arrowRotation != null) {
                        arrowRotation.setFillAfter(false);
                    }

                    if (fareAscending) {
                        try {
                            // Rotates the arrow from 0 to 180 degrees about its own centre (pivot
                            // at 0.5 of its width and height) in 200 ms with a decelerate curve.
                            // Fill-after holds it at 180, so an arrow left rotated marks the list
                            // as ascending and an unrotated one as descending.
                            arrowRotation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            arrowRotation.setInterpolator(new DecelerateInterpolator());
                            arrowRotation.setRepeatCount(0);
                            arrowRotation.setDuration(200);
                            arrowRotation.setFillAfter(true);
                            sortByFareArrow.startAnimation(arrowRotation);
                        } catch (Exception e) {
                        }
                        // The comparator is typed as RouteInfo on a raw List, so it relies on
                        // parseRoutes putting only RouteInfo objects into busList. findFare runs
                        // again for every comparison, reparsing the fare strings each time.
                        Collections.sort(busList, new Comparator<RouteInfo>() {
                            @Override
                            public int compare(RouteInfo left, RouteInfo right) {
                                // Ascending fare. Routes where findFare finds no positive base
                                // fare score 0.0 and come first: fares of 900, 0.0 and 650 sort to
                                // 0.0, 650, 900.
                                return Double.compare(findFare(left), findFare(right));
                            }
                        });
                        fareAscending = false;
                    } else {
                        try {
                            arrowRotation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            arrowRotation.setInterpolator(new DecelerateInterpolator());
                            arrowRotation.setRepeatCount(0);
                            arrowRotation.setDuration(200);
                            arrowRotation.setFillAfter(true);
                            sortByFareArrow.startAnimation(arrowRotation);
                        } catch (Exception e) {
                        }
                        Collections.sort(busList, new Comparator<RouteInfo>() {
                            @Override
                            public int compare(RouteInfo left, RouteInfo right) {
                                // The arguments are swapped for descending order, so the same
                                // fares sort to 900, 650, 0.0.
                                return Double.compare(findFare(right), findFare(left));
                            }
                        });
                        fareAscending = true;
                    }

                    // The adapter holds busList itself, so a full notify is enough to redraw the
                    // reordered rows.
                    routesAdapter.notifyDataSetChanged();
                }
            }
        });

        // Same toggle and highlight scheme as the fare button, ordering routes by their
        // DurationMinutes value.
        sortByTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busList != null && busList.size() > 0) {
                    resetSortHighlights();

                    sortByTimeButton.setBackground(getResources().getDrawable(DrawableIds.sort_time_background_selected));
                    sortByTimeArrow.setVisibility(View.VISIBLE);
                    sortByTimeLabel.setTextColor(getResources().getColor(ColorIds.sort_text_selected));

                    if (arrowRotation != null) {
                        arrowRotation.setFillAfter(false);
                    }

                    if (timeAscending) {
                        try {
                            arrowRotation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            arrowRotation.setInterpolator(new DecelerateInterpolator());
                            arrowRotation.setRepeatCount(0);
                            arrowRotation.setDuration(200);
                            arrowRotation.setFillAfter(true);
                            sortByTimeArrow.startAnimation(arrowRotation);
                        } catch (Exception e) {
                        }
                        Collections.sort(busList, new Comparator<RouteInfo>() {
                            @Override
                            public int compare(RouteInfo left, RouteInfo right) {
                                // Integer.compare is used rather than subtraction, so extreme
                                // values cannot overflow int. Durations of 300, 90 and 600 minutes
                                // sort to 90, 300, 600.
                                return Integer.compare(left.getDurationMinutes(), right.getDurationMinutes());
                            }
                        });
                        timeAscending = false;
                    } else {
                        try {
                            arrowRotation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            arrowRotation.setInterpolator(new DecelerateInterpolator());
                            arrowRotation.setRepeatCount(0);
                            arrowRotation.setDuration(200);
                            arrowRotation.setFillAfter(true);
                            sortByTimeArrow.startAnimation(arrowRotation);
                        } catch (Exception e) {
                        }
                        Collections.sort(busList, new Comparator<RouteInfo>() {
                            @Override
                            public int compare(RouteInfo left, RouteInfo right) {
                                // The reversed arguments put the longest journey first: 600, 300,
                                // 90.
                                return Integer.compare(right.getDurationMinutes(), left.getDurationMinutes());
                            }
                        });
                        timeAscending = true;
                    }

                    routesAdapter.notifyDataSetChanged();
                }
            }
        });

        // Same scheme, ordering by empty seats. Each comparison parses getEmptySeats with
        // Integer.parseInt, so every route in the list needs an integer string there. A single
        // null or non-numeric value throws NumberFormatException out of Collections.sort and the
        // click handler.
        sortByNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busList != null && busList.size() > 0) {
                    resetSortHighlights();

                    sortByNumberButton.setBackground(getResources().getDrawable(DrawableIds.sort_number_background_selected));
                    sortByNumberArrow.setVisibility(View.VISIBLE);
                    sortByNumberLabel.setTextColor(getResources().getColor(ColorIds.sort_text_selected));

                    if (arrowRotation != null) {
                        arrowRotation.setFillAfter(false);
                    }

                    if (numberAscending) {
                        try {
                            arrowRotation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            arrowRotation.setInterpolator(new DecelerateInterpolator());
                            arrowRotation.setRepeatCount(0);
                            arrowRotation.setDuration(200);
                            arrowRotation.setFillAfter(true);
                            sortByNumberArrow.startAnimation(arrowRotation);
                        } catch (Exception e) {
                        }
                        Collections.sort(busList, new Comparator<RouteInfo>() {
                            @Override
                            public int compare(RouteInfo left, RouteInfo right) {
                                // Ascending: empty-seat counts of 12, 3 and 40 sort to 3, 12, 40.
                                return Integer.compare(Integer.parseInt(left.getEmptySeats()), Integer.parseInt(right.getEmptySeats()));
                            }
                        });
                        numberAscending = false;
                    } else {
                        try {
                            arrowRotation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            arrowRotation.setInterpolator(new DecelerateInterpolator());
                            arrowRotation.setRepeatCount(0);
                            arrowRotation.setDuration(200);
                            arrowRotation.setFillAfter(true);
                            sortByNumberArrow.startAnimation(arrowRotation);
                        } catch (Exception e) {
                        }
                        Collections.sort(busList, new Comparator<RouteInfo>() {
                            @Override
                            public int compare(RouteInfo left, RouteInfo right) {
                                // Descending: the same counts sort to 40, 12, 3.
                                return Integer.compare(Integer.parseInt(right.getEmptySeats()), Integer.parseInt(left.getEmptySeats()));
                            }
                        });
                        numberAscending = true;
                    }

                    routesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // First positive base fare, checked in a fixed order of seat classes
    private Double findFare(RouteInfo route) {
        // Starts at 0.0, which is the result when no class has a positive fare. The classes are
        // checked in this order: AC seat, AC slumber, AC sleeper, non-AC seat, non-AC slumber,
        // non-AC sleeper, and the first whose text is non-empty and above zero wins. With
        // BaseAcSeat "0", BaseAcSlmb empty and BaseAcSlp "1200", the result is 1200.
        // TextUtils.isEmpty treats null as empty, but text that is not a number makes
        // Double.parseDouble throw NumberFormatException into the sort.
        Double totalFare = 0.0;
        if (!TextUtils.isEmpty(route.getBaseAcSeat()) && Double.parseDouble(route.getBaseAcSeat()) > 0) {
            totalFare = Double.parseDouble(route.getBaseAcSeat());
        } else if (!TextUtils.isEmpty(route.getBaseAcSlmb()) && Double.parseDouble(route.getBaseAcSlmb()) > 0) {
            if (0 < Double.parseDouble(route.getBaseAcSlmb()))
                totalFare = Double.parseDouble(route.getBaseAcSlmb());
        } else if (!TextUtils.isEmpty(route.getBaseAcSlp()) && Double.parseDouble(route.getBaseAcSlp()) > 0) {
            if (0 < Double.parseDouble(route.getBaseAcSlp()))
                totalFare = Double.parseDouble(route.getBaseAcSlp());
        } else if (!TextUtils.isEmpty(route.getBaseNonAcSeat()) && Double.parseDouble(route.getBaseNonAcSeat()) > 0) {
            if (0 < Double.parseDouble(route.getBaseNonAcSeat()))
                totalFare = Double.parseDouble(route.getBaseNonAcSeat());
        } else if (!TextUtils.isEmpty(route.getBaseNonAcSlmb()) && Double.parseDouble(route.getBaseNonAcSlmb()) > 0) {
            if (0 < Double.parseDouble(route.getBaseNonAcSlmb()))
                totalFare = Double.parseDouble(route.getBaseNonAcSlmb());
        } else if (!TextUtils.isEmpty(route.getBaseNonAcSlp()) && Double.parseDouble(route.getBaseNonAcSlp()) > 0) {
            if (0 < Double.parseDouble(route.getBaseNonAcSlp()))
                totalFare = Double.parseDouble(route.getBaseNonAcSlp());
        }
        return totalFare;
    }

    /**
     * Puts all three sort buttons back to their unselected background, label colour and hidden
     * arrow. Every sort handler calls it before highlighting its own button, so exactly one button
     * appears selected after a sort.
     */
    private void resetSortHighlights() {
        sortByNumberLabel.setTextColor(getResources().getColor(ColorIds.sort_text_default));
        sortByFareLabel.setTextColor(getResources().getColor(ColorIds.sort_text_default));
        sortByTimeLabel.setTextColor(getResources().getColor(ColorIds.sort_text_default));

        sortByNumberButton.setBackground(getResources().getDrawable(DrawableIds.sort_number_background));
        sortByFareButton.setBackground(getResources().getDrawable(DrawableIds.sort_fare_background));
        sortByTimeButton.setBackground(getResources().getDrawable(DrawableIds.sort_time_background));

        // GONE rather than INVISIBLE, so a hidden arrow takes no space in its button.
        sortByNumberArrow.setVisibility(View.GONE);
        sortByFareArrow.setVisibility(View.GONE);
        sortByTimeArrow.setVisibility(View.GONE);
    }

    /**
     * Turns the reply into busList and the parallel arrays. For each element named tagName it
     * reads most child tags twice: once into a typed array slot, parsed to int or double where the
     * array needs it, and once as raw text into a RouteInfo setter. Every read is wrapped on its
     * own, so a missing child or a bad number skips only that field, and the route is still added.
     * The result has one RouteInfo per element, in document order.
     */
    public void parseRoutes(String xmlString, String tagName) {
        RouteInfo routeDetail;
        Document doc = networkClient.parseXml(xmlString);
        NodeList nl = doc.getElementsByTagName(tagName);
        // n = nl.getLength() sizes every array, so index i of the loop addresses the same route in
        // all of them.
        companyIds = new int[nl.getLength()];
        companyNames = new String[nl.getLength()];
        fromCityIds = new int[nl.getLength()];
        fromCityNames = new String[nl.getLength()];
        toCityIds = new int[nl.getLength()];
        toCityNames = new String[nl.getLength()];
        routeIds = new int[nl.getLength()];
        routeTimeIds = new int[nl.getLength()];
        routeNames = new String[nl.getLength()];
        routeTimes = new String[nl.getLength()];
        cityTimes = new String[nl.getLength()];
        arrivalTimes = new String[nl.getLength()];
        busTypes = new int[nl.getLength()];
        busTypeNames = new String[nl.getLength()];
        bookingDates = new String[nl.getLength()];
        arrangementIds = new int[nl.getLength()];
        arrangementNames = new String[nl.getLength()];
        acSeatRates = new double[nl.getLength()];
        acSleeperRates = new double[nl.getLength()];
        acSlumberRates = new double[nl.getLength()];
        nonAcSeatRates = new double[nl.getLength()];
        nonAcSleeperRates = new double[nl.getLength()];
        nonAcSlumberRates = new double[nl.getLength()];

        boardingPoints = new String[nl.getLength()];
        droppingPoints = new String[nl.getLength()];
        emptySeats = new int[nl.getLength()];
        referenceNumbers = new String[nl.getLength()];

        acSeatServiceTaxes = new double[nl.getLength()];
        acSlpServiceTaxes = new double[nl.getLength()];
        acSlmbServiceTaxes = new double[nl.getLength()];
        nonAcSeatServiceTaxes = new double[nl.getLength()];
        nonAcSlpServiceTaxes = new double[nl.getLength()];
        nonAcSlmbServiceTaxes = new double[nl.getLength()];

        baseAcSeatFares = new double[nl.getLength()];
        baseAcSlpFares = new double[nl.getLength()];
        baseAcSlmbFares = new double[nl.getLength()];
        baseNonAcSeatFares = new double[nl.getLength()];
        baseNonAcSlpFares = new double[nl.getLength()];
        baseNonAcSlmbFares = new double[nl.getLength()];

        busSeatTypes = new int[nl.getLength()];
        serviceTaxes = new String[nl.getLength()];
        serviceTaxRoundUps = new String[nl.getLength()];
        isIncludeTax = new int[nl.getLength()];
        isSameDay = new int[nl.getLength()];
        routeAmenities = new String[nl.getLength()];
        packageAmenities = new String[nl.getLength()];
        chargeAmenities = new String[nl.getLength()];
        // Reset here so the count covers only this reply.
        sameDayCount = 0;
        // A new list, so the adapter built from the previous reply keeps its old list until
        // showRoutes replaces the adapter.
        busList = new ArrayList();
        for (int i = 0; i < nl.getLength(); i++) {
            Element element = (Element) nl.item(i);
            routeDetail = new RouteInfo();
            try {
                // CompanyID is parsed to int for the array and stored as text in the same try. If
                // the parse fails, the text setter is skipped here but runs again further down.
                companyIds[i] = Integer.parseInt(element.getElementsByTagName("CompanyID").item(0).getTextContent());
                routeDetail.setCompanyId(element.getElementsByTagName("CompanyID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                companyNames[i] = element.getElementsByTagName("CompanyName").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                fromCityIds[i] = Integer.parseInt(element.getElementsByTagName("FromCityId").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                fromCityNames[i] = element.getElementsByTagName("FromCityName").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                toCityIds[i] = Integer.parseInt(element.getElementsByTagName("ToCityId").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                toCityNames[i] = element.getElementsByTagName("ToCityName").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                routeIds[i] = Integer.parseInt(element.getElementsByTagName("RouteID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeTimeIds[i] = Integer.parseInt(element.getElementsByTagName("RouteTimeID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeNames[i] = element.getElementsByTagName("RouteName").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                routeTimes[i] = element.getElementsByTagName("RouteTime").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                cityTimes[i] = element.getElementsByTagName("CityTime").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                arrivalTimes[i] = element.getElementsByTagName("ArrivalTime").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                busTypes[i] = Integer.parseInt(element.getElementsByTagName("BusType").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                busTypeNames[i] = element.getElementsByTagName("BusTypeName").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                bookingDates[i] = element.getElementsByTagName("BookingDate").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                arrangementIds[i] = Integer.parseInt(element.getElementsByTagName("ArrangementID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                arrangementNames[i] = element.getElementsByTagName("ArrangementName").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                acSeatRates[i] = Double.parseDouble(element.getElementsByTagName("AcSeatRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                acSleeperRates[i] = Double.parseDouble(element.getElementsByTagName("AcSleeperRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                acSlumberRates[i] = Double.parseDouble(element.getElementsByTagName("AcSlumberRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                nonAcSeatRates[i] = Double.parseDouble(element.getElementsByTagName("NonAcSeatRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                nonAcSleeperRates[i] = Double.parseDouble(element.getElementsByTagName("NonAcSleeperRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                nonAcSlumberRates[i] = Double.parseDouble(element.getElementsByTagName("NonAcSlumberRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                boardingPoints[i] = element.getElementsByTagName("BoardingPoints").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                droppingPoints[i] = element.getElementsByTagName("DroppingPoints").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                emptySeats[i] = Integer.parseInt(element.getElementsByTagName("EmptySeats").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                referenceNumbers[i] = element.getElementsByTagName("ReferenceNumber").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                routeAmenities[i] = element.getElementsByTagName("RouteAmenities").item(0).getTextContent();
            } catch (Exception e) {
            }

            try {
                acSeatServiceTaxes[i] = Double.parseDouble(element.getElementsByTagName("AcSeatServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                acSlpServiceTaxes[i] = Double.parseDouble(element.getElementsByTagName("AcSlpServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                acSlmbServiceTaxes[i] = Double.parseDouble(element.getElementsByTagName("AcSlmbServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                nonAcSeatServiceTaxes[i] = Double.parseDouble(element.getElementsByTagName("NonAcSeatServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                nonAcSlpServiceTaxes[i] = Double.parseDouble(element.getElementsByTagName("NonAcSlpServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                nonAcSlmbServiceTaxes[i] = Double.parseDouble(element.getElementsByTagName("NonAcSlmbServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                baseAcSeatFares[i] = Double.parseDouble(element.getElementsByTagName("BaseAcSeat").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                baseAcSlpFares[i] = Double.parseDouble(element.getElementsByTagName("BaseAcSlp").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                baseAcSlmbFares[i] = Double.parseDouble(element.getElementsByTagName("BaseAcSlmb").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                baseNonAcSeatFares[i] = Double.parseDouble(element.getElementsByTagName("BaseNonAcSeat").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                baseNonAcSlpFares[i] = Double.parseDouble(element.getElementsByTagName("BaseNonAcSlp").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                baseNonAcSlmbFares[i] = Double.parseDouble(element.getElementsByTagName("BaseNonAcSlmb").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                serviceTaxes[i] = element.getElementsByTagName("ServiceTax").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                serviceTaxRoundUps[i] = element.getElementsByTagName("ServiceTaxRoundUp").item(0).getTextContent();
            } catch (Exception e) {
            }
            try {
                isIncludeTax[i] = Integer.parseInt(element.getElementsByTagName("IsIncludeTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                busSeatTypes[i] = Integer.parseInt(element.getElementsByTagName("BusSeatType").item(0).getTextContent());

            } catch (Exception e) {
            }
            try {
                isSameDay[i] = Integer.parseInt(element.getElementsByTagName("IsSameDay").item(0).getTextContent());
                // A route counts toward sameDayCount only when IsSameDay parses and equals 1.
                // Missing or other values leave the count unchanged.
                if (isSameDay[i] == 1) {
                    sameDayCount++;
                }
            } catch (Exception e) {
            }
            try {
                routeDetail.setBusSeatType(element.getElementsByTagName("BusSeatType").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setCompanyId(element.getElementsByTagName("CompanyID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setCompanyName(element.getElementsByTagName("CompanyName").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setFromCityId(element.getElementsByTagName("FromCityId").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setFromCityName(element.getElementsByTagName("FromCityName").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setToCityId(element.getElementsByTagName("ToCityId").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setToCityName(element.getElementsByTagName("ToCityName").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setRouteId(element.getElementsByTagName("RouteID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setRouteTimeId(element.getElementsByTagName("RouteTimeID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setRouteName(element.getElementsByTagName("RouteName").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setRouteTime(element.getElementsByTagName("RouteTime").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                // Kilometer, IsPackage, PackageAmenities, IsChargeAmenities, Duration and
                // DurationMinutes are read only into RouteInfo setters.
                routeDetail.setKilometer(element.getElementsByTagName("Kilometer").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setCityTime(element.getElementsByTagName("CityTime").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setArrivalTime(element.getElementsByTagName("ArrivalTime").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBusType(element.getElementsByTagName("BusType").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBusTypeName(element.getElementsByTagName("BusTypeName").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBookingDate(element.getElementsByTagName("BookingDate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setArrangementId(element.getElementsByTagName("ArrangementID").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setArrangementName(element.getElementsByTagName("ArrangementName").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setAcSeatRate(element.getElementsByTagName("AcSeatRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setAcSleeperRate(element.getElementsByTagName("AcSleeperRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setAcSlumberRate(element.getElementsByTagName("AcSlumberRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setNonAcSeatRate(element.getElementsByTagName("NonAcSeatRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setNonAcSleeperRate(element.getElementsByTagName("NonAcSleeperRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setNonAcSlumberRate(element.getElementsByTagName("NonAcSlumberRate").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBoardingPoints(element.getElementsByTagName("BoardingPoints").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setDroppingPoints(element.getElementsByTagName("DroppingPoints").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setEmptySeats(element.getElementsByTagName("EmptySeats").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setReferenceNumber(element.getElementsByTagName("ReferenceNumber").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                // IsSameDay is stored here as raw text, separately from the int parse that drives
                // sameDayCount.
                routeDetail.setIsSameDay(element.getElementsByTagName("IsSameDay").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setRouteAmenities(element.getElementsByTagName("RouteAmenities").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setIsPackage(element.getElementsByTagName("IsPackage").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setPackageAmenities(element.getElementsByTagName("PackageAmenities").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setAcSeatServiceTax(element.getElementsByTagName("AcSeatServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setAcSlpServiceTax(element.getElementsByTagName("AcSlpServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setAcSlmbServiceTax(element.getElementsByTagName("AcSlmbServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setNonAcSeatServiceTax(element.getElementsByTagName("NonAcSeatServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setNonAcSlpServiceTax(element.getElementsByTagName("NonAcSlpServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setNonAcSlmbServiceTax(element.getElementsByTagName("NonAcSlmbServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBaseAcSeat(element.getElementsByTagName("BaseAcSeat").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBaseAcSlp(element.getElementsByTagName("BaseAcSlp").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBaseAcSlmb(element.getElementsByTagName("BaseAcSlmb").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBaseNonAcSeat(element.getElementsByTagName("BaseNonAcSeat").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBaseNonAcSlp(element.getElementsByTagName("BaseNonAcSlp").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setBaseNonAcSlmb(element.getElementsByTagName("BaseNonAcSlmb").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setIsChargeAmenities(element.getElementsByTagName("IsChargeAmenities").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setServiceTax(element.getElementsByTagName("ServiceTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setServiceTaxRoundUp(element.getElementsByTagName("ServiceTaxRoundUp").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setIsIncludeTax(element.getElementsByTagName("IsIncludeTax").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                routeDetail.setDuration(element.getElementsByTagName("Duration").item(0).getTextContent());
            } catch (Exception e) {
            }
            try {
                // DurationMinutes is the one RouteInfo value parsed to int before it is set. When
                // it is missing or non-numeric, the setter is skipped and the route keeps whatever
                // duration RouteInfo holds by default, and the time sort then uses that value.
                routeDetail.setDurationMinutes(Integer.parseInt(element.getElementsByTagName("DurationMinutes").item(0).getTextContent()));
            } catch (Exception e) {
            }
            // Added whatever fields failed, so busList.size() equals n and matches the length of
            // the parallel arrays.
            busList.add(routeDetail);
        }
    }

    /**
     * Runs one service call per instance. doInBackground calls fetch on a worker thread, and
     * onPostExecute hands the reply to showRoutes on the UI thread. The AsyncTask types are raw,
     * so values pass as Object and are cast. Every fetch in this class creates a new instance,
     * since an AsyncTask can be executed only once.
     */
    public class RoutesFetchTask extends AsyncTask {
        /**
         * Set in fetch on the worker thread and read in showRoutes on the UI thread. AsyncTask
         * makes writes done in doInBackground visible to onPostExecute.
         */
        String requestType;

        /**
         * Runs off the UI thread, so it must not touch views. params[0] is the service method name
         * and params[1] the request from requestBuilder. showRoutes treats an empty or null reply
         * as a failed call.
         */
        protected String fetch(String... params) {
            requestType = params[0];
            return networkClient.callService(params[0], params[1]);
        }

        /**
         * Runs on the UI thread. An empty or null reply dismisses the dialog, clears the list and
         * opens InternetErrorActivity with this screen named as caller. A non-empty reply to
         * GetAvailableRoutes_STax is parsed and shown, and a non-empty reply to any other request
         * type does nothing here.
         */
        protected void showRoutes(String results) {
            if (TextUtils.isEmpty(results)) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                routesList.setAdapter(null);
                emptyMessage.setVisibility(View.VISIBLE);
                Intent i = new Intent(AvailableRoutesActivityV2.this, InternetErrorActivity.class);
                i.putExtra("caller", "AvailableRoutesActivityV2");
                startActivity(i);
            } else if (requestType.equals("GetAvailableRoutes_STax")) {
                emptyMessage.setVisibility(View.GONE);
                // parseRoutes must run first, because it builds busList, which the adapter below
                // and the empty check at the end both read. parseAmenities reads the Amenities
                // elements of the same reply.
                parseRoutes(results, "AllRouteBusLists");
                parseAmenities(results, "Amenities");
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                // Computes the journey date plus one day in dd-MM-yyyy with an English-locale
                // format. Calendar.DATE rolls into the next month or year, so the last day of a
                // month gives the first day of the next.
                journeyDateText = searchSession.getJourneyDate();
                DateFormat journeyDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                Calendar c = Calendar.getInstance();
                try {
                    Date convertedDate = journeyDateFormat.parse(journeyDateText);
                    c.setTime(convertedDate);
                    c.add(Calendar.DATE, 1);
                    nextDate = journeyDateFormat.format(c.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any journey type other than 0 also gets nextReturnDate, parsed here with the
                // default locale. A blank or null return date fails the parse, prints the trace
                // and leaves nextReturnDate unchanged.
                if (searchSession.getJourneyType() != 0) {
                    returnDate = searchSession.getReturnDate();
                    DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    Calendar c2 = Calendar.getInstance();
                    try {
                        Date convertedReturnDate = sdf.parse(returnDate);
                        c2.setTime(convertedReturnDate);
                        c2.add(Calendar.DATE, 1);
                        nextReturnDate = sdf.format(c2.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is built for every reply and bound to the busList just parsed. Its
                // click listener reads the journey type at tap time, so the leg saved is the one
                // current when the row is tapped.
                routesAdapter = new RoutesAdapter(AvailableRoutesActivityV2.this, busList, new RoutesAdapter.RouteClickListener() {
                    @Override
                    public void onRouteClick(RouteInfo route) {
                        Intent intent;
                        // Return-leg selections are saved to agentBookingStore and onward ones to
                        // onwardBooking; both open SeatArrangementActivity. Every
                        // Integer.parseInt below needs the route's field to hold an integer
                        // string, or the tap throws NumberFormatException.
                        if (searchSession.getJourneyType() == 2) {
                            agentBookingStore.saveSelectedRoute(Integer.parseInt(route.getCompanyId()),
                                    route.getCompanyName(),
                                    Integer.parseInt(route.getFromCityId()),
                                    route.getFromCityName(),
                                    Integer.parseInt(route.getToCityId()),
                                    route.getToCityName(),
                                    Integer.parseInt(route.getRouteId()),
                                    Integer.parseInt(route.getRouteTimeId()),
                                    route.getRouteName(),
                                    route.getRouteTime(),
                                    route.getCityTime(),
                                    route.getArrivalTime(),
                                    Integer.parseInt(route.getBusType()),
                                    route.getBusTypeName(),
                                    route.getBookingDate(),
                                    Integer.parseInt(route.getArrangementId()),
                                    route.getArrangementName(),
                                    String.valueOf(route.getAcSeatRate()),
                                    String.valueOf(route.getAcSleeperRate()),
                                    String.valueOf(route.getAcSlumberRate()),
                                    String.valueOf(route.getNonAcSeatRate()),
                                    String.valueOf(route.getNonAcSleeperRate()),
                                    String.valueOf(route.getNonAcSlumberRate()),
                                    route.getBoardingPoints(),
                                    route.getDroppingPoints(),
                                    Integer.parseInt(route.getEmptySeats()),
                                    route.getReferenceNumber(),
                                    String.valueOf(route.getAcSeatServiceTax()),
                                    String.valueOf(route.getAcSlpServiceTax()),
                                    String.valueOf(route.getAcSlmbServiceTax()),
                                    String.valueOf(route.getNonAcSeatServiceTax()),
                                    String.valueOf(route.getNonAcSlpServiceTax()),
                                    String.valueOf(route.getNonAcSlmbServiceTax()),
                                    String.valueOf(route.getBaseAcSeat()),
                                    String.valueOf(route.getBaseAcSlp()),
                                    String.valueOf(route.getBaseAcSlmb()),
                                    String.valueOf(route.getBaseNonAcSeat()),
                                    String.valueOf(route.getBaseNonAcSlp()),
                                    String.valueOf(route.getBaseNonAcSlmb()),
                                    Integer.parseInt(route.getBusSeatType()),
                                    route.getServiceTax(),
                                    route.getServiceTaxRoundUp(),
                                    Integer.parseInt(route.getIsIncludeTax()));
                            // Both branches open SeatArrangementActivity from the application
                            // context. The only difference between them is which store receives
                            // the route.
                            intent = new Intent(AvailableRoutesActivityV2.this.getApplicationContext(), SeatArrangementActivity.class);
                        } else {
                            onwardBooking.saveSelectedRoute(Integer.parseInt(route.getCompanyId()),
                                    route.getCompanyName(),
                                    Integer.parseInt(route.getFromCityId()),
                                    route.getFromCityName(),
                                    Integer.parseInt(route.getToCityId()),
                                    route.getToCityName(),
                                    Integer.parseInt(route.getRouteId()),
                                    Integer.parseInt(route.getRouteTimeId()),
                                    route.getRouteName(),
                                    route.getRouteTime(),
                                    route.getCityTime(),
                                    route.getArrivalTime(),
                                    Integer.parseInt(route.getBusType()),
                                    route.getBusTypeName(),
                                    route.getBookingDate(),
                                    Integer.parseInt(route.getArrangementId()),
                                    route.getArrangementName(),
                                    String.valueOf(route.getAcSeatRate()),
                                    String.valueOf(route.getAcSleeperRate()),
                                    String.valueOf(route.getAcSlumberRate()),
                                    String.valueOf(route.getNonAcSeatRate()),
                                    String.valueOf(route.getNonAcSleeperRate()),
                                    String.valueOf(route.getNonAcSlumberRate()),
                                    route.getBoardingPoints(),
                                    route.getDroppingPoints(),
                                    Integer.parseInt(route.getEmptySeats()),
                                    route.getReferenceNumber(),
                                    String.valueOf(route.getAcSeatServiceTax()),
                                    String.valueOf(route.getAcSlpServiceTax()),
                                    String.valueOf(route.getAcSlmbServiceTax()),
                                    String.valueOf(route.getNonAcSeatServiceTax()),
                                    String.valueOf(route.getNonAcSlpServiceTax()),
                                    String.valueOf(route.getNonAcSlmbServiceTax()),
                                    String.valueOf(route.getBaseAcSeat()),
                                    String.valueOf(route.getBaseAcSlp()),
                                    String.valueOf(route.getBaseAcSlmb()),
                                    String.valueOf(route.getBaseNonAcSeat()),
                                    String.valueOf(route.getBaseNonAcSlp()),
                                    String.valueOf(route.getBaseNonAcSlmb()),
                                    Integer.parseInt(route.getBusSeatType()),
                                    route.getServiceTax(),
                                    route.getServiceTaxRoundUp(),
                                    Integer.parseInt(route.getIsIncludeTax())
                            );
                            intent = new Intent(AvailableRoutesActivityV2.this.getApplicationContext(), SeatArrangementActivity.class);
                        }
                        // BUSTYPE needs the route's BusType to be an integer string. amenities_url
                        // carries the full amenitiesList from this reply, not just this route's
                        // entries, and amenities_id_name carries the route's RouteAmenities text.
                        intent.putExtra("BUSTYPE", Integer.parseInt(route.getBusType()));
                        intent.putExtra("amenities_url", (Serializable) amenitiesList);
                        intent.putExtra("amenities_id_name", route.getRouteAmenities());
                        startActivity(intent);
                    }
                });
                // With at least one route, the list is shown and the search is recorded in
                // BannerDatabase. The record uses the session's origin, destination and journey
                // date as searched, even on the return leg, where the request ran the other way.
                if (busList.size() > 0) {
                    routesList.setVisibility(View.VISIBLE);
                    routesList.setAdapter(routesAdapter);
                    BannerDatabase db = new BannerDatabase(AvailableRoutesActivityV2.this);
                    try {
                        BookingParams searchParams = new BookingParams();
                        searchParams.fromCityId = String.valueOf(searchSession.getFromCityId());
                        searchParams.toCityId = String.valueOf(searchSession.getToCityId());
                        searchParams.fromCityName = searchSession.getFromCityName();
                        searchParams.toCityName = searchSession.getToCityName();
                        searchParams.journeyDate = searchSession.getJourneyDate();
                        db.addSearch(searchParams);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // close sits outside the try, so the database is closed even when addSearch
                    // throws.
                    db.close();
                } else {
                    // With no routes, the adapter is removed and the empty message is shown, while
                    // the list's visibility is left as it was. The journey type read here is
                    // discarded.
                    searchSession.getJourneyType();

                    routesList.setAdapter(null);
                    emptyMessage.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because execute receives the new String[] itself as its varargs
            // array, so the Object[] passed in is a String[] at runtime. Element 0 is the service
            // method name and element 1 the request built by requestBuilder.
            return this.fetch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // fetch returns a String, so the cast holds. A null reply passes through as null,
            // which TextUtils.isEmpty in showRoutes treats as empty.
            this.showRoutes((String) result);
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

    /**
     * Header showing selectedDate in displayDateFormat. It is set in onCreate and after each day
     * step.
     */
    private TextView dateLabel;
}
