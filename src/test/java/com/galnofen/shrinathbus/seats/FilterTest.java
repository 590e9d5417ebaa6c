/*
 * Robolectric tests of the filter screen, which receives the ticked filters as three string lists
 * in its intent, ticks the matching boxes, and on Done or reset returns the lists as result extras
 * and finishes. The codes the tests rely on are bus type "1" for AC and "2" for sleeper, and
 * timing "1" for morning 6–12 and "4" for night 12–6.
 */
package com.galnofen.shrinathbus.seats;

import static com.galnofen.shrinathbus.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.galnofen.shrinathbus.activity.FilterActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * The caller's lists: bus type ["1"] (AC), seater/sleeper empty, timing ["4"] (night 12–6).
     */
    private static FilterActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("List_BusType", new ArrayList<>(Arrays.asList("1")))
                .putExtra("List_BusType_seat_slp", new ArrayList<String>())
                .putExtra("List_timing", new ArrayList<>(Arrays.asList("4")));
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    @Test
    public void theGivenFiltersAreTickedAndTheChangedOnesReturned() {
        FilterActivity filter = open();
        assertTrue(((CheckBox) filter.findViewById(ViewIds.cbAC)).isChecked());
        assertTrue(((CheckBox) filter.findViewById(ViewIds.cbNIGHT_12_6)).isChecked());
        assertFalse(((CheckBox) filter.findViewById(ViewIds.cbSEATER)).isChecked());

        // Worked trace: ticking sleeper adds "2" to the seat/sleeper list, unticking night removes
        // "4" and ticking morning adds "1", so Done returns ["1"], ["2"] and ["1"], with AC
        // untouched.
        click(filter, ViewIds.cbSLEEPER);
        click(filter, ViewIds.cbNIGHT_12_6);
        click(filter, ViewIds.cbMORNING_6_12);
        click(filter, ViewIds.btnDone);
        ShadowActivity result = shadowOf(filter);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(Arrays.asList("1"), result.getResultIntent().getSerializableExtra("list"));
        assertEquals(Arrays.asList("2"), result.getResultIntent().getSerializableExtra("list_seat_slp"));
        assertEquals(Arrays.asList("1"), result.getResultIntent().getSerializableExtra("list_time"));
        assertTrue(filter.isFinishing());
    }

    @Test
    public void resetClearsEveryFilter() {
        FilterActivity filter = open();
        // Reset alone returns empty lists and finishes the screen; Done is never pressed.
        click(filter, ViewIds.btnClearAllFilter);
        assertFalse(((CheckBox) filter.findViewById(ViewIds.cbAC)).isChecked());
        assertEquals(new ArrayList<String>(), shadowOf(filter).getResultIntent().getSerializableExtra("list"));
        assertEquals(new ArrayList<String>(), shadowOf(filter).getResultIntent().getSerializableExtra("list_time"));
        assertTrue(filter.isFinishing());
    }

    @Test
    public void aListThatTheCallerLeavesOutStartsEmpty() {
        // Only the timing list is passed; the missing bus-type lists start empty, so ticking AC
        // gives exactly ["1"], and the untouched timing "4" comes back as it was given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("List_timing", new ArrayList<>(Arrays.asList("4")));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        click(filter, ViewIds.cbAC);
        click(filter, ViewIds.btnDone);
        assertEquals(Arrays.asList("1"), shadowOf(filter).getResultIntent().getSerializableExtra("list"));
        assertEquals(new ArrayList<String>(), shadowOf(filter).getResultIntent().getSerializableExtra("list_seat_slp"));
        assertEquals(Arrays.asList("4"), shadowOf(filter).getResultIntent().getSerializableExtra("list_time"));
    }
}
