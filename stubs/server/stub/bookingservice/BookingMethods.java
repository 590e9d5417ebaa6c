/*
 * Registers three handlers that read bookings from ServiceData and answer in BookingService.row
 * rows. myBookings lists a customer's or a guest's bookings, with ServiceData statuses mapped to
 * the app's codes. cancellationDetails finds one confirmed booking and lists its cancellable legs
 * with refunds. confirmCancellation checks every leg against a checksum recomputed from the
 * current refund, and only if all legs pass does it mark them cancelled. A checksum built from the
 * refund that cancellationDetails showed is accepted only while the policy still gives that same
 * refund. The helpers at the end turn missing or bad input into "" or 0.
 */
package stub.bookingservice;

import config.Constants;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The bookings part of the booking service stand-in: a customer's bookings, finding a booking to cancel
 * with its refund by the cancellation policy, and cancelling it (checked with the MD5 checksum the app
 * computes with the key both share, {@code config.Constants.MD5_KEY}).
 */
final class BookingMethods {

    /** The app's order statuses: 0 pending, 3 confirmed, 4 cancelled. */
    private static final int ORDER_PENDING = 0;
    private static final int ORDER_CONFIRMED = 3;
    private static final int ORDER_CANCELLED = 4;

    /** The journey statuses of GetMyBooking: 1 travelled, 2 upcoming, 3 cancelled, 0 not confirmed. */
    private static final int JOURNEY_PAST = 1;
    private static final int JOURNEY_UPCOMING = 2;
    private static final int JOURNEY_CANCELLED = 3;

    private BookingMethods() {
    }

    static void register() {
        BookingService.METHODS.put("GetMyBooking", BookingMethods::myBookings);
        BookingService.METHODS.put("TicketCancellationDetails_B2C", BookingMethods::cancellationDetails);
        BookingService.METHODS.put("TicketConfirmCancellation_B2C", BookingMethods::confirmCancellation);
    }

    /**
     * The bookings of the customer CustomerID, or, for a guest (0), of the e-mail EmailID or mobile
     * MobileNo; each with its order status and journey status (2 for an upcoming confirmed trip).
     */
    static String myBookings(Map<String, String> params) {
        // A missing or non-numeric CustomerID gives 0, which selects the guest match below.
        int customerId = number(params.get("CustomerID"));
        String email = value(params, "EmailID");
        String mobile = value(params, "MobileNo");
        StringBuilder reply = new StringBuilder();
        for (ServiceData.Booking booking : ServiceData.bookings) {
            // A customer id above 0 matches by id alone. Otherwise an empty e-mail or mobile never
            // matches, so a guest with neither gets an empty reply. E-mail is compared ignoring
            // case, mobile exactly.
            boolean his = customerId > 0 ? booking.customerId == customerId
                    : (!email.isEmpty() && email.equalsIgnoreCase(booking.email))
                            || (!mobile.isEmpty() && mobile.equals(booking.mobile));
            if (!his) {
                continue;
            }
            int orderStatus;
            int journeyStatus;
            // Pending and any other ServiceData status fall to order status 0 and journey status
            // 0.
            if (booking.status == ServiceData.BOOKING_CANCELLED) {
                orderStatus = ORDER_CANCELLED;
                journeyStatus = JOURNEY_CANCELLED;
            } else if (booking.status == ServiceData.BOOKING_CONFIRMED) {
                orderStatus = ORDER_CONFIRMED;
                // A trip counts as upcoming only while its departure is strictly after now;
                // departing this millisecond or earlier counts as travelled.
                journeyStatus = ServiceData.departure(booking) > System.currentTimeMillis() ? JOURNEY_UPCOMING : JOURNEY_PAST;
            } else {
                orderStatus = ORDER_PENDING;
                journeyStatus = 0;
            }
            // A boarding id that is not among the trip's points falls back to the first point.
            ServiceData.Point boarding = boardingPoint(booking);
            // PNRAmount is the fare rounded to a whole number, so 499.5 shows as 500.
            reply.append(BookingService.row("Verification",
                    "OrderID", orderNumber(booking),
                    "PNRNo", ServiceData.pnrNumber(booking),
                    "OrderStatus", orderStatus,
                    "JourneyStatus", journeyStatus,
                    "CustName", booking.name,
                    "CustEmail", booking.email,
                    "PNRAmount", Math.round(booking.fare),
                    "SubRoute", subRoute(booking),
                    "SeatList", String.join(",", booking.seats),
                    "JourneyDate", booking.journeyDate,
                    "CityTime", booking.trip.departure,
                    "PickupTime", boarding.time,
                    "PickupName", boarding.name,
                    "MTicket", "1"));
        }
        // Empty when nothing matched; no status row is sent for "no bookings".
        return reply.toString();
    }

    /**
     * Finds the confirmed booking of CustName and EmailID on JourneyDate ("yyyy-MM-dd") from FromCityID to
     * ToCityID, with its refund if cancelled now; for a return booking both legs that can still be cancelled,
     * the onward one first. A booking not found, cancelled already or too close to departure gets a StatusMsg
     * alone.
     */
    static String cancellationDetails(Map<String, String> params) {
        String name = value(params, "CustName");
        String email = value(params, "EmailID");
        // If ServiceData.calendar gives null for the date, the day != null test below rejects
        // every booking.
        Calendar day = ServiceData.calendar(value(params, "JourneyDate"));
        int fromCityId = number(params.get("FromCityID"));
        int toCityId = number(params.get("ToCityID"));
        ServiceData.Booking found = null;
        for (ServiceData.Booking booking : ServiceData.bookings) {
            // Pending bookings never match. A confirmed match is kept over later ones, but a
            // cancelled one is replaced by any later match. Example: cancelled, then confirmed,
            // then cancelled on the same details ends on the confirmed one.
            if (booking.name.equalsIgnoreCase(name) && booking.email.equalsIgnoreCase(email) && day != null
                    && day.equals(ServiceData.calendar(booking.journeyDate)) && booking.trip.from.id == fromCityId
                    && booking.trip.to.id == toCityId && booking.status != ServiceData.BOOKING_PENDING
                    && (found == null || found.status == ServiceData.BOOKING_CANCELLED)) {
                found = booking;
            }
        }
        if (found == null) {
            return message("No booking was found for these details. Please check the name, e-mail, date and cities.");
        }
        if (found.status == ServiceData.BOOKING_CANCELLED) {
            return message("This booking is already cancelled.");
        }
        List<ServiceData.Booking> legs = new ArrayList<>();
        legs.add(found);
        // A linked PNR that is set and found is taken as the other leg of a return booking.
        ServiceData.Booking other = found.linkedPnr.isEmpty() ? null : ServiceData.booking(found.linkedPnr);
        if (other != null) {
            // The other leg goes to index 0 only when it departs earlier, so legs follow departure
            // order; equal departures keep found first.
            legs.add(ServiceData.departure(other) < ServiceData.departure(found) ? 0 : 1, other);
        }
        // Drops any leg that is not confirmed or has a negative refund percent, which marks a
        // booking too close to departure.
        legs.removeIf(leg -> leg.status != ServiceData.BOOKING_CONFIRMED || ServiceData.refundPercent(leg) < 0);
        if (legs.isEmpty()) {
            return message("This booking can no longer be cancelled: it is too close to departure.");
        }
        StringBuilder reply = new StringBuilder();
        // Each leg's stored date is reformatted to yyyy-MM-dd with a formatter made per call.
        SimpleDateFormat apiDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (ServiceData.Booking leg : legs) {
            // OrderDetailID repeats the PNR number, and confirmCancellation requires that match.
            // RefundAmount is the value the checksum must be built from.
            reply.append(BookingService.row("TicketCancelDetails",
                    "FromCityId", leg.trip.from.id,
                    "ToCityId", leg.trip.to.id,
                    "SubRoute", subRoute(leg),
                    "PNRNo", ServiceData.pnrNumber(leg),
                    "OrderDetailID", ServiceData.pnrNumber(leg),
                    "OrderID", orderNumber(leg),
                    "OrderAmount", leg.fare,
                    "RefundAmount", ServiceData.refundAmount(leg),
                    "SeatNames", String.join(",", leg.seats),
                    "RefundPer", ServiceData.refundPercent(leg),
                    "JourneyDate", apiDate.format(ServiceData.calendar(leg.journeyDate).getTime()),
                    "CustName", leg.name,
                    "CustMobile", leg.mobile,
                    "StatusMsg", ""));
        }
        return reply.toString();
    }

    /**
     * Cancels the legs PNRNo (comma-separated) with their OrderDetailID, for the order OrderID, when each
     * leg's CheckSum is the MD5 of "PNR|OrderID|OrderDetailID|refund|key" with the refund the policy gives
     * now. Each cancelled booking frees its seats; one cancelled already is refused.
     */
    static String confirmCancellation(Map<String, String> params) throws Exception {
        // A missing value splits into one empty string, so all three arrays have length 1 and the
        // request goes on to the lookup with PNR 0.
        String[] pnrs = value(params, "PNRNo").split(",");
        String[] detailIds = value(params, "OrderDetailID").split(",");
        String[] checksums = value(params, "CheckSum").split(",");
        String orderId = value(params, "OrderID");
        // Position i describes one leg across all three lists; lists of differing counts cannot be
        // paired.
        if (pnrs.length != detailIds.length || pnrs.length != checksums.length) {
            return status(0, "The cancellation request is incomplete.", "");
        }
        List<ServiceData.Booking> legs = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < pnrs.length; i++) {
            ServiceData.Booking leg = ServiceData.bookingByNumber(number(pnrs[i]));
            // The detail id must equal the leg's PNR number, as cancellationDetails sent it.
            if (leg == null || number(detailIds[i]) != ServiceData.pnrNumber(leg)) {
                return status(0, "No booking was found with PNR " + pnrs[i].trim() + ".", "");
            }
            if (leg.status == ServiceData.BOOKING_CANCELLED) {
                return status(0, "The booking with PNR " + pnrs[i].trim() + " is already cancelled.", "");
            }
            if (leg.status != ServiceData.BOOKING_CONFIRMED || ServiceData.refundPercent(leg) < 0) {
                return status(0, "The booking with PNR " + pnrs[i].trim() + " can no longer be cancelled.", "");
            }
            ServiceData.Booking other = leg.linkedPnr.isEmpty() ? null : ServiceData.booking(leg.linkedPnr);
            // The OrderID may be that of the leg or of its linked leg, so one OrderID covers both
            // legs of a return booking.
            boolean ofOrder = orderId.equals(String.valueOf(orderNumber(leg)))
                    || (other != null && orderId.equals(String.valueOf(orderNumber(other))));
            // The refund is recomputed now, and it enters the string through Java's
            // double-to-string, e.g. "450.0", not "450". If it changed since the details were
            // fetched, the checksum no longer matches.
            double refund = ServiceData.refundAmount(leg);
            String expected = md5Hex(pnrs[i].trim() + "|" + orderId + "|" + detailIds[i].trim() + "|" + refund + "|"
                    + Constants.MD5_KEY);
            if (!ofOrder || !expected.equals(checksums[i].trim())) {
                return status(0, "The cancellation request could not be verified. Please look up the booking again.", "");
            }
            legs.add(leg);
            total += refund;
        }
        // Reached only when every leg passed, so either all legs are cancelled or none.
        StringBuilder cancelled = new StringBuilder();
        for (ServiceData.Booking leg : legs) {
            // Each leg stores its refund and becomes cancelled; total keeps the sums from the
            // checking loop.
            leg.refund = ServiceData.refundAmount(leg);
            leg.status = ServiceData.BOOKING_CANCELLED;
            cancelled.append(cancelled.length() == 0 ? "" : ", ").append(ServiceData.pnrNumber(leg));
        }
        // Example: refunds of 450.0 and 225.5 give "675.50".
        String amount = String.format(Locale.US, "%.2f", total);
        return status(1, "Your ticket with PNR " + cancelled + " is cancelled.",
                "Rs. " + amount + " will be refunded to your account within 7 working days.");
    }

    private static String status(int status, String message, String refundStatus) {
        return BookingService.row("ConfirmCancellationB2C", "Status", status, "StatusMsg", message,
                "RefundStatus", refundStatus);
    }

    private static String message(String text) {
        return BookingService.row("TicketCancelDetails", "StatusMsg", text);
    }

    /** The booking's order number: its order id's digits, or, for a booking made without an order, its PNR's. */
    private static int orderNumber(ServiceData.Booking booking) {
        // Example: order id "ORD-000123" gives 123. No digits, or ten or more digits (which could
        // overflow an int), fall back to the PNR number.
        String digits = booking.orderId.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 9 ? ServiceData.pnrNumber(booking) : Integer.parseInt(digits);
    }

    private static ServiceData.Point boardingPoint(ServiceData.Booking booking) {
        for (ServiceData.Point point : booking.trip.boarding) {
            if (point.id == booking.boardingPointId) {
                return point;
            }
        }
        // Throws if the trip has no boarding points.
        return booking.trip.boarding.get(0);
    }

    private static String subRoute(ServiceData.Booking booking) {
        return booking.trip.from.name + " - " + booking.trip.to.name;
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /**
     * Any failure, a null text included, gives 0.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String md5Hex(String message) throws Exception {
        StringBuilder hex = new StringBuilder();
        // getBytes uses the platform default charset. Masking each byte to 0 to 255 gives two
        // lowercase hex digits per byte, 32 in all.
        for (byte b : MessageDigest.getInstance("MD5").digest(message.getBytes())) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
