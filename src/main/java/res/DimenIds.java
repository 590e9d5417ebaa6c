/*
 * Gives the steering dimension's resource id a fixed name for other code.
 */
package res;

import com.galnofen.shrinathbus.R;

/** The app's dimen resources under the names the code uses. */
public final class DimenIds {
    public static final int steering_size = R.dimen.steering_size;

    private DimenIds() {
    }
}
