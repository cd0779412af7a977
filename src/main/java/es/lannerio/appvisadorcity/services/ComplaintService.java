/*
 * Sends incidence reports to the city API and fetches the incidence types. sendComplaint adds the
 * user id and a timestamp to the caller's parameters. It then either hands a file plus the
 * parameters to the upload service or posts the parameters as a Volley request. A successful post
 * is parsed first as an error object and, if no message is present, as a Complaint stored in
 * DataManager. The callback then gets null on success or a generic complaint error.
 */
package es.lannerio.appvisadorcity.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.ComplaintCallback;
import es.lannerio.appvisadorcity.IncidenceCallback;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.managers.NetworkManager;
import es.lannerio.appvisadorcity.models.Complaint;
import es.lannerio.appvisadorcity.models.ComplaintTypes;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.services.upload.UploadRequest;
import es.lannerio.appvisadorcity.services.upload.UploadService;
import es.lannerio.appvisadorcity.utils.CustomRequest;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;

public class ComplaintService extends BaseNetworkService {

    private static final String TAG = ComplaintService.class.getSimpleName();

    /**
     * Timeout in seconds for the complaint post.
     */
    private static final int DURATION = 20;

    public static void sendComplaint(final Context context, final ProgressDialog progressDialog, HashMap<String, String> params, Uri file, final ComplaintCallback callback) {
        // Changes the map passed in. DataManager must hold a current user, otherwise getUserId is
        // called on null.
        params.put("user_id", DataManager.getInstance().getCurrentUser().getUserId());
        // The pattern gives a local timestamp on the 24-hour clock, down to the second.
        params.put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es")).format(new Date()));

        // With a file, the multipart path is taken, and the callback is reached here only if the
        // upload fails to start.
        if (file != null) {
            upload(context, "https://city-api.example/api/incidence", PCTUtils.getPath(context, file), params, progressDialog, callback);
        } else {
            CustomRequest complaintRequest = new CustomRequest(Request.Method.POST, "https://city-api.example/api/incidence", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dismissProgress(progressDialog);

                    // The same JSON is decoded twice: a body without an error message is treated
                    // as a complaint.
                    ErrorResponse error = new Gson().fromJson(response.toString(), ErrorResponse.class);
                    if (error == null || error.getErrorMsg() == null) {
                        Complaint complaint = new Gson().fromJson(response.toString(), Complaint.class);
                        DataManager.getInstance().setCurrentComplaint(complaint);
                        error = null;
                    } else {
                        // Any server message is replaced by the generic complaint error built from
                        // the context.
                        error = ErrorResponse.createComplaintError(context);
                    }
                    callback.completedCallback(error);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the toast and the dialog dismissal happen; the
                    // callback is not called.
                    errorResponse(error, TAG, context.getApplicationContext(), progressDialog);
                }
            });
            // 20 seconds becomes 20000 ms for the first try. With one retry and a backoff
            // multiplier of 1, Volley adds the timeout to itself, so the retry gets 40000 ms.
            complaintRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(DURATION), 1, 1f));
            NetworkManager.getInstance(context).addToRequestQueue(context, complaintRequest);
        }
    }

    /**
     * No dialog is involved. On failure only the toast appears, and incidenceCallback is not
     * called.
     */
    public static void getComplaintTypes(final Context context, final IncidenceCallback incidenceCallback) {
        CustomRequest typesRequest = new CustomRequest(Request.Method.GET, "https://city-api.example/api/incidencetypes", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ComplaintTypes complaintTypes = new Gson().fromJson(response.toString(), ComplaintTypes.class);
                incidenceCallback.completedCallback(complaintTypes);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorResponse(error, TAG, context.getApplicationContext(), null);
            }
        });
        NetworkManager.getInstance(context).addToRequestQueue(context, typesRequest);
    }

    private static void upload(Context context, String serverUrl, String filePath, HashMap<String, String> params, ProgressDialog progressDialog, ComplaintCallback callback) {
        UploadRequest request = new UploadRequest(context, serverUrl);
        request.addFileToUpload(filePath);
        // Every entry becomes a form parameter, including the user_id and created_date added by
        // sendComplaint.
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            request.addParameter(entry.getKey(), entry.getValue());
        }

        try {
            UploadService.startUpload(request);
        } catch (Exception exc) {
            Timber.e(exc);
            dismissProgress(progressDialog);
            callback.completedCallback(ErrorResponse.createComplaintError(context));
        }
    }
}
