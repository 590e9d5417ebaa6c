package stub.bookingservice;

import static stub.bookingservice.BookingService.row;

import config.Constants;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The payment part of the booking service stand-in: default and typed coupons with their discount rules,
 * seat blocks that hold seats until their order is paid or dropped, orders, the gateway page (billing),
 * and booking against a travel pass with its OTP.
 *
 * The gateway page stands in for the card payment provider: it answers every order as unpaid (its page
 * ends on a failure address, the order is dropped and its seats released). Only a test's own call of
 * {@link #payNextOrder()} makes it answer the next order as paid, which confirms the booking here and
 * ends on the ticket page.
 */
public final class PaymentMethods {

    /** An order waiting for the gateway: the blocks of its legs and who pays how much. */
    static final class Order {
        final int id;
        final ServiceData.Block onward;
        final ServiceData.Block ret;
        final double onwardFare;
        final double returnFare;
        final String name;
        final String email;
        final String mobile;
        /** 0 pending, 1 paid, 2 dropped. */
        int status;
        final List<String> pnrs = new ArrayList<>();

        Order(int id, ServiceData.Block onward, ServiceData.Block ret, double onwardFare, double returnFare,
                String name, String email, String mobile) {
            this.id = id;
            this.onward = onward;
            this.ret = ret;
            this.onwardFare = onwardFare;
            this.returnFare = returnFare;
            this.name = name;
            this.email = email;
            this.mobile = mobile;
        }
    }

    static final List<Order> orders = new ArrayList<>();
    private static int nextOrderId = 5001;
    private static boolean payNext;

    private PaymentMethods() {
    }

    static void register() {
        BookingService.METHODS.put("GetDefaultDiscountCouponCode", PaymentMethods::defaultCoupon);
        BookingService.METHODS.put("GetDiscountCouponsB2CAPP", PaymentMethods::coupons);
        BookingService.METHODS.put("BlockSeatV2", PaymentMethods::blockSeats);
        BookingService.METHODS.put("Insert_Order", PaymentMethods::insertOrder);
        BookingService.METHODS.put("B2C_CheckValidConfirmPass", PaymentMethods::checkPass);
        BookingService.METHODS.put("GetCardCustomerResendOTP", PaymentMethods::resendPassOtp);
        BookingService.METHODS.put("B2C_ConfirmPassBookingV2", PaymentMethods::passBooking);
        BookingService.PAGES.put("/Payment/Pay.aspx", PaymentMethods::gatewayPage);
        BookingService.PAGES.put("/Payment/Error.aspx", query -> page("Payment failed",
                "The transaction of order " + text(query.get("OrderID")) + " was not completed. No amount was charged."));
        BookingService.PAGES.put("/Payment/Ticket.aspx", PaymentMethods::ticketPage);
    }

    /** For tests only: the gateway answers the next order it is shown as paid. */
    public static synchronized void payNextOrder() {
        payNext = true;
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(String value) {
        try {
            return Integer.parseInt(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The date ("dd-MM-yyyy", "yyyy-MM-dd" or "dd/MM/yyyy") as the bookings keep it, "dd-MM-yyyy"; "" if none. */
    static String journeyDate(String date) {
        Calendar day = ServiceData.calendar(text(date));
        return day == null ? "" : new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
    }

    /** The seat names of "3,4" or of "3,M|4,F" (the first field of each "|" part). */
    static List<String> seats(String value) {
        List<String> seats = new ArrayList<>();
        String list = text(value);
        if (list.contains("|") || list.matches("[^,]+,[MF]")) {
            for (String part : list.split("\\|")) {
                String seat = part.split(",")[0].trim();
                if (!seat.isEmpty()) {
                    seats.add(seat);
                }
            }
        } else {
            for (String seat : list.split(",")) {
                if (!seat.trim().isEmpty()) {
                    seats.add(seat.trim());
                }
            }
        }
        return seats;
    }

    static String md5(String message) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The address the service's pages are served at (that of the service). */
    private static String base() throws Exception {
        URL url = new URL(Constants.SERVICE_URL);
        return url.getProtocol() + "://" + url.getHost() + ":" + url.getPort();
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body
                + "</p></body></html>";
    }

    /** A page that sends the browser on to the address at once. */
    private static String redirect(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>"
                + "<body>Redirecting...</body></html>";
    }

    // ---- coupons ----

    /** FIRSTRIDE for a mobile that has no booking yet, else none. */
    static String defaultCoupon(Map<String, String> params) {
        String mobile = text(params.get("Mobile"));
        boolean booked = false;
        for (ServiceData.Booking booking : ServiceData.bookings) {
            booked |= booking.mobile.equals(mobile);
        }
        String code = "";
        for (ServiceData.Coupon coupon : ServiceData.coupons) {
            if (coupon.firstRide && !booked) {
                code = coupon.code;
            }
        }
        return row("GetDiscountCoupons", "couponcode", code);
    }

    /** Each leg (1 onward, 2 return on a return journey) with its base fare, tax, discount and amount to pay. */
    static String coupons(Map<String, String> params) {
        String code = text(params.get("CouponCode"));
        ServiceData.Coupon coupon = ServiceData.coupon(code);
        String message = "";
        if (!code.isEmpty() && coupon == null) {
            message = "Invalid coupon code " + code;
        }
        boolean returnJourney = integer(params.get("TripType")) == 2;
        double[] base = {number(params.get("OnwardFare")), number(params.get("ReturnFare"))};
        double[] tax = {number(params.get("OnwardTax")), number(params.get("ReturnTax"))};
        String[] seatLists = {text(params.get("OnwardSeatList")), text(params.get("ReturnSeatList"))};
        StringBuilder legs = new StringBuilder();
        double saved = 0;
        for (int leg = 0; leg < (returnJourney ? 2 : 1); leg++) {
            double discount = coupon == null ? 0 : Math.round(coupon.discountOn(base[leg]));
            saved += discount;
            double roundedTax = Math.round(tax[leg]);
            legs.append(row("GetDiscountCoupons", "JourneyType", leg + 1, "Couponid", coupon == null ? 0 : coupon.id,
                    "CouponCode", coupon == null ? "" : coupon.code, "TotalBaseFare", amount(base[leg]),
                    "TotalStaxWithOutRoundUp", amount(tax[leg]), "TotalStax", amount(roundedTax),
                    "Totalpayableamount", amount(base[leg] + roundedTax - discount), "TotalDiscount", amount(discount),
                    "STaxRoundUpAmount", amount(roundedTax - tax[leg]), "BaseFareList", amount(base[leg]),
                    "ServiceTaxList", amount(tax[leg]), "RoundUpList", amount(roundedTax - tax[leg]),
                    "CouponMsg", "%MSG%", "SeatStringPara", seatLists[leg], "DiscountStatus", discount > 0 ? 1 : 0));
        }
        if (coupon != null) {
            message = saved > 0 ? "Coupon " + coupon.code + " applied: you save Rs. " + amount(saved)
                    : "Coupon " + coupon.code + " needs a base fare of at least Rs. " + amount(coupon.minFare);
        }
        return legs.toString().replace("%MSG%", message.replace("&", "&amp;").replace("<", "&lt;"));
    }

    // ---- seat blocks and orders ----

    private static ServiceData.Block block(Map<String, String> params, String prefix, String seatsName,
            StringBuilder refused) {
        ServiceData.Trip trip = ServiceData.trip(integer(params.get(prefix + "RouteTimeID")));
        String date = journeyDate(params.get(prefix + "JourneyDate"));
        List<String> seats = seats(params.get(prefix + seatsName));
        if (trip == null || date.isEmpty() || seats.isEmpty()) {
            refused.append("The journey to block seats on is not known");
            return null;
        }
        ServiceData.Block block = ServiceData.block(trip, date, seats);
        if (block == null) {
            Set<String> taken = ServiceData.takenSeats(trip, date);
            List<String> gone = new ArrayList<>(seats);
            gone.retainAll(taken);
            refused.append("Seat(s) ").append(String.join(", ", gone.isEmpty() ? seats : gone))
                    .append(" of ").append(trip.from.name).append(" - ").append(trip.to.name).append(" on ")
                    .append(date).append(" are already booked or blocked. Please choose other seats.");
        }
        return block;
    }

    /** Holds the onward seats (and the return seats when R_RouteTimeID is given) for ten minutes. */
    static String blockSeats(Map<String, String> params) {
        StringBuilder refused = new StringBuilder();
        ServiceData.Block onward = block(params, "", "SeatNames", refused);
        ServiceData.Block ret = null;
        if (onward != null && params.containsKey("R_RouteTimeID")) {
            ret = block(params, "R_", "SeatNames", refused);
            if (ret == null) {
                ServiceData.blocks.remove(onward);
                onward = null;
            }
        }
        if (onward == null) {
            return row("ITSBlockSeatDetails", "Status", 0, "BlockID", 0, "Message", refused.toString());
        }
        return row("ITSBlockSeatDetails", "Status", 1, "BlockID", onward.id, "Message", "Seats blocked");
    }

    /** The live block of exactly these seats of the trip on the date that no order holds yet, or null. */
    private static ServiceData.Block heldBlock(Map<String, String> params, String prefix, String seatsName) {
        ServiceData.Trip trip = ServiceData.trip(integer(params.get(prefix + "RouteTimeID")));
        String date = journeyDate(params.get(prefix + "JourneyDate"));
        List<String> seats = seats(params.get(prefix + seatsName));
        long now = System.currentTimeMillis();
        for (ServiceData.Block block : ServiceData.blocks) {
            boolean held = false;
            for (Order order : orders) {
                held |= order.status == 0 && (order.onward == block || order.ret == block);
            }
            if (!held && block.trip == trip && block.journeyDate.equals(date) && block.heldUntil > now
                    && block.seats.size() == seats.size() && block.seats.containsAll(seats)) {
                return block;
            }
        }
        return null;
    }

    /** The order of the blocked seats, with the gateway page address that takes its payment. */
    static String insertOrder(Map<String, String> params) throws Exception {
        ServiceData.Block onward = heldBlock(params, "", "SeatNames");
        boolean returnJourney = params.containsKey("R_RouteTimeID");
        ServiceData.Block ret = returnJourney ? heldBlock(params, "R_", "SeatNames") : null;
        if (onward == null || (returnJourney && ret == null)) {
            return row("Order", "OrderID", 0, "RedirectURL", "", "CustPassword", "",
                    "Massage", "The seats are no longer held for you. Please choose the seats again.");
        }
        double total = number(params.get("TotalAmount"));
        double returnFare = returnJourney ? number(params.get("R_TotalPayable")) : 0;
        Order order = new Order(nextOrderId++, onward, ret, total - returnFare, returnFare, text(params.get("CustomerName")),
                text(params.get("Email")), text(params.get("Mobile")));
        orders.add(order);
        return row("Order", "OrderID", order.id, "RedirectURL", base() + "/Payment/Pay.aspx?OrderID=" + order.id,
                "Massage", "Order created", "CustPassword", "");
    }

    private static Order order(String id) {
        for (Order order : orders) {
            if (String.valueOf(order.id).equals(text(id))) {
                return order;
            }
        }
        return null;
    }

    /** Confirms the order's legs as bookings and frees its blocks; the PNRs go on the order. */
    private static void confirm(Order order) {
        ServiceData.Customer customer = ServiceData.customerByMobile(order.mobile);
        int customerId = customer == null ? 0 : customer.id;
        ServiceData.Booking first = null;
        for (ServiceData.Block block : new ServiceData.Block[] {order.onward, order.ret}) {
            if (block == null) {
                continue;
            }
            ServiceData.blocks.remove(block);
            ServiceData.Booking booking = ServiceData.book(customerId, order.name, order.email, order.mobile,
                    block.trip, block.journeyDate, block.seats, block == order.onward ? order.onwardFare : order.returnFare,
                    ServiceData.BOOKING_CONFIRMED);
            booking.orderId = String.valueOf(order.id);
            if (first == null) {
                first = booking;
            } else {
                first.linkedPnr = booking.pnr;
                booking.linkedPnr = first.pnr;
            }
            order.pnrs.add(booking.pnr);
        }
        order.status = 1;
    }

    /**
     * The gateway (billing) page of an order, HS being md5(OrderID + "|76") as the app computes it. It ends
     * on the failure page (the order dropped, its seats released) unless a test has called payNextOrder.
     */
    static String gatewayPage(Map<String, String> query) throws Exception {
        String id = text(query.get("OrderID"));
        Order order = order(id);
        boolean paid;
        synchronized (PaymentMethods.class) {
            paid = payNext;
            payNext = false;
        }
        if (order != null && order.status == 0 && md5(id + "|76").equals(text(query.get("HS")))) {
            if (paid) {
                confirm(order);
            } else {
                ServiceData.blocks.remove(order.onward);
                ServiceData.blocks.remove(order.ret);
                order.status = 2;
            }
        }
        if (order != null && order.status == 1) {
            return redirect(base() + "/Payment/Ticket.aspx?OrderID=" + id);
        }
        return redirect(base() + "/Payment/Error.aspx?OrderID=" + id);
    }

    static String ticketPage(Map<String, String> query) {
        Order order = order(query.get("OrderID"));
        if (order == null || order.status != 1) {
            return page("Ticket", "No confirmed booking for this order.");
        }
        return page("Ticket", "Booking confirmed. PNR " + String.join(", ", order.pnrs) + ".");
    }

    // ---- travel pass ----

    private static ServiceData.Customer passHolder(String passNo) {
        Integer customerId = ServiceData.passes.get(text(passNo).toUpperCase(Locale.US));
        return customerId == null ? null : ServiceData.customer(customerId);
    }

    /** Checks the pass, sends its holder an OTP and reports its balance against the amount to pay. */
    static String checkPass(Map<String, String> params) {
        String passNo = text(params.get("CardNo")).toUpperCase(Locale.US);
        ServiceData.Customer holder = passHolder(passNo);
        if (holder == null) {
            return row("CheckValidConfirmPass", "IsValid", 0, "StatusMsg", "No pass with the number " + passNo);
        }
        double total = number(params.get("TotalAmount"));
        double base = number(params.get("BaseFare"));
        String otp = ServiceData.issueOtp(passNo);
        return row("CheckValidConfirmPass", "CardNo", passNo, "CardID", ServiceData.passes.get(passNo), "OTP", otp,
                "IsValid", 1, "IsPrepaidCard", 1, "BaseFare", amount(base), "ServiceTax", amount(total - base),
                "RoundUP", amount(0), "CardPayableAmount", amount(Math.min(total, holder.walletBalance)),
                "CardOriginalAmount", amount(total), "DiscountRechrgeWise", amount(0), "TotalNetAmount", amount(total),
                "StatusMsg", "OTP sent to the pass holder's mobile", "CCM_Balance", amount(holder.walletBalance));
    }

    /** Sends the pass's last OTP again (printed, in place of the SMS). */
    static String resendPassOtp(Map<String, String> params) {
        String passNo = text(params.get("CardNo")).toUpperCase(Locale.US);
        String otp = ServiceData.otps.get(passNo);
        if (passHolder(passNo) == null || otp == null) {
            return row("ResendOTP", "StatusMessage", "No OTP was sent for the pass " + passNo);
        }
        System.out.println("[booking service] OTP for " + passNo + ": " + otp);
        return row("ResendOTP", "StatusMessage", "The OTP was sent again to the pass holder's mobile");
    }

    /** The seats of a leg: the customer's own block of them, else held now; null (and why) when one is taken. */
    private static ServiceData.Block passLeg(Map<String, String> params, String prefix, StringBuilder refused) {
        ServiceData.Block held = heldBlock(params, prefix, "SeatCodes");
        return held != null ? held : block(params, prefix, "SeatCodes", refused);
    }

    /** Books the journey (one leg, or both) against the pass, checked with its OTP, and debits its balance. */
    static String passBooking(Map<String, String> params) throws Exception {
        String passNo = text(params.get("CardNo")).toUpperCase(Locale.US);
        ServiceData.Customer holder = passHolder(passNo);
        if (holder == null) {
            return row("ConfirmPassBooking", "Status", 0, "OrderID", "", "StrMsg", "No pass with the number " + passNo);
        }
        if (!ServiceData.checkOtp(passNo, params.get("OTP"))) {
            return row("ConfirmPassBooking", "Status", 0, "OrderID", "", "StrMsg", "The OTP is wrong or has expired");
        }
        double total = number(params.get("TotalAmount"));
        if (total <= 0 || total > holder.walletBalance) {
            return row("ConfirmPassBooking", "Status", 0, "OrderID", "", "StrMsg",
                    "The pass balance Rs. " + amount(holder.walletBalance) + " does not cover Rs. " + amount(total));
        }
        StringBuilder refused = new StringBuilder();
        ServiceData.Block onward = passLeg(params, "", refused);
        boolean returnJourney = integer(params.get("R_RouteTimeID")) > 0;
        ServiceData.Block ret = onward != null && returnJourney ? passLeg(params, "R_", refused) : null;
        if (onward == null || (returnJourney && ret == null)) {
            ServiceData.blocks.remove(onward);
            return row("ConfirmPassBooking", "Status", 0, "OrderID", "", "StrMsg", refused.toString());
        }
        double returnFare = returnJourney ? Math.min(number(params.get("R_TotalPayable")), total) : 0;
        Order order = new Order(nextOrderId++, onward, ret, total - returnFare, returnFare, text(params.get("CustomerName")),
                text(params.get("Email")), text(params.get("Mobile")));
        orders.add(order);
        confirm(order);
        holder.walletBalance -= total;
        ServiceData.otps.remove(passNo);
        return row("ConfirmPassBooking", "Status", 1, "OrderID", order.id, "M_OrderID", order.pnrs.get(0),
                "PGURL", base() + "/Payment/Ticket.aspx?OrderID=" + order.id,
                "StrMsg", "Booked against the pass; its balance is Rs. " + amount(holder.walletBalance));
    }
}
