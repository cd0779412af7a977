/*
 * Gson model of a complaint: the fields the user fills in plus the id the server assigns. Every
 * field is a string, the coordinates included, so DataManager.getComplaintParameters can pass them
 * straight into string form parameters. The image is the one field that method never sends.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The complaint being written, or the one the server saved (then with its id).
 */
public class Complaint {

    /**
     * Set only through Gson, since there is no setter, so a complaint built on the device has a
     * null id.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Kept as text such as "41.5580"; nothing here checks that it parses as a number.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("details")
    @Expose
    private String details;
    /**
     * Left out of DataManager.getComplaintParameters, unlike the other editable fields.
     */
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("type")
    @Expose
    private String type;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
