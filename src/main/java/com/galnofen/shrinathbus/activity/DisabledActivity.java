/*
 * A one-shot screen: onCreate sets up the shared header through setUpScreen, chooses the text once
 * from the launching intent and wires the button. Nothing is kept afterwards, so the text never
 * changes while the screen is open.
 */
package com.galnofen.shrinathbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activitybase.BaseActivity;

/**
 * Shown in place of a service the web service has switched off: the "DisableMessage" it is given,
 * or, without one, a service-unavailable text (naming the login for the "Activity" "ActivityLogin").
 * Back and the button go back.
 */
public class DisabledActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_disabled, R.string.disabled_title);

        String message = null;
        String caller = null;
        // getExtras returns null when the intent carries no extras; both values then stay null and
        // the general unavailable text is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getString("DisableMessage");
            caller = extras.getString("Activity");
        }
        // A message of only spaces counts as absent: "   " trims to length 0 and is replaced.
        if (message == null || message.trim().length() == 0) {
            message = getString("ActivityLogin".equals(caller) ? R.string.login_unavailable_message
                    : R.string.service_unavailable_message);
        }
        ((TextView) findViewById(R.id.disabled_message)).setText(message);

        // finish pops this screen, the same effect as Back, so the user returns to whatever screen
        // opened it.
        View.OnClickListener goBack = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.disabled_back).setOnClickListener(goBack);
    }
}
