/*
 * Shows a no-connection screen and sends the user back once the network is reachable again. The
 * "caller" extra from the starting intent picks the destination. "SplashScreen" and "Error"
 * restart SplashScreen in a fresh task, "SelectJourneyActivity" restarts SelectJourneyActivity_V2
 * the same way, and anything else just finishes. Back press follows the same routing without
 * checking the network. The retry button asks NetworkChecker first and shows a toast while still
 * offline.
 */
package com.galnofen.shrinathbus.activity;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import network.NetworkChecker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class InternetErrorActivity extends AppCompatActivity
{
    private TextView messageView;
    private ImageButton retryButton;
    private NetworkChecker connectivityChecker;
    private Bundle extras;
    /**
     * Routing key shared by back press and retry; it starts empty, which both handlers treat as
     * "just finish".
     */
    private String caller = "";

    @Override
    public void onBackPressed() {
        // TextUtils.isEmpty also covers null, which is what caller holds when extras exist but
        // carry no "caller" entry.
        if (TextUtils.isEmpty(caller)){
            finish();
        } else if (caller.equals("SplashScreen")){
            Intent intent = new Intent(getApplicationContext(),SplashScreen.class);
            // NEW_TASK with CLEAR_TASK discards the whole back stack, so the restarted screen
            // becomes the only activity and this one goes with it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (caller.equals("SelectJourneyActivity")){
            Intent intent = new Intent(InternetErrorActivity.this, SelectJourneyActivity_V2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (caller.equals("Error")){
            Intent intent = new Intent(this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else{
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_internet_error);
        messageView = findViewById(ViewIds.tv_error_message);
        retryButton = findViewById(ViewIds.btn_retry);
        // Extras are null when the starting intent carried none, which selects the "other" branch
        // below.
        extras = getIntent().getExtras();
        connectivityChecker = new NetworkChecker(this);

        // Read the caller sent by the starting activity
        if(extras!=null)
        {
            // getString gives null for a missing key, so the equals below can throw; the catch
            // then keeps the layout's default message.
            caller = extras.getString("caller");
            try {
                // Update the label
                if(caller.equals("Error")) {
                    messageView.setText(StringIds.error_message);
                }
            } catch (Exception e) {}
        } else {
            // "other" matches no named caller, so back and retry both simply finish this screen.
            caller = "other";
        }
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Connectivity is checked only here; back press navigates without it.
                if(connectivityChecker.isConnected()) {
                    // Connection is back: return to the caller
                    if (TextUtils.isEmpty(caller)){
                        finish();
                    } else if (caller.equals("SplashScreen")){
                        Intent intent = new Intent(InternetErrorActivity.this, SplashScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (caller.equals("SelectJourneyActivity")){
                        Intent intent = new Intent(InternetErrorActivity.this, SelectJourneyActivity_V2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (caller.equals("Error")){
                        Intent intent = new Intent(InternetErrorActivity.this, SplashScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else{
                        finish();
                    }
                }
                else{
                    // Still offline: the user stays on this screen and can press retry again.
                    Toast.makeText(InternetErrorActivity.this, StringIds.no_internet_connection, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
