/*
 * Part of the stand-in for the AMap 3D map (com.amap.api.maps), whose served SDK has no overlay
 * package: a driving route on the map.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
        super(map, start, end);
    }

    /** The route's turn markers; this overlay draws none. */
    public void setNodeIconVisibility(boolean visible) {
    }
}
