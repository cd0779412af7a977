/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK): a marker
 * image, made by BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String mSource;

    BitmapDescriptor(String source) {
        mSource = source;
    }

    /** Where the image comes from, e.g. "resource 2131230890". */
    @Override
    public String toString() {
        return mSource;
    }
}
