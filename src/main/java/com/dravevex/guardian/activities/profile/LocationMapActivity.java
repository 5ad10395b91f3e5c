/*
 * Shows a map with two markers: the user's own position, read from SPUtils, and a target position
 * passed in the intent extras "Latitude" and "Longitude". Extras also supply the address title,
 * the address detail and the action bar title. onCreate builds the views, forwards the saved state
 * to the MapView and sets up AMap with a LocationSource that only stores or clears the listener
 * the map gives it. The MapView's lifecycle is driven from onResume, onPause and onDestroy, and
 * onPause also deactivates the location source. The "near me" icon adds the user's marker again.
 */
package com.dravevex.guardian.activities.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看地图
 */
public class LocationMapActivity extends BaseFragmentActivity {
    public static final String TAG = LocationMapActivity.class.getSimpleName();
    private MapView mMapView;// 地图视图
    private TextView mAddressTitle;
    private TextView mAddressDetail;
    private ImageView mNearMe;
    private AMap aMap;
    private UiSettings mMapUiSettings;
    /**
     * Stopped, destroyed and set to null in deactivate; onDestroy also stops it if it is still
     * set.
     */
    private AMapLocationClient mLocationClient=null;//AMapLocationClient类是定位的主要接口，一个App中，可以有多个AMapLocationClient对象。 在使用的时候，需要先声明一个定位对象，并在适当的时候销毁。
    /**
     * Set by the map through activate and cleared in deactivate.
     */
    private LocationSource.OnLocationChangedListener mLocationChangeListener;
    RelativeLayout mActionBar;
    private String mBarTitle;
    /**
     * Stays -1 when the extra is missing; addAddressMaker treats -1 as "no position".
     */
    private double Latitude;//纬度
    private double Longitude;//经度

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(mBarTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI(savedInstanceState);
    }

    /**
     * 初始化布局
     *
     * @param savedInstanceState
     */
    private void initUI(Bundle savedInstanceState) {
        setContentView(R.layout.activity_distributor_location_map);
        mMapView = (MapView) findViewById(R.id.mv_route_navi);
        mAddressTitle = (TextView) findViewById(R.id.txt_address_title);
        mAddressDetail = (TextView) findViewById(R.id.txt_address_detail);
        mNearMe = (ImageView) findViewById(R.id.img_near_me);
        mActionBar = (RelativeLayout) findViewById(R.id.action_bar_customer);
        // Must run before initMap, because getMap needs the MapView to have been created with the
        // saved state.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        // The int overload of setAlpha uses a 0–255 scale, so 80 makes the icon roughly a third
        // opaque.
        mNearMe.setAlpha(80);
        initMap();
        Longitude = getIntent().getDoubleExtra("Longitude", -1);
        Latitude = getIntent().getDoubleExtra("Latitude", -1);
        Log.d(TAG, "Longitude ==== " + Longitude);
        Log.d(TAG, "Latitude ==== " + Latitude);
        // Both markers are added only after initMap, because they need aMap to be set.
        addMyMaker();
        addAddressMaker();
        String addressTitle = getIntent().getStringExtra("addressTitle");
        String addressDetail = getIntent().getStringExtra("addressDetail");
        // Read here, before initActionBar on the next lines, which uses it as the title; calling
        // initActionBar earlier would set a null title.
        mBarTitle = getIntent().getStringExtra("barTitle");
        if (!ValidateUtils.isEmpty(addressTitle)) {
            mAddressTitle.setText(addressTitle);
        }
        if (!ValidateUtils.isEmpty(addressDetail)) {
            mAddressDetail.setText(addressDetail);
        }
        initActionBar();
        mNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds another marker for the user's position; earlier ones are not
                // removed.
                addMyMaker();
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // The guard means the map and its settings are set up only once per activity instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setLocationSource(mLocationSource);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
            aMap.setMyLocationType(1);
            mMapUiSettings = aMap.getUiSettings();
            mMapUiSettings.setCompassEnabled(true);
            mMapUiSettings.setScaleControlsEnabled(true);
            mMapUiSettings.setZoomControlsEnabled(false);
        }
    }

    /**
     * 定位监听器
     */
    private LocationSource mLocationSource = new LocationSource() {

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            // Only keeps the listener; no location client is started here.
            mLocationChangeListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            mLocationChangeListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    };

    /**
     * 必须重写以下方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Deactivated on every pause: the listener is dropped and any client is released, and
        // onResume does not set them up again itself.
        mLocationSource.deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * 地址标记
     */
    private void addAddressMaker() {
        // -1 works as a flag for "missing", so a real coordinate of exactly -1 would also skip the
        // marker.
        if (Longitude != -1 && Latitude != -1) {
            LatLng latLng = new LatLng(Latitude, Longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_map))
                    .draggable(false);
            ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
            markerOptionlst.add(markerOptions);
            List<Marker> markers = aMap.addMarkers(markerOptionlst, true);
            for (Marker marker : markers) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * 我的位置标记
     */
    private void addMyMaker() {
        // The position is stored as strings, so empty values skip the marker, and a non-numeric
        // value would make parseDouble throw NumberFormatException.
        if (ValidateUtils.isStrNotEmpty(SPUtils.getLatitude()) && ValidateUtils.isStrNotEmpty(SPUtils.getLongitude())) {
            LatLng latLng = new LatLng(Double.parseDouble(SPUtils.getLatitude()),
                    Double.parseDouble(SPUtils.getLongitude()));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker))
                    .draggable(false);
            ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
            markerOptionlst.add(markerOptions);
            List<Marker> markers = aMap.addMarkers(markerOptionlst, true);
            for (Marker marker : markers) {
                marker.showInfoWindow();
            }
        }
    }
}
