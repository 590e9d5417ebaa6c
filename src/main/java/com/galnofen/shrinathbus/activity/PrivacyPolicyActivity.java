/*
 * Shows the privacy policy by reading an HTML file from the app's raw resources into a string and
 * loading it into a WebView built in code and added to a layout container. The header back button
 * closes the screen with a slide animation.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.RawIds;
import res.StringIds;
import res.ViewIds;

import crash.CrashHandler;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

public class PrivacyPolicyActivity extends BaseActivity {
    private WebView webView;
    private BaseActivity header = new BaseActivity();

    @Override
    public void onBackPressed() {
        // Closes without the slide animation that the header back button uses.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.activity_privacy_policy, contentLayout, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "PrivacyPolicyActivity"));

        header.backButton = findViewById(ViewIds.btn_back);
        header.backButton.setImageResource(DrawableIds.ic_back);

        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                try {
                    overridePendingTransition(AnimIds.slide_in_left, AnimIds.slide_out_right);
                } catch (Exception e) {

                }
            }
        });

        header.titleText = findViewById(ViewIds.tv_title);
        header.titleText.setText(getString(StringIds.title_privacy_policy));

        // Created in code and added to layout_web_view rather than found in the inflated layout.
        webView = new WebView(this);
        webView.setVerticalScrollBarEnabled(true);

        LinearLayout webViewLayout = (LinearLayout) findViewById(ViewIds.layout_web_view);
        webViewLayout.addView(webView);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(true);

        try {
            InputStream inputStream = getResources().openRawResource(RawIds.privacy_policy);

            String htmlContent = "";

            // BufferedReader.lines needs API 24, so older versions join the lines by hand. Both
            // paths join the lines with \n and leave no trailing newline.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                StringBuilder builder = new StringBuilder();
                // Empty for the first line, so the text does not start with a newline.
                String separator = "";

                while ((line = bufReader.readLine()) != null) {
                    builder.append(separator).append(line);
                    separator = "\n";
                }
                htmlContent = builder.toString();
            } else {
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
                htmlContent = bufReader.lines().collect(Collectors.joining("\n"));
            }
            inputStream.close();

            // A null base URL makes the page load against about:blank.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

        } catch (IOException e) {
            // On a read failure the trace is printed and the WebView stays blank.
            e.printStackTrace();
        }

    }
}
