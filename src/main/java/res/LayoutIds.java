/*
 * Gives the app's layout resource ids fixed names so screens, dialogs, list rows and spinner items
 * can be inflated through this class. A constant's name often differs from its layout file, so
 * always check the right-hand side: activity_available_routes and activityAvailableRoutes are
 * different layouts, and dialog_confirm, dialogConfirm and confirmDialog are three.
 */
package res;

import com.galnofen.shrinathbus.R;

/** The app's layout resources under the names the code uses. */
public final class LayoutIds {
    /**
     * The double underscore is only in the constant names; the files are a_filter_screen,
     * a_forgot_password, a_gallery and a_msg_popup.
     */
    public static final int a__filter_screen = R.layout.a_filter_screen;
    public static final int a__forgot_password = R.layout.a_forgot_password;
    public static final int a__gallery = R.layout.a_gallery;
    public static final int a__msg_popup = R.layout.a_msg_popup;
    public static final int about_us_activity = R.layout.about_us_activity;
    public static final int activity_available_routes = R.layout.activity_available_routes;
    public static final int activity_boarding_dropping = R.layout.activity_boarding_dropping;
    public static final int activity_contact_us = R.layout.activity_contact_us;
    public static final int activity_internet_error = R.layout.activity_internet_error;
    public static final int activity_my_booking = R.layout.activity_my_booking;
    public static final int activity_pay_ccavenue = R.layout.activity_pay_ccavenue;
    public static final int activity_payment_selection = R.layout.activity_payment_selection;
    public static final int activity_pick_up_drop_map = R.layout.activity_pick_up_drop_map;
    public static final int activity_privacy_policy = R.layout.activity_privacy_policy;
    public static final int activity_recent_search = R.layout.activity_recent_search;
    public static final int activity_seat_arrangement_v2 = R.layout.activity_seat_arrangement_v2;
    public static final int activity_select_journey = R.layout.activity_select_journey;
    public static final int activity_track_cargo = R.layout.activity_track_cargo;
    public static final int activity_verification = R.layout.activity_verification;
    public static final int activity_wallet = R.layout.activity_wallet;
    /**
     * Unlike activity_available_routes above, this holds the activity_available_routes_list
     * layout.
     */
    public static final int activityAvailableRoutes = R.layout.activity_available_routes_list;
    public static final int activityCancellation = R.layout.activity_cancellation;
    public static final int activityConfirmCancel = R.layout.activity_confirm_cancel;
    public static final int activityRegistration = R.layout.activity_registration;
    public static final int activitySelectCity = R.layout.activity_select_city;
    public static final int cargo_track_popup = R.layout.cargo_track_popup;
    public static final int city_dropdown_item = R.layout.city_dropdown_item;
    public static final int confirmDialog = R.layout.confirm_dialog;
    public static final int custom_activated_spinner_dropdown_item = R.layout.custom_activated_spinner_dropdown_item;
    public static final int dialog_alert = R.layout.dialog_alert;
    public static final int dialog_confirm = R.layout.dialog_confirm;
    public static final int dialogAmenities = R.layout.dialog_amenities;
    /**
     * Holds dialog_service_confirm, not dialog_confirm, which the snake-case constant above holds.
     */
    public static final int dialogConfirm = R.layout.dialog_service_confirm;
    public static final int dialogLayout = R.layout.dialog_layout;
    public static final int dropdownItem = R.layout.dropdown_item;
    public static final int exit_dialog = R.layout.exit_dialog;
    /**
     * Upper case only in the constant; the file is login_activity.
     */
    public static final int LOGIN_ACTIVITY = R.layout.login_activity;
    public static final int login_popup_inmybooking = R.layout.login_popup_inmybooking;
    public static final int offer_item = R.layout.offer_item;
    public static final int rowRoute = R.layout.row_route;
    public static final int seat_info_pop_view = R.layout.seat_info_pop_view;
    public static final int slidingMenuLayout = R.layout.sliding_menu_layout;
    /**
     * Each spinner row variant here has its own file; custom_activated_spinner_dropdown_item above
     * is one more, and dropdownItem holds dropdown_item.
     */
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_dropdown_item_plain = R.layout.spinner_dropdown_item_plain;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int spinner_item_simple = R.layout.spinner_item_simple;
    /**
     * tab_boarding and tab_dropping are separate files, so a change to one tab's look must be made
     * in both if they should match.
     */
    public static final int tab_boarding = R.layout.tab_boarding;
    public static final int tab_dropping = R.layout.tab_dropping;
    public static final int trackPopupLayout = R.layout.track_popup_layout;
    public static final int update_dialog = R.layout.update_dialog;

    /**
     * The private constructor leaves the class usable only through its constants.
     */
    private LayoutIds() {
    }
}
