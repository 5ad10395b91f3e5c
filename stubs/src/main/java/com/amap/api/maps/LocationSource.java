/*
 * Part of the stand-in for the AMap 3D map (com.amap.api.maps); the served map SDK renders
 * natively: where the my-location layer gets its position from.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
