package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

/** Stand-in for Google Play services (not served here): the "Sign in with Google" button. */
public final class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    private final TextView label;
    private int size = SIZE_STANDARD;
    private Scope[] scopes = new Scope[0];

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is plain centred text; the real button also shows the Google logo in its own
        // colours.
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText("Sign in");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    /** The wide button spells the whole label out; the icon-only one has none. */
    public void setSize(int buttonSize) {
        size = buttonSize;
        label.setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : buttonSize == SIZE_ICON_ONLY ? "" : "Sign in");
    }

    public void setScopes(Scope[] scopeArray) {
        scopes = scopeArray;
    }
}
