/*
 * Shows one pickup or drop point, given as latitude and longitude strings in the launching intent,
 * as a titled marker on a map fragment, and uses the point's name as the screen title. onCreate
 * stores the extras and then requests the map asynchronously, so onMapReady can read those fields
 * when the map arrives. It also checks Google Play services availability when the screen opens.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galnofen.shrinathbus.activitybase.BaseActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.google.android.gms.common.api.GoogleApiClient;

import androidx.core.content.ContextCompat;

import crash.CrashHandler;

public class PickUpDropMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleMap googleMap;
    /**
     * Passed to the Play services error dialog, so a result for that dialog would reach
     * onActivityResult with code 502.
     */
    private int requestCode = 502;
    private Marker marker;
    /**
     * The first three are read from the intent extras in onCreate and stay null without them;
     * logTag also names the crash handler.
     */
    private String droppingName, latitude, longitude, logTag = "Maps Activity";
    private Bundle extras;
    private BaseActivity header = new BaseActivity();

    /**
     * Returns true only when GoogleApiAvailability reports result 0. Otherwise it shows either the dialog built with
     * requestCode 502 or a toast, and returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, requestCode).show();
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called after getMapAsync in onCreate, by which time the extras are already stored in the
        // fields.
        this.googleMap = googleMap;

        try {
            // Both coordinates must be non-null and non-empty. A value that does not parse as a
            // double, such as abc, throws NumberFormatException, which is caught, and the map
            // opens with no marker.
            if (latitude != null && !latitude.equals("")) {
                if (longitude != null && !longitude.equals("")) {
                    LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    marker = googleMap.addMarker(new MarkerOptions()
                            .position(point).title(droppingName)
                            .icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_marker)));
                    // Animates the camera to the same point at zoom 12.5.
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).zoom(12.5f).build()));
                }
            }
        } catch (Exception e) {
        }

        // Placed outside the try, so zoom controls appear even when no marker could be placed.
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.activity_pick_up_drop_map, contentLayout, true);
        // Process-wide default handler, replacing any installed earlier.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, logTag));

        header.backButton = findViewById(ViewIds.btn_back);
        header.backButton.setImageResource(DrawableIds.ic_back);

        header.titleText = findViewById(ViewIds.tv_title);

        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish, so the slide animation
                // applies to this closing screen.
                finish();
                try {
                    overridePendingTransition(AnimIds.slide_in_left, AnimIds.slide_out_right);
                } catch (Exception e) {

                }
            }
        });

        extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getString("Latitude");
            longitude = extras.getString("Longitude");
            droppingName = extras.getString("DroppingName");
        }
        header.titleText.setText(droppingName);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.map)).getMapAsync(this);

        // Shows Play services' resolution dialog or a toast when services are unavailable; the map
        // request above has already been made by then.
        checkPlayServices();
    }


}
