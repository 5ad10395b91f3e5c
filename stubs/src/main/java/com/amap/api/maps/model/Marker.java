/*
 * Part of the stand-in for the AMap 3D map (com.amap.api.maps); the served map SDK renders
 * natively: a marker on the map.
 */
package com.amap.api.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private boolean mInfoWindowShown;
    private boolean mRemoved;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mRemoved = true;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
