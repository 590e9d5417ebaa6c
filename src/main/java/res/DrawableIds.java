/*
 * Gives the app's drawable resource ids fixed names so other code refers to images and backgrounds
 * through this class. Some names differ from their files, e.g. backArrow holds
 * R.drawable.back_arrow and alertIcon holds R.drawable.alert_icon.
 */
package res;

import com.galnofen.shrinathbus.R;

/** The app's drawable resources under the names the code uses. */
public final class DrawableIds {
    public static final int alertIcon = R.drawable.alert_icon;
    public static final int arrow_left = R.drawable.arrow_left;
    public static final int back = R.drawable.back;
    public static final int back_btn = R.drawable.back_btn;
    /**
     * back, back_btn, backArrow, backIcon, ic_back and arrow_left are six separate drawables;
     * picking one by name changes which image shows.
     */
    public static final int backArrow = R.drawable.back_arrow;
    public static final int backIcon = R.drawable.back_icon;
    /**
     * Boarding, dropping, list and seat backgrounds come as selected and unselected pairs, each a
     * separate resource.
     */
    public static final int bg_boarding_selected = R.drawable.bg_boarding_selected;
    public static final int bg_boarding_unselected = R.drawable.bg_boarding_unselected;
    public static final int bg_dropping_selected = R.drawable.bg_dropping_selected;
    public static final int bg_dropping_unselected = R.drawable.bg_dropping_unselected;
    public static final int bg_screen = R.drawable.bg_screen;
    /**
     * The notification helper uses this one as every notification's small icon.
     */
    public static final int header_icon = R.drawable.header_icon;
    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_home = R.drawable.ic_home;
    public static final int ic_marker = R.drawable.ic_marker;
    public static final int list_view_selected_bg = R.drawable.list_view_selected_bg;
    public static final int list_view_unselected_bg = R.drawable.list_view_unselected_bg;
    public static final int seat_view_selected_bg = R.drawable.seat_view_selected_bg;
    public static final int seat_view_unselected_bg = R.drawable.seat_view_unselected_bg;
    /**
     * Each sort option has a normal and a selected background.
     */
    public static final int sort_fare_background = R.drawable.sort_fare_background;
    public static final int sort_fare_background_selected = R.drawable.sort_fare_background_selected;
    public static final int sort_number_background = R.drawable.sort_number_background;
    public static final int sort_number_background_selected = R.drawable.sort_number_background_selected;
    public static final int sort_time_background = R.drawable.sort_time_background;
    public static final int sort_time_background_selected = R.drawable.sort_time_background_selected;
    public static final int steering = R.drawable.steering;

    /**
     * The private constructor leaves the class usable only through its constants.
     */
    private DrawableIds() {
    }
}
