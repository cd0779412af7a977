/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK): a marker on a GoogleMap,
 * made by GoogleMap.addMarker.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final Collection<Marker> mMapMarkers;

    /** A marker with these options among the map's markers (the GoogleMap stand-in calls this). */
    public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mMapMarkers = mapMarkers;
    }

    /** Takes the marker off its map. */
    public void remove() {
        mMapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
