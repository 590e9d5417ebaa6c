/*
 * Inflates dialog_otp and looks its five views up once. The root is attached nowhere, so the
 * caller must place getRoot itself, for example as a dialog's content view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;

/** View binding of layout dialog_otp (written by hand: the build has no Gradle to make it). */
public final class DialogOtpBinding {

    private final LinearLayout rootView;
    public final TextView tvOtpSentTo;
    public final Button btnClose;
    public final EditText etOtp;
    public final TextView tvResendOtp;
    public final Button btnVerifyOtp;

    private DialogOtpBinding(LinearLayout rootView, TextView tvOtpSentTo, Button btnClose, EditText etOtp,
            TextView tvResendOtp, Button btnVerifyOtp) {
        this.rootView = rootView;
        this.tvOtpSentTo = tvOtpSentTo;
        this.btnClose = btnClose;
        this.etOtp = etOtp;
        this.tvResendOtp = tvResendOtp;
        this.btnVerifyOtp = btnVerifyOtp;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogOtpBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout_ attributes on the layout's root element are not applied,
        // since there is no parent to build layout params for.
        return bind(inflater.inflate(R.layout.dialog_otp, null, false));
    }

    private static DialogOtpBinding bind(View root) {
        // Arguments follow the constructor's order; an id missing from the layout gives a null
        // field, and a root that is not a LinearLayout makes the cast throw.
        return new DialogOtpBinding((LinearLayout) root, root.findViewById(R.id.tv_otp_sent_to),
                root.findViewById(R.id.btn_close), root.findViewById(R.id.et_otp), root.findViewById(R.id.tv_resend_otp),
                root.findViewById(R.id.btn_verify_otp));
    }
}
