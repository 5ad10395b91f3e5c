/*
 * Shows a campus on a map and plans a walking or driving route to it from the user's position.
 * onCreate calls initUI, which inflates the layout, forwards onCreate to the MapView, configures
 * the map once and registers the route search listener. It then reads coordinates from the intent:
 * the user's come as strings with AppConstant defaults, and the campus's as doubles where -1 means
 * absent. The bottom button opens a two-option dialog, and each option sets routeType, starts an
 * asynchronous search and shows a loading dialog. The walk and drive callbacks hide that dialog,
 * clear the map and draw the first returned path. The activity's resume, pause and destroy
 * callbacks are forwarded to the MapView.
 */
package com.dravevex.guardian.activities.city;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.tools.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteNaviActivity extends BaseFragmentActivity {
    /**
     * Tag for the route search debug logs.
     */
    public static final String TAG = RouteNaviActivity.class.getSimpleName();

    /**
     * Selects which query searchRouteResult sends; it is null until one of the dialog options sets
     * it.
     */
    private enum RouteType {
        WALK, CAR
    }

    /**
     * Kept so the inner click listeners can build the AlertDialog with this activity as context.
     */
    private Activity mActivity;
    /**
     * Start of the route; holds the AppConstant defaults unless the intent carries non-empty
     * strings.
     */
    private double mUserLng, mUserLat;
    /**
     * End of the route and position of the marker; both are -1 when the extras are absent.
     */
    private double mCampusLng, mCampusLat;
    private RouteType routeType;
    RelativeLayout mActionBar;

    private MapView mMapView;
    private AMap aMap;
    private UiSettings mMapUiSettings;
    private Button mBtnRouteNavi;

    /**
     * Listener handed over by the map in activate and dropped in deactivate.
     */
    private LocationSource.OnLocationChangedListener mLocationChangeListener;
    private AMapLocationClient mLocationClient = null;
    /**
     * Installed on the map in initMap; enabling my-location there makes the map call activate.
     */
    private LocationSource mLocationSource = new LocationSource() {

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mLocationChangeListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            // The client reference is nulled after it is destroyed, so a later onDestroy finds
            // null and does not stop it a second time.
            mLocationChangeListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    };

    /**
     * Created in initUI before any query can be sent; its results arrive in
     * mOnRouteSearchListener.
     */
    private RouteSearch mRouteSearch;
    /**
     * The drive and walk callbacks hide the loading dialog shown by the dialog options, then act
     * on rCode. A code of 0 with at least one path draws the first path; 0 with no paths gives a
     * "no data" toast.
     */
    RouteSearch.OnRouteSearchListener mOnRouteSearchListener = new RouteSearch.OnRouteSearchListener() {
        // Left empty because only walk and drive queries are sent.
        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

            hideLoadingDialog();

            Log.w("", "onDriveRouteSearched ###### rCode:" + rCode);
            if (rCode == 0) {
                if (result != null && result.getPaths() != null
                        && result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths().get(0);
                    // Clearing also removes the campus marker added in initUI, so only the route
                    // overlay with its own start and end points remains.
                    aMap.clear();// 清理地图上的所有覆盖物
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            RouteNaviActivity.this, aMap, drivePath,
                            result.getStartPos(), result.getTargetPos());
                    // Hides the intermediate node markers along the driving path.
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    // Removing first keeps one copy of this overlay's lines; zoomToSpan then moves
                    // the camera to fit the whole route.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else {
                    Toast.makeText(RouteNaviActivity.this, "对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
                }
            } else if (rCode == 27) {
                Toast.makeText(RouteNaviActivity.this, "搜索失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else if (rCode == 32) {
                Log.d(TAG, "key 验证无效");
            }
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
            hideLoadingDialog();
            if (rCode == 0) {
                if (result != null && result.getPaths() != null
                        && result.getPaths().size() > 0) {
                    WalkRouteResult walkRouteResult = result;
                    // Only the first of the returned walking paths is drawn.
                    WalkPath walkPath = walkRouteResult.getPaths()
                            .get(0);
                    aMap.clear();// 清理地图上的所有覆盖物
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            RouteNaviActivity.this, aMap, walkPath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();
                } else {
                    Toast.makeText(RouteNaviActivity.this, "对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
                }
            } else if (rCode == 27) {
                Toast.makeText(RouteNaviActivity.this, "搜索失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else if (rCode == 32) {
                Log.d(TAG, "key 验证无效");
            } else {
                Toast.makeText(RouteNaviActivity.this, "路径规划失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("校区地址");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI(savedInstanceState);
    }

    private void initMap() {

        // The null check means the map is configured only once, however often initMap runs.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setLocationSource(mLocationSource);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            // This call makes the map activate mLocationSource; the default location button is
            // hidden just above.
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

            mMapUiSettings = aMap.getUiSettings();
            mMapUiSettings.setCompassEnabled(true);
            mMapUiSettings.setScaleControlsEnabled(true);
        }
    }

    private void initUI(Bundle savedInstanceState) {
        mActivity = this;

        // This class has no @EActivity, so the layout is set here and views are looked up with
        // findViewById.
        setContentView(R.layout.activity_route_navi);

        mMapView = (MapView) findViewById(R.id.mv_route_navi);
        mActionBar = (RelativeLayout) findViewById(R.id.action_bar_customer);
        mBtnRouteNavi = (Button) findViewById(R.id.btn_route_navi_bottom);

        // The MapView must get onCreate with the saved state before getMap is used in initMap.
        mMapView.onCreate(savedInstanceState);

        initMap();

        // The listener is attached before any query can be sent from the bottom button.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(mOnRouteSearchListener);

        // 设置底部按钮
        mBtnRouteNavi.setText("到达路线规划");

        // get intent data
        mUserLng = AppConstant.DEFAULT_LONGITUDE;
        mUserLat = AppConstant.DEFAULT_LATITUDE;
        // A present extra must be numeric, because parseDouble throws NumberFormatException
        // otherwise and nothing here catches it.
        if (!ValidateUtils.isEmpty(getIntent().getStringExtra("userLongitude")))
            mUserLng = Double.parseDouble(getIntent().getStringExtra("userLongitude"));
        if (!ValidateUtils.isEmpty(getIntent().getStringExtra("userLatitude")))
            mUserLat = Double.parseDouble(getIntent().getStringExtra("userLatitude"));
        // The campus coordinates are double extras with -1 as the missing marker, unlike the
        // user's string extras.
        mCampusLng = getIntent().getDoubleExtra("campusLongitude", -1);
        mCampusLat = getIntent().getDoubleExtra("campusLatitude", -1);

        // 增加校区地址Marker标记
        if ((mCampusLng != -1) && (mCampusLat != -1)) {
            LatLng latLng = new LatLng(mCampusLat, mCampusLng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions
                    .anchor(0.5f, 0.5f)
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(330.0f))
                    .draggable(false);

            String campusName = getIntent().getStringExtra("campusName");
            // The title is set only when non-empty, and it is what the info window shows.
            if (!ValidateUtils.isEmpty(campusName)) markerOptions.title(campusName);

            ArrayList<MarkerOptions> markerOptionlst = new ArrayList<>();
            markerOptionlst.add(markerOptions);

            // The true flag asks the map to move the camera so the added markers are in view.
            List<Marker> mks = aMap.addMarkers(markerOptionlst, true);
            for (Marker mk : mks) mk.showInfoWindow();
        }

        mBtnRouteNavi.setOnClickListener(new OnBtnBottomClickListener());
        initActionBar();
    }

    /**
     * @param startPoint 起点
     * @param endPoint   终点
     * @description 搜索路线规划结果
     */
    private void searchRouteResult(LatLonPoint startPoint,
                                   LatLonPoint endPoint) {

        // LatLonPoint takes latitude first and longitude second, which the callers follow.
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);

        // If routeType were null no query would be sent; both dialog options set it before
        // calling.
        if (routeType == RouteType.WALK) {
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            mRouteSearch.calculateWalkRouteAsyn(query);
        } else if (routeType == RouteType.CAR) {

            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Pausing drops the location listener and stops and destroys any location client.
        mLocationSource.deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client may already be null here, since deactivate on pause nulls it.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * Reuses the fragment_conversation_list_dialog layout, relabelling its two rows as the walk
     * and drive choices.
     */
    private class OnBtnBottomClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
            // The dialog is shown before setContentView so that the custom content replaces its
            // default layout.
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.fragment_conversation_list_dialog);

            TextView tvWalk = (TextView) window.findViewById(R.id.tv_content);
            tvWalk.setText("步行模式");
            tvWalk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    routeType = RouteType.WALK;
                    // The start is the stored user position from the intent or the defaults, not a
                    // live location fix.
                    LatLonPoint startPoint = new LatLonPoint(mUserLat, mUserLng);
                    // If the campus extras were missing, this end point is (-1, -1).
                    LatLonPoint endPoint = new LatLonPoint(mCampusLat, mCampusLng);

                    searchRouteResult(startPoint, endPoint);

                    dlg.cancel();

                    // This loading dialog is hidden in the matching search callback.
                    showLoadingDialog(getString(R.string.city_route_navi_loading_txt));
                }
            });

            LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_content2);
            // The second row is made visible here to offer the driving option.
            ll.setVisibility(View.VISIBLE);

            TextView tvDrive = (TextView) window.findViewById(R.id.tv_content2);
            tvDrive.setText("驾车模式");
            tvDrive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    routeType = RouteType.CAR;
                    LatLonPoint startPoint = new LatLonPoint(mUserLat, mUserLng);
                    LatLonPoint endPoint = new LatLonPoint(mCampusLat, mCampusLng);

                    searchRouteResult(startPoint, endPoint);

                    dlg.cancel();

                    showLoadingDialog(getString(R.string.city_route_navi_loading_txt));
                }
            });
        }
    }
}
