package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A home button or a route: an "app:" or web url, its image and texts.
 */
public class Datum {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("outside")
    @Expose
    private Boolean outside;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    /**
     * True when the url opens in the browser; a missing value counts as false.
     */
    public boolean getOutside() {
        return outside != null && outside;
    }
}
