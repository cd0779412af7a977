/*
 * Two-outcome callback: raw JSON on success, nothing on failure.
 */
package es.lannerio.appvisadorcity;

import org.json.JSONObject;

/**
 * Answer of MapService.getWaypoints.
 */
public interface WaypointsCallback {
    void successCallback(JSONObject response);

    void failureCallback();
}
