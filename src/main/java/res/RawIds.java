/*
 * Gives the raw privacy policy resource's id a fixed name for other code.
 */
package res;

import com.galnofen.shrinathbus.R;

/** The app's raw resources under the names the code uses. */
public final class RawIds {
    public static final int privacy_policy = R.raw.privacy_policy;

    private RawIds() {
    }
}
