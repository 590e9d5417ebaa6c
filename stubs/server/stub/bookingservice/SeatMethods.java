package stub.bookingservice;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The seats part of the booking service stand-in: a trip's seat map on a date, its boarding and dropping points. */
final class SeatMethods {

    private SeatMethods() {
    }

    static void register() {
        BookingService.METHODS.put("GetSeatArrangementDetails_STax_UBLB", SeatMethods::seatArrangement);
        BookingService.METHODS.put("GetBoardingDropDetails", SeatMethods::boardingDrops);
    }

    private static ServiceData.Trip trip(Map<String, String> params) {
        try {
            return ServiceData.trip(Integer.parseInt(params.get("TripID").trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Each seat of trip TripID (its RouteTimeID) as a LowBerth or UpBerth row: its place on the grid
     * (1-based; a sleeper spans two rows), type (0 seater, 1 sleeper), fares with the service tax, and
     * Available "N" when a booking or a live block holds it on JourneyDate. An unknown trip has no seats.
     */
    static String seatArrangement(Map<String, String> params) {
        ServiceData.Trip trip = trip(params);
        if (trip == null) {
            return "";
        }
        String journeyDate = params.getOrDefault("JourneyDate", "");
        Set<String> taken = ServiceData.takenSeats(trip, journeyDate);
        StringBuilder reply = new StringBuilder();
        int seatId = 1;
        for (ServiceData.Seat seat : trip.seats) {
            boolean sleeper = "SL".equals(seat.type);
            double baseFare = trip.fareOf(seat);
            double tax = Math.round(baseFare * trip.serviceTaxPercent) / 100.0;
            reply.append(BookingService.row(seat.deck == 0 ? "LowBerth" : "UpBerth",
                    "SeatID", seatId++,
                    "SeatNo", seat.name,
                    "IsLadiesSeat", seat.ladies ? "Y" : "N",
                    "SeatType", sleeper ? 1 : 0,
                    "SeatCategory", sleeper ? 1 : 0,
                    "SeatRate", (int) baseFare,
                    "Row", sleeper ? seat.row * 2 + 1 : seat.row + 1,
                    "Column", seat.column + 1,
                    "RowSpan", sleeper ? 1 : 0,
                    "ColumnSpan", 0,
                    "BlockType", 0,
                    "UpLowBerth", seat.deck == 0 ? "LB" : "UB",
                    "Available", taken.contains(seat.name) ? "N" : "Y",
                    "IsLowPrice", 0,
                    "ServiceTax", tax,
                    "TotalFare", baseFare + tax,
                    "BaseFare", baseFare,
                    "StrMsg", "",
                    "Surcharges", 0));
        }
        return reply.toString();
    }

    /** The boarding ("P") and dropping ("D") points of trip TripID, with their times, addresses and coordinates. */
    static String boardingDrops(Map<String, String> params) {
        ServiceData.Trip trip = trip(params);
        if (trip == null) {
            return "";
        }
        StringBuilder reply = new StringBuilder();
        for (ServiceData.Point point : trip.boarding) {
            reply.append(point(point, "P"));
        }
        for (ServiceData.Point point : trip.dropping) {
            reply.append(point(point, "D"));
        }
        return reply.toString();
    }

    private static String point(ServiceData.Point point, String kind) {
        return BookingService.row("ITSBoardingDrop",
                "PickUpID", point.id,
                "PickUpName", point.name,
                "PickUpTime", point.time,
                "PSI_departTime", point.time,
                "PickUpAddress", point.address,
                "PickupDrop", kind,
                "Latitude", String.format(Locale.US, "%.4f", point.latitude),
                "Longitude", String.format(Locale.US, "%.4f", point.longitude));
    }
}
