/*
 * Stand-in for the AMap search SDK (com.amap.api.services); every served version adds a listener
 * method the app does not implement: route planning without a route server. A walking or driving
 * query is answered (code 0) with one path from its start to its end point, as long as the
 * straight line between them, timed at walking (1.2 m/s) or city driving (10 m/s) speed.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RouteSearch {

    private static final float WALK_SPEED = 1.2f;
    private static final float DRIVE_SPEED = 10f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo mFromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            mFromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo mFromAndTo;

        /**
         * The mode, passed-by points, avoid polygons and avoid road are all dropped here, while
         * the AMap SDK applies them when it plans the route.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the AMap service, which plans along roads and uses the query's mode, this stub
     * measures only the straight line between the two points. For example, 1200 m gives a walk of
     * 1000 s.
     */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final FromAndTo fromAndTo = query.mFromAndTo;
        final float distance = distance(fromAndTo);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onWalkRouteSearched(new WalkRouteResult(fromAndTo.mFrom, fromAndTo.mTo,
                        Collections.singletonList(new WalkPath(distance, (long) (distance / WALK_SPEED)))), 0);
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final FromAndTo fromAndTo = query.mFromAndTo;
        final float distance = distance(fromAndTo);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDriveRouteSearched(new DriveRouteResult(fromAndTo.mFrom, fromAndTo.mTo,
                        Collections.singletonList(new DrivePath(distance, (long) (distance / DRIVE_SPEED)))), 0);
            }
        });
    }

    private static float distance(FromAndTo fromAndTo) {
        float[] results = new float[1];
        Location.distanceBetween(fromAndTo.mFrom.getLatitude(), fromAndTo.mFrom.getLongitude(),
                fromAndTo.mTo.getLatitude(), fromAndTo.mTo.getLongitude(), results);
        return results[0];
    }
}
