/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services): the answer to a bus query
 * (the app asks none).
 */
package com.amap.api.services.route;

public class BusRouteResult {

    private BusRouteResult() {
    }
}
