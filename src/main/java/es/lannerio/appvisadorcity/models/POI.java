/*
 * Gson model of a map point of interest, with getters shaped for a marker: the name, a snippet
 * taken from the description, a position built from the string coordinates, and an icon chosen
 * from the numeric category.
 */
package es.lannerio.appvisadorcity.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import timber.log.Timber;

/**
 * A point of interest; url (optional) names its route's waypoints.
 */
public class POI {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("url")
    @Expose
    private String url;

    public String getName() {
        return name;
    }

    public String getSnippet() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public LatLng getPosition() {
        // Throws NumberFormatException when a coordinate is not numeric, and NullPointerException
        // when one is missing.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    /**
     * The marker icon of the category (icon_location_mapN), or img_location when there is none.
     */
    public int getImage(Context context) {
        // 0 stands for no resource, which is Android's invalid resource id.
        int icon = 0;
        try {
            // A non-numeric category is logged and falls back to img_location instead of failing.
            icon = PCTUtils.getRouteDrawableResource(context, Integer.parseInt(category));
        } catch (NumberFormatException e) {
            Timber.e(e);
        }
        return icon != 0 ? icon : R.drawable.img_location;
    }
}
