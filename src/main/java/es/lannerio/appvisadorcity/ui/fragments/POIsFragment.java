/*
 * Shows the city map with point-of-interest markers filtered by category. It lets the user open a
 * route from a marker's info window, or long-press to drop a marker and start GetAddressTask. Map
 * setup needs the fine-location permission. With that permission, setupMap checks Play Services,
 * connects a location GoogleApiClient and requests the child SupportMapFragment's map. onMapReady
 * then stores the map, enables the user's location, installs the listeners, centers on the city
 * and draws the markers. The category filter starts with every category id from DataManager, is
 * replaced by the filter screen's result and triggers a redraw; onStop asks POIsManager to fetch
 * POIs again.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.BuildConfig;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.managers.POIsManager;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.POI;
import es.lannerio.appvisadorcity.ui.activities.MapFilterActivity;
import es.lannerio.appvisadorcity.ui.activities.RouteDetailActivity;
import es.lannerio.appvisadorcity.utils.GetAddressTask;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * POIs Fragment
 *
 */

public class POIsFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static POIsFragment newInstance() { return new POIsFragment(); }

    /**
     * The same key is used for the extra sent to the filter screen and for the list read back from
     * its result.
     */
    public final static String FILTER_KEY = "filter";

    private static final int REQUEST_CODE = 201;

    /**
     * Built once, on the first successful setupMap, and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Stays null until onMapReady gets a map; centerInCity and placeMarkers do nothing while it is
     * null.
     */
    private GoogleMap mMap = null;
    private SupportMapFragment mapFragment;

    /**
     * The single marker dropped by a long press; a new long press removes the previous one, so at
     * most one exists.
     */
    private Marker userMarker;
    /**
     * Category ids whose POIs get a marker; a POI whose category is not listed is not drawn.
     */
    private ArrayList<String> filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The filter is seeded with every category id, so all POIs are shown until the user
        // narrows them.
        super.onCreate(savedInstanceState);

        // Menu
        setHasOptionsMenu(true);

        // Filter
        filter = DataManager.getInstance().getCategories().getCategoriesIds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pois, container, false);

        if(getContext() != null && getActivity() != null) {
            // The permission is checked against the fragment's context, but the request goes
            // through the host activity.
            boolean gpsPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!gpsPermission) {
                // The request code must match the one checked in onRequestPermissionsResult.
                // Without the permission the map is not set up here.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PCTUtils.PERMISSIONS_REQUEST_MAP);
            } else {
                setupMap();
            }
        }

        // The center button animates the camera back to the configured city, and only does so once
        // a map exists.
        View btnCenter = view.findViewById(R.id.btnCenterCity);
        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerInCity();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(getActivity() != null) {
            if (DataManager.getInstance().getSelectedData() != null) {
                Datum data = DataManager.getInstance().getSelectedData();
                getActivity().setTitle(data.getTitle());
            } else {
                getActivity().setTitle(R.string.title_map);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The POI reload uses the application context, which stays valid after the fragment stops.
        if(getContext() != null) {
            POIsManager.getPOIs(getContext().getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when setupMap never reached the client-building branch, for example without
        // permission or Play Services.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_filter:
                Intent intent = new Intent(getContext(), MapFilterActivity.class);
                // The current selection is sent to MapFilterActivity under FILTER_KEY, and its
                // result comes back in onActivityResult.
                intent.putStringArrayListExtra(FILTER_KEY, filter);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result carrying FILTER_KEY replaces the whole selection and redraws; a canceled
        // result keeps the previous filter.
        if (resultCode == Activity.RESULT_OK) {
            if(data != null && data.getExtras() != null && data.getExtras().containsKey(FILTER_KEY)) {
                filter = data.getExtras().getStringArrayList(FILTER_KEY);
                placeMarkers();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array, as Android delivers for an interrupted request, is treated like a
        // denial, and the map stays unset.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == PCTUtils.PERMISSIONS_REQUEST_MAP) {
                setupMap();
            }
        }
    }

    private void setupMap() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        if(getContext() != null) {
            int result = googleAPI.isGooglePlayServicesAvailable(getContext());
            // When Play Services is missing and the user can fix it, a resolution dialog is shown;
            // otherwise nothing happens and the map is never requested.
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(getActivity(), result, PCTUtils.PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            } else {
                // This guard keeps a repeated setupMap, for example after a later permission
                // grant, from building and connecting a second client.
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();
                    mGoogleApiClient.connect();
                }

                // Setup map
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                // The map fragment is looked up in the child fragment manager because it comes
                // from this fragment's inflated layout.
                if (mapFragment != null) {
                    View view = mapFragment.getView();
                    if (view != null) {
                        // Making the map visible undoes any earlier hideMap.
                        view.setVisibility(View.VISIBLE);
                    }
                    // The map arrives asynchronously in onMapReady.
                    mapFragment.getMapAsync(this);
                }
            }
        }
    }

    private void centerInCity() {
        if(mMap != null) {
            // The city coordinates and zoom come from build and utility constants, so every
            // centering lands on the same view.
            LatLng latLng = new LatLng(BuildConfig.city_latitude, BuildConfig.city_longitude);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, PCTUtils.ZOOM_CITY));
        }
    }

    /**
     * Used only when onMapReady receives no map; it hides the map view and tells the user with a
     * long toast.
     */
    private void hideMap(SupportMapFragment mapFragment) {
        if(mapFragment != null) {
            View view = mapFragment.getView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        if(getContext() != null) {
            Toast.makeText(getContext().getApplicationContext(), R.string.no_map, Toast.LENGTH_LONG).show();
        }
    }

    private void placeMarkers() {
        // Map may not be ready yet (e.g. location permission denied)
        if (mMap == null) {
            return;
        }
        // Clearing removes every marker, including any long-press marker, before the filtered set
        // is drawn again.
        mMap.clear();
        List<POI> pois = DataManager.getInstance().getPois().getData();
        for(POI poi : pois) {
            // For example, after the user unticks a category on the filter screen, that category's
            // id is missing here and its POIs get no marker.
            if (filter.contains(poi.getCategory())) {
                int icon = poi.getImage(getContext());
                // Each POI's icon resource is tinted with the app's primary color before it is
                // turned into a marker bitmap.
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(PCTUtils.setPrimaryColor(getContext(), icon));
                MarkerOptions options = new MarkerOptions()
                        .position(poi.getPosition())
                        .title(poi.getName())
                        .snippet(poi.getSnippet())
                        .icon(bitmap);
                mMap.addMarker(options);
            }
        }
    }

    // Map
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The connection result is only used to center the camera, and only when location
        // permission is held.
        if(getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            centerInCity();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the null check; a null map leaves mMap null, so the marker and
        // center methods keep skipping.
        this.mMap = googleMap;

        // Setup map
        if (googleMap != null) {
            // The listeners, the user's location layer and the markers are set up only while
            // fine-location permission is held.
            if(getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Get POI
                        POI poi = null;
                        // A marker is matched back to its POI by exact position equality; when two
                        // POIs share a position, the first in the list wins.
                        List<POI> pois = DataManager.getInstance().getPois().getData();
                        for(POI p : pois) {
                            if(marker.getPosition().equals(p.getPosition())) {
                                poi = p;
                                break;
                            }
                        }
                        // A marker with no matching POI, such as the long-press marker, opens
                        // nothing.
                        if(poi != null) {
                            // Avoids leak window
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                // Serialization POI
                                Gson gson = new Gson();
                                // The POI is passed to RouteDetailActivity as a Gson JSON string.
                                String json = gson.toJson(poi);
                                // Show route
                                RouteDetailActivity.start(getActivity(), json);
                            }
                        }
                    }
                });
                mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // Removing the earlier marker first keeps only the latest long-press point
                        // on the map.
                        if(userMarker != null) {
                            userMarker.remove();
                        }
                        userMarker = mMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        // GetAddressTask is started with the pressed coordinates.
                        new GetAddressTask(getContext()).execute(latLng);
                    }
                });

                // The camera is centered first, then the filtered markers are drawn onto the
                // now-ready map.
                centerInCity();
                placeMarkers();
            }
        } else {
            hideMap(mapFragment);
        }
    }

}
