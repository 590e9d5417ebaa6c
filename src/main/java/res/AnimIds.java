/*
 * Gives the app's animation resource ids fixed names so other code can refer to them through this
 * class rather than the generated R class. Some constants are aliases: closeEnter and close_enter
 * hold the same id, as do closeExit and close_exit.
 */
package res;

import com.galnofen.shrinathbus.R;

/** The app's anim resources under the names the code uses. */
public final class AnimIds {
    public static final int anim_enter = R.anim.anim_enter;
    public static final int anim_exit = R.anim.anim_exit;
    public static final int back_enter = R.anim.back_enter;
    public static final int back_exit = R.anim.back_exit;
    public static final int close_enter = R.anim.close_enter;
    public static final int close_exit = R.anim.close_exit;
    public static final int closeEnter = R.anim.close_enter;
    public static final int closeExit = R.anim.close_exit;
    public static final int enter_transition = R.anim.enter_transition;
    /**
     * enterAnim, enterAnimation and enter_transition point at three different resources despite
     * the alike names; the exit trio is the same.
     */
    public static final int enterAnim = R.anim.enter_anim;
    public static final int enterAnimation = R.anim.enter_animation;
    public static final int exit_transition = R.anim.exit_transition;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int exitAnimation = R.anim.exit_animation;
    public static final int go_back_in = R.anim.go_back_in;
    public static final int go_back_out = R.anim.go_back_out;
    public static final int menu_enter = R.anim.menu_enter;
    public static final int menu_exit = R.anim.menu_exit;
    public static final int search_enter = R.anim.search_enter;
    public static final int search_exit = R.anim.search_exit;
    public static final int slide_in = R.anim.slide_in;
    public static final int slide_in_left = R.anim.slide_in_left;
    public static final int slide_out = R.anim.slide_out;
    public static final int slide_out_left = R.anim.slide_out_left;
    public static final int slide_out_right = R.anim.slide_out_right;
    /**
     * Constant names don't always match resource names in case or spelling, so check the
     * right-hand side before reusing one.
     */
    public static final int SLIDE_RIGHT_IN = R.anim.slide_right_in;
    public static final int SLIDE_RIGHT_OUT = R.anim.slide_right_out;
    public static final int swap_rotate = R.anim.swap_rotate;
    public static final int tab_anim = R.anim.tab_anim;

    /**
     * A private constructor keeps this holder of constants from being created elsewhere.
     */
    private AnimIds() {
    }
}
