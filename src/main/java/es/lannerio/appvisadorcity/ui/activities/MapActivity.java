/*
 * Lets the user pick a point on a map for the complaint held in DataManager. It asks for fine
 * location permission, then, if Google Play services is available, builds a GoogleApiClient to get
 * the last known location and loads the map asynchronously. A long press drops a single red marker
 * and starts GetAddressTask for that point. The up or settings item returns RESULT_OK if a marker
 * exists; otherwise it clears the complaint's address and coordinates. The camera zooms to the
 * user only once both the map and the location exist, so whichever arrives last triggers the zoom.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import es.lannerio.appvisadorcity.BuildConfig;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.utils.GetAddressTask;
import es.lannerio.appvisadorcity.utils.PCTUtils;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Stays null until onMapReady; the methods that move the camera do nothing while it is null.
     */
    private GoogleMap mMap = null;
    private SupportMapFragment mapFragment = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Non-null once the user has long-pressed the map; the menu handler uses it to decide the
     * result.
     */
    private Marker userMarker;
    private Location mLastLocation;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The map is set up here only when permission is already granted; otherwise it is set up
        // from onRequestPermissionsResult.
        final Boolean hasPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            // The request code must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PCTUtils.PERMISSIONS_REQUEST_MAP);
        } else {
            setupMap();
        }

        final Button btnAddressSave = findViewById(R.id.btnSaveAddress);
        btnAddressSave.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Returns RESULT_OK with an empty intent; the chosen point itself is not
                        // put in the result.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }
        );
        // The save button starts hidden.
        btnAddressSave.setVisibility(View.INVISIBLE);

        findViewById(R.id.btnCenterCity).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        centerInCity();
                    }
                }
        );
    }

    @Override
    protected void onStop() {
        // Releases the location client when the activity leaves the foreground.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The up arrow and the settings item both end the screen; the method returns true for
        // every item.
        if (menuItem.getItemId() == android.R.id.home || menuItem.getItemId() == R.id.action_settings) {
            if (userMarker != null) {
                setResult(RESULT_OK, new Intent());
            } else {
                // With no marker placed, the complaint's address and coordinates are cleared so it
                // keeps no location from this screen.
                DataManager.getInstance().getCurrentComplaint().setAddress(null);
                DataManager.getInstance().getCurrentComplaint().setLatitude(null);
                DataManager.getInstance().getCurrentComplaint().setLongitude(null);
            }
            finish();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the first result is checked, since a single permission was requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PCTUtils.PERMISSIONS_REQUEST_MAP) {
            setupMap();
        }
    }

    @Override
    public void onConnectionSuspended(final int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {

    }

    /**
     * Called from both the location callback and onMapReady; it acts only when both the map and
     * the location are set.
     */
    private void zoomInUserLocation() {
        if (mLastLocation != null && mMap != null) {
            final LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, PCTUtils.ZOOM_USER));
        }
    }

    private void centerInCity() {
        if (mMap == null) {
            return;
        }
        // Centres on the city coordinates from BuildConfig at zoom level 17.
        final LatLng latLng = new LatLng(BuildConfig.city_latitude, BuildConfig.city_longitude);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    /**
     * Hides the map fragment's view, if it has one, and shows a toast.
     */
    private void hideMap(final SupportMapFragment mapFragment) {
        if (mapFragment != null) {
            View view = mapFragment.getView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        Toast.makeText(this, R.string.no_map, Toast.LENGTH_LONG).show();
    }

    private void setupMap() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(this);
        // When Play services is missing and the user can fix it, an error dialog is shown; in
        // either case the map is not loaded.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PCTUtils.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        } else {
            // The client is built and connected only once, even if setupMap runs again.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();
            }
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                final View view = mapFragment.getView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                // Loads the map asynchronously; the result arrives in onMapReady.
                mapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {
        // Permission is checked again before asking the fused client for the last location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            mLastLocation = location;
                            // The location may be null, in which case the zoom does nothing.
                            zoomInUserLocation();
                        }
                    });
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // A null map hides the fragment and shows a toast.
        if (mMap != null) {

            // The my-location layer and long-press picking are enabled only when location
            // permission is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);

                mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // The old marker is removed first so at most one point is ever selected.
                        if (userMarker != null) {
                            userMarker.remove();
                        }
                        userMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        // Looks up the address for the pressed point; GetAddressTask handles the
                        // result.
                        new GetAddressTask(MapActivity.this).execute(latLng);
                    }
                });

                zoomInUserLocation();
            }
        } else {
            hideMap(mapFragment);
        }
    }
}
