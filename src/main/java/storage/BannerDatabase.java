/*
 * Caches the app's local data in one SQLite file: the city list, recent route searches, seat
 * colour schemes, pushed messages, banner and offer images from the service, and contact offices.
 * onCreate builds every table from the three schema arrays the first time the file is opened, and
 * every other method opens the database lazily through SQLiteOpenHelper. Lists fetched from the
 * service replace the previous rows. Cities and images do so inside one transaction, while colour
 * schemes and contacts depend on the caller running the clear method before the insert. Banner and
 * offer reads filter by the current epoch-millisecond time, so their results change as periods
 * start and end.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.Advertisement;
import model.BookingParams;
import model.City;
import model.ColorScheme;
import model.ContactInfo;

/**
 * The app's SQLite store: pushed notifications and banner images, offers, recent searches, cities,
 * seat colours and contact offices. Each part's tables are created from its schema below.
 */
public class BannerDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "shrinathbus.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs instead of onCreate;
     * onCreate runs only when the file does not exist yet.
     */
    private static final int DATABASE_VERSION = 1;

    public BannerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three schema arrays are run here because the tables of every section live in the one
        // database file.
        for (String[] schema : new String[][] {SCHEMA, SCHEMA_IMAGES, SCHEMA_CONTACTS}) {
            for (String sql : schema) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * city_id is the primary key, so a repeated id replaces its row; recent_searches gets
     * AUTOINCREMENT ids, which getRecentRoutes sorts on to put the newest first.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE cities (city_id INTEGER PRIMARY KEY, city_name TEXT)",
        "CREATE TABLE recent_searches (id INTEGER PRIMARY KEY AUTOINCREMENT, from_city_id TEXT, from_city_name TEXT,"
                + " to_city_id TEXT, to_city_name TEXT, journey_date TEXT)",
        "CREATE TABLE color_schemes (id INTEGER, available TEXT, booked TEXT, ladies TEXT, selected TEXT)",
    };

    // ---- cities ----

    /** Replaces the stored cities with these. */
    public void insertCities(List<City> cities) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction, so a failure partway leaves the
        // previous list in place instead of an empty or partial one.
        db.beginTransaction();
        try {
            db.delete("cities", null, null);
            for (City city : cities) {
                ContentValues row = new ContentValues();
                row.put("city_id", city.cityId);
                row.put("city_name", city.cityName);
                // CONFLICT_REPLACE means that when the same city_id appears twice in the input,
                // the later entry wins.
                db.insertWithOnConflict("cities", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored cities' names, by name. */
    public String[] getCityNames() {
        List<String> names = new ArrayList<>();
        // Sorted by city_name in SQLite's default binary collation, so the comparison is
        // case-sensitive.
        try (Cursor c = getReadableDatabase().query("cities", new String[] {"city_name"}, null, null, null, null, "city_name")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names.toArray(new String[0]);
    }

    /** The id of the stored city of that name, or 0. */
    public int getCityId(String cityName) {
        try (Cursor c = getReadableDatabase().query("cities", new String[] {"city_id"}, "city_name = ?",
                new String[] {cityName}, null, null, null)) {
            // When several rows share the name, the first row the query returns gives the id; no
            // match gives 0, so callers cannot tell a missing city from one whose id is 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // ---- recent searches ----

    /** Keeps a search; the same two cities searched again move to the top. */
    public void addSearch(BookingParams search) {
        SQLiteDatabase db = getWritableDatabase();
        // The old row for the same from/to pair is deleted first, so the insert below gets a
        // larger AUTOINCREMENT id and sorts first under "id DESC"; the journey date is not part of
        // the match, so the newest date replaces the older one.
        db.delete("recent_searches", "from_city_id = ? AND to_city_id = ?", new String[] {search.fromCityId, search.toCityId});
        ContentValues row = new ContentValues();
        row.put("from_city_id", search.fromCityId);
        row.put("from_city_name", search.fromCityName);
        row.put("to_city_id", search.toCityId);
        row.put("to_city_name", search.toCityName);
        row.put("journey_date", search.journeyDate);
        db.insert("recent_searches", null, row);
    }

    /** The recent searches, newest first. */
    public List<BookingParams> getRecentRoutes() {
        List<BookingParams> searches = new ArrayList<>();
        // The columns are read back by position, so their order here must match the getString
        // indices below.
        try (Cursor c = getReadableDatabase().query("recent_searches", new String[] {"from_city_id", "from_city_name",
                "to_city_id", "to_city_name", "journey_date"}, null, null, null, null, "id DESC")) {
            while (c.moveToNext()) {
                BookingParams search = new BookingParams();
                search.fromCityId = c.getString(0);
                search.fromCityName = c.getString(1);
                search.toCityId = c.getString(2);
                search.toCityName = c.getString(3);
                search.journeyDate = c.getString(4);
                searches.add(search);
            }
        }
        return searches;
    }

    // ---- seat colours ----

    public void clearColorSchemes() {
        // insertColorSchemes only appends, so this must run first or the old schemes stay
        // alongside the new ones.
        getWritableDatabase().delete("color_schemes", null, null);
    }

    /**
     * Each insert commits on its own because there is no enclosing transaction; a failure midway
     * leaves the schemes stored so far.
     */
    public void insertColorSchemes(List<ColorScheme> schemes) {
        SQLiteDatabase db = getWritableDatabase();
        for (ColorScheme scheme : schemes) {
            ContentValues row = new ContentValues();
            row.put("id", scheme.id);
            row.put("available", scheme.available);
            row.put("booked", scheme.booked);
            row.put("ladies", scheme.ladies);
            row.put("selected", scheme.selected);
            db.insert("color_schemes", null, row);
        }
    }

    public List<ColorScheme> getColorSchemes() {
        List<ColorScheme> schemes = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("color_schemes", new String[] {"id", "available", "booked", "ladies",
                "selected"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ColorScheme scheme = new ColorScheme();
                scheme.id = c.getInt(0);
                scheme.available = c.getString(1);
                scheme.booked = c.getString(2);
                scheme.ladies = c.getString(3);
                scheme.selected = c.getString(4);
                schemes.add(scheme);
            }
        }
        return schemes;
    }

    // ---- pushed notifications, banner and offer images ----
    private static final String[] SCHEMA_IMAGES = {
        "CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, banner_url TEXT,"
                + " time_stamp TEXT, expiry TEXT, expires_at INTEGER)",
        "CREATE TABLE images (id TEXT, type TEXT, title TEXT, message TEXT, image_url TEXT, start_at INTEGER,"
                + " end_at INTEGER, duration TEXT)",
    };

    /** FetchImageSplashScreenURL's image types: home-screen banners and offers (3 is the gallery's). */
    public static final String TYPE_BANNER = "1";
    public static final String TYPE_OFFER = "2";

    /**
     * Opening the writable database here creates the tables through onCreate on first use, ahead
     * of the first read or write.
     */
    public void open() {
        getWritableDatabase();
    }

    /** Keeps a pushed message; it is shown among the banners until its expiry (none when empty). */
    public void saveNotification(String title, String message, String bannerUrl, String timeStamp, String expiryDate) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("message", message);
        row.put("banner_url", bannerUrl);
        row.put("time_stamp", timeStamp);
        row.put("expiry", expiryDate);
        // The parsed expiry is stored as a number so that getBanners can compare it with the
        // current time in SQL; 0 stands for no expiry.
        row.put("expires_at", expiryTime(expiryDate));
        getWritableDatabase().insert("notifications", null, row);
    }

    /** The expiry as epoch milliseconds (a date alone lasts to its end), or 0 when there is none. */
    private static long expiryTime(String expiry) {
        // Formats with a time come before date-only ones because DateFormat.parse(String) accepts
        // a prefix and ignores the rest: if "dd-MM-yyyy" came first, it would match "dd-MM-yyyy
        // HH:mm" text and drop the time.
        String[] formats = {"dd-MM-yyyy hh:mm a", "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "dd-MM-yyyy", "yyyy-MM-dd"};
        for (String format : formats) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them over, so that text falls through to the next format.
                parser.setLenient(false);
                long time = parser.parse(expiry.trim()).getTime();
                // A date-only expiry parses to local midnight, so 24·60·60·1000 − 1 = 86,399,999
                // ms is added to make it last until the final millisecond of that day.
                return format.contains("HH") || format.contains("hh") ? time : time + 24L * 60 * 60 * 1000 - 1;
            } catch (Exception e) {
                // try the next format
            }
        }
        // Null text (whose trim throws) and text that matches no format both end here, and such a
        // message then never expires.
        return 0;
    }

    /** Replaces the stored images of FetchImageSplashScreenURL with these. */
    public void insertAdvertisements(List<Advertisement> images) {
        SQLiteDatabase db = getWritableDatabase();
        // As with cities, the old images are dropped and the new ones written in one transaction,
        // so a failure keeps the previous set.
        db.beginTransaction();
        try {
            db.delete("images", null, null);
            for (Advertisement image : images) {
                ContentValues row = new ContentValues();
                row.put("id", image.id);
                row.put("type", image.type);
                row.put("title", image.title);
                row.put("message", image.message);
                row.put("image_url", image.imageUrl);
                // A missing or non-numeric start becomes 0, so the image counts as already
                // started.
                row.put("start_at", toLong(image.startDate, 0));
                // A missing or non-numeric end becomes Long.MAX_VALUE, so the image never ends.
                row.put("end_at", toLong(image.endDate, Long.MAX_VALUE));
                row.put("duration", image.duration);
                db.insert("images", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Any failure, including a null value whose trim throws, yields the fallback instead of an
     * exception.
     */
    private static long toLong(String value, long otherwise) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** The home screen's banners: the pushed messages not yet expired, newest first, then the current banner images. */
    public List<Advertisement> getBanners() {
        // One timestamp is used for both queries, so the messages and the images are filtered
        // against the same instant.
        String now = String.valueOf(System.currentTimeMillis());
        List<Advertisement> banners = new ArrayList<>();
        // The bound text is compared as a number because SQLite applies the INTEGER affinity of
        // expires_at to it; expires_at = 0 keeps the messages that have no expiry.
        try (Cursor c = getReadableDatabase().query("notifications", new String[] {"id", "title", "message", "banner_url",
                "time_stamp"}, "expires_at = 0 OR expires_at > ?", new String[] {now}, null, null, "id DESC")) {
            while (c.moveToNext()) {
                Advertisement banner = new Advertisement();
                banner.id = c.getString(0);
                banner.title = c.getString(1);
                banner.message = c.getString(2);
                banner.imageUrl = c.getString(3);
                // A message has no start date, so its time_stamp is carried in startDate.
                banner.startDate = c.getString(4);
                banners.add(banner);
            }
        }
        // The image banners follow the pushed messages in the list, so the messages are shown
        // first.
        banners.addAll(currentImages(TYPE_BANNER, now));
        return banners;
    }

    /** The offer images whose period covers now. */
    public List<Advertisement> getOffers() {
        return currentImages(TYPE_OFFER, String.valueOf(System.currentTimeMillis()));
    }

    private List<Advertisement> currentImages(String type, String now) {
        List<Advertisement> images = new ArrayList<>();
        // The period is half-open: an image shows from start_at inclusive up to, but not
        // including, end_at. For example, start 1000 and end 2000 match any now from 1000 to 1999.
        try (Cursor c = getReadableDatabase().query("images", new String[] {"id", "type", "title", "message", "image_url",
                "start_at", "end_at", "duration"}, "type = ? AND start_at <= ? AND end_at > ?", new String[] {type, now, now},
                null, null, null)) {
            while (c.moveToNext()) {
                Advertisement image = new Advertisement();
                image.id = c.getString(0);
                image.type = c.getString(1);
                image.title = c.getString(2);
                image.message = c.getString(3);
                image.imageUrl = c.getString(4);
                image.startDate = c.getString(5);
                image.endDate = c.getString(6);
                image.duration = c.getString(7);
                images.add(image);
            }
        }
        return images;
    }

    // ---- contact offices ----
    private static final String[] SCHEMA_CONTACTS = {
        "CREATE TABLE contact_offices (row_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, order_by TEXT, status TEXT,"
                + " city_name TEXT, city_area_name TEXT, address TEXT, state_name TEXT, contact_number TEXT, email_id TEXT,"
                + " is_active TEXT, create_date TEXT, modify_date TEXT)",
    };

    /**
     * One list serves as insert keys, query projection and read indices, so getContactList's
     * positions 0–11 follow this order exactly.
     */
    private static final String[] CONTACT_COLUMNS = {"id", "order_by", "status", "city_name", "city_area_name", "address",
        "state_name", "contact_number", "email_id", "is_active", "create_date", "modify_date"};

    /** Drops the stored contact offices, before a fresh list is stored. */
    public void clearContacts() {
        getWritableDatabase().delete("contact_offices", null, null);
    }

    /** Stores the offices in their order. */
    public void insertContacts(List<ContactInfo> contacts) {
        SQLiteDatabase db = getWritableDatabase();
        for (ContactInfo contact : contacts) {
            // These values must stay in CONTACT_COLUMNS order, since the loop below pairs them by
            // index.
            String[] values = {contact.id, contact.orderBy, contact.status, contact.cityName, contact.cityAreaName,
                contact.address, contact.stateName, contact.contactNumber, contact.emailId, contact.isActive,
                contact.createDate, contact.modifyDate};
            ContentValues row = new ContentValues();
            for (int i = 0; i < CONTACT_COLUMNS.length; i++) {
                row.put(CONTACT_COLUMNS[i], values[i]);
            }
            db.insert("contact_offices", null, row);
        }
    }

    /** Ends an update of the contact offices: the database is closed, and opened again on its next use. */
    public void finishContactUpdate() {
        // Closing drops the helper's open connection; the next getReadableDatabase or
        // getWritableDatabase opens it again.
        close();
    }

    /** The stored offices, in the order they were stored. */
    public List<ContactInfo> getContactList() {
        List<ContactInfo> contacts = new ArrayList<>();
        // Ordering by row_id returns the offices in insertion order, because AUTOINCREMENT ids
        // only grow.
        try (Cursor c = getReadableDatabase().query("contact_offices", CONTACT_COLUMNS, null, null, null, null, "row_id")) {
            while (c.moveToNext()) {
                ContactInfo contact = new ContactInfo();
                contact.id = c.getString(0);
                contact.orderBy = c.getString(1);
                contact.status = c.getString(2);
                contact.cityName = c.getString(3);
                contact.cityAreaName = c.getString(4);
                contact.address = c.getString(5);
                contact.stateName = c.getString(6);
                contact.contactNumber = c.getString(7);
                contact.emailId = c.getString(8);
                contact.isActive = c.getString(9);
                contact.createDate = c.getString(10);
                contact.modifyDate = c.getString(11);
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /** The cities of the stored offices (column "City_Name"), each once, in the offices' order. */
    public Cursor getCityCursor() {
        // GROUP BY gives each city once, and ORDER BY MIN(row_id) sorts the cities by their first
        // office. For example, inserts in the order B, A, B return B then A.
        return getReadableDatabase().rawQuery("SELECT city_name AS City_Name FROM contact_offices WHERE city_name IS NOT NULL"
                + " GROUP BY city_name ORDER BY MIN(row_id)", null);
    }

    /** The id of the first stored office in that city, or "" when none is. */
    public String getContactCityId(String cityName) {
        try (Cursor c = getReadableDatabase().query("contact_offices", new String[] {"id"}, "city_name = ?",
                new String[] {String.valueOf(cityName)}, null, null, "row_id", "1")) {
            // Both a missing row and a null id give "".
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }
}
