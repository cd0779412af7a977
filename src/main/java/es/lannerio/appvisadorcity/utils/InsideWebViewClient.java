/*
 * A WebViewClient that keeps web navigation inside the WebView and shows a progress dialog while
 * pages load. Links ending in ".pdf" are reloaded through the Google Docs gview viewer, other http
 * and https links load in place, and any other scheme is handed to a dial intent when some
 * activity can take it, or else a toast is shown. Each page start replaces the dialog, and
 * cancelling it stops the load. Load errors raise a network toast.
 */
package es.lannerio.appvisadorcity.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import es.lannerio.appvisadorcity.R;

import java.util.List;

/**
 * Client personalitzat per al WebView.
 */
public class InsideWebViewClient extends WebViewClient {

    private final Context mContext;
    /**
     * Null until the first page start. It then holds the one dialog that is currently shown, and
     * each new start replaces it.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Constructor.
     *
     * @param context Context de l'activitat.
     */
    public InsideWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isPDF = url.endsWith(".pdf");
        boolean isUsingDocs = url.contains("https://docs.google.com/gview?embedded=true&url=");

        if (isPDF && !isUsingDocs) {
            view.loadUrl(String.format("https://docs.google.com/gview?embedded=true&url=%s", url));
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            // startActivity is only reached when at least one activity resolves the intent,
            // because starting an unresolvable intent would throw.
            boolean canHandled = list != null && list.size() > 0;

            if (canHandled) {
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext.getApplicationContext(), R.string.cannot_handle_intent, Toast.LENGTH_LONG).show();
            }
        }

        // Returning true tells the WebView not to load the URL itself, since every branch has
        // already loaded or dispatched it.
        return true;
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        if (mContext != null) {
            // A redirect or a new load starts again before the finish: the earlier dialog goes.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The dialog is cancelable, so dismissing it with back calls onCancel, which stops the
            // WebView captured from this call.
            mProgressDialog = ProgressDialog
                    .show(mContext, null, mContext.getString(R.string.loading), false, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            view.stopLoading();
                        }
                    });
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This also covers a finish with no dialog, for example when mContext was null at start.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload can also fire for sub-resource requests, so one page may show several
        // toasts.
        super.onReceivedError(view, request, error);

        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
    }
}
