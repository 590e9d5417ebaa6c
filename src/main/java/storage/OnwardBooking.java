/*
 * Holds one booking leg's choices in a private SharedPreferences file, so later screens can read
 * what earlier ones chose. The constructor only records the context and the file name; the file is
 * opened on first access through prefs(), and that instance is reused. Each save method writes a
 * group of keys in one editor with apply(), and each getter reads one key back with a fixed
 * default. A saved key and the key its getter reads must therefore be spelled alike. Subclasses
 * pass their own file name to keep a second leg apart, which is how the return leg's store reuses
 * every method.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The onward leg being booked: the route chosen on the routes screen, then the seats, fares and
 * boarding/dropping points chosen on the seat screen. Kept in preferences so that the payment screen reads it.
 */
public class OnwardBooking {

    private final Context context;
    /**
     * The preferences file name, which decides which leg this object reads and writes.
     */
    private final String prefsName;
    /**
     * Opened lazily and cached by prefs(), so constructing the store touches no storage.
     */
    private SharedPreferences prefs;

    public OnwardBooking(Context context) {
        this(context, "onward_booking");
    }

    /**
     * Protected so that a subclass can choose a different file name and keep its leg apart from
     * "onward_booking".
     */
    protected OnwardBooking(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    /**
     * Every read and write goes through here, so the file is opened once, on first use.
     */
    protected SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    // ---- seats ----

    /**
     * The seats chosen on the seat screen: their count, numbers ("3,4"), total fare and service charge,
     * seat codes ("3,M|4,F"), the count and fare of each fare type (seater, sleeper, semi-sleeper), and
     * the per-seat lists of fares, genders, service charges and ages (",a,b"), details and summary.
     */
    public void saveSeatSelection(int passengerCount, String seatNumbers, String totalFare, String totalServiceCharge,
            String totalAge, String seatCodes, int seaterCount, int sleeperCount, int semiSleeperCount,
            String seaterFare, String sleeperFare, String semiSleeperFare, String seatFares, String seatGenders,
            String seatTaxes, String seatAges, String seatList, String passengerSummary) {
        // The fields go in one editor and one apply(), so the in-memory preferences show either
        // the whole selection or none of it; apply() writes to disk in the background.
        prefs().edit().putInt("totalSeats", passengerCount).putString("seatNames", seatNumbers)
                .putString("totalFare", totalFare).putString("serviceCharge", totalServiceCharge)
                .putString("totalAge", totalAge).putString("seatCodes", seatCodes).putInt("seaterCount", seaterCount)
                .putInt("sleeperCount", sleeperCount).putInt("semiSleeperCount", semiSleeperCount)
                .putString("seaterFare", seaterFare).putString("sleeperFare", sleeperFare)
                .putString("semiSleeperFare", semiSleeperFare).putString("seatFares", seatFares)
                .putString("seatGenders", seatGenders).putString("seatTaxes", seatTaxes).putString("seatAges", seatAges)
                .putString("seatList", seatList).putString("passengerSummary", passengerSummary).apply();
    }

    public int getTotalSeats() {
        // 0 until a seat selection has been saved.
        return prefs().getInt("totalSeats", 0);
    }

    /** The chosen seat numbers joined by ",", or null before any seat is chosen. */
    public String getSeatNames() {
        return prefs().getString("seatNames", null);
    }

    public String getTotalFare() {
        // Fares default to "0" rather than "" so that getBaseFare can parse them before a
        // selection exists.
        return prefs().getString("totalFare", "0");
    }

    public String getServiceCharge() {
        return prefs().getString("serviceCharge", "0");
    }

    public String getSeatCodes() {
        return prefs().getString("seatCodes", "");
    }

    public int getSeaterCount() {
        return prefs().getInt("seaterCount", 0);
    }

    public int getSleeperCount() {
        return prefs().getInt("sleeperCount", 0);
    }

    public int getSemiSleeperCount() {
        return prefs().getInt("semiSleeperCount", 0);
    }

    public String getSeatFares() {
        return prefs().getString("seatFares", "");
    }

    public String getSeatGenders() {
        return prefs().getString("seatGenders", "");
    }

    public String getSeatTaxes() {
        return prefs().getString("seatTaxes", "");
    }

    /** One "seat,gender,fare,busType,fareType" group per seat, joined by "*". */
    public String getSeatList() {
        return prefs().getString("seatList", "");
    }

    /** The boarding point chosen for this leg (on the seat screen or the boarding tab). */
    public void savePickupPoint(String id, String name, String time, String address) {
        // The id is kept as text as given; getPickupId parses it when it is read.
        prefs().edit().putString("pickupId", id).putString("pickupName", name).putString("pickupTime", time)
                .putString("pickupAddress", address).apply();
    }

    /** The point's id, 0 when none is chosen. */
    public int getPickupId() {
        // Read through pointId, so an id stored as non-numeric text also gives 0.
        return pointId("pickupId");
    }

    public String getPickupName() {
        return prefs().getString("pickupName", "");
    }

    public String getPickupTime() {
        return prefs().getString("pickupTime", "");
    }

    public String getPickupAddress() {
        return prefs().getString("pickupAddress", "");
    }

    /** The dropping point chosen for this leg (on the seat screen or the dropping tab). */
    public void saveDropPoint(String id, String name, String time) {
        prefs().edit().putString("dropId", id).putString("dropName", name).putString("dropTime", time).apply();
    }

    public int getDropId() {
        // Like the pickup id, this is parsed from the stored text, and anything that is not an
        // integer gives 0.
        return pointId("dropId");
    }

    public String getDropName() {
        return prefs().getString("dropName", "");
    }

    public String getDropTime() {
        return prefs().getString("dropTime", "");
    }

    private int pointId(String key) {
        try {
            // Surrounding spaces are trimmed before parsing, so " 12 " gives 12, while "12a" or ""
            // gives 0.
            return Integer.parseInt(prefs().getString(key, "0").trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    // ---- payment ----

    /** The seats' fare without the service tax: the total fare less the service charge. */
    public String getBaseFare() {
        try {
            // Both strings are parsed as doubles and the result is printed by Java, so "1050" less
            // "50" gives "1000.0"; either value failing to parse gives "0".
            return String.valueOf(Double.parseDouble(getTotalFare()) - Double.parseDouble(getServiceCharge()));
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
    }

    /** The bus type id of the chosen route (the category the service prices the seats by). */
    public int getCategoryId() {
        // Reads the "busType" key that saveSelectedRoute writes, so the two must change together.
        return prefs().getInt("busType", 0);
    }

    /** The insurance taken for this leg; "" when none is. */
    public String getInsuranceInfo() {
        return prefs().getString("insuranceInfo", "");
    }

    // ---- routes ----

    /** Keeps the route chosen on the routes screen, each value under its own name. */
    public void saveSelectedRoute(int companyId, String companyName, int fromCityId, String fromCityName,
            int toCityId, String toCityName, int routeId, int routeTimeId, String routeName, String routeTime,
            String cityTime, String arrivalTime, int busType, String busTypeName, String bookingDate,
            int arrangementId, String arrangementName, String acSeatRate, String acSleeperRate, String acSlumberRate,
            String nonAcSeatRate, String nonAcSleeperRate, String nonAcSlumberRate, String boardingPoints,
            String droppingPoints, int emptySeats, String referenceNumber, String acSeatServiceTax,
            String acSlpServiceTax, String acSlmbServiceTax, String nonAcSeatServiceTax, String nonAcSlpServiceTax,
            String nonAcSlmbServiceTax, String baseAcSeat, String baseAcSlp, String baseAcSlmb, String baseNonAcSeat,
            String baseNonAcSlp, String baseNonAcSlmb, int busSeatType, String serviceTax, String serviceTaxRoundUp,
            int isIncludeTax) {
        // Every value goes in one editor and one apply(), so the getters below see the whole route
        // together; the integer ids are stored with putInt, so reading them with getString would
        // throw.
        prefs().edit()
                .putInt("companyId", companyId)
                .putString("companyName", companyName)
                .putInt("fromCityId", fromCityId)
                .putString("fromCityName", fromCityName)
                .putInt("toCityId", toCityId)
                .putString("toCityName", toCityName)
                .putInt("routeId", routeId)
                .putInt("routeTimeId", routeTimeId)
                .putString("routeName", routeName)
                .putString("routeTime", routeTime)
                .putString("cityTime", cityTime)
                .putString("arrivalTime", arrivalTime)
                .putInt("busType", busType)
                .putString("busTypeName", busTypeName)
                .putString("bookingDate", bookingDate)
                .putInt("arrangementId", arrangementId)
                .putString("arrangementName", arrangementName)
                .putString("acSeatRate", acSeatRate)
                .putString("acSleeperRate", acSleeperRate)
                .putString("acSlumberRate", acSlumberRate)
                .putString("nonAcSeatRate", nonAcSeatRate)
                .putString("nonAcSleeperRate", nonAcSleeperRate)
                .putString("nonAcSlumberRate", nonAcSlumberRate)
                .putString("boardingPoints", boardingPoints)
                .putString("droppingPoints", droppingPoints)
                .putInt("emptySeats", emptySeats)
                .putString("referenceNumber", referenceNumber)
                .putString("acSeatServiceTax", acSeatServiceTax)
                .putString("acSlpServiceTax", acSlpServiceTax)
                .putString("acSlmbServiceTax", acSlmbServiceTax)
                .putString("nonAcSeatServiceTax", nonAcSeatServiceTax)
                .putString("nonAcSlpServiceTax", nonAcSlpServiceTax)
                .putString("nonAcSlmbServiceTax", nonAcSlmbServiceTax)
                .putString("baseAcSeat", baseAcSeat)
                .putString("baseAcSlp", baseAcSlp)
                .putString("baseAcSlmb", baseAcSlmb)
                .putString("baseNonAcSeat", baseNonAcSeat)
                .putString("baseNonAcSlp", baseNonAcSlp)
                .putString("baseNonAcSlmb", baseNonAcSlmb)
                .putInt("busSeatType", busSeatType)
                .putString("serviceTax", serviceTax)
                .putString("serviceTaxRoundUp", serviceTaxRoundUp)
                .putInt("isIncludeTax", isIncludeTax)
                .apply();
    }

    public int getCompanyId() {
        return prefs().getInt("companyId", 0);
    }

    public String getCompanyName() {
        return prefs().getString("companyName", "");
    }

    public int getFromCityId() {
        return prefs().getInt("fromCityId", 0);
    }

    public String getFromCityName() {
        return prefs().getString("fromCityName", "");
    }

    public int getToCityId() {
        return prefs().getInt("toCityId", 0);
    }

    public String getToCityName() {
        return prefs().getString("toCityName", "");
    }

    public int getRouteId() {
        return prefs().getInt("routeId", 0);
    }

    /** The chosen route's RouteTimeID: the one trip of the route at its time. */
    public int getTripId() {
        // Reads the key "routeTimeId", so the name differs from the key.
        return prefs().getInt("routeTimeId", 0);
    }

    public String getRouteName() {
        return prefs().getString("routeName", "");
    }

    public String getRouteTime() {
        return prefs().getString("routeTime", "");
    }

    /** The chosen route's departure from the searched city (its CityTime). */
    public String getDepartureTime() {
        // Stored under "cityTime" by saveSelectedRoute.
        return prefs().getString("cityTime", "");
    }

    public String getArrivalTime() {
        return prefs().getString("arrivalTime", "");
    }

    public String getBusTypeName() {
        return prefs().getString("busTypeName", "");
    }

    public String getArrangementName() {
        return prefs().getString("arrangementName", "");
    }

    public String getBoardingPoints() {
        return prefs().getString("boardingPoints", "");
    }

    public String getDroppingPoints() {
        return prefs().getString("droppingPoints", "");
    }
}
