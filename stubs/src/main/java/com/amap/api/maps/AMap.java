/*
 * Part of the stand-in for the AMap 3D map (com.amap.api.maps); the served map SDK renders
 * natively: the map's state, its markers, camera target and my-location layer. Turning the
 * my-location layer on activates the location source, as the real map does.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0));

    AMap() {
    }

    public void setLocationSource(LocationSource locationSource) {
        mLocationSource = locationSource;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled != mMyLocationEnabled && mLocationSource != null) {
            if (enabled) {
                mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        mMyLocation = location;
                    }
                });
            } else {
                mLocationSource.deactivate();
            }
        }
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
    }

    public Location getMyLocation() {
        return mMyLocation;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Adds the markers; with moveToCenter the camera goes to their centre. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> markers = new ArrayList<>();
        double latitude = 0;
        double longitude = 0;
        for (MarkerOptions option : options) {
            markers.add(addMarker(option));
            latitude += option.getPosition().latitude;
            longitude += option.getPosition().longitude;
        }
        if (moveToCenter && !markers.isEmpty()) {
            moveCamera(new LatLng(latitude / markers.size(), longitude / markers.size()));
        }
        return markers;
    }

    /** The markers on the map (those added and not removed since). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : mMarkers) {
            if (!marker.isRemoved()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    public void clear() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    /** Stand-in's camera move: the camera is kept as its target only. */
    public void moveCamera(LatLng target) {
        mCameraPosition = new CameraPosition(target);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
