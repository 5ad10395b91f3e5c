package com.dravevex.guardian.activities.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.PhotoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqChangeUserBanner;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.AnimationUtils;
import com.dravevex.guardian.view.photoview.PhotoPreview;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:图片预览并设置封面Activity
 *
 */
@EActivity(R.layout.activity_photo_preview)
public class PhotoPreviewActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = PhotoPreviewActivity.class.getSimpleName();

    @ViewById(R.id.layout_top_app)
    public RelativeLayout layoutTop;
    @ViewById(R.id.ll_left_back)
    public LinearLayout llLeftBack;
    @ViewById(R.id.tv_percent_app)
    public TextView tvPercent;

    @ViewById(R.id.btn_bottom_confirm)
    public Button btnBottomConfirm;

    private Context mContext;

    @ViewById(R.id.vp_base_app)
    public ViewPager mViewPager;

    /**
     * Index of the photo on screen. onPageSelected keeps it in sync, and the counter and the
     * confirm button both read it.
     */
    private int current;
    /**
     * Whether the top bar has been animated up. Each tap on a photo flips it.
     */
    private boolean isUp;
    private List<PhotoBean> photos;


    private View.OnClickListener photoItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /**显示控制是否显示top View*/
            if (!isUp) {
                // setFillAfter keeps the bar at the animation's end position rather than snapping
                // it back.
                new AnimationUtils(getApplicationContext(), R.anim.translate_up).setInterpolator(new LinearInterpolator())
                        .setFillAfter(true).startAnimation(layoutTop);
                isUp = true;
            } else {
                new AnimationUtils(getApplicationContext(), R.anim.translate_down_current).setInterpolator(new LinearInterpolator())
                        .setFillAfter(true).startAnimation(layoutTop);
                isUp = false;
            }
        }
    };

    /**填充photo预览列表Adapter*/
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            PhotoPreview photoPreview = new PhotoPreview(getApplicationContext());
            ((ViewPager) container).addView(photoPreview);
            photoPreview.loadImage(photos.get(position),mContext);
            photoPreview.setOnClickListener(photoItemClickListener);
            return photoPreview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so it is available before init() and to the adapter.
        mContext = this;
    }

    @AfterViews
    public void init() {
        llLeftBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fades this screen in with no exit animation for the screen underneath.
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);

        Bundle bundle = getIntent().getExtras();
        // Without extras, nothing is bound and the confirm button gets no listener.
        if (bundle != null) {
            photos = (List<PhotoBean>) bundle.getSerializable("photos");
            // "position" defaults to 0 when it is absent.
            current = bundle.getInt("position", 0);
            updatePercent();
            bindData();
            btnBottomConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes ApiConstant.BASE_URL from the original path so a relative banner
                    // path is sent. replaceAll treats BASE_URL as a regular expression.
                    changeUserBanner(photos.get(current).getOriginalPath().replaceAll(ApiConstant.BASE_URL, ""));
                }
            });
            mViewPager.setOnPageChangeListener(this);
        }
    }

    private void updatePercent() {
        // current + 1 is added as numbers before the string is joined. For example, current 0 with
        // 5 photos shows "1/5".
        tvPercent.setText(current + 1 + "/" + photos.size());
    }

    private void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        // Must come after setAdapter, or the position is ignored.
        mViewPager.setCurrentItem(current);
    }

    private void changeUserBanner(String banner) {
        ReqChangeUserBanner reqChangeUserBanner = new ReqChangeUserBanner();
        reqChangeUserBanner.setBanner(banner);
        reqChangeUserBanner.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "uploadImage2222 result:" + result);
                    if (result.getBoolean("success")) {
                        Toast.makeText(App.getCon(), "更改封面成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(App.getCon(), "更改封面失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(Activity.RESULT_OK, new Intent());
                PhotoPreviewActivity.this.finish();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Toast.makeText(App.getCon(), "更改封面失败", Toast.LENGTH_SHORT).show();
            }
        });
        reqChangeUserBanner.startRequest();
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int arg0) {
        // Keeps current in step with swipes so the counter and the confirm button match the
        // visible photo.
        current = arg0;
        updatePercent();
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
