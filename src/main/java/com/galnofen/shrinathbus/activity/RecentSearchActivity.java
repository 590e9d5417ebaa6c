/*
 * Lists the recent routes stored in the local database, read once when the screen opens. When
 * there are none, it shows a toast and closes straight away. The header back button and the back
 * key both close it with the same slide transition.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import adapter.RecentSearchAdapter;

import storage.BannerDatabase;

import crash.CrashHandler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.util.List;

public class RecentSearchActivity extends BaseActivity {
    private ListView listView;
    private List recentSearches;
    private RecentSearchAdapter adapter;
    private String logTag = "RecentSearchActivity";
    private BaseActivity header = new BaseActivity();

    @Override
    public void onBackPressed() {
        // Same slide transition as the header back button.
        finish();
        try {
            overridePendingTransition(AnimIds.slide_in_left, AnimIds.slide_out_right);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.activity_recent_search, contentLayout, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));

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
        header.titleText.setText(getString(StringIds.title_recent_search));
        listView = findViewById(ViewIds.list_recent_search);

        BannerDatabase db = new BannerDatabase(this);
        // The database must be opened before getRecentRoutes is called.
        db.open();
        // Read once when the screen is created. The database is closed right after, before the
        // adapter is built from the returned list.
        recentSearches = db.getRecentRoutes();
        db.close();
        // A null or empty result shows a toast and finishes at once, so the screen is never shown
        // empty.
        if (recentSearches != null && recentSearches.size() > 0) {
            adapter = new RecentSearchAdapter(recentSearches, this);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, StringIds.msg_no_recent_search, Toast.LENGTH_SHORT).show();
            finish();
        }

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
