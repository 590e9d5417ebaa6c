package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The onward leg being booked: the route chosen on the routes screen, then the seats, fares and
 * boarding/dropping points chosen on the seat screen. Kept in preferences so that the payment screen reads it.
 */
public class OnwardBooking {

    private final Context context;
    private final String prefsName;
    private SharedPreferences prefs;

    public OnwardBooking(Context context) {
        this(context, "onward_booking");
    }

    protected OnwardBooking(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    protected SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    // ---- G1: seats ----

    // ---- end G1 ----

    // ---- G2: payment ----

    // ---- end G2 ----

    // ---- G3: routes ----

    // ---- end G3 ----
}
