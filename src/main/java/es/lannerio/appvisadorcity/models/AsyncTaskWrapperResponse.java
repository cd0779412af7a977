/*
 * Pairs a map coordinate with an address string, and gives the coordinate's latitude and longitude
 * back as decimal strings.
 */
package es.lannerio.appvisadorcity.models;

import com.google.android.gms.maps.model.LatLng;

public class AsyncTaskWrapperResponse {
    private LatLng location;
    private String address;

    public LatLng getLocation() {
        return this.location;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Reads the stored LatLng directly, so this and getLatitude throw NullPointerException until
     * setLocation has been called with a non-null value.
     */
    public String getLongitude() {
        return String.valueOf(location.longitude);
    }

    public String getLatitude() {
        return String.valueOf(location.latitude);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
