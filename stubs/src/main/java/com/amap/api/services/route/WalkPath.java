/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services): a walking path.
 */
package com.amap.api.services.route;

public class WalkPath extends RoutePath {

    WalkPath(float distance, long duration) {
        super(distance, duration);
    }
}
