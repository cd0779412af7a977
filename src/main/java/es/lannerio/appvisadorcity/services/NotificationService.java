/*
 * Talks to the notifications endpoints. It fetches the notification list, marks one or many
 * notifications read, and turns a successful list response into stored state plus local
 * broadcasts. retrieveNotifications and readBulkNotification both send their responses through
 * parseNotificationsSuccess, which saves the list in the DataManager singleton and then signals
 * the UI. readNotification instead fetches the whole list again once the server confirms. Marking
 * as read only happens for a logged-in user, because the user id is required. Failures in every
 * request go to the inherited errorResponse with no progress dialog.
 */
package es.lannerio.appvisadorcity.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.managers.NetworkManager;
import es.lannerio.appvisadorcity.models.Notifications;
import es.lannerio.appvisadorcity.utils.CustomRequest;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NotificationService extends BaseNetworkService {

    /**
     * Action of the local broadcast sent each time a notification list is stored, so that
     * listeners can rebuild their adapters.
     */
    public static final String BROADCAST_SETUP_NOTIFICATIONS_ADAPTER = "digital.ajuntament.castelloli.SetupAdapter";
    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Posts since_time, taken from the recorded first launch, and adds user_id only when someone
     * is logged in. An anonymous call therefore asks for notifications without a user. The answer
     * is handled asynchronously by parseNotificationsSuccess.
     */
    public static void retrieveNotifications(final Context context) {

        HashMap<String, String> params = new HashMap<>();
        params.put("since_time", DataManager.getInstance().getFirstTimeLaunch());
        if (DataManager.getInstance().isUserLogged()) {
            params.put("user_id", DataManager.getInstance().getCurrentUser().getUserId());
        }

        String url = String.format("%snotifications", "https://api.townhall.example/api/");

        CustomRequest notificationRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                parseNotificationsSuccess(context, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                errorResponse(error, TAG, context, null);
            }
        });

        NetworkManager.getInstance(context).addToRequestQueue(context, notificationRequest);
    }

    /**
     * Does nothing when no user is logged in. On success the response body is ignored and the full
     * list is fetched again, so the read state shown comes from the server rather than from a
     * local edit.
     */
    public static void readNotification(final Context context, String notificationId) {

        if (DataManager.getInstance().isUserLogged()) {

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", DataManager.getInstance().getCurrentUser().getUserId());
            params.put("notification_id", notificationId);

            String url = String.format("%snotifications/read", "https://api.townhall.example/api/");

            CustomRequest markRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    retrieveNotifications(context);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    errorResponse(error, TAG, context, null);
                }
            });

            NetworkManager.getInstance(context).addToRequestQueue(context, markRequest);
        }
    }

    /**
     * Gson maps the JSON onto Notifications. If that gives no object or no list, nothing is stored
     * and no broadcast goes out. Otherwise the new list replaces the stored one. The banner
     * broadcast fires only when unread items exist, while the adapter broadcast fires every time.
     */
    private static void parseNotificationsSuccess(final Context context, final String jsonString) {

        Gson gson = new Gson();
        Notifications notifications = gson.fromJson(jsonString, Notifications.class);

        if (notifications != null && notifications.getNotifications() != null) {

            DataManager.getInstance().setNotifications(notifications);

            if (notifications.userHasUnreadNotifications()) {
                Intent intent = new Intent(PCTUtils.BROADCAST_SHOW_BANNER);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            Intent intent = new Intent(BROADCAST_SETUP_NOTIFICATIONS_ADAPTER);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Package-private so that the user flows can sync read state after sign-in. Ids become indexed
     * form keys in the set's iteration order, e.g. {a, b} gives notification_ids[0]=a and
     * notification_ids[1]=b. An empty set sends only user_id. The response is parsed as a full
     * notification list.
     */
    static void readBulkNotification(final Context context, Set<String> notificationIds) {

        if (DataManager.getInstance().isUserLogged()) {

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", DataManager.getInstance().getCurrentUser().getUserId());

            List<String> notifiIds = new ArrayList<>(notificationIds);

            for (int i = 0; i < notifiIds.size(); i++) {

                String id = notifiIds.get(i);
                params.put(String.format("notification_ids[%s]", i), id);
            }

            String url = String.format("%snotifications/bulkread", "https://api.townhall.example/api/");

            CustomRequest markRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    parseNotificationsSuccess(context, response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    errorResponse(error, TAG, context, null);
                }
            });

            NetworkManager.getInstance(context).addToRequestQueue(context, markRequest);

        }
    }
}
