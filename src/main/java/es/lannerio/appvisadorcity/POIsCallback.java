package es.lannerio.appvisadorcity;

import org.json.JSONObject;

/**
 * Raw JSON answer of the MapService calls.
 */
public interface POIsCallback {
    void completedCallback(JSONObject response);
}
