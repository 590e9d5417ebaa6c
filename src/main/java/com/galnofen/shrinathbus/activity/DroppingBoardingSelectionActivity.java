/*
 * Lets the user pick a boarding point and a drop point on two ViewPager tabs, boarding at position
 * 0 and dropping at position 1, under a header showing the route, date and time of the journey
 * being booked. The header reads AgentBookingStore when the session's journey type is 2 and
 * OnwardBooking otherwise. The pager is kept in a static field so that selectPage can switch tabs
 * from outside. Leaving by the back key or the back image resets the static selected indices and
 * each pickup point's selected state in SeatArrangementActivity.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import M1.BoardingPointFragment;
import M1.DropPointFragment;

import storage.AgentBookingStore;
import storage.OnwardBooking;
import session.SessionManager;

import model.BoardingPoint;

import crash.CrashHandler;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DroppingBoardingSelectionActivity extends AppCompatActivity {
    private SessionManager session;
    private Bundle activity_bundle;
    private String crashTag = "Boarding Dropping Activity";
    private TabLayout tabLayout;
    /**
     * Static so that selectPage can reach it; it refers to the pager of the most recently created
     * instance.
     */
    private static ViewPager viewPager;
    private ImageView imgBack;
    private TextView TVRouteName;
    private TextView TVRouteDate;
    private TextView TVRouteTime;

    private SessionManager session2;
    private OnwardBooking onward;
    private AgentBookingStore agent;

    private SimpleDateFormat inputDateFormat;
    private SimpleDateFormat displayDateFormat;

    private TextView TVFromCity;
    private TextView TVToCity;

    /**
     * Shared selection indices that other classes can read and write; both are reset to 0 whenever
     * this screen is left.
     */
    public static int selectedBoardingIndex = 0, selectedDropIndex = 0;
    private BaseActivity baseActivity = new BaseActivity();

    /**
     * Works only after onCreate has assigned viewPager; before that the static field is null and
     * this call throws. Index 0 is boarding and 1 is dropping.
     */
    public static void selectPage(final int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Adds boarding first and dropping second. This order fixes the tab positions that the buttons
     * and the tab listener rely on.
     */
    private void setupViewPager(ViewPager viewPager) {

        Fragment droppingFragment = new DropPointFragment();
        droppingFragment.setArguments(activity_bundle);

        Fragment boardingFragment = new BoardingPointFragment();
        boardingFragment.setArguments(new Bundle());

        TabPagerAdapter adapter = new TabPagerAdapter(
                getSupportFragmentManager());

        adapter.addFragment(boardingFragment, "Select Boarding Point");
        adapter.addFragment(droppingFragment, "Select Dropoff Point");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two lists that addFragment keeps in step, so position i gives
     * fragment i and title i.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList< >();
        private final List< String> titleList = new ArrayList< >();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int index) {

            return fragmentList.get(index);
        }

        public void addFragment(Fragment fragment, String title) {

            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public int getCount() {

            // The page count equals the number of fragments added (two here), which is also the
            // number of tabs setupWithViewPager creates.
            return fragmentList.size();

        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titleList.get(position);
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The statics are cleared after that, so the next entry
        // to this screen starts with no selection.
        super.onBackPressed();

        selectedBoardingIndex = 0;
        selectedDropIndex = 0;
        if (null != SeatArrangementActivity.pickupPoints
                && SeatArrangementActivity.pickupPoints.size() > 0) {
            // Each pickup point is cast to BoardingPoint and marked unselected, matching the reset
            // in the back image handler.
            for (int i = 0; i < SeatArrangementActivity.pickupPoints.size(); i++) {
                ((BoardingPoint) SeatArrangementActivity.pickupPoints.get(i)).setSelectedState(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_boarding_dropping);
        // Installed as the default handler for all threads and tagged with this screen's crashTag.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
                crashTag));

        session = new SessionManager(DroppingBoardingSelectionActivity.this);

        imgBack = (ImageView) findViewById(ViewIds.img_back);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBoardingIndex = 0;
                selectedDropIndex = 0;

                if (null != SeatArrangementActivity.pickupPoints
                        && SeatArrangementActivity.pickupPoints.size() > 0) {
                    for (int i = 0; i < SeatArrangementActivity.pickupPoints.size(); i++) {
                        ((BoardingPoint) SeatArrangementActivity.pickupPoints.get(i)).setSelectedState(0);
                    }
                }
                // Unlike the back key, this path resets the state before finishing and does not
                // call super.onBackPressed.
                finish();
            }
        });

        TVRouteName = (TextView) findViewById(ViewIds.tv_route_name);
        TVRouteDate = (TextView) findViewById(ViewIds.tv_route_date);
        TVRouteTime = (TextView) findViewById(ViewIds.tv_route_time);

        session2 = new SessionManager(DroppingBoardingSelectionActivity.this);
        onward = new OnwardBooking(DroppingBoardingSelectionActivity.this);
        agent = new AgentBookingStore(DroppingBoardingSelectionActivity.this);

        // Session dates are parsed as day-month-year separated by dashes and shown as day, short
        // month name and year, with the month name in the device locale.
        inputDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        TVFromCity = (TextView) findViewById(ViewIds.tv_from_city);
        TVToCity = (TextView) findViewById(ViewIds.tv_to_city);

        // Journey type 2 takes the cities and time from the agent store and the date from the
        // return date. Any other type uses the onward booking and the journey date.
        if (session2.getJourneyType() == 2) {
            TVFromCity.setText(agent.getFromCityName());
            TVToCity.setText(agent.getToCityName());
            // A parse failure is ignored and leaves the date view as the layout set it.
            try {

                Date date = inputDateFormat.parse(session2.getReturnDate());
                TVRouteDate.setText(displayDateFormat.format(date));
            } catch (Exception e) {
            }
            TVRouteName
                    .setText(agent.getFromCityName() + " To " + agent.getToCityName());
            TVRouteTime.setText(agent.getRouteTime());
        } else {
            TVFromCity.setText(onward.getFromCityName());
            TVToCity.setText(onward.getToCityName());
            try {
                // Builds one styled line: the route name followed by " - " in bold highlight
                // color, then the date in the date color. This branch does not set the separate
                // date view.
                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString routeNameSpan = new SpannableString(onward.getRouteName()
                        + " - ");
                // If parsing throws here, the route name view is never set, because setText comes
                // later inside the same try.
                Date date = inputDateFormat.parse(session2.getJourneyDate());
                String dateStr = displayDateFormat.format(date);
                SpannableString dateSpan = new SpannableString(dateStr);

                ForegroundColorSpan highlightColor = new ForegroundColorSpan(
                        getResources().getColor(ColorIds.highlight_text)); // fetch
                // color
                ForegroundColorSpan dateColor = new ForegroundColorSpan(
                        getResources().getColor(ColorIds.date_text)); // fetch
                // color

                StyleSpan boldSpan = new StyleSpan(
                        android.graphics.Typeface.BOLD);

                routeNameSpan.setSpan(highlightColor, 0, routeNameSpan.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                routeNameSpan.setSpan(boldSpan, 0, routeNameSpan.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(routeNameSpan);

                // The span end uses dateStr's length, which equals dateSpan's length, so the whole
                // date is colored.
                dateSpan.setSpan(dateColor, 0, dateStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(dateSpan);

                TVRouteName.setText(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TVRouteTime.setText(onward.getRouteTime());
        }

        // The pager gets its adapter before setupWithViewPager, so the tab layout creates one tab
        // per page.
        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        session = new SessionManager(DroppingBoardingSelectionActivity.this);

        final Animation animShow = AnimationUtils.loadAnimation(
                getApplicationContext(), AnimIds.tab_anim);

        final Animation animHIde = AnimationUtils.loadAnimation(
                getApplicationContext(), AnimIds.tab_anim);

        // getTabAt(0) and getTabAt(1) exist only because setupWithViewPager created two tabs from
        // the adapter.
        tabLayout.getTabAt(0).setCustomView(
                LayoutIds.tab_boarding);
        tabLayout.getTabAt(1).setCustomView(
                LayoutIds.tab_dropping);
        final Button btnBoardingPoints = (Button) findViewById(ViewIds.btn_boarding_points);
        final Button btnDroppingPoints = (Button) findViewById(ViewIds.btn_dropping_points);
        // Turns off dividers on any LinearLayout among the tab layout's first getTabCount
        // children.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View v = tabLayout.getChildAt(i);
            if (v instanceof LinearLayout) {
                ((LinearLayout) v).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            }
        }
        // The two buttons mirror the tabs: each one moves the pager to its page, and the tab
        // listener then restyles both buttons.
        btnBoardingPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        btnDroppingPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 highlights the boarding button and dims the dropping one; position 1
                // does the reverse. No other position exists with two pages.
                if (tab.getPosition() == 0) {
                    btnBoardingPoints.setBackground(getResources().getDrawable(
                            DrawableIds.bg_boarding_selected));
                    btnBoardingPoints.setTextColor(getResources().getColor(
                            ColorIds.highlight_text));
                    btnDroppingPoints.setBackground(getResources().getDrawable(
                            DrawableIds.bg_dropping_unselected));
                    btnDroppingPoints.setTextColor(getResources().getColor(
                            ColorIds.normal_text));
                } else if (tab.getPosition() == 1) {

                    btnDroppingPoints.setBackground(getResources().getDrawable(
                            DrawableIds.bg_dropping_selected));
                    btnDroppingPoints.setTextColor(getResources().getColor(
                            ColorIds.highlight_text));
                    btnBoardingPoints.setBackground(getResources().getDrawable(
                            DrawableIds.bg_boarding_unselected));
                    btnBoardingPoints.setTextColor(getResources().getColor(
                            ColorIds.normal_text));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

    }
}
