/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK): told when a
 * SupportMapFragment's map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
