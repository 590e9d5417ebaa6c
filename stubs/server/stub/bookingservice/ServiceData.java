package stub.bookingservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The booking service stand-in's own data: cities, the trips that run between them with their seat
 * layouts and boarding/dropping points, customers, bookings, seat blocks and issued OTPs. Calls run one
 * at a time (BookingService locks this class), and {@link #reset()} gives a test the starting data.
 */
public final class ServiceData {

    public static final class City {
        public final int id;
        public final String name;

        City(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Seat {
        public final String name;
        /** 0 lower deck, 1 upper deck. */
        public final int deck;
        public final int row;
        public final int column;
        /** "SE" seater or "SL" sleeper. */
        public final String type;
        public final boolean ladies;

        Seat(String name, int deck, int row, int column, String type, boolean ladies) {
            this.name = name;
            this.deck = deck;
            this.row = row;
            this.column = column;
            this.type = type;
            this.ladies = ladies;
        }
    }

    public static final class Point {
        public final int id;
        public final String name;
        public final String time;
        public final String address;
        public final double latitude;
        public final double longitude;

        Point(int id, String name, String time, String address, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.time = time;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** A bus that runs daily (but on the days it skips) from one city to another. */
    public static final class Trip {
        public final int routeId;
        public final int routeTimeId;
        public final City from;
        public final City to;
        public final String companyName;
        public final String busType;
        public final boolean ac;
        public final boolean sleeper;
        /** "HH:mm". */
        public final String departure;
        public final int durationMinutes;
        public final double seaterFare;
        public final double sleeperFare;
        public final double serviceTaxPercent = 5;
        public final List<Seat> seats = new ArrayList<>();
        public final List<Point> boarding = new ArrayList<>();
        public final List<Point> dropping = new ArrayList<>();
        public final String amenities;
        /** Calendar.DAY_OF_WEEK values on which the bus does not run. */
        public final Set<Integer> skippedDays = new LinkedHashSet<>();

        Trip(int routeId, int routeTimeId, City from, City to, String companyName, String busType, boolean ac,
                boolean sleeper, String departure, int durationMinutes, double seaterFare, double sleeperFare,
                String amenities) {
            this.routeId = routeId;
            this.routeTimeId = routeTimeId;
            this.from = from;
            this.to = to;
            this.companyName = companyName;
            this.busType = busType;
            this.ac = ac;
            this.sleeper = sleeper;
            this.departure = departure;
            this.durationMinutes = durationMinutes;
            this.seaterFare = seaterFare;
            this.sleeperFare = sleeperFare;
            this.amenities = amenities;
        }

        public String arrival() {
            int minutes = Integer.parseInt(departure.substring(0, 2)) * 60 + Integer.parseInt(departure.substring(3))
                    + durationMinutes;
            return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
        }

        public double fareOf(Seat seat) {
            return "SL".equals(seat.type) ? sleeperFare : seaterFare;
        }

        public Seat seat(String name) {
            for (Seat seat : seats) {
                if (seat.name.equals(name)) {
                    return seat;
                }
            }
            return null;
        }

        /** Whether the bus runs on the date "dd-MM-yyyy". */
        public boolean runsOn(String date) {
            Calendar day = calendar(date);
            return day != null && !skippedDays.contains(day.get(Calendar.DAY_OF_WEEK));
        }
    }

    public static final class Customer {
        public final int id;
        public String name;
        public String mobile;
        public String email;
        public String password;
        public String gender;
        public double walletBalance;

        Customer(int id, String name, String mobile, String email, String password, String gender) {
            this.id = id;
            this.name = name;
            this.mobile = mobile;
            this.email = email;
            this.password = password;
            this.gender = gender;
        }
    }

    public static final int BOOKING_PENDING = 0;
    public static final int BOOKING_CONFIRMED = 1;
    public static final int BOOKING_CANCELLED = 3;

    public static final class Booking {
        public final String pnr;
        public final int customerId;
        public final String name;
        public final String email;
        public final String mobile;
        public final Trip trip;
        /** "dd-MM-yyyy". */
        public final String journeyDate;
        public final List<String> seats;
        public final double fare;
        public int status;
        public String orderId = "";
        /** The PNR of the other leg of a return booking, or "". */
        public String linkedPnr = "";
        public int boardingPointId;
        public int droppingPointId;
        public double refund;

        Booking(String pnr, int customerId, String name, String email, String mobile, Trip trip, String journeyDate,
                List<String> seats, double fare, int status) {
            this.pnr = pnr;
            this.customerId = customerId;
            this.name = name;
            this.email = email;
            this.mobile = mobile;
            this.trip = trip;
            this.journeyDate = journeyDate;
            this.seats = seats;
            this.fare = fare;
            this.status = status;
        }
    }

    /** Seats held for an order until it is paid or dropped. */
    public static final class Block {
        public final int id;
        public final Trip trip;
        public final String journeyDate;
        public final List<String> seats;
        public final long heldUntil;

        Block(int id, Trip trip, String journeyDate, List<String> seats, long heldUntil) {
            this.id = id;
            this.trip = trip;
            this.journeyDate = journeyDate;
            this.seats = seats;
            this.heldUntil = heldUntil;
        }
    }

    public static final List<City> cities = new ArrayList<>();
    public static final List<Trip> trips = new ArrayList<>();
    public static final List<Customer> customers = new ArrayList<>();
    public static final List<Booking> bookings = new ArrayList<>();
    public static final List<Block> blocks = new ArrayList<>();
    /** The last OTP issued to each mobile number (or pass number). */
    public static final Map<String, String> otps = new HashMap<>();

    private static int nextId;

    static {
        reset();
    }

    private ServiceData() {
    }

    /** Back to the starting data. */
    public static synchronized void reset() {
        cities.clear();
        trips.clear();
        customers.clear();
        bookings.clear();
        blocks.clear();
        otps.clear();
        nextId = 1000;
        latestVersionCode = 1;
        appDownloadType = 1;
        activityFlags = "1,1,1,1,1,1,1,1,1,1,1";
        String[] names = {"Pune", "Mumbai", "Nashik", "Aurangabad", "Kolhapur", "Nagpur"};
        for (int i = 0; i < names.length; i++) {
            cities.add(new City(i + 1, names[i]));
        }
        addTrip(1, city(1), city(2), "Shrinath Travels", "A/C Sleeper", true, true, "22:30", 210, 450, 650, "WiFi,Water Bottle,Blanket,Charging Point");
        addTrip(2, city(1), city(2), "Shrinath Travels", "Non A/C Seater", false, false, "07:15", 240, 300, 300, "Water Bottle");
        addTrip(3, city(2), city(1), "Shrinath Travels", "A/C Sleeper", true, true, "23:00", 210, 450, 650, "WiFi,Water Bottle,Blanket,Charging Point");
        addTrip(4, city(1), city(3), "Shrinath Travels", "A/C Seater", true, false, "09:00", 300, 400, 400, "Water Bottle,Charging Point")
                .skippedDays.add(Calendar.SUNDAY);
        addTrip(5, city(3), city(1), "Shrinath Travels", "A/C Seater", true, false, "16:00", 300, 400, 400, "Water Bottle,Charging Point");
        addTrip(6, city(2), city(6), "Shrinath Travels", "A/C Sleeper", true, true, "18:00", 900, 1100, 1500, "WiFi,Blanket,Charging Point");
        addTrip(7, city(6), city(2), "Shrinath Travels", "A/C Sleeper", true, true, "17:30", 900, 1100, 1500, "WiFi,Blanket,Charging Point");
        addTrip(8, city(1), city(5), "Shrinath Travels", "Non A/C Sleeper", false, true, "21:00", 330, 500, 550, "Water Bottle");
        Customer demo = new Customer(1, "Ravi Patil", "9876543210", "ravi@example.com", "ravi123", "Male");
        demo.walletBalance = 1500;
        customers.add(demo);
        // A past, a cancelled and an upcoming booking of the demo customer.
        Trip onward = trips.get(0);
        Booking past = new Booking(pnr(), 1, demo.name, demo.email, demo.mobile, onward, date(-10), List.of("L1"), 650,
                BOOKING_CONFIRMED);
        bookings.add(past);
        Booking cancelled = new Booking(pnr(), 1, demo.name, demo.email, demo.mobile, onward, date(-3), List.of("L2"), 650,
                BOOKING_CANCELLED);
        bookings.add(cancelled);
        Booking upcoming = new Booking(pnr(), 1, demo.name, demo.email, demo.mobile, onward, date(5), List.of("L3", "L4"),
                1300, BOOKING_CONFIRMED);
        bookings.add(upcoming);
    }

    private static Trip addTrip(int routeId, City from, City to, String company, String busType, boolean ac,
            boolean sleeper, String departure, int duration, double seaterFare, double sleeperFare, String amenities) {
        Trip trip = new Trip(routeId, 100 + routeId, from, to, company, busType, ac, sleeper, departure, duration,
                seaterFare, sleeperFare, amenities);
        if (sleeper) {
            // Lower deck: 6 seater rows of 2+1 at the front half, sleepers behind; upper deck: 10 sleepers.
            for (int row = 0; row < 5; row++) {
                trip.seats.add(new Seat("L" + (row * 2 + 1), 0, row, 0, "SL", row == 0));
                trip.seats.add(new Seat("L" + (row * 2 + 2), 0, row, 2, "SL", false));
                trip.seats.add(new Seat("U" + (row * 2 + 1), 1, row, 0, "SL", false));
                trip.seats.add(new Seat("U" + (row * 2 + 2), 1, row, 2, "SL", false));
            }
        } else {
            // 2+2 seater, 8 rows.
            int n = 1;
            for (int row = 0; row < 8; row++) {
                for (int column : new int[] {0, 1, 3, 4}) {
                    trip.seats.add(new Seat(String.valueOf(n), 0, row, column, "SE", row == 0 && column < 2));
                    n++;
                }
            }
        }
        int pointId = routeId * 10;
        trip.boarding.add(new Point(pointId + 1, from.name + " Bus Stand", departure, from.name + " main bus stand", 18.5 + routeId * 0.01, 73.8));
        trip.boarding.add(new Point(pointId + 2, from.name + " Station Road", departure, "Opposite railway station, " + from.name, 18.51 + routeId * 0.01, 73.81));
        trip.dropping.add(new Point(pointId + 3, to.name + " Central", trip.arrival(), to.name + " central bus stand", 19.0 + routeId * 0.01, 72.8));
        trip.dropping.add(new Point(pointId + 4, to.name + " Highway Stop", trip.arrival(), "Highway junction, " + to.name, 19.01 + routeId * 0.01, 72.81));
        trips.add(trip);
        return trip;
    }

    public static City city(int id) {
        for (City city : cities) {
            if (city.id == id) {
                return city;
            }
        }
        return null;
    }

    public static Trip trip(int routeTimeId) {
        for (Trip trip : trips) {
            if (trip.routeTimeId == routeTimeId) {
                return trip;
            }
        }
        return null;
    }

    public static Customer customerByMobile(String mobile) {
        for (Customer customer : customers) {
            if (customer.mobile.equals(mobile)) {
                return customer;
            }
        }
        return null;
    }

    public static Customer customerByEmail(String email) {
        for (Customer customer : customers) {
            if (customer.email.equalsIgnoreCase(email)) {
                return customer;
            }
        }
        return null;
    }

    public static Customer customer(int id) {
        for (Customer customer : customers) {
            if (customer.id == id) {
                return customer;
            }
        }
        return null;
    }

    public static Customer addCustomer(String name, String mobile, String email, String password, String gender) {
        Customer customer = new Customer(customers.size() + 1, name, mobile, email, password, gender);
        customers.add(customer);
        return customer;
    }

    public static Booking book(int customerId, String name, String email, String mobile, Trip trip, String journeyDate,
            List<String> seats, double fare, int status) {
        Booking booking = new Booking(pnr(), customerId, name, email, mobile, trip, journeyDate, seats, fare, status);
        bookings.add(booking);
        return booking;
    }

    public static Booking booking(String pnr) {
        for (Booking booking : bookings) {
            if (booking.pnr.equalsIgnoreCase(pnr)) {
                return booking;
            }
        }
        return null;
    }

    /** Seats of the trip on that date that a live booking or an unexpired block takes. */
    public static Set<String> takenSeats(Trip trip, String journeyDate) {
        Set<String> taken = new LinkedHashSet<>();
        for (Booking booking : bookings) {
            if (booking.trip == trip && booking.journeyDate.equals(journeyDate) && booking.status != BOOKING_CANCELLED) {
                taken.addAll(booking.seats);
            }
        }
        long now = System.currentTimeMillis();
        for (Block block : blocks) {
            if (block.trip == trip && block.journeyDate.equals(journeyDate) && block.heldUntil > now) {
                taken.addAll(block.seats);
            }
        }
        return taken;
    }

    /** Holds the seats for ten minutes; null when one of them is taken already. */
    public static Block block(Trip trip, String journeyDate, List<String> seats) {
        Set<String> taken = takenSeats(trip, journeyDate);
        for (String seat : seats) {
            if (taken.contains(seat) || trip.seat(seat) == null) {
                return null;
            }
        }
        Block block = new Block(nextId++, trip, journeyDate, seats, System.currentTimeMillis() + 10 * 60 * 1000);
        blocks.add(block);
        return block;
    }

    /** Issues a new six-digit OTP for the key (a mobile or pass number) and prints it in place of an SMS. */
    public static String issueOtp(String key) {
        String otp = String.format(Locale.US, "%06d", (int) (Math.random() * 1_000_000));
        otps.put(key, otp);
        System.out.println("[booking service] OTP for " + key + ": " + otp);
        return otp;
    }

    public static boolean checkOtp(String key, String otp) {
        return otp != null && otp.trim().equals(otps.get(key));
    }

    public static String pnr() {
        return "SB" + (nextId++);
    }

    /** The date "dd-MM-yyyy" that many days from today. */
    public static String date(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
    }

    /** The date "dd-MM-yyyy" (or "yyyy-MM-dd", or "dd/MM/yyyy") as a calendar, or null. */
    public static Calendar calendar(String date) {
        for (String format : new String[] {"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                Calendar day = Calendar.getInstance();
                day.setTime(parser.parse(date.trim()));
                if (day.get(Calendar.YEAR) > 1900) {
                    return day;
                }
            } catch (Exception e) {
                // try the next format
            }
        }
        return null;
    }

    /** A discount coupon: a percentage of the base fare (up to a cap) or a flat amount, from a minimum base fare. */
    public static final class Coupon {
        public final int id;
        public final String code;
        public final double percent;
        public final double flat;
        public final double maxDiscount;
        public final double minFare;
        /** Offered by default to a mobile number that has no booking yet. */
        public final boolean firstRide;

        Coupon(int id, String code, double percent, double flat, double maxDiscount, double minFare, boolean firstRide) {
            this.id = id;
            this.code = code;
            this.percent = percent;
            this.flat = flat;
            this.maxDiscount = maxDiscount;
            this.minFare = minFare;
            this.firstRide = firstRide;
        }

        /** The discount on one leg's base fare, 0 below the minimum fare. */
        public double discountOn(double baseFare) {
            if (baseFare < minFare) {
                return 0;
            }
            double discount = flat > 0 ? flat : baseFare * percent / 100;
            return Math.min(Math.min(discount, maxDiscount), baseFare);
        }
    }

    public static final List<Coupon> coupons = List.of(
            new Coupon(11, "SHRINATH10", 10, 0, 150, 300, false),
            new Coupon(12, "FLAT50", 0, 50, 50, 500, false),
            new Coupon(13, "FIRSTRIDE", 5, 0, 100, 0, true));

    public static Coupon coupon(String code) {
        for (Coupon coupon : coupons) {
            if (coupon.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
                return coupon;
            }
        }
        return null;
    }

    /** The travel passes (pass number to holder's customer id); a pass pays from its holder's wallet balance. */
    public static final Map<String, Integer> passes = Map.of("SBP1001", 1);

    /** The app version the service offers (the app is version 1) and how it is to be had: 1 optional, 2 compulsory. */
    public static int latestVersionCode;
    public static int appDownloadType;

    /**
     * The eleven activity flags ("1" on, "0" off): 0 login, 1 seat booking, 4 search, 5 payment, 9 card/pass
     * booking, the others as the app reads them; all on after {@link #reset()}.
     */
    public static String activityFlags;

    /** The seat colours: available, booked, ladies, selected. */
    public static final String[] seatColours = {"#4CAF50", "#9E9E9E", "#E91E63", "#2196F3"};

    /** An image of FetchImageSplashScreenURL: type 1 home banner, 2 offer, 3 gallery; shown from start to end. */
    public static final class Image {
        public final int id;
        public final int type;
        public final String title;
        public final String file;
        public final Calendar start;
        public final Calendar end;
        public final int durationSeconds;

        Image(int id, int type, String title, String file, int startDaysFromToday, int endDaysFromToday, int durationSeconds) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.file = file;
            this.start = calendar(date(startDaysFromToday));
            this.end = calendar(date(endDaysFromToday));
            this.end.add(Calendar.DAY_OF_MONTH, 1);
            this.durationSeconds = durationSeconds;
        }

        /** Whether the image is shown on that day. */
        public boolean shownOn(Calendar day) {
            return !day.before(start) && day.before(end);
        }
    }

    public static final List<Image> images = new ArrayList<>(List.of(
            new Image(1, 1, "Monsoon travel", "banner-monsoon.png", -5, 30, 5),
            new Image(2, 2, "10% off on Pune - Mumbai", "offer-pune-mumbai.png", -2, 20, 5),
            new Image(3, 2, "Flat 50 off on sleepers", "offer-sleeper.png", 0, 10, 5),
            new Image(4, 2, "Diwali offer", "offer-diwali.png", -40, -1, 5),
            new Image(5, 2, "New year offer", "offer-new-year.png", 10, 40, 5),
            new Image(6, 3, "Our A/C sleeper", "gallery-sleeper.png", -100, 365, 5),
            new Image(7, 3, "Pune bus stand office", "gallery-office.png", -100, 365, 0),
            new Image(8, 3, "Night journey", "gallery-night.png", -100, 365, 4)));

    /** A contact office of the company. */
    public static final class Office {
        public final int id;
        public final int branchId;
        public final String cityName;
        public final String areaName;
        public final String address;
        public final String stateName;
        public final String contactNumber;
        public final String email;
        public final boolean headOffice;
        public final boolean active;
        /** The position in which the offices are listed. */
        public final int orderBy;

        Office(int id, int branchId, String cityName, String areaName, String address, String stateName,
                String contactNumber, String email, boolean headOffice, boolean active, int orderBy) {
            this.id = id;
            this.branchId = branchId;
            this.cityName = cityName;
            this.areaName = areaName;
            this.address = address;
            this.stateName = stateName;
            this.contactNumber = contactNumber;
            this.email = email;
            this.headOffice = headOffice;
            this.active = active;
            this.orderBy = orderBy;
        }
    }

    /** A cargo consignment: its LR number and its tracking steps, oldest first, each {date "dd-MM-yyyy HH:mm", status}. */
    public static final class Consignment {
        public final String lrNo;
        public final List<String[]> steps = new ArrayList<>();

        Consignment(String lrNo) {
            this.lrNo = lrNo;
        }
    }

    public static final List<Office> offices = new ArrayList<>();
    public static final List<Consignment> consignments = new ArrayList<>();

    /** The cancellation policy: {hours at least left before departure, percent of the fare refunded}, longest first. */
    public static final int[][] REFUND_RULES = {{48, 90}, {24, 75}, {12, 50}, {4, 25}};

    public static final String ABOUT_US_HTML = "<html><body><h3>About Shrinath Travels</h3>"
            + "<p>Shrinath Travels runs daily sleeper and seater buses between Pune, Mumbai, Nashik, Aurangabad,"
            + " Kolhapur and Nagpur, and carries cargo between its branches.</p>"
            + "<p>Book your seat, choose where you board, and track your bus and your parcels from this app.</p>"
            + "<p>Cancel 48 hours ahead and 90% of the fare is refunded.</p>"
            + "</body></html>";

    public static final String TERMS_HTML = "<h3>Terms and conditions</h3><ul>"
            + "<li>Carry the ticket (SMS or e-mail) and an identity card while travelling.</li>"
            + "<li>Be at the boarding point 15 minutes before the departure time.</li>"
            + "<li>A booking can be cancelled in the app, from the cancellation screen, as the policy above allows.</li>"
            + "<li>The company is not responsible for delays caused by traffic or breakdowns.</li></ul>";

    static {
        offices.add(new Office(3, 1, "Mumbai", "Dadar", "Shop 4, Station Road, Dadar East", "Maharashtra",
                "022-24101234", "dadar@shrinathtravels.example", false, true, 2));
        offices.add(new Office(1, 1, "Pune", "Swargate", "12 Shankarsheth Road, Swargate", "Maharashtra",
                "020-24451234", "info@shrinathtravels.example", true, true, 1));
        offices.add(new Office(4, 1, "Mumbai", "Borivali", "Near Borivali bus depot, Borivali West", "Maharashtra",
                "022-28901234", "borivali@shrinathtravels.example", false, true, 3));
        offices.add(new Office(5, 1, "Nashik", "CBS", "Opposite CBS bus stand", "Maharashtra",
                "0253-2571234", "nashik@shrinathtravels.example", false, false, 4));
        offices.add(new Office(2, 1, "Nagpur", "Ganeshpeth", "Ganeshpeth bus stand road", "Maharashtra",
                "0712-2721234", "nagpur@shrinathtravels.example", false, true, 5));
        Consignment delivered = new Consignment("SS5001");
        delivered.steps.add(new String[] {date(-3) + " 10:15", "Booked at Pune (Swargate)"});
        delivered.steps.add(new String[] {date(-3) + " 22:30", "Dispatched from Pune"});
        delivered.steps.add(new String[] {date(-2) + " 04:10", "Arrived at Mumbai (Dadar)"});
        delivered.steps.add(new String[] {date(-2) + " 11:45", "Delivered"});
        consignments.add(delivered);
        Consignment inTransit = new Consignment("SS5002");
        inTransit.steps.add(new String[] {date(0) + " 09:00", "Booked at Nashik (CBS)"});
        inTransit.steps.add(new String[] {date(0) + " 16:00", "Dispatched from Nashik"});
        consignments.add(inTransit);
    }

    /** The number of the booking's PNR (the app reads PNRs as numbers): "SB1002" is 1002. */
    public static int pnrNumber(Booking booking) {
        return Integer.parseInt(booking.pnr.replaceAll("\\D", ""));
    }

    public static Booking bookingByNumber(int number) {
        for (Booking booking : bookings) {
            if (pnrNumber(booking) == number) {
                return booking;
            }
        }
        return null;
    }

    /** The booking's departure time in milliseconds. */
    public static long departure(Booking booking) {
        Calendar day = calendar(booking.journeyDate);
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(booking.trip.departure.substring(0, 2)));
        day.set(Calendar.MINUTE, Integer.parseInt(booking.trip.departure.substring(3)));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The percent of the fare refunded for a cancellation now, by the policy; -1 when it is too late to cancel. */
    public static int refundPercent(Booking booking) {
        double hoursLeft = (departure(booking) - System.currentTimeMillis()) / 3_600_000.0;
        for (int[] rule : REFUND_RULES) {
            if (hoursLeft >= rule[0]) {
                return rule[1];
            }
        }
        return -1;
    }

    /** The refund for a cancellation now, to the paisa. */
    public static double refundAmount(Booking booking) {
        return Math.round(booking.fare * refundPercent(booking)) / 100.0;
    }
}
