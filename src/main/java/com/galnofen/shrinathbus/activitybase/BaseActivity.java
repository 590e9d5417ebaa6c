package com.galnofen.shrinathbus.activitybase;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
        contentLayout = new FrameLayout(this);
        contentFrame = contentLayout;
        setContentView(contentLayout);
    }
}
