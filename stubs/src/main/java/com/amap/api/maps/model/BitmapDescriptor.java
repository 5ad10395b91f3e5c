/*
 * Part of the stand-in for the AMap 3D map (com.amap.api.maps); the served map SDK renders
 * natively: a marker's icon (never drawn here).
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
