/*
 * Loads one contest news item by the id passed in the launching intent and shows its title,
 * publish date and a list of content blocks. init sets up the action bar and calls initData, whose
 * request callback fills the title and date views and stores the content array in a field.
 * showData then attaches the list adapter, which reads that array by position and renders each
 * block either as text or as a network image.
 */
package com.dravevex.guardian.activities.city.contest;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqContestNewsDetails;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.CustomListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_contest_news_detail)
public class ContestNewsDetailActivity extends BaseFragmentActivity {
    private static final String TAG = ContestNewsDetailActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById(R.id.tv_contest_news_title)
    TextView mTvContestNewsTitle;
    @ViewById(R.id.tv_contest_news_date)
    TextView mTvContestNewsData;
    @ViewById(R.id.lv_contest_news)
    CustomListView mClvContestNews;
    @ViewById(R.id.scl_content_container)
    ScrollView mSclContentContainer;

    /**
     * Injected from the contestNewsId intent extra before init runs, and sent as the news id of
     * the detail request.
     */
    @Extra("contestNewsId")
    String mContestNewsId;

    private ContestNewsListAdapter mContestNewsListAdapter;
    /**
     * Content blocks of the loaded item; null until a successful response, which is why the
     * adapter is only created after this is set.
     */
    private JSONArray mNewsContent;

    @AfterViews
    public void init() {
        initActionBar();
        Log.d(TAG, "mContestNewsId = " + mContestNewsId);
        initData();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.contest_news_detail_ab_title));
    }

    private void initData() {
        ReqContestNewsDetails reqContestNewsDetails = new ReqContestNewsDetails();
        reqContestNewsDetails.setNewsId(mContestNewsId).setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // Hidden before parsing, so a malformed response still dismisses the dialog.
                hideLoadingDialog();

                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ===== " + result);
                    if (result.getBoolean("success")) {
                        JSONObject resultContent = JsonUtils.getObjectValue(result, "result");
                        mTvContestNewsTitle.setText(JsonUtils.getStringValue(resultContent, "title"));
                        // publishTime is shown formatted with the pattern yyyy-MM-dd.
                        mTvContestNewsData.setText(JsonUtils.getDateValue(resultContent, "publishTime", "yyyy-MM-dd"));
                        mNewsContent = JsonUtils.getArrayValue(resultContent, "content");
                        // An empty content array leaves the list without an adapter, so only the
                        // title and date appear.
                        if (mNewsContent.length() > 0)
                            showData();
                    } else {
                        if (JsonUtils.hasErrorMsg(result))
                            Toast.makeText(ContestNewsDetailActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.d(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqContestNewsDetails.startRequest();
    }

    private void showData() {
        mContestNewsListAdapter = new ContestNewsListAdapter();
        mClvContestNews.setAdapter(mContestNewsListAdapter);

        mSclContentContainer.smoothScrollTo(0, 20);
    }

    private static class ContestNewsListItemHolder {
        TextView txtNewsContent;
        ImageView imgNewsContent;
    }

    private class ContestNewsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mNewsContent.length();
        }

        @Override
        public Object getItem(int position) {
            // getView never calls this; it reads mNewsContent by position directly, so returning
            // null does not affect rendering.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContestNewsListItemHolder contestNewsListItemHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_contest_news_list_item, null);
                contestNewsListItemHolder = new ContestNewsListItemHolder();
                contestNewsListItemHolder.imgNewsContent = (ImageView) convertView.findViewById(R.id.img_news_content);
                contestNewsListItemHolder.txtNewsContent = (TextView) convertView.findViewById(R.id.txt_news_content);
                convertView.setTag(contestNewsListItemHolder);
            } else {
                contestNewsListItemHolder = (ContestNewsListItemHolder) convertView.getTag();
            }

            try {
                // A block with a text key is shown as text even if it also has an image key. A
                // block with neither key sets nothing, so the row keeps whatever it showed when
                // last bound.
                if (mNewsContent.getJSONObject(position).has("text")) {
                    contestNewsListItemHolder.imgNewsContent.setVisibility(View.GONE);
                    contestNewsListItemHolder.txtNewsContent.setVisibility(View.VISIBLE);
                    contestNewsListItemHolder.txtNewsContent.setText(mNewsContent.getJSONObject(position).getString("text"));
                } else if (mNewsContent.getJSONObject(position).has("image")) {

                    contestNewsListItemHolder.imgNewsContent.setVisibility(View.VISIBLE);
                    contestNewsListItemHolder.txtNewsContent.setVisibility(View.GONE);
                    // The URL is ApiConstant.BASE_URL followed by the block's image value;
                    // default_banner_full_header is passed along as the default resource, and the
                    // image is cropped to fill the view.
                    ImageUtils.showNetworkImageByCustomerCache(
                            contestNewsListItemHolder.imgNewsContent,
                            R.mipmap.default_banner_full_header,
                            ApiConstant.BASE_URL + mNewsContent.getJSONObject(position).getString("image"),
                            ImageView.ScaleType.CENTER_CROP
                    );
                }
            } catch (JSONException e) {
                // A JSONException for one block is logged and the row is returned as bound so far,
                // so one bad block does not stop the rest of the list.
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
