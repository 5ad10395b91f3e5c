/*
 * Part of the stand-in for the AMap location client (com.amap.api.location): a position, or the
 * reason there is none (error code other than LOCATION_SUCCESS). Positions come from Android's
 * LocationManager without an address, so the district and its code are empty.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int mErrorCode = LOCATION_SUCCESS;
    private String mErrorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    private AMapLocation(String provider) {
        super(provider);
    }

    static AMapLocation error(int errorCode, String errorInfo) {
        AMapLocation location = new AMapLocation("lbs");
        location.mErrorCode = errorCode;
        location.mErrorInfo = errorInfo;
        return location;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getAdCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }
}
