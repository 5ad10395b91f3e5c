/*
 * Shows a paged list of reviews for one school, whose id arrives in the "schoolId" intent extra.
 * getReputationData loads the first five reviews, sorted by the excellent flag and then by
 * timestamp, into mReputationData and builds a fresh row adapter over it. loadMore asks for the
 * next five by moving mSkip forward, and moves it back when that request fails. Each row shows the
 * author, course and join date, read and like counts, an excellent badge, up to three photos and a
 * like button. The like button calls signGood, which writes the new like state back into
 * mReputationData, or it starts login for request code 100, and a successful login reloads the
 * list.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.ReqReputationSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.ListViewWithLoadMore;
import com.dravevex.guardian.view.RoundImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_reputation_detail_list)
public class ReputationDetailListActivity extends BaseFragmentActivity {

    /**
     * Its load-more listener drives loadMore, and setLoadingEnd is given true or false depending
     * on whether the last page came back empty.
     */
    @ViewById(R.id.list_reputation_detail)
    ListViewWithLoadMore mListReputationDetail;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    private ReputationDetailListAdapter mReputationDetailListAdapter;
    /**
     * Each row that has photos replaces this field with a new adapter, so it only points at the
     * adapter of the grid bound most recently.
     */
    private ReputationPhotoListAdapter mReputationPhotoListAdapter;
    private String mSchoolId;
    private static final String TAG = ReputationDetailListActivity.class.getSimpleName();
    private UserInfoBean mUserInfo;
    /**
     * The one array that every loaded page is gathered into. Rows and signGood look up items by
     * list position in it, so row positions must match its indexes.
     */
    private JSONArray mReputationData;

    /**
     * The offset of the page requested last. getReputationData resets it to 0, each loadMore adds
     * 5 before sending, and a failed loadMore takes the 5 back off.
     */
    private int mSkip = 0;

    @AfterViews
    public void init() {
        initActionBar();
        // Read before the first request, because both request builders copy mSchoolId into the
        // search.
        mSchoolId = getIntent().getStringExtra("schoolId");
        getReputationData();
        mListReputationDetail.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("口碑");
    }

    /**
     * Starts paging over from offset 0 and replaces the adapter entirely. It runs on first display
     * and again after a login comes back.
     */
    private void getReputationData() {
        mSkip = 0;
        ReqReputationSearch reqReputationSearch = new ReqReputationSearch();
        reqReputationSearch.setSchoolId(mSchoolId);
        // loadMore sends the same sort and limit, so offsets 0, 5, 10 and so on page through one
        // stable order.
        reqReputationSearch.setSort("excellent:desc,timestamp:desc");
        reqReputationSearch.setLimit("5");
        reqReputationSearch.setSkip(String.valueOf(mSkip));
        reqReputationSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "resultdfggg === " + result);
                    // A new adapter is built on success, which drops any pages loadMore had added
                    // before.
                    if (result.getBoolean("success")) {
                        mReputationData = JsonUtils.getArrayValue(result, "result");
                        mReputationDetailListAdapter = new ReputationDetailListAdapter(mReputationData);
                        mListReputationDetail.setAdapter(mReputationDetailListAdapter);
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        hideLoadingDialog();
                        Toast.makeText(ReputationDetailListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqReputationSearch.startRequest();
    }


    /**
     * Fetches the next page and adds it to the end of the shared array. It relies on
     * getReputationData having already set up mReputationData and the adapter.
     */
    private void loadMore() {
        ReqReputationSearch reqReputationSearch = new ReqReputationSearch();
        reqReputationSearch.setSchoolId(mSchoolId);
        reqReputationSearch.setSort("excellent:desc,timestamp:desc");
        reqReputationSearch.setLimit("5");
        // The compound assignment moves the field forward and sends the new value in one step.
        // After the first page, mSkip goes from 0 to 5 and "5" is sent.
        reqReputationSearch.setSkip(String.valueOf(mSkip += 5));
        reqReputationSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "resultdfggg === " + result);
                    if (result.getBoolean("success")) {
                        JSONArray reputation = JsonUtils.getArrayValue(result, "result");
                        // An empty page is taken as the end of the data. A non-empty page is added
                        // and false is passed so more can still be asked for.
                        if (reputation.length() != 0) {
                            // The new page is passed together with mReputationData, and the
                            // adapter is then pointed at mReputationData again and told to redraw.
                            JsonUtils.contactJSONArray(mReputationData, JsonUtils.getArrayValue(result, "result"));
                            mReputationDetailListAdapter.setData(mReputationData);
                            mReputationDetailListAdapter.notifyDataSetChanged();
                            mListReputationDetail.setLoadingEnd(false);
                        } else {
                            mListReputationDetail.setLoadingEnd(true);
                        }
                    } else {
                        // This undoes the earlier advance so a retry asks for the same offset. For
                        // example, a failed request at 15 puts mSkip back to 10, and the next
                        // loadMore asks for 15 again.
                        mSkip -= 5;
                        mListReputationDetail.setLoadingEnd(false);
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(ReputationDetailListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A network error rolls back the offset in the same way as a reply without
                // success.
                mSkip -= 5;
                mListReputationDetail.setLoadingEnd(false);
            }
        });
        reqReputationSearch.startRequest();
    }

    /**
     * Feeds one review's photo array to its grid, but shows no more than three photos.
     */
    private class ReputationPhotoListAdapter extends BaseAdapter {
        private JSONArray result;

        public ReputationPhotoListAdapter(JSONArray result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            // Five photos give a count of 3, and two photos give 2.
            return result.length() < 3 ? result.length() : 3;
        }

        @Override
        public Object getItem(int position) {
            // This stays null if the entry at position cannot be read as an object.
            JSONObject jsonObject = null;
            try {
                jsonObject = result.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final JSONObject data = (JSONObject) getItem(position);
            ItemPhotoHolder itemPhotoHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_reputation_detail_photo, null);
                itemPhotoHolder = new ItemPhotoHolder();
                itemPhotoHolder.imgReputationPhoto = (ImageView) convertView.findViewById(R.id.img_reputation_photo);
                convertView.setTag(itemPhotoHolder);
            } else {
                itemPhotoHolder = (ItemPhotoHolder) convertView.getTag();
            }

            // The thumbnail is used when it has a value, and the full "path" otherwise. Either one
            // is added to ApiConstant.BASE_URL.
            if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "thumbnail"))) {
                ImageUtils.showNetworkImageByCustomerCache(itemPhotoHolder.imgReputationPhoto, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "thumbnail"), ImageView.ScaleType.FIT_XY);
            } else {
                ImageUtils.showNetworkImageByCustomerCache(itemPhotoHolder.imgReputationPhoto, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "path"), ImageView.ScaleType.FIT_XY);
            }

            return convertView;
        }
    }

    private static class ItemPhotoHolder {
        ImageView imgReputationPhoto;
    }

    /**
     * Binds one review object from the shared array to each list row.
     */
    private class ReputationDetailListAdapter extends BaseAdapter {
        private JSONArray result;

        public ReputationDetailListAdapter(JSONArray result) {
            this.result = result;
        }

        /**
         * This only swaps the array reference, so the caller must also call notifyDataSetChanged,
         * as loadMore does.
         */
        public void setData(JSONArray result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            return result.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = result.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final JSONObject data = (JSONObject) getItem(position);
            final ItemHolder itemHolder;
            // Views are looked up once per inflated row and kept in the tag. A recycled row keeps
            // its old state, so every bind below has to set each view again, not just the ones
            // that differ.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_reputation_detail_list, null);
                itemHolder = new ItemHolder();
                itemHolder.txtMostSatisfaction = (TextView) convertView.findViewById(R.id.txt_most_satisfaction);
                itemHolder.gridReputationPhoto = (GridView) convertView.findViewById(R.id.grid_reputation_photo);
                itemHolder.llContentParent = (LinearLayout) convertView.findViewById(R.id.ll_content_parent);
                itemHolder.imgUserAvatar = (RoundImageView) convertView.findViewById(R.id.imgView_profile_parent);
                itemHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                itemHolder.txtReputaionTime = (TextView) convertView.findViewById(R.id.txt_creat_time);
                itemHolder.txtReaded = (TextView) convertView.findViewById(R.id.txt_readed);
                itemHolder.txtGood = (TextView) convertView.findViewById(R.id.txt_good);
                itemHolder.imgIsGood = (ImageView) convertView.findViewById(R.id.img_isgood);
                itemHolder.imgEssenceReputation = (ImageView) convertView.findViewById(R.id.img_essence_reputation);
                itemHolder.txtEssenceReputationDate = (TextView) convertView.findViewById(R.id.txt_essence_reputation_date);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            // The avatar path and name are read from the nested creation.user object of the
            // review.
            ImageUtils.showNetWorkImageByImageLoader(itemHolder.imgUserAvatar, R.mipmap.default_adult_avatar, ApiConstant.BASE_URL + JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(data, "creation"), "user"), "avatar"));
            itemHolder.txtName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(JsonUtils.getObjectValue(data, "creation"), "user"), "name"));
            // Shows the course name, then the label "入班时间" with clazz.joinDate formatted as
            // yyyy-MM-dd.
            itemHolder.txtReputaionTime.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "course"), "name") + "  入班时间 " + JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "clazz"), "joinDate", "yyyy-MM-dd"));
            itemHolder.txtReaded.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "rating"), "read"));
            itemHolder.txtGood.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "rating"), "like"));

            // Both branches set the visibility, so a recycled row from an excellent review does
            // not keep its badge.
            if (JsonUtils.getBooleanValue(data, "excellent")) {
                itemHolder.imgEssenceReputation.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imgEssenceReputation.setVisibility(View.GONE);
            }

            itemHolder.txtEssenceReputationDate.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "creation"),"timestamp","yyyy-MM-dd"));

            final ItemHolder finalItemHolder1 = itemHolder;
            // A review that is already liked shows hand_on and has its click listener cleared.
            // This also removes a listener left by a recycled row from an unliked review.
            if (JsonUtils.getBooleanValue(JsonUtils.getObjectValue(data, "rating"), "liked")) {
                itemHolder.imgIsGood.setImageResource(R.mipmap.hand_on);
                itemHolder.imgIsGood.setOnClickListener(null);
            } else {
                itemHolder.imgIsGood.setImageResource(R.mipmap.hand_off);
                itemHolder.imgIsGood.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When logged in, signGood gets the review _id, the user id, the like
                        // count as text, the row's views and its position. Otherwise login starts
                        // with request code 100, which onActivityResult handles.
                        if (UserInfoUtils.isLogined()) {
                            Log.d(TAG, "response?? == respsone!!");
                            mUserInfo = UserInfoUtils.getUserInfo();
                            signGood(JsonUtils.getStringValue(data, "_id"), mUserInfo.get_id(), finalItemHolder1.txtGood, JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "rating"), "like"), finalItemHolder1.imgIsGood, position);

                        } else {
                            LoginActivity_.intent(ReputationDetailListActivity.this).startForResult(100);
                        }

                    }
                });
            }
            itemHolder.txtMostSatisfaction.setText(JsonUtils.getStringValue(data, "abstract"));
            final ItemHolder finalItemHolder = itemHolder;
            // Once laid out, cap long abstracts at five lines with an ellipsis
            itemHolder.txtMostSatisfaction.post(new Runnable() {
                @Override
                public void run() {
                    // The line count is only read inside the posted Runnable, after layout,
                    // because it is not set before the text has been laid out.
                    if (finalItemHolder.txtMostSatisfaction.getLineCount() > 5) {
                        finalItemHolder.txtMostSatisfaction.setEllipsize(TextUtils.TruncateAt.END);
                        finalItemHolder.txtMostSatisfaction.setSingleLine(false);
                        finalItemHolder.txtMostSatisfaction.setMaxLines(5);
                    }
                }
            });
            // With no photos the grid is hidden. Otherwise it gets a new adapter for this review
            // on every bind.
            final JSONArray photos = JsonUtils.getArrayValue(data, "photos");
            if (photos.length() > 0) {
                itemHolder.gridReputationPhoto.setVisibility(View.VISIBLE);
                mReputationPhotoListAdapter = new ReputationPhotoListAdapter(photos);
                itemHolder.gridReputationPhoto.setAdapter(mReputationPhotoListAdapter);
            } else {
                itemHolder.gridReputationPhoto.setVisibility(View.GONE);
            }

            itemHolder.llContentParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the review id, its excellent flag and the school id
                    // as extras.
                    ReputationDetailActivity_.intent(ReputationDetailListActivity.this).extra("reputationId", JsonUtils.getStringValue(data, "_id")).extra("excellent", JsonUtils.getBooleanValue(data, "excellent")).extra("schoolId", mSchoolId).start();
                }
            });

            return convertView;
        }
    }

    /**
     * Sends a like for one review. On success it updates the clicked row's views in place and also
     * changes the matching entry in mReputationData, so the row looks the same when it is recycled
     * or redrawn.
     */
    private void signGood(final String targetId, final String userId, final TextView textView, final String count, final ImageView imageView, final int position) {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setTargetId(targetId);
        reqRatingRate.setType("like");
        reqRatingRate.setUserId(userId);
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")) {
                        Log.d(TAG, "mReputationDataddf ===== "+mReputationData);
                        imageView.setImageResource(R.mipmap.hand_on);
                        // This only disables this view. The click listener itself is cleared the
                        // next time the row is bound from the updated data.
                        imageView.setClickable(false);
                        // count is the text captured when the row was bound. It is parsed and
                        // increased by one, so "12" becomes "13".
                        textView.setText(String.valueOf(Integer.parseInt(count) + 1));
                        // Storing liked and the new count by position keeps the next getView call
                        // from showing hand_off and the old count.
                        mReputationData.getJSONObject(position).getJSONObject("rating").put("liked", true);
                        mReputationData.getJSONObject(position).getJSONObject("rating").put("like", String.valueOf(Integer.parseInt(count) + 1));
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ReputationDetailListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqRatingRate.startRequest();
    }

    /**
     * Holds the views that were looked up for one inflated row, stored in its tag so that
     * rebinding skips findViewById.
     */
    private static class ItemHolder {
        TextView txtMostSatisfaction;
        GridView gridReputationPhoto;
        LinearLayout llContentParent;
        RoundImageView imgUserAvatar;
        TextView txtName;
        TextView txtReputaionTime;
        TextView txtReaded;
        TextView txtGood;
        ImageView imgIsGood;
        ImageView imgEssenceReputation;
        TextView txtEssenceReputationDate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the login started from a like click. After a successful login the
        // whole list reloads from the first page, which drops loaded pages and resets mSkip.
        if (resultCode == RESULT_OK && requestCode == 100) {
            getReputationData();
        }
    }

}
