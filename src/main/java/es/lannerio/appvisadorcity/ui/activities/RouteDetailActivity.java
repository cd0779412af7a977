/*
 * onCreate parses the JSON extra and asks for the map. onMapReady stores the map and either
 * fetches waypoints from the item's "url" through MapService or, when there is no url, goes
 * straight to the failure path. A successful fetch adds one numbered marker per waypoint and
 * centres on the first. A failure, whether from the service or from a bad waypoint, shows a toast
 * and falls back to one marker at the item's own coordinates when it has both. mMap is always set
 * before any callback runs, because the fetch starts only from onMapReady.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.WaypointsCallback;
import es.lannerio.appvisadorcity.services.MapService;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Shows a POI or a route (Gson JSON under ARG_JSON) on a map: its waypoints as numbered markers,
 * or, when it has none, its own position.
 */
public class RouteDetailActivity extends BaseChildActivity implements OnMapReadyCallback {

	private static final String ARG_JSON = "digital.ajuntament.castelloli:RouteJson";

	/**
	 * This is never null after onCreate, because an extra that cannot be parsed is replaced by an
	 * empty object.
	 */
	private JSONObject mItem = null;
	private GoogleMap mMap = null;

	private final WaypointsCallback mWaypointsCallback = new WaypointsCallback() {
		@Override
		public void successCallback(final JSONObject response) {
			try {
				final JSONArray waypoints = response.getJSONArray("waypoints");
				for (int i = 0; i < waypoints.length(); i++) {
					final JSONObject waypoint = waypoints.getJSONObject(i);
					// The coordinates come as strings; getDouble reads them.
					final LatLng latLng = new LatLng(waypoint.getDouble("latitude"), waypoint.getDouble("longitude"));
					// Markers are numbered from 1: icon_location_map1, icon_location_map2...
					mMap.addMarker(new MarkerOptions()
							.position(latLng)
							.title(waypoint.getString("name"))
							.icon(BitmapDescriptorFactory.fromResource(PCTUtils.getRouteDrawableResource(RouteDetailActivity.this, i + 1))));
					// Only the first waypoint moves the camera, so the view opens on the start of
					// the route.
					if (i == 0) {
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, PCTUtils.ZOOM_CITY));
					}
				}
			} catch (JSONException e) {
				Timber.e(e);
				// Markers added before the bad waypoint stay on the map. The fallback then adds
				// the item's own marker beside them when it has coordinates.
				failureCallback();
			}
		}

		@Override
		public void failureCallback() {
			Toast.makeText(RouteDetailActivity.this, R.string.route_error, Toast.LENGTH_LONG).show();
			showOwnPosition();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);

		try {
			mItem = new JSONObject(getIntent().getStringExtra(ARG_JSON));
		} catch (JSONException e) {
			Timber.e(e);
			// With an empty object the title is empty, "url" is missing and both coordinates read
			// NaN. The screen then ends on the error toast and a map with no markers.
			mItem = new JSONObject();
		}
		// A POI has a name; a route has a name and a title.
		setTitle(mItem.optString("name", mItem.optString("title")));

		final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		mMap = googleMap;
		final String url = mItem.optString("url");
		// optString gives an empty string for a missing key, so a missing url and an empty url
		// take the same failure path.
		if (url.isEmpty()) {
			mWaypointsCallback.failureCallback();
		} else {
			MapService.getWaypoints(this, url, mWaypointsCallback);
		}
	}

	private void showOwnPosition() {
		// Routes have no position of their own, only POIs do (as strings, which optDouble reads).
		final double latitude = mItem.optDouble("latitude");
		final double longitude = mItem.optDouble("longitude");
		// optDouble yields NaN for a missing or unreadable value, and a NaN in either coordinate
		// skips the marker and the camera move.
		if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
			final LatLng latLng = new LatLng(latitude, longitude);
			mMap.addMarker(new MarkerOptions().position(latLng).title(getTitle().toString()));
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, PCTUtils.ZOOM_CITY));
		}
	}

	public static void start(final Context context, final String json) {
		final Intent intent = new Intent(context, RouteDetailActivity.class);
		intent.putExtra(ARG_JSON, json);
		context.startActivity(intent);
	}
}
