package es.lannerio.appvisadorcity;

import org.json.JSONObject;

/**
 * Raw JSON answer of the MapService calls; null when the request failed.
 */
public interface POIsCallback {
    void completedCallback(JSONObject response);
}
