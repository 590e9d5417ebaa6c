/*
 * Lets the user pick bus-type, seat-type and timing filter codes and hands the chosen codes back
 * to the calling screen. The caller's three string lists in the intent extras tick the matching
 * boxes first. After that, a checked-change listener on each box adds or removes one fixed code in
 * its list. Apply and Clear All both return the lists with RESULT_OK under "list", "list_seat_slp"
 * and "list_time", and Clear All empties them first. The boxes are ticked before any listener is
 * attached, so pre-filling does not add codes a second time.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import crash.CrashHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.util.ArrayList;

public class FilterActivity extends BaseActivity {

    /**
     * Each box stands for one code: bustype0 "0", bustype1 "1", buschair3 "3", buschair2 "2", and
     * the timing boxes "1" to "4" in the order of their suffixes.
     */
    private CheckBox bustype0, bustype1, buschair3, buschair2, timingmorning1, timingafternoon2, timingevening3, timingnight4;
    private String activityName = "Filter Activity";
    private ArrayList<String> busType, seatType, timings;
    private Button btnApply, btnReset;
    private Bundle bundle;
    /**
     * A plain BaseActivity object used here only to hold the back button and title views of this
     * screen's header.
     */
    private BaseActivity header = new BaseActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.a__filter_screen, contentLayout, true);

        // Sets the handler for uncaught exceptions on every thread of the process, and each new
        // instance of this screen sets it again.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, activityName));

        bustype1 = findViewById(ViewIds.cbAC);
        bustype0 = findViewById(ViewIds.cbNONAC);
        buschair3 = findViewById(ViewIds.cbSEATER);
        buschair2 = findViewById(ViewIds.cbSLEEPER);
        timingmorning1 = findViewById(ViewIds.cbMORNING_6_12);
        timingafternoon2 = findViewById(ViewIds.cbAFTERNOON_12_6);
        timingevening3 = findViewById(ViewIds.cbEVENING_6_12);
        timingnight4 = findViewById(ViewIds.cbNIGHT_12_6);

        // Empty lists let the listeners work even when no extras arrive. They are replaced by the
        // lists that the caller hands in.
        busType = new ArrayList<String>();
        seatType = new ArrayList<String>();
        timings = new ArrayList<String>();

        btnApply = findViewById(ViewIds.btnDone);
        btnReset = findViewById(ViewIds.btnClearAllFilter);

        // This is null when the screen is opened without extras, and then every box stays
        // unchecked.
        bundle = getIntent().getExtras();

        header.imgBack = findViewById(ViewIds.img_Back);
        header.imgBack.setImageResource(DrawableIds.back);
        header.txtTitle = findViewById(ViewIds.txtFilter);
        header.txtTitle.setText("Filter");

        header.imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow closes the screen without setResult, so the caller gets no filter
                // lists from this path.
                FilterActivity.this.finish();
                try{
                    // A failure of the exit animation is swallowed, because the screen is already
                    // finishing.
                    overridePendingTransition(AnimIds.slide_out_right, AnimIds.slide_out_left);}catch(Exception e){}
            }
        });

        if (bundle != null) {

            // The incoming keys differ from the result keys ("list", "list_seat_slp",
            // "list_time"). A missing key keeps the empty list made above.
            if (bundle.getStringArrayList("List_BusType") != null) busType = bundle.getStringArrayList("List_BusType");
            if (bundle.getStringArrayList("List_BusType_seat_slp") != null) seatType = bundle.getStringArrayList("List_BusType_seat_slp");
            if (bundle.getStringArrayList("List_timing") != null) timings = bundle.getStringArrayList("List_timing");

            // Pre-filling only ticks boxes, and it runs before the listeners are registered. The
            // lists keep exactly what the caller sent, duplicates included. For example,
            // List_timing ["1","3"] ticks the morning and evening boxes.
            if (busType != null && busType.size() > 0) {
                for (int i = 0; i < busType.size(); i++) {
                    if (busType.get(i).equals("1")) {
                        bustype1.setChecked(true);
                    }
                    if (busType.get(i).equals("0")) {
                        bustype0.setChecked(true);
                    }
                }
            }

            if (seatType != null && seatType.size() > 0) {
                for (int i = 0; i < seatType.size(); i++) {
                    if (seatType.get(i).equals("3")) {
                        buschair3.setChecked(true);
                    }
                    if (seatType.get(i).equals("2")) {
                        buschair2.setChecked(true);
                    }
                }
            }
            if (timings != null && timings.size() > 0) {

                for (int i = 0; i < timings.size(); i++) {
                    if (timings.get(i).equals("1")) {
                        timingmorning1.setChecked(true);
                    }
                    if (timings.get(i).equals("2")) {
                        timingafternoon2.setChecked(true);
                    }
                    if (timings.get(i).equals("3")) {
                        timingevening3.setChecked(true);
                    }
                    if (timings.get(i).equals("4")) {
                        timingnight4.setChecked(true);
                    }
                }
            }
        }

        // Clear All returns empty lists instead of just unticking the boxes, so the caller drops
        // every filter without a further Apply.
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lists are emptied first, and then the setChecked(false) calls below fire the
                // listeners. Those listeners call remove on lists that are already empty, which
                // changes nothing.
                busType.clear();
                seatType.clear();
                timings.clear();

                bustype1.setChecked(false);
                bustype0.setChecked(false);
                buschair3.setChecked(false);
                buschair2.setChecked(false);
                timingmorning1.setChecked(false);
                timingafternoon2.setChecked(false);
                timingevening3.setChecked(false);
                timingnight4.setChecked(false);

                // The same list objects go into the result that the listeners edited.
                Intent intent = new Intent();
                intent.putExtra("list", busType);
                intent.putExtra("list_seat_slp", seatType);
                intent.putExtra("list_time", timings);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        /*
         * Check box Clicked
         */

        bustype0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Ticking appends the code and unticking removes it. Worked through: busType
                // ["1"], then tick bustype0 gives ["1","0"], then untick bustype1 gives ["0"].
                if (isChecked) {
                    busType.add("0");
                } else {
                    // The argument is a String, so this calls remove(Object) and not remove(int
                    // index). It deletes only the first matching entry, so a duplicate sent in by
                    // the caller stays.
                    busType.remove("0");
                }
            }
        });
        bustype1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    busType.add("1");
                } else {
                    busType.remove("1");
                }
            }
        });

        buschair3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    seatType.add("3");
                } else {
                    seatType.remove("3");
                }
            }
        });

        buschair2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    seatType.add("2");
                } else {
                    seatType.remove("2");
                }
            }
        });

        timingmorning1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    timings.add("1");
                } else {
                    timings.remove("1");
                }
            }
        });

        timingafternoon2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    timings.add("2");
                } else {
                    timings.remove("2");
                }
            }
        });

        timingevening3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    timings.add("3");
                } else {
                    timings.remove("3");
                }
            }
        });

        timingnight4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    timings.add("4");
                } else {
                    timings.remove("4");
                }
            }
        });

        // Apply returns whatever the lists hold at this moment, including any codes the caller
        // sent that match no box here.
        btnApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("list", busType);
                intent.putExtra("list_seat_slp", seatType);
                intent.putExtra("list_time", timings);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
