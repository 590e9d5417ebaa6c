package stub.bookingservice;

import config.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The routes part of the booking service stand-in: the services between two cities on a day. */
final class RouteMethods {

    private RouteMethods() {
    }

    static void register() {
        BookingService.METHODS.put("GetAvailableRoutes_STax", RouteMethods::availableRoutes);
    }

    /**
     * The trips from FromCityId to ToCityId that run on JourneyDate ("dd-MM-yyyy"), with their times,
     * fares, free seats, amenities and boarding/dropping points, then the amenities' icons. A day
     * before today has no services.
     */
    static String availableRoutes(Map<String, String> params) {
        int fromCityId = Integer.parseInt(params.get("FromCityId").trim());
        int toCityId = Integer.parseInt(params.get("ToCityId").trim());
        String date = params.get("JourneyDate");
        Calendar day = ServiceData.calendar(date);
        Calendar today = ServiceData.calendar(ServiceData.date(0));
        StringBuilder reply = new StringBuilder();
        if (day != null && !day.before(today)) {
            String journeyDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
            for (ServiceData.Trip trip : ServiceData.trips) {
                if (trip.from.id == fromCityId && trip.to.id == toCityId && trip.runsOn(journeyDate)) {
                    reply.append(route(trip, journeyDate));
                }
            }
        }
        List<String> amenities = amenityNames();
        for (int i = 0; i < amenities.size(); i++) {
            reply.append(BookingService.row("Amenities", "ID", i + 1, "AmenitiesURL",
                    Constants.SERVICE_URL.replaceFirst("/[^/]*$", "") + "/amenities/" + (i + 1) + ".png"));
        }
        return reply.toString();
    }

    private static String route(ServiceData.Trip trip, String journeyDate) {
        int free = 0;
        Set<String> taken = ServiceData.takenSeats(trip, journeyDate);
        for (ServiceData.Seat seat : trip.seats) {
            if (!taken.contains(seat.name)) {
                free++;
            }
        }
        double seatFare = trip.sleeper ? 0 : trip.seaterFare;
        double sleeperFare = trip.sleeper ? trip.sleeperFare : 0;
        double acSeat = trip.ac ? seatFare : 0;
        double acSleeper = trip.ac ? sleeperFare : 0;
        double nonAcSeat = trip.ac ? 0 : seatFare;
        double nonAcSleeper = trip.ac ? 0 : sleeperFare;
        int departure = Integer.parseInt(trip.departure.substring(0, 2)) * 60 + Integer.parseInt(trip.departure.substring(3));
        return BookingService.row("AllRouteBusLists",
                "CompanyID", 1,
                "CompanyName", trip.companyName,
                "FromCityId", trip.from.id,
                "FromCityName", trip.from.name,
                "ToCityId", trip.to.id,
                "ToCityName", trip.to.name,
                "RouteID", trip.routeId,
                "RouteTimeID", trip.routeTimeId,
                "RouteName", trip.from.name + " - " + trip.to.name,
                "RouteTime", trip.departure,
                "CityTime", trip.departure,
                "ArrivalTime", trip.arrival(),
                "BusType", trip.ac ? 0 : 1,
                "BusTypeName", trip.busType,
                "BookingDate", journeyDate,
                "ArrangementID", trip.routeId,
                "ArrangementName", trip.sleeper ? "Sleeper 1+1 (" + trip.seats.size() + ")" : "Seater 2+2 (" + trip.seats.size() + ")",
                "AcSeatRate", withTax(trip, acSeat),
                "AcSleeperRate", withTax(trip, acSleeper),
                "AcSlumberRate", 0.0,
                "NonAcSeatRate", withTax(trip, nonAcSeat),
                "NonAcSleeperRate", withTax(trip, nonAcSleeper),
                "NonAcSlumberRate", 0.0,
                "BoardingPoints", points(trip.boarding),
                "DroppingPoints", points(trip.dropping),
                "EmptySeats", free,
                "ReferenceNumber", trip.routeTimeId + "/" + journeyDate.replace("-", ""),
                "IsSameDay", departure + trip.durationMinutes >= 24 * 60 ? 1 : 0,
                "RouteAmenities", routeAmenities(trip),
                "IsPackage", 0,
                "PackageAmenities", "",
                "AcSeatServiceTax", tax(trip, acSeat),
                "AcSlpServiceTax", tax(trip, acSleeper),
                "AcSlmbServiceTax", 0.0,
                "NonAcSeatServiceTax", tax(trip, nonAcSeat),
                "NonAcSlpServiceTax", tax(trip, nonAcSleeper),
                "NonAcSlmbServiceTax", 0.0,
                "BaseAcSeat", acSeat,
                "BaseAcSlp", acSleeper,
                "BaseAcSlmb", 0.0,
                "BaseNonAcSeat", nonAcSeat,
                "BaseNonAcSlp", nonAcSleeper,
                "BaseNonAcSlmb", 0.0,
                "IsChargeAmenities", 0,
                "ServiceTax", trip.serviceTaxPercent,
                "ServiceTaxRoundUp", 0,
                "IsIncludeTax", 0,
                "Duration", (trip.durationMinutes / 60) + "h " + (trip.durationMinutes % 60) + "m",
                "DurationMinutes", trip.durationMinutes,
                "BusSeatType", trip.sleeper ? 1 : 0);
    }

    private static double tax(ServiceData.Trip trip, double fare) {
        return Math.round(fare * trip.serviceTaxPercent) / 100.0;
    }

    private static double withTax(ServiceData.Trip trip, double fare) {
        return fare + tax(trip, fare);
    }

    /** "id|name|time" of each point, joined by "#". */
    private static String points(List<ServiceData.Point> points) {
        StringBuilder list = new StringBuilder();
        for (ServiceData.Point point : points) {
            list.append(list.length() == 0 ? "" : "#").append(point.id).append('|').append(point.name).append('|').append(point.time);
        }
        return list.toString();
    }

    /** Every amenity that a trip offers, in the order first met; its id is its place in this list plus one. */
    private static List<String> amenityNames() {
        List<String> names = new ArrayList<>();
        for (ServiceData.Trip trip : ServiceData.trips) {
            for (String name : trip.amenities.split(",")) {
                if (!name.trim().isEmpty() && !names.contains(name.trim())) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    /** "id|name" of each of the trip's amenities, joined by "#". */
    private static String routeAmenities(ServiceData.Trip trip) {
        List<String> all = amenityNames();
        StringBuilder list = new StringBuilder();
        for (String name : trip.amenities.split(",")) {
            if (!name.trim().isEmpty()) {
                list.append(list.length() == 0 ? "" : "#").append(all.indexOf(name.trim()) + 1).append('|').append(name.trim());
            }
        }
        return list.toString();
    }
}
