/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services): a driving path.
 */
package com.amap.api.services.route;

public class DrivePath extends RoutePath {

    DrivePath(float distance, long duration) {
        super(distance, duration);
    }
}
