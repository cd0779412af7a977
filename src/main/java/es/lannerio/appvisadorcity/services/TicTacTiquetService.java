/*
 * Fetches an event list from an external ticketing API and hands it to a callback supplied by the
 * caller. The POST carries a fixed application_id. A successful JSON body is mapped onto Events
 * with Gson. Any failure reports null to the callback before the shared error handling runs.
 */
package es.lannerio.appvisadorcity.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.TicTacTiquetCallback;
import es.lannerio.appvisadorcity.managers.NetworkManager;
import es.lannerio.appvisadorcity.models.Events;
import es.lannerio.appvisadorcity.utils.CustomRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class TicTacTiquetService extends BaseNetworkService {

    private static final String TAG = TicTacTiquetService.class.getSimpleName();

    public static void getEvents(final Context context, final TicTacTiquetCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("application_id", "YOUR_ENTRAPOLIS_APPLICATION_ID");

        String url = "https://www.entrapolis.com/api/events/";

        CustomRequest eventsRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Gson gson = new Gson();
                Events events = gson.fromJson(response.toString(), Events.class);
                callback.completedCallback(events);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The callback hears back on failure too, with null meaning failure, so callers
                // must null-check the result. The error handler gets the application context and
                // no dialog.
                callback.completedCallback(null);
                errorResponse(error, TAG, context.getApplicationContext(), null);
            }
        });

        NetworkManager.getInstance(context).addToRequestQueue(context, eventsRequest);
    }
}
