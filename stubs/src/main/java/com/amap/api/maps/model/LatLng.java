/*
 * Part of the stand-in for the AMap 3D map (com.amap.api.maps); the served map SDK renders
 * natively: a point on the map.
 */
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
