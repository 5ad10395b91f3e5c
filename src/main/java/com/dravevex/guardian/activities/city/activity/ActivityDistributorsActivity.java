/*
 * Shows a promotion activity's header, taken from intent extras, above a paged list of its
 * distributors fetched from the server. init reads the extras, resets paging to offset 0 and page
 * size 20, and sends the first search. On success that page becomes the adapter's data and the
 * scroll container is given a load-more listener. Each load-more request reads and advances the
 * shared mSkip offset, appends its page to the same adapter and uses the page size to choose
 * whether the loading view stays. The first request has to finish before any load-more, since the
 * adapter and listener are only created from its response.
 */
package com.dravevex.guardian.activities.city.activity;

import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.PromoteActivityDistributorListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqActivityDistributorSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.CustomScrollView;
import com.dravevex.guardian.view.RoundImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_promote_activity_distributors)
public class ActivityDistributorsActivity extends BaseFragmentActivity {
    private static final String TAG = ActivityDistributorsActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    /**
     * Extras supplied by the launching screen; the cover and logo values are relative paths that
     * are appended to ApiConstant.BASE_URL when the images load.
     */
    private String mActivityId;
    private String mCoverPath;
    private String mLogoThumbnailPath;
    private String mActivityName;
    /**
     * mSkip is the server offset of the next page and grows by the length of each successful page;
     * mLimit is the page size sent with every request and also the threshold for spotting a short
     * last page.
     */
    private int mSkip;
    private int mLimit;

    @ViewById(R.id.txt_activity_name)
    TextView mTvActivityName;
    @ViewById(R.id.img_activity_bg_picture)
    ImageView mImgActivityCover;
    @ViewById(R.id.round_img_activity_logo)
    RoundImageView mRimgActivityLogo;
    @ViewById(R.id.clv_activity_distributors)
    CustomListView mClvActivityDistributors;
    @ViewById(R.id.csv_activity_distributors_container)
    CustomScrollView mCsvDistributorsContainer;

    PromoteActivityDistributorListAdapter mPromoteActivityDistributorListAdapter;

    /**
     * Holds only the first page; later pages go straight into the adapter.
     */
    private JSONArray mDistributors;

    /**
     * Runs once the annotated views are bound, so every view field is usable here.
     */
    @AfterViews
    public void init() {
        mActivityId = getIntent().getStringExtra("activityId");
        mCoverPath = getIntent().getStringExtra("cover");
        mLogoThumbnailPath = getIntent().getStringExtra("logoThumbnail");
        mActivityName = getIntent().getStringExtra("activityName");
        // Paging starts at offset 0 with 20 rows per request.
        mSkip = 0;
        mLimit = 20;
        initActionBar();
        initHeader();
        initActivityDistributors();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_activity_distributors_ab_title));
    }

    private void initHeader() {
        // Each image view gets its default drawable together with the full URL built from BASE_URL
        // and the relative path.
        ImageUtils.showNetWorkImageByImageLoader(mImgActivityCover,
                R.mipmap.promote_activity_detail_cover_default,
                ApiConstant.BASE_URL + mCoverPath);

        ImageUtils.showNetWorkImageByImageLoader(mRimgActivityLogo,
                R.mipmap.favorite_default,
                ApiConstant.BASE_URL + mLogoThumbnailPath);
        mTvActivityName.setText(mActivityName);
    }

    private void initActivityDistributors() {
        ReqActivityDistributorSearch reqActivityDistributorSearch = new ReqActivityDistributorSearch();
        reqActivityDistributorSearch.setActivityId(mActivityId);
        reqActivityDistributorSearch.setSkip(String.valueOf(mSkip));
        reqActivityDistributorSearch.setLimit(String.valueOf(mLimit));
        reqActivityDistributorSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // The dialog is hidden before parsing, so a JSONException from a malformed body
                // cannot leave it showing.
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            mDistributors = resp.getJSONArray("result");
                            // Example: a first page of 20 rows moves mSkip from 0 to 20, so the
                            // first load-more asks for offset 20.
                            mSkip = mSkip + mDistributors.length();
                        }
                        // Runs on every success response, whether or not a result array was
                        // present.
                        initActivityDistributorsView();
                    } else {
                        // A failed response shows the server's message only when it carries one,
                        // and no list is built.
                        if (JsonUtils.hasErrorMsg(resp))
                            Toast.makeText(ActivityDistributorsActivity.this,
                                    JsonUtils.getErrorMsg(resp),
                                    Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqActivityDistributorSearch.startRequest();
    }

    private void initActivityDistributorsView() {
        // The list is made non-focusable so it does not take focus inside the scroll container.
        mClvActivityDistributors.setFocusable(false);
        mPromoteActivityDistributorListAdapter = new PromoteActivityDistributorListAdapter(this, mDistributors);
        mClvActivityDistributors.setAdapter(mPromoteActivityDistributorListAdapter);
        // Paging is wired only after the adapter exists, because each load-more appends to it.
        mCsvDistributorsContainer.setOnLoadMoreListener(new OnDistributorsLoadMoreListener());
        mCsvDistributorsContainer.judgeWhetherNeedLoadingView();
    }

    /**
     * Fetches the next page when the scroll container asks for more rows, starting at the current
     * mSkip.
     */
    private class OnDistributorsLoadMoreListener implements CustomScrollView.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            ReqActivityDistributorSearch reqActivityDistributorSearch = new ReqActivityDistributorSearch();
            reqActivityDistributorSearch.setActivityId(mActivityId);
            reqActivityDistributorSearch.setSkip(String.valueOf(mSkip));
            reqActivityDistributorSearch.setLimit(String.valueOf(mLimit));
            reqActivityDistributorSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                // No loading dialog is shown for later pages.
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                }

                @Override
                public void onCompleted(String response) {
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (resp.getBoolean("success")) {
                            if (resp.has("result")) {
                                JSONArray result = resp.getJSONArray("result");
                                // Example: with mSkip at 20 and a page of 7 rows, mSkip becomes
                                // 27, and because 7 < 20 the loading view is hidden.
                                mSkip = mSkip + result.length();
                                // New rows are added to the adapter's data, then
                                // notifyDataSetChanged redraws the list.
                                mPromoteActivityDistributorListAdapter.addData(result);
                                mPromoteActivityDistributorListAdapter.notifyDataSetChanged();
                                // A page shorter than mLimit is taken as the last one; a full page
                                // calls setLoadingUnlocked so loading can run again at the new
                                // offset.
                                if (result.length() < mLimit) {
                                    mCsvDistributorsContainer.setLoadingViewInvisible();
                                } else {
                                    mCsvDistributorsContainer.setLoadingUnlocked();
                                }
                            } else {
                                // A success without a result field is treated as the end of the
                                // list.
                                mCsvDistributorsContainer.setLoadingViewInvisible();
                            }
                        } else {
                            if (JsonUtils.hasErrorMsg(resp))
                                Toast.makeText(ActivityDistributorsActivity.this,
                                        JsonUtils.getErrorMsg(resp),
                                        Toast.LENGTH_SHORT).show();
                            // On a failed response mSkip is unchanged, so unlocking lets the same
                            // offset be requested again.
                            mCsvDistributorsContainer.setLoadingUnlocked();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    Log.e(TAG, error.toString());
                    // A network error also leaves mSkip unchanged and unlocks loading, so the next
                    // attempt repeats the same offset.
                    mCsvDistributorsContainer.setLoadingUnlocked();
                }
            });
            reqActivityDistributorSearch.startRequest();
        }
    }
}
