/*
 * Shows the launch screen while it loads shared data and chooses the next screen. When the views
 * are ready, init starts the metadata, city, grade-tag and subject requests, fades the root view
 * in and asks for fine location; both outcomes of that request call initLocation. The location
 * listener saves the result through SPUtils and calls next, which waits one second on a worker
 * thread and then opens the guide, the cached splash advertisement or the main screen, finishing
 * this activity. On Wi-Fi, next also fetches a new advertisement so a later launch can show it
 * from cache. mCityInfo, set in initLocation, supplies the city and province for that
 * advertisement request.
 */
package com.dravevex.guardian.activities.startup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.base.BaseActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.request.ReqAdRandom;
import com.dravevex.guardian.request.ReqAppMetadata;
import com.dravevex.guardian.request.ReqSubjectSearch;
import com.dravevex.guardian.request.ReqTagList;
import com.dravevex.guardian.request.ReqUserSignout;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.tools.cache.AsyncImageLoader;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用启动画面界面
 */
@EActivity(R.layout.activity_startup)
public class StartupActivity extends BaseActivity {

    private static final String TAG = StartupActivity.class.getSimpleName();

    // 应用初始化睡眠，默认1秒
    private static final int sleepTime = 1000;

    /**
     * Created in initLocation and released in onDestroy; the listener stops it whenever a location
     * result arrives.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private AMapLocationListener mLocationListener;

    /**
     * City record for the advertisement request, loaded from SPUtils in initLocation or replaced
     * there by the default record when none is stored.
     */
    private JSONObject mCityInfo;

    /**
     * Result of the latest location callback, also stored under "location_is_locate_success".
     */
    private boolean isLocateSuccess;

    /**
     * Advertisement read back from the "advertisement_splash" preference in next and passed to
     * toAdvertisement.
     */
    private JSONObject mAdData;

    @ViewById(R.id.rl_root)
    RelativeLayout mRootView;

    @ViewById(R.id.img_bottom_logo_mask)
    ImageView mImgBottomLogoMask;

    /**
     * Full-screen mode is set here, after super.onCreate, because the generated code binds the
     * views and runs init later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在AfterViews之前设置全屏
        App.setFullScreen(StartupActivity.this);
    }

    /**
     * Runs once the annotated views are bound, so mRootView and mImgBottomLogoMask can be used
     * here.
     */
    @AfterViews
    void init() {
        // The response of this request is not handled in this class.
        new ReqAppMetadata().startRequest();

        // These three loads run on their own; next does not wait for any of them.
        initRecruitmentCityList();
        initTagList();
        initSubjectList();

        // Multiplying before dividing keeps integer precision: a 1920-pixel height gives
        // 1920*265/2208 = 230, while 265/2208 alone would be 0.
        ViewGroup.LayoutParams lp = mImgBottomLogoMask.getLayoutParams();
        lp.height = App.sHeightPix * 265 / 2208;

        // Fades the whole screen from 30% to full opacity over 1.5 seconds, overlapping the
        // one-second wait in next.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        mRootView.startAnimation(animation);

        // 动态权限申请
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // 开始定位
                        initLocation();
                    }

                    // A denial takes the same path as a grant, so startup moves on to location and
                    // the routing in next either way.
                    @Override
                    public void onDenied(List<String> permissions) {
                        // 开始定位
                        initLocation();
                    }
                });
    }

    /**
     * 进入主界面
     */
    private void next() {
        // Read on the calling thread before the worker starts, so the worker compares against a
        // value that is already fixed.
        final String strCurrentVersion = getCurrentVersion();

        new Thread(new Runnable() {
            public void run() {
                //休眠
                try {
                    // The pause runs off the UI thread so the fade animation keeps playing; an
                    // interrupt only cuts the wait short.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }

                String appVersionOld = SPUtils.getAppVersion();
                // Three outcomes: a first launch goes to the guide, a changed version name signs
                // out and resets stored data before the guide, and any other launch goes to the
                // advertisement or the main screen.
                if (SPUtils.isFirstStartup()) {
                    // 第一启动，进入向导界面
                    StartupActivity.this.startActivity(new Intent(StartupActivity.this, GuideActivity_.class));
                    // 设置启动标记为非第一次
                    SPUtils.setFirstStartup();
                    // 设置当前App版本
                    SPUtils.setAppVersion(strCurrentVersion);
                    // Closing the splash here keeps Back on the guide from returning to it.
                    finish();
                } else {
                    // Plain string comparison: a stored "1.2.0" against a current "1.3.0" counts
                    // as updated, and so does any other difference, a downgrade included.
                    boolean isVersionUpdated = !appVersionOld.equals(strCurrentVersion);
                    if (isVersionUpdated) { // 版本升级，注销
                        // 发送注销请求
                        new ReqUserSignout().startRequest();
                        // 删除DB
                        DBContext.getInstance().removeAll();
                        // 清除SharedPreferences中存储的用户信息
                        UserInfoUtils.clearUserInfo();
                        // User and profile data are cleared after the database wipe and before
                        // DBContext.init rebuilds it, after which the city list is synced again.
                        UserInfoUtils.clearProfileInfo();
                        // 更新DB
                        DBContext.init(App.getCon());
                        // 更新城市、学校、班级列表
                        DBContext.getInstance().syncCityList(null);
                        // 进入向导界面
                        StartupActivity.this.startActivity(new Intent(StartupActivity.this, GuideActivity_.class));
                        // 设置当前App版本
                        SPUtils.setAppVersion(strCurrentVersion);
                        finish();
                    } else {    // 进入主界面
                        String adImageUrl = null;

                        mAdData = new JSONObject();
                        try {
                            // A missing entry defaults to "{}", which parses to an empty object
                            // and leaves adImageUrl null.
                            mAdData = new JSONObject((String) SPUtils.get("advertisement_splash", new JSONObject().toString()));
                            String image = JsonUtils.getStringValue(mAdData, "image");
                            // Both checks are needed: an empty object and an entry without an
                            // image both lead to the main screen.
                            if (mAdData.length() > 0 && !ValidateUtils.isEmpty(image)) {
                                adImageUrl = ApiConstant.BASE_URL + image;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "ad--> adImageUrl:" + adImageUrl);

                        // The advertisement is shown only when its image is already in the
                        // startup-ad cache; an advertisement fetched during this launch is saved
                        // for a later one rather than waited for.
                        if (adImageUrl != null && ImageUtils.hasCache(adImageUrl, AsyncImageLoader.CacheType.STARTUP_AD)) {
                            toAdvertisement(mAdData);
                        } else {
                            toMain();
                        }
                    }
                }

                // Runs on the same worker thread after the routing above, and only on Wi-Fi, so
                // the prefetch does not use mobile data.
                if (CommonUtils.isWifiConnected(App.getCon())) {
                    getRemoteAd();
                }
            }
        }).start();
    }

    /**
     * Asks for a random splash advertisement for the stored city and province, saves the first
     * result under the "advertisement_splash" key that next reads, and downloads its image into
     * the startup-ad cache when it is not there yet.
     */
    private void getRemoteAd() {
        ReqAdRandom reqAdRandom = new ReqAdRandom();
        // initLocation sets mCityInfo before next can run, so here it holds the stored or default
        // city.
        reqAdRandom.setCity(JsonUtils.getStringValue(mCityInfo, "city"));
        reqAdRandom.setProvince(JsonUtils.getStringValue(mCityInfo, "province"));
        reqAdRandom.setType("splash_screen");
        reqAdRandom.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // A response without a "success" key throws and is caught below, so nothing is
                    // saved.
                    if (resp.getBoolean("success")) {
                        JSONArray result = JsonUtils.getArrayValue(resp, "result");
                        // Only the first element of "result" is used; an empty array leaves the
                        // stored advertisement unchanged.
                        if (result.length() > 0) {
                            JSONObject ad = JsonUtils.getObjectValue(result, 0);

                            if (ad != null && ad.length() > 0) {
                                SPUtils.put("advertisement_splash", ad.toString());

                                String adImageUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(ad, "image");
                                // Skips the download when this URL is already cached.
                                if (!ImageUtils.hasCache(adImageUrl, AsyncImageLoader.CacheType.STARTUP_AD)) {
                                    ImageUtils.saveImageByCustomerCache(adImageUrl, AsyncImageLoader.CacheType.STARTUP_AD);
                                }
                            }
                        }
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        // A failure that carries a message is shown briefly; a failure without one
                        // is ignored.
                        Toast.makeText(StartupActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors are only logged, and the previously stored advertisement stays in
                // place.
                Log.d(TAG, error.toString());
            }
        });
        reqAdRandom.startRequest();
    }

    /**
     * Passes the advertisement to the advertisement screen as the string extra
     * "advertisementData", then closes this screen.
     */
    void toAdvertisement(JSONObject ad) {
        AdvertisementSplashActivity_.intent(StartupActivity.this)
                .extra("advertisementData", ad.toString())
                .start();
        finish();
    }

    /**
     * Opens the main screen and closes this one.
     */
    void toMain() {
        MainActivity_.intent(StartupActivity.this).start();
        finish();
    }

    /**
     * 获取当前程序的版本名称
     */
    private String getCurrentVersion() {
        //获取packagemanager的实例
        String s = "";
        // Returns the installed versionName, or the initial value of s when the lookup throws;
        // next compares the result with the stored version.
        try {
            PackageManager packageManager = getPackageManager();
            //getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                    0);
            s = packInfo.versionName;
        } catch (Exception ex) {

        }
        return s;
    }

    // ================================================================================
    // App数据初始化
    // ================================================================================

    /**
     * 初始化城市、学校、班级信息 ( 使用数据库存储 )
     */
    private void initRecruitmentCityList() {
        // Called with a null argument; next makes the same call again after a version change.
        DBContext.getInstance().syncCityList(null);
    }

    /**
     * 初始化用户年级标签信息
     */
    private void initTagList() {
        // The old list is removed before the request, so a failed request leaves the key absent
        // rather than holding stale data.
        SPUtils.remove("age_grades_tag_list");
        ReqTagList reqTagList = new ReqTagList();
        // Only tags in the "age_grade" category are requested.
        reqTagList.setCategory("age_grade");
        reqTagList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // Stores the "result" array as a string; when success is false the key
                        // stays removed.
                        SPUtils.put("age_grades_tag_list", resp.getJSONArray("result").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });
        reqTagList.startRequest();
    }

    private void initSubjectList() {
        // Same pattern as initTagList: the key is cleared first so that only a successful response
        // fills it again.
        SPUtils.remove("subjects_tag_list");
        ReqSubjectSearch reqSubjectSearch = new ReqSubjectSearch();
        reqSubjectSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        SPUtils.put("subjects_tag_list", resp.getJSONArray("result").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });
        reqSubjectSearch.startRequest();
    }

    /**
     * 通过地图初始化定位信息
     */
    public void initLocation() {
        // Makes sure a city record exists, then starts continuous high-accuracy location with a
        // 2000 ms interval; the listener stops the client when a result arrives, success or
        // failure, and calls next.
        mCityInfo = SPUtils.getCityInfo();

        // 地址为空，则使用默认地址
        if (mCityInfo == null || ValidateUtils.isEmpty(mCityInfo.toString()) || mCityInfo.length() == 0) {
            // A null record, empty text or an object without keys all count as no stored city, so
            // a fixed default record is built here.
            JSONObject defaultCityInfo = new JSONObject();
            try {
                defaultCityInfo.put("city", 2);
                defaultCityInfo.put("name", "无锡");
                defaultCityInfo.put("province", 11);
                defaultCityInfo.put("schools", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Saved so later launches read the same record from SPUtils.
            SPUtils.saveCityInfo(defaultCityInfo);

            mCityInfo = defaultCityInfo;
        }

        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 means success; any other code still reaches next, only with the
                // flag set to false.
                if (aMapLocation.getErrorCode() == 0) {
                    Log.i(TAG, "location success");

                    // 停止定位
                    mLocationClient.stopLocation();

                    // 区域code
                    String adCode = String.valueOf(aMapLocation.getAdCode());
                    // 区域名称
                    String district = String.valueOf(aMapLocation.getDistrict());
                    // 经度
                    String longitude = String.valueOf(aMapLocation.getLongitude());
                    // 纬度
                    String latitude = String.valueOf(aMapLocation.getLatitude());

                    Log.i(TAG, "区域code = " + adCode);
                    Log.i(TAG, "区域名称 = " + district);
                    Log.i(TAG, "经度 = " + longitude);
                    Log.i(TAG, "纬度 = " + latitude);

                    // Area code, district and coordinates are stored as strings for other parts of
                    // the app to read.
                    SPUtils.saveLocationAdCode(adCode);
                    SPUtils.saveLocationDistrict(district);
                    SPUtils.saveLongitude(longitude);
                    SPUtils.saveLatitude(latitude);

                    isLocateSuccess = true;
                } else {
                    //定位失败
                    Log.e(TAG, "location Error, ErrorCode："
                            + aMapLocation.getErrorCode() + ", errorInfo:"
                            + aMapLocation.getErrorInfo());

                    // 停止定位
                    mLocationClient.stopLocation();

                    isLocateSuccess = false;
                }

                // 设置定位标识
                SPUtils.put("location_is_locate_success", isLocateSuccess);

                // Routing starts from this callback, so the screen waits for a location result,
                // successful or not, before moving on.
                next();
            }
        };
        // 初始化mLocationOption对象
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置持续定位间隔
        mLocationOption.setInterval(2000);
        // 初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位服务
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务
        if (null != mLocationClient) {
            // stopLocation and then onDestroy release the client; clearing the references also
            // drops the listener, which holds this activity.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
            mLocationListener = null;
        }
    }
}
