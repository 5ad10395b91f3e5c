/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services): the ends of a planned route.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

abstract class RouteResult {

    private final LatLonPoint mStartPos;
    private final LatLonPoint mTargetPos;

    RouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        mStartPos = startPos;
        mTargetPos = targetPos;
    }

    public LatLonPoint getStartPos() {
        return mStartPos;
    }

    public LatLonPoint getTargetPos() {
        return mTargetPos;
    }
}
