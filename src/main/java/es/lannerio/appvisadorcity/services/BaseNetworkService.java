/*
 * Shared error and progress handling for the Volley service classes. errorResponse logs the tag
 * and shows a long network-error toast only when an error is given, and it dismisses any dialog
 * passed in. dismissProgress dismisses a dialog only if it is showing.
 */
package es.lannerio.appvisadorcity.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;

import es.lannerio.appvisadorcity.R;

import timber.log.Timber;

abstract class BaseNetworkService {

    static void errorResponse(VolleyError error, String tag, Context context, ProgressDialog progressDialog) {
        if (error != null) {
            Timber.e(tag);
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    static void dismissProgress(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
