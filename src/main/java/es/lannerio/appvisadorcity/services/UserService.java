/*
 * Account operations against the backend: login, registration, logout, password change and linking
 * the device's push id to the user. Each method posts a form through the shared request queue, and
 * most report to a UserCallback with an ErrorResponse, where null means success. Login and
 * registration share a follow-up: once the returned user is set as current and stored, the push id
 * is sent, locally read notifications are marked read on the server, and the list is fetched
 * again. Logout, password change and token sending read the current user's id, so a user must be
 * set.
 */
package es.lannerio.appvisadorcity.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.UserCallback;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.managers.NetworkManager;
import es.lannerio.appvisadorcity.managers.PushNotificationManager;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.models.User;
import es.lannerio.appvisadorcity.utils.CustomRequest;

import java.util.HashMap;

import org.json.JSONObject;

import timber.log.Timber;

public class UserService extends BaseNetworkService {

    private static final String TAG = UserService.class.getSimpleName();

    /** How many times a push id is sent again while the server answers without the user id. */
    public static final int TOKEN_RESENDS = 3;

    /**
     * The response is first read as a User. A non-null userId means success; otherwise the same
     * JSON is read as an ErrorResponse for the callback. A parsed user that still fails the
     * logged-in check or cannot be stored yields a generic user error. On a network error only the
     * shared handler runs, and the callback is not invoked.
     */
    public static void login(final Context context, final ProgressDialog progressDialog, String email, String password, final UserCallback userCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.townhall.example/api/login", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress(progressDialog);
                Timber.d("%s %s", TAG, response.toString());

                Gson gson = new Gson();
                User user = gson.fromJson(response.toString(), User.class);
                ErrorResponse errorResponse;

                if (user != null && user.getUserId() != null) {
                    DataManager.getInstance().setCurrentUser(user);

                    Context appContext = context.getApplicationContext();
                    // Storage uses the application context. The follow-ups run only when storing
                    // succeeds. The two notification calls read the user id from DataManager,
                    // which setCurrentUser has already filled.
                    if (DataManager.getInstance().isUserLogged() && DataManager.storeUser(appContext)) {
                        //send notification device id
                        PushNotificationManager.sendPushNotificationManagerID(context);
                        //sync notifications already read on this device
                        NotificationService.readBulkNotification(context, DataManager.getInstance().getReadNotifications());
                        NotificationService.retrieveNotifications(context);

                        errorResponse = null;
                    }
                    else
                        errorResponse = ErrorResponse.createUserError(context);
                }
                else {
                    errorResponse = gson.fromJson(response.toString(), ErrorResponse.class);
                }

                // Callback
                userCallback.completedCallback(errorResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorResponse(error, TAG, context.getApplicationContext(), progressDialog);
            }
        });

        NetworkManager.getInstance(context).addToRequestQueue(context, request);
    }

    /**
     * Requires a current user, whose id is read before the request is built.
     */
    public static void logout(final Context context, final ProgressDialog progressDialog, final UserCallback userCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", DataManager.getInstance().getCurrentUser().getUserId());

        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.townhall.example/api/logout", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress(progressDialog);

                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(response.toString(), ErrorResponse.class);

                // A body that carries an error message is passed through unchanged. Otherwise
                // logout counts as done only if the body has a non-null logout field and the
                // stored user is deleted. The in-memory notification list is then cleared as well.
                if (errorResponse == null || errorResponse.getErrorMsg() == null) {
                    if (!response.isNull("logout") && DataManager.getInstance().deleteUser(context)) {
                        // delete user from storage and set notifications to null
                        DataManager.getInstance().setNotifications(null);
                        errorResponse = null;
                    } else
                        errorResponse = ErrorResponse.createLogoutError(context);
                }

                // callback
                userCallback.completedCallback(errorResponse);
            }
        }, new Response.ErrorListener() {
            // A network failure ends with a toast and no callback, unlike the shared handler used
            // by login and registration.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress(progressDialog);
                Timber.e(error);

                Toast.makeText(context, R.string.logout_error, Toast.LENGTH_SHORT).show();
            }
        });

        NetworkManager.getInstance(context).addToRequestQueue(context, request);
    }

    /**
     * Requires a current user. On success the server's user replaces the current one after the new
     * password is copied onto it. If storing that user fails, the result becomes a password-change
     * error even though the server returned a user.
     */
    public static void changePassword(final Context context, final ProgressDialog progressDialog, final String passwordCurrent, final String passwordNew, final UserCallback userCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", DataManager.getInstance().getCurrentUser().getUserId());
        params.put("old_password", passwordCurrent);
        params.put("new_password", passwordNew);

        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.townhall.example/api/updatepassword", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress(progressDialog);

                Gson gson = new Gson();
                User user = gson.fromJson(response.toString(), User.class);
                ErrorResponse errorResponse;

                if (user == null || user.getUserId() == null) {
                    errorResponse = gson.fromJson(response.toString(), ErrorResponse.class);
                } else {
                    // The password is set from the caller's value before storing, which overrides
                    // whatever the response carried.
                    user.setPassword(passwordNew);
                    DataManager.getInstance().setCurrentUser(user);

                    if (!DataManager.storeUser(context))
                        errorResponse = ErrorResponse.createChangePasswordError(context);
                    else
                        errorResponse = null;
                }

                // Callback
                userCallback.completedCallback(errorResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress(progressDialog);
                Timber.e(error);

                Toast.makeText(context, R.string.password_change_error, Toast.LENGTH_SHORT).show();
            }
        });

        NetworkManager.getInstance(context).addToRequestQueue(context, request);
    }

    /**
     * The caller's params map is posted as it is. Its password entry is later copied onto the
     * created user, so without that key the password is set to null.
     */
    public static void register(final Context context, final ProgressDialog progressDialog, final HashMap<String, String> params, final UserCallback userCallback) {

        CustomRequest registerRequest = new CustomRequest(Request.Method.POST, "https://api.townhall.example/api/register", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                registerSuccess(response, progressDialog, params.get("password"), context, userCallback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                errorResponse(error, TAG, context.getApplicationContext(), progressDialog);
            }
        });

        NetworkManager.getInstance(context).addToRequestQueue(context, registerRequest);
    }

    /**
     * Mirrors the login success path. A user with an id becomes current and, once stored, triggers
     * the push id, read-sync and fetch follow-ups; anything else is read as an ErrorResponse. The
     * progress dialog is dismissed before parsing, so it closes on every outcome of a successful
     * response.
     */
    private static void registerSuccess(final JSONObject response, final ProgressDialog progressDialog, final String password, final Context context, final UserCallback userCallback) {

        Timber.d("%s %s", TAG, response.toString());

        dismissProgress(progressDialog);

        Gson gson = new Gson();
        User registeredUser = gson.fromJson(response.toString(), User.class);
        ErrorResponse errorResponse;

        if (registeredUser == null || registeredUser.getUserId() == null) {
            errorResponse = gson.fromJson(response.toString(), ErrorResponse.class);
        } else {

            DataManager.getInstance().setCurrentUser(registeredUser);
            // The password goes onto the same object already handed to setCurrentUser, and this
            // happens before storeUser runs.
            registeredUser.setPassword(password);

            Context appContext = context.getApplicationContext();
            if (DataManager.getInstance().isUserLogged() && DataManager.storeUser(appContext)) {
                //send notification device id
                PushNotificationManager.sendPushNotificationManagerID(context);
                NotificationService.readBulkNotification(context, DataManager.getInstance().getReadNotifications());
                NotificationService.retrieveNotifications(context);

                errorResponse = null;
            }
            else {
                errorResponse = ErrorResponse.createRegisterError(context);
            }
        }

        userCallback.completedCallback(errorResponse);
    }

    /**
     * Links the push id to the current user and reports the app version, SDK level and platform;
     * the version string comes out as 1.0.5(6). There is no callback: the dialog is dismissed and
     * errors are only logged.
     */
    public static void sendDevicetoken(final Context context, final ProgressDialog progressDialog, final String devicetoken, final int resends) {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", DataManager.getInstance().getCurrentUser().getUserId());
        params.put("onesignal_player_id", devicetoken);
        params.put("version", String.format("%s(%s)", "1.0.5", 6));
        params.put("os_version", Build.VERSION.SDK_INT + "");
        params.put("os", "android");

        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.townhall.example/api/updateonesignal", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dismissProgress(progressDialog);

                // resend, at most the given number of times, while the server did not link the token to the user
                Boolean missingId = response.isNull("user_id");
                Boolean isUserLogged = DataManager.getInstance().isUserLogged();
                // Each retry passes resends - 1, so a first call with 3 can send up to three more
                // requests, four in all. The chain stops early once user_id comes back or the user
                // is no longer logged in.
                if (missingId && isUserLogged && resends > 0) {
                    sendDevicetoken(context, progressDialog, devicetoken, resends - 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgress(progressDialog);
                Timber.e(error);
            }
        });


        NetworkManager.getInstance(context).addToRequestQueue(context, request);
    }
}
