/*
 * Loads the home screen data as one JSON object, decodes it with Gson into Home and passes it to
 * the callback. Each request is tagged with the class name so that cancelRequest can drop any
 * still pending.
 */
package es.lannerio.appvisadorcity.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.HomeCallback;
import es.lannerio.appvisadorcity.managers.NetworkManager;
import es.lannerio.appvisadorcity.models.Home;
import es.lannerio.appvisadorcity.utils.CustomRequest;

import org.json.JSONObject;

public class HomeService extends BaseNetworkService {

    private static final String TAG = HomeService.class.getSimpleName();

    public static void getHome(final Context context, final HomeCallback homeCallback) {
        CustomRequest homeRequest = new CustomRequest(Request.Method.GET,
                "https://city-api.example/api/homescreen",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Home home = new Gson().fromJson(response.toString(), Home.class);
                        homeCallback.completedCallback(home);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure shows the network-error toast only; homeCallback is not called.
                errorResponse(error, TAG, context.getApplicationContext(), null);
            }
        });
        homeRequest.setTag(TAG);
        NetworkManager.getInstance(context).addToRequestQueue(context, homeRequest);
    }

    public static void cancelRequest(Context context) {
        // Cancels every queued or in-flight request tagged HomeService. Volley delivers neither a
        // response nor an error for a cancelled request, so its callback never runs.
        NetworkManager.getInstance(context).getRequestQueue(context).cancelAll(TAG);
    }
}
