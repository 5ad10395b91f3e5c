/*
 * Asks for fine-location permission and, once it is granted, runs a high-accuracy AMap location
 * client that is stopped at its first callback. A successful fix saves the district code, district
 * name, longitude and latitude through SPUtils and sends them in a ReqRegionLocate request. The
 * inner OnReqRegionLocateListener turns the server reply into a map for the caller's
 * OnLocateCompleteListener. A failed fix, a failed server answer, a JSON error and a network error
 * each report a different failure message. The client, option and listener fields are shared by
 * startLocate and the location callback, which clears them after each result.
 */
package com.dravevex.guardian.view.webview;

import android.Manifest;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.dravevex.guardian.request.ReqRegionLocate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有需要与JS交互的交给这里处理
 */

public class JSInterfaceService {

    private final String TAG=JSInterfaceService.class.getSimpleName();

    /**
     * Used for the permission request, for the location client's application context and for
     * Toasts from the request listener.
     */
    Context mContext;
    // 声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    // 声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationListener mLocationListener=null;

    public JSInterfaceService(Context context){
        this.mContext = context;
    }

    /**
     * startLocate runs only inside onGranted, so no fix starts and the listener is not called
     * before the permission is granted.
     */
    public void getLocation(final OnLocateCompleteListener listener){
        Acp.getInstance(mContext).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        startLocate(listener);
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
    }

    /**
     * Each call stops the client of an earlier call that is still running, then replaces the
     * client, option and listener fields, so only the latest client answers.
     */
    private void startLocate(final OnLocateCompleteListener listener) {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // 初始化定位
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 is treated as a good fix; any other code takes the failure branch.
                if (aMapLocation.getErrorCode() == 0) {
                    Log.i(TAG, "location success");
                    // The option asks for repeated fixes every 2000 ms, so stopping at the first
                    // callback makes each call one-shot.
                    mLocationClient.stopLocation();
                    // 定位成功回调信息，设置相关消息
                    String areaCode = String.valueOf(aMapLocation.getAdCode());
                    String areaName = String.valueOf(aMapLocation.getDistrict());
                    String longitude = String.valueOf(aMapLocation.getLongitude() );
                    String latitude = String.valueOf(aMapLocation.getLatitude());
                    Log.i(TAG, "区域code = " + areaCode);
                    Log.i(TAG, "区域名称 = " + areaName);
                    Log.i(TAG, "经度 = " + longitude);
                    Log.i(TAG, "纬度 = " + latitude);
                    SPUtils.saveLocationAdCode(areaCode);
                    SPUtils.saveLocationDistrict(areaName);
                    SPUtils.saveLongitude(longitude);
                    SPUtils.saveLatitude(latitude);

                    ReqRegionLocate reqRegionLocate = new ReqRegionLocate();
                    reqRegionLocate.setCode(areaCode);
                    reqRegionLocate.setName(areaName);
                    reqRegionLocate.setLongitude(longitude);
                    reqRegionLocate.setLatitude(latitude);
                    // The fix's own coordinates go to the response listener because the server
                    // result supplies only province, city and name.
                    reqRegionLocate.setOnRestListener(new OnReqRegionLocateListener(longitude, latitude, listener));
                    reqRegionLocate.startRequest();

                    // After clearing, a later startLocate finds no client to stop; this callback
                    // already holds the listener, and the request holds its own.
                    mLocationClient = null;
                    mLocationOption = null;
                    mLocationListener = null;
                } else {
                    //定位失败
                    Log.e(TAG, "location Error, ErrorCode：" + aMapLocation.getErrorCode() + ", errorInfo:" + aMapLocation.getErrorInfo());
                    mLocationClient.stopLocation();
                    if (listener!=null)
                        listener.onLocateFailed("定位失败");
                    mLocationClient = null;
                    mLocationOption = null;
                    mLocationListener = null;
                }
            }
        };
        // The client gets the application context rather than mContext, so it is tied to the
        // application and not to the context passed in.
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        // The listener and every option are set before startLocation, which comes last so the
        // first callback finds the fields already assigned.
        mLocationClient.setLocationListener(mLocationListener);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否需要返回地址描述
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }


    /**
     * On success the map holds longitude and latitude as strings from the fix, plus province, city
     * and name from the server result.
     */
    interface OnLocateCompleteListener{
        void onLocateSuccess(Map<String,Object> map);
        void onLocateFailed(String errorMsg);
    }

    /**
     * A non-static inner class, so it can use TAG for logging and mContext for Toasts.
     */
    private class OnReqRegionLocateListener implements BaseRequestWithVolley.OnRestListener {

        String longitude;
        String latitude;
        OnLocateCompleteListener listener;

        public OnReqRegionLocateListener(String longitude, String latitude, OnLocateCompleteListener listener) {
            this.longitude=longitude;
            this.latitude=latitude;
            this.listener=listener;
        }

        @Override
        public void onStarted(BaseRequestWithVolley request) {

        }

        @Override
        public void onCompleted(String response) {
            // A reply like {"success":true,"result":{...}} builds the success map; "success":false
            // shows any server error and reports a failure.
            try {
                JSONObject resResult = new JSONObject(response);
                // getBoolean throws JSONException when "success" is missing or not a boolean,
                // which leads to the catch below.
                if (resResult.getBoolean("success")) {
                    Log.d(TAG, "ReqRegionCity response = " + response);
                    if (resResult.has("result")) {
                        Map<String,Object> result=new HashMap<>();
                        result.put("longitude",longitude);
                        result.put("latitude",latitude);
                        // "result" must hold province, city and cityName; a missing key throws and
                        // reports the processing error. The map key "name" takes cityName.
                        result.put("province",resResult.getJSONObject("result").getString("province"));
                        result.put("city",resResult.getJSONObject("result").getString("city"));
                        result.put("name",resResult.getJSONObject("result").getString("cityName"));
                        if (listener!=null)
                            listener.onLocateSuccess(result);
                    }
                } else {
                    // The Toast shows only when JsonUtils finds an error message, but the failure
                    // callback runs either way.
                    if (JsonUtils.hasErrorMsg(resResult)) {
                        Toast.makeText(mContext, JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
                    }
                    if (listener!=null)
                        listener.onLocateFailed("请求城市信息失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener!=null)
                    listener.onLocateFailed("处理城市信息出错");
            }
        }

        @Override
        public void onEndedWithError(VolleyError error) {
            // Checked because android.util.Log rejects a null message.
            if (error.getMessage()!=null) {
                Log.e(TAG,error.getMessage());
            }
            if (listener!=null)
                listener.onLocateFailed("网络出错");
        }
    }

}
