/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services): one way along a route, its
 * length in metres and time in seconds.
 */
package com.amap.api.services.route;

abstract class RoutePath {

    private final float mDistance;
    private final long mDuration;

    RoutePath(float distance, long duration) {
        mDistance = distance;
        mDuration = duration;
    }

    public float getDistance() {
        return mDistance;
    }

    public long getDuration() {
        return mDuration;
    }
}
