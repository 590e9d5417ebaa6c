/*
 * Wraps one private SharedPreferences file in typed getters and setters, each bound to a fixed
 * key. Setters use apply, which updates the in-memory copy at once and writes to disk in the
 * background, so a getter called right after already sees the new value. Absent keys never fail:
 * numbers read 0, strings "", booleans false, and the activity flags all on. Some keys are written
 * from more than one place: userId by setCustomerId and setLoginDetails, loggedIn by
 * setLoginDetails and setLoggedIn.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's stored state: the logged-in customer, the journey being booked, the version info and the
 * activity flags of the service. Screens create it while they are being built, before they have a
 * Context, so the constructor only keeps the Context and the preferences are opened on first use.
 */
public class SessionManager {

    /**
     * Renaming the file leaves every stored value behind, so users would start logged out with no
     * journey.
     */
    private static final String PREFS = "shrinathbus_session";

    private final Context context;
    /**
     * Null until the first read or write; always reach it through prefs().
     */
    private SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private SharedPreferences.Editor edit() {
        // Each call returns a fresh editor, so values to be saved together must be chained on one
        // editor.
        return prefs().edit();
    }

    // ---- the logged-in customer ----

    /** Stores (or, with loggedIn false and empty values, clears) the customer's login. */
    public void setLoginDetails(boolean loggedIn, String name, String mobile, String email) {
        // The four values go in one apply, so readers see them change together.
        edit().putBoolean("loggedIn", loggedIn).putString("userName", name).putString("userMobile", mobile)
                .putString("userEmail", email).apply();
        if (!loggedIn) {
            // A second apply resets the id to 0, the guest value, and the password to empty; with
            // loggedIn true both keep whatever they held until setCustomerId and
            // setCustomerPassword replace them.
            edit().putInt("userId", 0).putString("userPassword", "").apply();
        }
    }

    public boolean isLoggedIn() {
        return prefs().getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        // Changes only the flag; the stored name, id and password stay.
        edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public String getUserName() {
        return prefs().getString("userName", "");
    }

    public String getUserMobile() {
        return prefs().getString("userMobile", "");
    }

    public String getUserEmail() {
        return prefs().getString("userEmail", "");
    }

    /** The customer id the service gave at login; 0 for a guest. */
    public int getUserId() {
        return prefs().getInt("userId", 0);
    }

    public void setCustomerId(int customerId) {
        // Same key that getUserId reads; setLoginDetails with loggedIn false sets it back to 0.
        edit().putInt("userId", customerId).apply();
    }

    public void setCustomerPassword(String password) {
        edit().putString("userPassword", password).apply();
    }

    /** The customer's password, which the service checks with the customer id. */
    public String getUserPassword() {
        return prefs().getString("userPassword", "");
    }

    // ---- the journey being searched and booked ----

    /** 0: a one-way search; 1: the onward leg of a return journey; 2: its return leg. */
    public void setJourneyType(int journeyType) {
        edit().putInt("journeyType", journeyType).apply();
    }

    public int getJourneyType() {
        // 0 by default, so with nothing stored a one-way search is assumed.
        return prefs().getInt("journeyType", 0);
    }

    public void setFromCity(int cityId, String cityName) {
        // Id and name go in one apply, so they always come from the same pick.
        edit().putInt("fromCityId", cityId).putString("fromCityName", cityName).apply();
    }

    public void setToCity(int cityId, String cityName) {
        edit().putInt("toCityId", cityId).putString("toCityName", cityName).apply();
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

    /** The onward date as "dd-MM-yyyy" and its weekday. */
    public void setJourneyDate(String date, String day) {
        // The weekday is stored as given, not worked out from the date, so callers keep the two
        // matching.
        edit().putString("journeyDate", date).putString("journeyDay", day).apply();
    }

    public String getJourneyDate() {
        return prefs().getString("journeyDate", "");
    }

    public String getJourneyDay() {
        return prefs().getString("journeyDay", "");
    }

    /** The return date as "dd-MM-yyyy" and its weekday; empty for a one-way journey. */
    public void setReturnDate(String date, String day) {
        // Storing two empty strings returns both getters to what they give on a fresh install.
        edit().putString("returnDate", date).putString("returnDay", day).apply();
    }

    public String getReturnDate() {
        return prefs().getString("returnDate", "");
    }

    public String getReturnJourneyDay() {
        return prefs().getString("returnDay", "");
    }

    // ---- what the service says of the app ----

    /**
     * The eleven activity flags of CheckVersionInfo ("1" on, "0" off), kept comma-separated. A
     * shorter list is not stored, since the screens read all eleven.
     */
    public void setActivityFlags(String... flags) {
        // Example: eleven values such as "1","0","1",… join to "1,0,1,…" and replace the stored
        // list; ten values are ignored and the earlier list stays; twelve or more are stored in
        // full, extra entries included.
        if (flags.length >= 11) {
            edit().putString("activityFlags", TextUtils.join(",", flags)).apply();
        }
    }

    /** All on until the service has said otherwise. */
    public String getActivityFlags() {
        // The default has the same comma-separated, eleven-entry shape as a stored list, so
        // callers can split either one the same way.
        return prefs().getString("activityFlags", "1,1,1,1,1,1,1,1,1,1,1");
    }

    // ---- payment ----

    /** How many of the passengers are children; 0 unless a screen has stored it. */
    public int getChildCount() {
        return prefs().getInt("childCount", 0);
    }

    /** The code of the agent booking through the app; "" for the customer's own bookings. */
    public String getAgentCode() {
        return prefs().getString("agentCode", "");
    }

    /** The id of the journey being booked; 0 until the service gives one. */
    public int getJourneyId() {
        return prefs().getInt("journeyId", 0);
    }

    /** How far the booking has gone; 0 when it was given up and starts again. */
    public void setBookingStep(int step) {
        edit().putInt("bookingStep", step).apply();
    }

    /** The contact details last used to pay, kept so that the payment screen can offer them again. */
    public void saveContactDetails(boolean fromLogin, String name, String mobile, String email) {
        // These keys are separate from the login ones, so setLoginDetails with loggedIn false
        // leaves the saved contact in place.
        edit().putBoolean("savedFromLogin", fromLogin).putString("savedName", name).putString("savedMobile", mobile)
                .putString("savedEmail", email).apply();
    }

    public boolean hasSavedContact() {
        // Decided by the mobile alone: a stored name and email with an empty mobile count as no
        // saved contact.
        return !TextUtils.isEmpty(getSavedMobile());
    }

    public String getSavedName() {
        return prefs().getString("savedName", "");
    }

    public String getSavedMobile() {
        return prefs().getString("savedMobile", "");
    }

    public String getSavedEmail() {
        return prefs().getString("savedEmail", "");
    }

    // ---- home, menu, cities ----

    /** The CheckVersionInfo reply: the latest version code, its download type (1 optional, 2 compulsory), the surcharge and domestic flags. */
    public void setVersionInfo(int versionCode, int downloadType, int isSurcharge, int isDomEnabled) {
        // One apply, so the four values always come from the same reply.
        edit().putInt("latestVersionCode", versionCode).putInt("downloadType", downloadType)
                .putInt("isSurcharge", isSurcharge).putInt("isDomEnabled", isDomEnabled).apply();
    }

    /** How the customer logged in last; the menu resets it to 0 when it sends him to the login screen. */
    public void setLoginType(int loginType) {
        edit().putInt("loginType", loginType).apply();
    }

    public int getLoginType() {
        return prefs().getInt("loginType", 0);
    }

    public void setSessionFlag(boolean sessionFlag) {
        edit().putBoolean("sessionFlag", sessionFlag).apply();
    }

    /** The client id that the version check sends; 0 until one is stored. */
    public int getClientId() {
        return prefs().getInt("clientId", 0);
    }

    // ---- account ----

    /** The installed app's version, as the login screen reads it from the package. */
    public void setAppVersion(int versionCode, String versionName) {
        // Code and name go together, so they always describe one build.
        edit().putInt("appVersionCode", versionCode).putString("appVersionName", versionName).apply();
    }

    /** The id of a registration waiting for its verification code; 0 when there is none. */
    public int getRegistrationId() {
        return prefs().getInt("registrationId", 0);
    }

    public void setRegistered(boolean registered) {
        // Separate from registrationSkipped; setting either flag leaves the other as it was.
        edit().putBoolean("registered", registered).apply();
    }

    public void setRegistrationSkipped(boolean skipped) {
        edit().putBoolean("registrationSkipped", skipped).apply();
    }

    // ---- bookings, cancellation, information ----

    /** The company branch whose offices the contact screen asks for; 0 (all branches) until one is stored. */
    public int getBranchId() {
        return prefs().getInt("branchId", 0);
    }

    /** The id of the branch city last picked on the contact screen. */
    public void setBranchCityId(String cityId) {
        // Kept as a String, unlike the int ids elsewhere here, so it must be read with getString;
        // getInt on this key throws ClassCastException.
        edit().putString("branchCityId", cityId).apply();
    }
}
