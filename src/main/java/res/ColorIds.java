/*
 * Gives the app's color resource ids fixed names for other code, each constant holding the id of
 * the color with the same name.
 */
package res;

import com.galnofen.shrinathbus.R;

/** The app's color resources under the names the code uses. */
public final class ColorIds {
    public static final int date_text = R.color.date_text;
    public static final int highlight = R.color.highlight;
    public static final int highlight_text = R.color.highlight_text;
    public static final int inactive_text = R.color.inactive_text;
    public static final int normal_text = R.color.normal_text;
    public static final int primary_text = R.color.primary_text;
    public static final int resend_disabled = R.color.resend_disabled;
    public static final int resend_enabled = R.color.resend_enabled;
    public static final int secondary_text = R.color.secondary_text;
    public static final int sort_text_default = R.color.sort_text_default;
    public static final int sort_text_selected = R.color.sort_text_selected;

    /**
     * The private constructor leaves the class usable only through its constants.
     */
    private ColorIds() {
    }
}
