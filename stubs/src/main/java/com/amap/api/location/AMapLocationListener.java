/*
 * Part of the stand-in for the AMap location client (com.amap.api.location): hears each answer.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
