package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.BookingParams;
import model.City;
import model.ColorScheme;

/**
 * The app's SQLite store: pushed notifications and banner images, offers, recent searches, cities,
 * seat colours and contact offices. Each part's tables are created from its schema below.
 */
public class BannerDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "shrinathbus.db";
    private static final int DATABASE_VERSION = 1;

    public BannerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] schema : new String[][] {SCHEMA, SCHEMA_G1, SCHEMA_G2, SCHEMA_G3, SCHEMA_G4, SCHEMA_G5, SCHEMA_G6}) {
            for (String sql : schema) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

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
        db.beginTransaction();
        try {
            db.delete("cities", null, null);
            for (City city : cities) {
                ContentValues row = new ContentValues();
                row.put("city_id", city.cityId);
                row.put("city_name", city.cityName);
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
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // ---- recent searches ----

    /** Keeps a search; the same two cities searched again move to the top. */
    public void addSearch(BookingParams search) {
        SQLiteDatabase db = getWritableDatabase();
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
        getWritableDatabase().delete("color_schemes", null, null);
    }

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

    // ---- G1: seats ----
    private static final String[] SCHEMA_G1 = {};

    // ---- end G1 ----

    // ---- G2: payment ----
    private static final String[] SCHEMA_G2 = {};

    // ---- end G2 ----

    // ---- G3: routes ----
    private static final String[] SCHEMA_G3 = {};

    // ---- end G3 ----

    // ---- G4: home, menu, cities ----
    private static final String[] SCHEMA_G4 = {};

    // ---- end G4 ----

    // ---- G5: account ----
    private static final String[] SCHEMA_G5 = {};

    // ---- end G5 ----

    // ---- G6: bookings, cancellation, information ----
    private static final String[] SCHEMA_G6 = {};

    // ---- end G6 ----
}
