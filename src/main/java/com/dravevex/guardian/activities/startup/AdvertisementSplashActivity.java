/*
 * Full-screen startup ad shown for three seconds with a countdown, after which the main screen
 * opens. The ad arrives as a JSON string in the intent extra "advertisementData", and its image is
 * taken only from the startup-ad disk cache. Tapping an ad that has a non-empty url opens the main
 * screen with a web view on top, and tapping the countdown skips ahead. All three exits call
 * clearCache, which runs on a background thread. It compares the shown ad with the one stored in
 * preferences and prefetches the stored ad's image for the next launch.
 */
package com.dravevex.guardian.activities.startup;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.contest.ContestWebViewActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.base.BaseActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.tools.cache.AsyncImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开机信息展示
 */
@EActivity(R.layout.activity_advertisement_splash) public class AdvertisementSplashActivity extends BaseActivity {

    private static final String TAG = AdvertisementSplashActivity.class.getSimpleName();
    /**
     * Three seconds in total, ticked once per second in initTimer.
     */
    private long countDownMilliseconds = 3 * 1000;

    CountDownTimer countDownTimer;
    JSONObject advertisementData;

    @ViewById(R.id.rl_root) RelativeLayout mRootView;
    @ViewById(R.id.img_bottom_logo_mask) ImageView mImgBottomMask;
    @ViewById(R.id.img_ad) ImageView mImgAd;
    @ViewById(R.id.txt_count_down) TextView mTvCountDown;

    String adImageUrl;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setFullScreen(this);
    }

    @AfterViews void init() {
        initData();
        initView();
        initTimer();
    }

    private void initData() {
        try {
            // A JSONException is only printed; advertisementData or adImageUrl may then stay null
            // for the rest of the screen.
            advertisementData = new JSONObject(getIntent().getStringExtra("advertisementData"));
            // The relative image path is prefixed with BASE_URL, the same form used as the cache
            // key elsewhere in this class.
            adImageUrl = ApiConstant.BASE_URL + JsonUtils.getStringValue(advertisementData, "image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void initView() {
        ViewGroup.LayoutParams lp = mImgBottomMask.getLayoutParams();
        // Mask height scales with the screen height by 265/2208 using integer math, e.g. 1920 px
        // tall gives 1920*265/2208 = 230 px.
        lp.height = App.sHeightPix * 265 / 2208;
        mImgAd.setImageBitmap(
                ImageUtils.getImgFromDiskCache(adImageUrl, AsyncImageLoader.CacheType.STARTUP_AD));
        mImgAd.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (JsonUtils.hasValue(advertisementData, "url")) {
                    String url = JsonUtils.getStringValue(advertisementData, "url");
                    if (ValidateUtils.isStrNotEmpty(url)) {
                        // The main screen starts first so the web view sits above it and back
                        // returns to main.
                        MainActivity_.intent(AdvertisementSplashActivity.this).start();
                        ContestWebViewActivity_.intent(AdvertisementSplashActivity.this)
                                .extra("url", url)
                                .extra("title", "banner")
                                .start();
                        // Cancelling stops onFinish from calling toMain after this screen has
                        // already moved on.
                        countDownTimer.cancel();
                        clearCache();
                        finish();
                    }
                }
            }
        });
        mTvCountDown.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                countDownTimer.cancel();
                toMain();
            }
        });
    }

    private void initTimer() {
        countDownTimer = new CountDownTimer(countDownMilliseconds, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 2999 ms left shows 2; onFinish sets 0
                // explicitly.
                long coutdownSeconds = millisUntilFinished / 1000;
                mTvCountDown.setText(getString(R.string.advertisement_splash_count_down,
                        String.valueOf(coutdownSeconds)));
            }

            @Override public void onFinish() {
                mTvCountDown.setText(getString(R.string.advertisement_splash_count_down, String.valueOf(0)));
                toMain();
            }
        }.start();
    }

    private void toMain(){
        MainActivity_.intent(AdvertisementSplashActivity.this).start();
        clearCache();
        finish();
    }

    private void clearCache(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ad = null;
                try {
                    // An empty JSON object string is the default, so a first run gets an object of
                    // length 0 and takes the branch below.
                    ad = new JSONObject(String.valueOf(SPUtils.get("advertisement_splash", new JSONObject().toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String imageUrlOld = JsonUtils.getStringValue(advertisementData, "image");
                String imageUrlNew = JsonUtils.getStringValue(ad, "image");

                Log.d(TAG, "ad-->  clearCache imageUrlOld--->"+ imageUrlOld);
                Log.d(TAG, "ad--> clearCache imageUrlNew--->"+ imageUrlNew);

                if(ad == null || ad.length() <= 0) { // 没有已保存的广告,缓存本次广告
                    SPUtils.put("advertisement_splash", advertisementData.toString());
                    return;
                }

                // Nothing to prefetch if the stored ad has no image or is the ad just shown.
                if (ValidateUtils.isEmpty(imageUrlNew) || imageUrlNew.equals(imageUrlOld)) return;
                // If the stored ad's image is already cached, the next launch can show it without
                // a download.
                if (ImageUtils.hasCache(imageUrlNew, AsyncImageLoader.CacheType.STARTUP_AD)) {
                    return;
                }

                // After the download succeeds, the shown ad's image is removed so only the newer
                // startup image stays cached. If the download fails, the stored ad is replaced by
                // the shown one, whose image is still cached.
                ImageUtils.saveImageByCustomerCache(ApiConstant.BASE_URL + imageUrlNew, AsyncImageLoader.CacheType.STARTUP_AD,
                        new AsyncImageLoader.IOnImageLoadListener() {
                            @Override public void onSuccess() {
                                // 删除已有缓存
                                ImageUtils.removeImageFromCustomerCache(
                                        ApiConstant.BASE_URL + imageUrlOld,
                                        AsyncImageLoader.CacheType.STARTUP_AD);
                            }

                            @Override public void onFailed() {
                                SPUtils.put("advertisement_splash", advertisementData.toString());
                            }
                        });
            }
        }).start();
    }

    @Override public void onBackPressed() {
        // 屏蔽返回键
    }
}
