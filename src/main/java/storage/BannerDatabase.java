package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
        for (String[] schema : new String[][] {SCHEMA_G1, SCHEMA_G2, SCHEMA_G3, SCHEMA_G4, SCHEMA_G5, SCHEMA_G6}) {
            for (String sql : schema) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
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
