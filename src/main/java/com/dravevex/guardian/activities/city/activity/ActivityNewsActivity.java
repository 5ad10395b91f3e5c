/*
 * Shows a promotion activity's header from intent extras and a paged list of its news items, which
 * opens a detail screen when an item is tapped. init reads the extras, sets paging to offset 0 and
 * page size 20, and sends the first search. The server nests each page as the "news" array inside
 * a "result" object. A successful first page builds the adapter, the click handler and the
 * load-more listener. Each load-more reuses the shared mSkip offset and appends to that adapter.
 */
package com.dravevex.guardian.activities.city.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.PromoteActivityNewsListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqActivityNewsSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.CustomScrollView;
import com.dravevex.guardian.view.RoundImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_promote_activity_news)
public class ActivityNewsActivity extends BaseFragmentActivity {
    private static final String TAG = ActivityNewsActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.txt_activity_name)
    TextView mTvActivityName;
    @ViewById(R.id.img_activity_bg_picture)
    ImageView mImgActivityCover;
    @ViewById(R.id.round_img_activity_logo)
    RoundImageView mRimgActivityLogo;
    @ViewById(R.id.clv_activity_detail_news)
    CustomListView mClvActivityDetailNews;
    @ViewById(R.id.csv_activity_news_container)
    CustomScrollView mCsvNewsContainer;

    PromoteActivityNewsListAdapter mPromoteActivityNewsListAdapter;

    /**
     * Extras from the launching screen; the cover and logo paths are relative to
     * ApiConstant.BASE_URL and are forwarded unchanged to the detail screen.
     */
    private String mActivityId;
    private String mCoverPath;
    private String mLogoThumbnailPath;
    private String mActivityName;

    /**
     * The first response's "result" object; only its "news" array is read.
     */
    private JSONObject mNewsData;
    /**
     * mSkip is the offset of the next page and grows by each page's news count; mLimit is the page
     * size and the short-page threshold.
     */
    private int mSkip;
    private int mLimit;

    /**
     * Runs once the annotated views are bound, so every view field is usable here.
     */
    @AfterViews
    public void init() {
        mActivityId = getIntent().getStringExtra("activityId");
        mCoverPath = getIntent().getStringExtra("cover");
        mLogoThumbnailPath = getIntent().getStringExtra("logoThumbnail");
        mActivityName = getIntent().getStringExtra("activityName");
        // Paging starts at offset 0 with 20 items per request.
        mSkip = 0;
        mLimit = 20;
        initActionBar();
        initHeader();
        initActivityNews();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_activity_news_ab_title));
    }

    private void initHeader() {
        // Each image view gets its default drawable together with BASE_URL plus the relative path.
        ImageUtils.showNetWorkImageByImageLoader(mImgActivityCover,
                R.mipmap.promote_activity_detail_cover_default,
                ApiConstant.BASE_URL + mCoverPath);

        ImageUtils.showNetWorkImageByImageLoader(mRimgActivityLogo,
                R.mipmap.favorite_default,
                ApiConstant.BASE_URL + mLogoThumbnailPath);
        mTvActivityName.setText(mActivityName);
    }

    private void initActivityNews() {
        ReqActivityNewsSearch reqActivityNewsSearch = new ReqActivityNewsSearch();
        reqActivityNewsSearch.setActivityId(mActivityId);
        reqActivityNewsSearch.setSkip(String.valueOf(mSkip));
        reqActivityNewsSearch.setLimit(String.valueOf(mLimit));
        reqActivityNewsSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // Hidden before parsing, so a JSONException cannot leave the dialog up.
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // Unlike a missing "news" array, a success without "result" builds no list
                        // at all. A "result" that lacks "news" throws here and is only logged.
                        if (resp.has("result")) {
                            mNewsData = resp.getJSONObject("result");
                            // Example: a first page of 20 items moves mSkip from 0 to 20.
                            mSkip = mSkip + mNewsData.getJSONArray("news").length();
                            initActivityNewsView();
                        }
                    } else {
                        // Shows the server's error message only when the response carries one.
                        if (JsonUtils.hasErrorMsg(resp))
                            Toast.makeText(ActivityNewsActivity.this,
                                    JsonUtils.getErrorMsg(resp),
                                    Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqActivityNewsSearch.startRequest();
    }

    /**
     * Builds the adapter from the first page's news array, then wires item clicks and paging; a
     * JSONException leaves the list empty.
     */
    private void initActivityNewsView() {
        try {
            mPromoteActivityNewsListAdapter = new PromoteActivityNewsListAdapter(this, mNewsData.getJSONArray("news"));
            mClvActivityDetailNews.setAdapter(mPromoteActivityNewsListAdapter);
            mClvActivityDetailNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns the row's JSONObject; its "_id" becomes the detail screen's
                    // newsId. The header paths are passed along so the detail screen can show the
                    // same cover and logo.
                    JSONObject news = (JSONObject) mPromoteActivityNewsListAdapter.getItem(position);
                    ActivityNewsDetailActivity_.intent(ActivityNewsActivity.this)
                            .extra("newsId", JsonUtils.getStringValue(news, "_id"))
                            .extra("cover", mCoverPath)
                            .extra("logoThumbnail", mLogoThumbnailPath)
                            .start();
                }
            });
            // The loading-view check runs before the load-more listener is set.
            mCsvNewsContainer.judgeWhetherNeedLoadingView();
            mCsvNewsContainer.setOnLoadMoreListener(new OnNewsLoadMoreListener());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the next page of news when the scroll container asks, starting at the current mSkip.
     */
    private class OnNewsLoadMoreListener implements CustomScrollView.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            ReqActivityNewsSearch reqActivityNewsSearch = new ReqActivityNewsSearch();
            reqActivityNewsSearch.setActivityId(mActivityId);
            reqActivityNewsSearch.setSkip(String.valueOf(mSkip));
            reqActivityNewsSearch.setLimit(String.valueOf(mLimit));
            reqActivityNewsSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                // Later pages show no loading dialog.
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (resp.getBoolean("success")) {
                            if (resp.has("result")) {
                                JSONObject newsResult = resp.getJSONObject("result");
                                // Example: with mSkip at 20 and a page of 5 items, mSkip becomes
                                // 25 and the page is appended.
                                mSkip = mSkip + newsResult.getJSONArray("news").length();
                                mPromoteActivityNewsListAdapter.addData(newsResult.getJSONArray("news"));
                                mPromoteActivityNewsListAdapter.notifyDataSetChanged();
                                // A page shorter than mLimit (5 < 20 here) is the last one, so the
                                // loading view is hidden. A full page calls setLoadingUnlocked so
                                // the next offset can be requested.
                                if(newsResult.getJSONArray("news").length() < mLimit) {
                                    mCsvNewsContainer.setLoadingViewInvisible();
                                } else {
                                    mCsvNewsContainer.setLoadingUnlocked();
                                }
                            } else {
                                // A success without "result" ends paging.
                                mCsvNewsContainer.setLoadingViewInvisible();
                            }
                        } else {
                            // On failure mSkip stays put, so unlocking lets the same offset be
                            // retried.
                            mCsvNewsContainer.setLoadingUnlocked();
                            if(JsonUtils.hasErrorMsg(resp))
                                Toast.makeText(ActivityNewsActivity.this,
                                        JsonUtils.getErrorMsg(resp),
                                        Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, error.toString());
                    // A network error leaves mSkip unchanged and unlocks loading for a retry.
                    mCsvNewsContainer.setLoadingUnlocked();
                }
            });
            reqActivityNewsSearch.startRequest();
        }
    }
}
