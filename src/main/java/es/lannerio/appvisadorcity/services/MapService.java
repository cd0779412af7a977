/*
 * Map-related network calls: reverse geocoding a coordinate to an address, and fetching POI
 * categories, POIs, routes and route waypoints. Each method queues one Volley GET and reports
 * through its callback. The category, POI and route calls pass the raw JSONObject on success and
 * null on failure, while waypoints use separate success and failure callbacks. Only the geocoding
 * call builds its own response object and shows a toast.
 */
package es.lannerio.appvisadorcity.services;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import es.lannerio.appvisadorcity.MapCallback;
import es.lannerio.appvisadorcity.POIsCallback;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.WaypointsCallback;
import es.lannerio.appvisadorcity.managers.NetworkManager;
import es.lannerio.appvisadorcity.models.AsyncTaskWrapperResponse;
import es.lannerio.appvisadorcity.utils.CustomRequest;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MapService extends BaseNetworkService {

    /**
     * The callback gets a wrapper holding the address and the original latLng, or null when the
     * request itself fails.
     */
    public static void getBackupGeolocation(final Context context, final LatLng latLng, final MapCallback mapCallback) {
        // Locale.US keeps a dot as the decimal separator, so a latitude of 41.5 stays 41.5 rather
        // than becoming 41,5 in a comma locale. The resource string takes latitude first, then
        // longitude.
        String url = String.format(Locale.US, context.getString(R.string.geocode_url), latLng.latitude, latLng.longitude);
        CustomRequest gcRequest = new CustomRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays empty for any status other than OK, so callers can receive a wrapper with
                // an empty address.
                String address = "";
                try {
                    String status = response.getString("status");
                    Timber.i("status: %s", status);
                    if (status.equalsIgnoreCase("OK")) {
                        JSONArray arr = response.getJSONArray("results");
                        // Only the first result is used. An OK response with an empty results
                        // array throws here and falls through to the fallback text.
                        JSONObject jsonResult = arr.getJSONObject(0);
                        address = jsonResult.getString("formatted_address");
                    }
                } catch (JSONException exc) {
                    Timber.e(exc);
                    // Fixed fallback text, used whenever the JSON lacks an expected key.
                    address = "No s'ha trobat l'adreça.";
                }
                AsyncTaskWrapperResponse wrapperResponse = new AsyncTaskWrapperResponse();
                wrapperResponse.setAddress(address);
                wrapperResponse.setLocation(latLng);
                mapCallback.completedCallback(wrapperResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error);
                // The callback runs with null before the toast is shown.
                mapCallback.completedCallback(null);
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.address_error), Toast.LENGTH_LONG).show();
            }
        });
        NetworkManager.getInstance(context).addToRequestQueue(context, gcRequest);
    }

    /**
     * Categories, POIs and routes follow the same pattern: the callback receives the JSON as it
     * arrived, or null after the error is logged, so callers must check for null.
     */
    public static void getCategories(final Context context, final POIsCallback callback) {
        CustomRequest categoriesRequest = new CustomRequest(Request.Method.GET, "https://city-api.example/api/pois-categories/get", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.completedCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error);
                callback.completedCallback(null);
            }
        });
        NetworkManager.getInstance(context).addToRequestQueue(context, categoriesRequest);
    }

    public static void getPOIs(final Context context, final POIsCallback callback) {
        // The category id is fixed in the query string, so callers cannot choose it.
        CustomRequest poisRequest = new CustomRequest(Request.Method.GET, "https://city-api.example/api/pois/get?category=" + 15, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.completedCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error);
                callback.completedCallback(null);
            }
        });
        NetworkManager.getInstance(context).addToRequestQueue(context, poisRequest);
    }

    public static void getRoutes(final Context context, final POIsCallback callback) {
        CustomRequest routesRequest = new CustomRequest(Request.Method.GET, "https://city-api.example/api/routes", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.completedCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error);
                callback.completedCallback(null);
            }
        });
        NetworkManager.getInstance(context).addToRequestQueue(context, routesRequest);
    }

    /**
     * The caller's URL is used as given. A failure calls failureCallback with no arguments instead
     * of passing null.
     */
    public static void getWaypoints(final Context context, String url, final WaypointsCallback callback) {
        CustomRequest waypointsRequest = new CustomRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.successCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error);
                callback.failureCallback();
            }
        });
        NetworkManager.getInstance(context).addToRequestQueue(context, waypointsRequest);
    }
}
