/*
 * Gives the app's style resource ids fixed names, each constant named like its style.
 */
package res;

import com.galnofen.shrinathbus.R;

/** The app's style resources under the names the code uses. */
public final class StyleIds {
    /**
     * DailogAnimation, dialog_animation, dialogAnimation, dialogWindowAnimations and
     * PauseDialogAnimation are five separate styles, as date_picker_theme and datePickerTheme are
     * two.
     */
    public static final int DailogAnimation = R.style.DailogAnimation;
    public static final int date_picker_theme = R.style.date_picker_theme;
    public static final int datePickerTheme = R.style.datePickerTheme;
    public static final int dialog_animation = R.style.dialog_animation;
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialogWindowAnimations = R.style.dialogWindowAnimations;
    public static final int PauseDialogAnimation = R.style.PauseDialogAnimation;

    private StyleIds() {
    }
}
