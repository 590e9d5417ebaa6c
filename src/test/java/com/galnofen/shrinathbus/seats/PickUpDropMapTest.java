/*
 * Robolectric tests of the map screen for a pickup or drop point. The screen reads the point's
 * name, latitude and longitude strings from its intent and shows the name as its title. Once the
 * map is ready it marks the point and moves the camera there. Play services availability is
 * switched per test through GoogleApiAvailability.setAvailability, and map() waits until the
 * screen has configured the map before anything is asserted.
 */
package com.galnofen.shrinathbus.seats;

import static com.galnofen.shrinathbus.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.galnofen.shrinathbus.activity.PickUpDropMapActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import res.DrawableIds;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PickUpDropMapTest {

    @After
    public void servicesBack() {
        // The availability is static and one test changes it, so it is put back to SUCCESS after
        // each test for the ones that follow.
        GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
    }

    private static PickUpDropMapActivity open(String latitude, String longitude) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickUpDropMapActivity.class)
                .putExtra("Latitude", latitude).putExtra("Longitude", longitude).putExtra("DroppingName", "Mumbai Central");
        return Robolectric.buildActivity(PickUpDropMapActivity.class, intent).setup().get();
    }

    private static GoogleMap map(PickUpDropMapActivity screen) {
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.map)).getRecordedMap();
        // Enabled zoom controls are taken as the sign that the screen's map setup has run;
        // waitUntil polls until then, so the marker and camera asserts do not run ahead of it.
        waitUntil(() -> map.getUiSettings().isZoomControlsEnabled());
        return map;
    }

    @Test
    public void thePointIsMarkedAndTheCameraGoesToIt() {
        PickUpDropMapActivity screen = open("19.0200", "72.8000");
        assertEquals("Mumbai Central", ((TextView) screen.findViewById(ViewIds.tv_title)).getText().toString());
        GoogleMap map = map(screen);
        assertEquals(1, map.getMarkers().size());
        // The strings "19.0200" and "72.8000" are parsed into numbers, so the marker's position
        // compares equal to 19.02 and 72.8.
        assertEquals(new LatLng(19.02, 72.8), map.getMarkers().get(0).getPosition());
        assertEquals("Mumbai Central", map.getMarkers().get(0).getTitle());
        assertEquals(DrawableIds.ic_marker, map.getMarkers().get(0).getIconResource());
        assertEquals(new LatLng(19.02, 72.8), map.getCameraPosition().target);
        assertEquals(12.5f, map.getCameraPosition().zoom, 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        screen.findViewById(ViewIds.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPointWithoutCoordinatesOpensTheMapWithoutAMarker() {
        // An empty latitude gives no marker and no camera move, while the map itself still comes
        // up.
        GoogleMap map = map(open("", "72.8"));
        assertTrue(map.getMarkers().isEmpty());
        assertNull(map.getCameraPosition());
    }

    @Test
    public void missingPlayServicesAreReported() {
        GoogleApiAvailability.setAvailability(ConnectionResult.API_UNAVAILABLE);
        // The two unusable states take two paths: API_UNAVAILABLE shows a "not supported" toast,
        // while SERVICE_MISSING shows a dialog.
        open("19.02", "72.8");
        assertEquals("This device is not supported.", ShadowToast.getTextOfLatestToast());

        GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        open("19.02", "72.8");
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
