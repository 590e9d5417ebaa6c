/*
 * Inflates activity_login_otp and looks each view up once, so the screen holds typed references
 * instead of calling findViewById. inflate is the only entry point, because the constructor and
 * bind are private.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnofen.shrinathbus.R;

/** View binding of layout activity_login_otp (written by hand: the build has no Gradle to make it). */
public final class ActivityLoginOtpBinding {

    private final LinearLayout rootView;
    public final EditText etMobileNumber;
    public final Button btnSendOtp;

    private ActivityLoginOtpBinding(LinearLayout rootView, EditText etMobileNumber, Button btnSendOtp) {
        this.rootView = rootView;
        this.etMobileNumber = etMobileNumber;
        this.btnSendOtp = btnSendOtp;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLoginOtpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false and added by hand, so the binding's root is always the
        // inflated view; parent must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_login_otp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private static ActivityLoginOtpBinding bind(View root) {
        // The root must be a LinearLayout or the cast throws; an id missing from the layout gives
        // a null field, not an error.
        return new ActivityLoginOtpBinding((LinearLayout) root, root.findViewById(R.id.et_mobile_number),
                root.findViewById(R.id.btn_send_otp));
    }
}
