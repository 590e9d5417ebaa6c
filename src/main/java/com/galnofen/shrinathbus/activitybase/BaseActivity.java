/*
 * Screens call super.onCreate first, which sets the empty frame as the content view, and then
 * setUpScreen, which fills it and wires the header; setUpScreen depends on that order because it
 * inflates into contentLayout. The header fields are public so screens read them directly.
 * setUpScreen assigns backButton and titleText; the other header fields are not assigned in this
 * class.
 */
package com.galnofen.shrinathbus.activitybase;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import crash.CrashHandler;
import res.DrawableIds;
import res.ViewIds;

/**
 * The frame of the screens that inflate their layout into {@link #contentLayout}. Screens also create
 * it with {@code new} as a holder of their header views.
 */
public class BaseActivity extends AppCompatActivity {

    public ImageButton backButton;
    public ImageButton headerButton;
    public ImageButton imgBack;
    public TextView headerTitle;
    public TextView titleText;
    public TextView titleView;
    public TextView txtTitle;

    /** The container that the screen's layout is inflated into; {@link #contentFrame} is the same view. */
    protected FrameLayout contentLayout;
    protected FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen's root view is this one FrameLayout, created in code.
        contentLayout = new FrameLayout(this);
        contentFrame = contentLayout;
        setContentView(contentLayout);
    }

    /**
     * Inflates the screen's layout into {@link #contentLayout}, gives the screen its crash handler and
     * sets up the header: the back arrow closes the screen, the title shows titleId.
     */
    protected void setUpScreen(int layoutId, int titleId) {
        // attachToRoot true makes the inflated views children of contentLayout, so findViewById,
        // both below and in the screen, finds them.
        getLayoutInflater().inflate(layoutId, contentLayout, true);
        // Replaces the process-wide default on each call; CrashHandler's constructor keeps the
        // chain from growing when screens are set up again.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, getClass().getSimpleName()));
        // The inflated layout must contain btn_back and tv_title; without them findViewById
        // returns null and the next call throws NullPointerException.
        backButton = findViewById(ViewIds.btn_back);
        backButton.setImageResource(DrawableIds.ic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleText = findViewById(ViewIds.tv_title);
        // titleId is a string resource id, so setText(int) looks up the text.
        titleText.setText(titleId);
    }
}
