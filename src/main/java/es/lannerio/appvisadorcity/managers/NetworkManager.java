package es.lannerio.appvisadorcity.managers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;

/**
 * Holds the app's single Volley request queue.
 */
public final class NetworkManager {

    /**
     * System property with the base address (e.g. http://127.0.0.1:8765) that replaces the
     * scheme, host and port of every request.
     */
    private static final String SERVER_PROPERTY = "appvisadorcity.server";

    private static NetworkManager mInstance;
    private RequestQueue mRequestQueue;

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    /**
     * Made on first use with the application context, so no activity is kept.
     */
    public synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return NetworkManager.rewriteUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Context context, Request<T> request) {
        getRequestQueue(context).add(request);
    }

    /**
     * The url with scheme://host[:port] replaced by the server property's base, keeping path and
     * query; unchanged when the property is unset.
     */
    public static String rewriteUrl(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        base = base.replaceAll("/+$", "");
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(base));
    }
}
