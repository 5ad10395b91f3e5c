/*
 * Part of the stand-in for the AMap 3D map (com.amap.api.maps), whose served SDK has no overlay
 * package: a route drawn as its start and end markers, the camera centred between them.
 */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

abstract class RouteOverlay {

    private final AMap mMap;
    private final LatLonPoint mStart;
    private final LatLonPoint mEnd;
    private final List<Marker> mMarkers = new ArrayList<>();

    RouteOverlay(AMap map, LatLonPoint start, LatLonPoint end) {
        mMap = map;
        mStart = start;
        mEnd = end;
    }

    public void addToMap() {
        mMarkers.add(mMap.addMarker(new MarkerOptions().position(latLng(mStart)).title("起点")));
        mMarkers.add(mMap.addMarker(new MarkerOptions().position(latLng(mEnd)).title("终点")));
    }

    public void removeFromMap() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    public void zoomToSpan() {
        mMap.moveCamera(new LatLng((mStart.getLatitude() + mEnd.getLatitude()) / 2,
                (mStart.getLongitude() + mEnd.getLongitude()) / 2));
    }

    private static LatLng latLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
