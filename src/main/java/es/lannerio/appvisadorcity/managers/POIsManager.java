/*
 * Fires two independent MapService requests, one for POI categories and one for POIs, and parses
 * each JSON answer with Gson into DataManager. Nothing orders the two answers, so either may
 * arrive first, and callers must not assume the categories are loaded when the POIs are.
 */
package es.lannerio.appvisadorcity.managers;

import android.content.Context;

import com.google.gson.Gson;

import es.lannerio.appvisadorcity.POIsCallback;
import es.lannerio.appvisadorcity.models.Categories;
import es.lannerio.appvisadorcity.models.POIs;
import es.lannerio.appvisadorcity.services.MapService;

import org.json.JSONObject;

/**
 * Loads the POI categories and the POIs into DataManager.
 */
public final class POIsManager {

    private POIsManager() {
    }

    public static void getPOIs(Context context) {
        MapService.getCategories(context, new POIsCallback() {
            @Override
            public void completedCallback(JSONObject response) {
                // A failed request keeps what was loaded before.
                if (response != null) {
                    // If Gson yields null, setCategories stores an empty Categories instead.
                    DataManager.getInstance().setCategories(new Gson().fromJson(response.toString(), Categories.class));
                }
            }
        });
        MapService.getPOIs(context, new POIsCallback() {
            @Override
            public void completedCallback(JSONObject response) {
                if (response != null) {
                    // setPois likewise turns a null parse result into an empty POIs.
                    DataManager.getInstance().setPois(new Gson().fromJson(response.toString(), POIs.class));
                }
            }
        });
    }
}
