package com.galnofen.shrinathbus.activity;

import res.DrawableIds;
import res.ViewIds;

import crash.CrashHandler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_disabled, contentLayout, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "DisabledActivity"));

        backButton = (ImageButton) findViewById(ViewIds.btn_back);
        backButton.setImageResource(DrawableIds.ic_back);
        titleText = (TextView) findViewById(ViewIds.tv_title);
        titleText.setText(getString(R.string.disabled_title));

        String message = null;
        String caller = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getString("DisableMessage");
            caller = extras.getString("Activity");
        }
        if (message == null || message.trim().length() == 0) {
            message = getString("ActivityLogin".equals(caller) ? R.string.login_unavailable_message
                    : R.string.service_unavailable_message);
        }
        ((TextView) findViewById(R.id.disabled_message)).setText(message);

        View.OnClickListener goBack = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(goBack);
        findViewById(R.id.disabled_back).setOnClickListener(goBack);
    }
}
