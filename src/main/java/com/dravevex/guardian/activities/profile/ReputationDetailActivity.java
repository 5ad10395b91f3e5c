/*
 * Shows one review entry and up to three courses of its school, both loaded from the server with
 * ids taken from the launching intent. init reads the intent extras and starts two independent
 * requests: getData fills the creator header, read and like counts, the aspect rows (through
 * initReputationContent), the photo grid and the photos list, while getAllCourses fills the course
 * list. Liking goes through signGood and needs a logged-in user; otherwise the login screen opens
 * with request code 100, and onActivityResult then calls getData again. Shared state includes
 * likedCount, photos, mUserInfo and mBaseAspectChildCount, which separates the layout's own rows
 * from the aspect rows added later.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.school.CoursesActivity_;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqProductSearch;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.ReqReputationDetails;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.RoundImageView;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.photoselector.ui.PhotoSpecialPreviewActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_reputation_detail)
public class ReputationDetailActivity extends BaseFragmentActivity {
    @ViewById(R.id.imgView_profile_parent)
    RoundImageView mImgCreatorAvatar;
    @ViewById(R.id.txt_name)
    TextView mTxtName;
    @ViewById(R.id.txt_time)
    TextView mTxtTime;
    @ViewById(R.id.txt_reputation_content)
    TextView mTxtReputationContent;
    @ViewById(R.id.txt_essence_reputation_date)
    TextView mEssenceReputationDate;
    @ViewById(R.id.txt_like)
    TextView mTxtLike;
    @ViewById(R.id.txt_readed)
    TextView mTxtReaded;
    @ViewById(R.id.img_islike)
    ImageView mImgIsLike;
    @ViewById(R.id.ll_reputation_content)
    LinearLayout mLlReputationContent;
    @ViewById(R.id.grid_reputation_photo)
    GridView mGridReputationPhoto;
    @ViewById(R.id.ll_all_course_container)
    LinearLayout mAllCourseContainerView;
    @ViewById(R.id.clv_school_detail_courses)
    CustomListView mClvSchoolDetailCourses;
    @ViewById(R.id.img_essence_reputation)
    ImageView mImgEssenceReputation;
    @ViewById(R.id.sclVi_content)
    ScrollView mSclviContent;
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;// 自定义的ActionBar
    private ReputationPhotoListAdapter mReputationPhotoListAdapter;
    private SchoolDetailCourseListAdapter mSchoolDetailCourseListAdapter;
    private String reputationId;
    /**
     * Like count as the server's string from rating.like; signGood parses it as an int to show the
     * count plus one, so it must hold an integer string when a like succeeds.
     */
    private String likedCount;
    /**
     * Read from the intent extra "excellent" (false if absent); only decides whether the essence
     * badge is shown after data loads.
     */
    private boolean excellent;
    /**
     * Full-size photo paths handed to the preview screen; built in getData in the same order as
     * the grid adapter's array, so a grid position indexes the same photo here.
     */
    private ArrayList<PhotoModel> photos;
    private PhotoModel photoModel;
    private Intent intent;
    private Bundle bundle;
    /**
     * Filled in the like click handler just before signGood, which reads its id, so signGood must
     * not run before it is set.
     */
    private UserInfoBean mUserInfo;
    private String mSchoolId;
    /**
     * Number of children the aspect container has from the layout alone; every child at this index
     * or later is an aspect row added by initReputationContent.
     */
    private int mBaseAspectChildCount;

    private static final String TAG = ReputationDetailActivity.class.getSimpleName();

    @AfterViews
    public void init() {
        initActionBar();
        // Must be captured before getData adds any aspect rows, otherwise the base count would
        // include them and a reload could not strip them off.
        mBaseAspectChildCount = mLlReputationContent.getChildCount();
        reputationId = getIntent().getStringExtra("reputationId");
        excellent = getIntent().getBooleanExtra("excellent", false);
        mSchoolId = getIntent().getStringExtra("schoolId");
        // The two requests run independently; neither waits for the other, and either may finish
        // first.
        getData();
        getAllCourses();
        // The grid only gets an adapter after photos is built, so a click here always finds photos
        // filled.
        mGridReputationPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent(ReputationDetailActivity.this,
                        PhotoSpecialPreviewActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("photos", photos);
                bundle.putInt("position", position);
                // Both flags are passed as strings for the preview screen to read; they are not
                // booleans.
                bundle.putString("bottom_view_display", "none");
                bundle.putString("hide_delete", "true");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // 防止页面下移
        mSclviContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSclviContent.smoothScrollTo(0, 0);
            }
        }, 200);

    }


    /**
     * Opens the full course list for the same school id received in the intent.
     */
    @Click(R.id.ll_course_list_container)
    public void toCourseListActivity() {
        CoursesActivity_.intent(this).extra("schoolId", mSchoolId).start();
    }

    // 自定义ActionBar方法
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("口碑详细");
    }

    /**
     * Fetches the entry for reputationId; the loading dialog shows when the request starts and is
     * hidden on error, on a parsed response, or on a JSON parse failure.
     */
    private void getData() {
        ReqReputationDetails reqReputationDetails = new ReqReputationDetails();
        reqReputationDetails.setReputationId(reputationId);
        reqReputationDetails.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    Log.d(TAG, "resultddds" + object);
                    // A false success skips all view updates; a toast appears only when the
                    // response carries an error message.
                    if (object.getBoolean("success")) {
                        JSONObject result = JsonUtils.getObjectValue(object,
                                "result");
                        // The avatar URL is BASE_URL followed by
                        // result.creation.user.avatarThumbnail, scaled FIT_XY, with the default
                        // adult avatar as the placeholder.
                        ImageUtils
                                .showNetworkImageByCustomerCache(
                                        mImgCreatorAvatar,
                                        R.mipmap.default_adult_avatar,
                                        ApiConstant.BASE_URL
                                                + JsonUtils
                                                .getStringValue(
                                                        JsonUtils
                                                                .getObjectValue(
                                                                        JsonUtils
                                                                                .getObjectValue(
                                                                                        result,
                                                                                        "creation"),
                                                                        "user"),
                                                        "avatarThumbnail"),
                                        ImageView.ScaleType.FIT_XY);
                        mTxtName.setText(JsonUtils.getStringValue(JsonUtils
                                .getObjectValue(
                                        JsonUtils.getObjectValue(result,
                                                "creation"), "user"), "name"));
                        // Produces "<course name> 入班时间 <clazz.joinDate as yyyy-MM-dd>", combining
                        // two sibling objects of result.
                        mTxtTime.setText(JsonUtils.getStringValue(
                                JsonUtils.getObjectValue(result, "course"),
                                "name") + " 入班时间 " + JsonUtils.getDateValue(JsonUtils.getObjectValue(result, "clazz"), "joinDate", "yyyy-MM-dd"));
                        mEssenceReputationDate.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(result, "creation"), "timestamp", "yyyy-MM-dd"));
                        mTxtReaded.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(result, "rating"), "read"));
                        likedCount = JsonUtils.getStringValue(JsonUtils.getObjectValue(result, "rating"), "like");
                        mTxtLike.setText(likedCount);
                        // When the user already liked this entry the hand shows on and the
                        // listener is cleared so no second like can be sent; otherwise a listener
                        // is attached.
                        if (JsonUtils.getBooleanValue(JsonUtils.getObjectValue(result, "rating"), "liked")) {
                            mImgIsLike.setImageResource(R.mipmap.hand_on);
                            mImgIsLike.setOnClickListener(null);
                        } else {
                            mImgIsLike.setImageResource(R.mipmap.hand_off);
                            mImgIsLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Not logged in opens login with request code 100, the same
                                    // code onActivityResult checks before reloading.
                                    if (UserInfoUtils.isLogined()) {
                                        Log.d(TAG, "response?? == respsone!!");
                                        mUserInfo = UserInfoUtils.getUserInfo();
                                        signGood();
                                    } else {
                                        LoginActivity_.intent(ReputationDetailActivity.this).startForResult(100);
                                    }
                                }
                            });
                        }
                        // The text is set only when abstract is non-empty; otherwise the view
                        // keeps what it had before.
                        if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(result, "abstract"))) {
                            mTxtReputationContent.setText("【最满意】" + JsonUtils.getStringValue(result, "abstract"));
                        }
                        if (excellent) {
                            mImgEssenceReputation.setVisibility(View.VISIBLE);
                        } else {
                            mImgEssenceReputation.setVisibility(View.GONE);
                        }
                        // A reload (after login) would otherwise add the aspect rows a second
                        // time; removing everything past the base count first keeps one copy. On
                        // the first load the removal count is zero.
                        JSONArray aspects = JsonUtils.getArrayValue(result, "aspects");
                        mLlReputationContent.removeViews(mBaseAspectChildCount,
                                mLlReputationContent.getChildCount() - mBaseAspectChildCount);
                        if (aspects.length() > 0) {
                            initReputationContent(aspects);
                        }
                        JSONArray photo = JsonUtils.getArrayValue(result,
                                "photos");
                        // With no photos the grid adapter and photos list are left untouched.
                        if (photo.length() > 0) {
                            mReputationPhotoListAdapter = new ReputationPhotoListAdapter(
                                    photo);
                            mGridReputationPhoto
                                    .setAdapter(mReputationPhotoListAdapter);
                            photos = new ArrayList<PhotoModel>();
                            // The grid shows thumbnails, but the preview gets the full path, each
                            // prefixed with BASE_URL.
                            for (int i = 0; i < photo.length(); i++) {
                                photoModel = new PhotoModel();
                                photoModel
                                        .setOriginalPath(ApiConstant.BASE_URL
                                                + JsonUtils.getStringValue(
                                                photo.getJSONObject(i),
                                                "path"));
                                photos.add(photoModel);
                            }
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(object)) {
                            hideLoadingDialog();
                            Toast.makeText(ReputationDetailActivity.this, JsonUtils.getErrorMsg(object), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reached on both the success and failure branches, so the dialog is hidden
                    // whenever the response parses.
                    hideLoadingDialog();
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }
        });
        reqReputationDetails.startRequest();
    }

    /**
     * Adds rows to the aspect container for each aspect: a header row "【title】comment" (or
     * "【title】" when the comment is empty), then one row "title：comment" per nested aspect. For
     * example {title:"A", comment:"", aspects:[{title:"B", comment:"c"}]} yields rows "【A】" and
     * "B：c".
     */
    private void initReputationContent(JSONArray content) {
        for (int i = 0; i < content.length(); i++) {
            try {
                // Inflated with a null parent, so the row takes the container's default layout
                // params when added.
                View view = mInflater.inflate(
                        R.layout.item_reputation_details, null);
                TextView txtReputationContent = (TextView) view
                        .findViewById(R.id.txt_reputation_content);
                if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(content.getJSONObject(i), "comment"))) {
                    txtReputationContent.setText("【" + JsonUtils.getStringValue(content.getJSONObject(i), "title") + "】" + JsonUtils.getStringValue(content.getJSONObject(i), "comment"));
                } else {
                    txtReputationContent.setText("【" + JsonUtils.getStringValue(content.getJSONObject(i), "title") + "】");
                }
                // The header row is added before the nested ones are looked at, so it must be
                // removed again below when it turns out to carry nothing.
                mLlReputationContent.addView(view);
                JSONArray aspectsLabel = JsonUtils.getArrayValue(content.getJSONObject(i), "aspects");
                if (aspectsLabel.length() > 0) {
                    for (int j = 0; j < aspectsLabel.length(); j++) {
                        View view1 = mInflater.inflate(R.layout.item_reputation_details_no_margin, null);
                        TextView txtReputationContent1 = (TextView) view1.findViewById(R.id.txt_reputation_content);
                        txtReputationContent1.setText(JsonUtils.getStringValue(aspectsLabel.getJSONObject(j), "title") + "：" + JsonUtils.getStringValue(aspectsLabel.getJSONObject(j), "comment"));
                        mLlReputationContent.addView(view1);
                    }
                } else {
                    // A header with no comment and no nested aspects shows only a bare title, so
                    // it is dropped; {title:"A", comment:"", aspects:[]} leaves no row at all.
                    if (ValidateUtils.isEmpty(JsonUtils.getStringValue(content.getJSONObject(i), "comment"))) {
                        mLlReputationContent.removeView(view);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Grid adapter backed directly by the photos JSON array from the response; each cell shows a
     * network image.
     */
    private class ReputationPhotoListAdapter extends BaseAdapter {

        private JSONArray result;

        public ReputationPhotoListAdapter(JSONArray result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            return result.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return result.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final JSONObject data = (JSONObject) getItem(position);
            ItemPhotoHolder itemHolder = null;
            // Recycled cells reuse the holder stored in the view tag, so findViewById runs only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_reputation_detail_photo, null);
                itemHolder = new ItemPhotoHolder();
                itemHolder.imgReputationPhoto = (ImageView) convertView
                        .findViewById(R.id.img_reputation_photo);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemPhotoHolder) convertView.getTag();
            }
            // Prefers the thumbnail and falls back to the full path when the thumbnail is empty;
            // both use the same placeholder.
            if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "thumbnail"))) {
                ImageUtils.showNetWorkImageByImageLoader(itemHolder.imgReputationPhoto, R.mipmap.default_jxb_image,
                        ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "thumbnail"));
            } else {
                ImageUtils.showNetWorkImageByImageLoader(itemHolder.imgReputationPhoto, R.mipmap.default_jxb_image,
                        ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "path"));
            }
            return convertView;
        }
    }

    /**
     * Sends a "like" rating for reputationId from the logged-in user; mUserInfo must be set first.
     * On success the hand turns on, the image stops taking clicks, and the count shows likedCount
     * plus one, for example "12" becomes "13".
     */
    private void signGood() {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setTargetId(reputationId);
        reqRatingRate.setType("like");
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }

            @Override
            public void onCompleted(String content) {
                JSONObject response;
                try {
                    response = new JSONObject(content);
                    if (response.getBoolean("success")) {
                        mImgIsLike.setImageResource(R.mipmap.hand_on);
                        // Keeps the user from sending the like again while this screen stays open.
                        mImgIsLike.setClickable(false);
                        // The shown count is derived from the value of the last load, not from
                        // this response, and likedCount itself is not changed.
                        mTxtLike.setText(String.valueOf(Integer.parseInt(likedCount) + 1));
                    } else {
                        if (JsonUtils.hasErrorMsg(response)) {
                            Toast.makeText(ReputationDetailActivity.this, JsonUtils.getErrorMsg(response), Toast.LENGTH_SHORT).show();
                        }
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }
        });
        reqRatingRate.startRequest();
    }

    private static class ItemPhotoHolder {
        ImageView imgReputationPhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            getData();
        }
    }

    /**
     * List adapter for the school's courses; a null array gives zero rows and getItem returns
     * null.
     */
    private class SchoolDetailCourseListAdapter extends BaseAdapter {
        private JSONArray result;

        public SchoolDetailCourseListAdapter(JSONArray result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            return result == null ? 0 : result.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            if (result != null) {
                try {
                    object = result.getJSONObject(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // data is used without a null check below, so every position the list asks for must
            // resolve to a JSON object.
            final JSONObject data = (JSONObject) getItem(position);
            SchoolDetailCourseListItemHolder schoolDetailCourseListItemHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.activity_school_detail_course_list_item, null);
                schoolDetailCourseListItemHolder = new SchoolDetailCourseListItemHolder();
                schoolDetailCourseListItemHolder.imgCourseLogo = (ImageView) convertView
                        .findViewById(R.id.img_course_logo);
                schoolDetailCourseListItemHolder.txtCourseName = (TextView) convertView
                        .findViewById(R.id.txt_school_detail_course_name);
                schoolDetailCourseListItemHolder.txtCourseFee = (TextView) convertView
                        .findViewById(R.id.txt_school_detail_course_fee);
                schoolDetailCourseListItemHolder.llBookingFeeByVouchers = (LinearLayout) convertView
                        .findViewById(R.id.ll_booking_fee_by_vouchers);
                schoolDetailCourseListItemHolder.txtBookingFeeByVouchers = (TextView) convertView
                        .findViewById(R.id.txt_booking_fee_by_vouchers);
                schoolDetailCourseListItemHolder.txtCourseAgeGrades = (TextView) convertView
                        .findViewById(R.id.txt_school_detail_course_age_grades);
                schoolDetailCourseListItemHolder.txtUnit = (TextView) convertView
                        .findViewById(R.id.txt_unit_fee);
                schoolDetailCourseListItemHolder.txtAbstract = (TextView) convertView
                        .findViewById(R.id.txt_abstract);
                convertView.setTag(schoolDetailCourseListItemHolder);
            } else {
                schoolDetailCourseListItemHolder = (SchoolDetailCourseListItemHolder) convertView
                        .getTag();
            }
            ImageUtils.showNetWorkImageByImageLoader(
                    schoolDetailCourseListItemHolder.imgCourseLogo,
                    R.mipmap.default_jxb_image,
                    ApiConstant.BASE_URL
                            + JsonUtils.getStringValue(data, "coverThumbnail"));
            schoolDetailCourseListItemHolder.txtCourseName
                    .setText(JsonUtils.getStringValue(data, "name"));
            String totalFee = JsonUtils.getStringValue(data, "totalFee");
            boolean showPrice = JsonUtils.getBooleanValue(data, "showPrice");
            // When showPrice is false both the fee and its unit are hidden; when true both are
            // shown and the fee gets totalFee.
            if (showPrice) {
                schoolDetailCourseListItemHolder.txtCourseFee
                        .setVisibility(View.VISIBLE);
                schoolDetailCourseListItemHolder.txtUnit
                        .setVisibility(View.VISIBLE);
                schoolDetailCourseListItemHolder.txtCourseFee
                        .setText(totalFee);
            } else {
                schoolDetailCourseListItemHolder.txtCourseFee
                        .setVisibility(View.GONE);
                schoolDetailCourseListItemHolder.txtUnit
                        .setVisibility(View.GONE);
            }
            // An empty description shows the fixed text "暂无简介" instead.
            if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "description"))) {
                schoolDetailCourseListItemHolder.txtAbstract
                        .setText(JsonUtils.getStringValue(data, "description"));
            } else {
                schoolDetailCourseListItemHolder.txtAbstract.setText("暂无简介");
            }
            // The isNull check runs first so a missing or JSON-null ageGrades field shows an empty
            // string.
            if (!data.isNull("ageGrades")
                    && JsonUtils.getArrayValue(data, "ageGrades").length() > 0) {
                schoolDetailCourseListItemHolder.txtCourseAgeGrades
                        .setText(formatAgeGrades(JsonUtils.getArrayValue(data,
                                "ageGrades")));
            } else {
                schoolDetailCourseListItemHolder.txtCourseAgeGrades.setText("");
            }

            return convertView;
        }

        /**
         * Joins the entries with single spaces and no trailing space, for example ["A","B"] gives
         * "A B"; a null array gives "". A failure part way keeps what was appended so far.
         */
        private String formatAgeGrades(JSONArray ageGrades) {
            if (ageGrades == null) {
                return "";
            }
            StringBuilder formattedAgeGrades = new StringBuilder();
            try {
                for (int i = 0; i < ageGrades.length(); i++) {
                    formattedAgeGrades.append(ageGrades.getString(i));
                    if (i != ageGrades.length() - 1) {
                        formattedAgeGrades.append(" ");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return formattedAgeGrades.toString();
        }
    }

    /**
     * Caches a course row's child views so recycled rows skip findViewById.
     */
    private static class SchoolDetailCourseListItemHolder {
        ImageView imgCourseLogo;
        TextView txtCourseName;
        TextView txtCourseFee;
        TextView txtCourseAgeGrades;
        LinearLayout llBookingFeeByVouchers;
        TextView txtBookingFeeByVouchers;
        TextView txtUnit;
        TextView txtAbstract;
    }

    /**
     * Searches products of type course for the tenant mSchoolId, newest recommended first, then by
     * release time and creation time, at most three. No loading dialog is shown, and network
     * errors are only logged.
     */
    private void getAllCourses() {
        ReqProductSearch reqProductSearch = new ReqProductSearch();
        reqProductSearch.setTenantId(mSchoolId);
        reqProductSearch.setType("course");
        reqProductSearch.setSort("promotion.isRecommended:desc,promotion.releaseAt:desc,creation.timestamp:desc");
        reqProductSearch.setLimit("3");
        reqProductSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
            }

            @Override
            public void onCompleted(String content) {
                try {
                    JSONObject resp = new JSONObject(content);
                    if (resp.getBoolean("success")) {
                        // getJSONArray throws when result is missing or not an array; the catch
                        // below then leaves the container as the layout set it.
                        JSONArray results = resp.getJSONArray("result");
                        if (results != null && results.length() > 0) {
                            // The container is shown only when at least one course came back and
                            // hidden when the list is empty.
                            mAllCourseContainerView.setVisibility(View.VISIBLE);
                            mSchoolDetailCourseListAdapter = new SchoolDetailCourseListAdapter(results);
                            mClvSchoolDetailCourses.setAdapter(mSchoolDetailCourseListAdapter);
                            mClvSchoolDetailCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Reads the item from the adapter that was current when the
                                    // click happened.
                                    JSONObject data = (JSONObject) mSchoolDetailCourseListAdapter.getItem(position);
                                    Intent intent = new Intent();
                                    intent.putExtra("productId", JsonUtils.getStringValue(data, "_id"));
                                    // The distance extra is only added when the course has an
                                    // address with a distance, formatted by
                                    // CommonUtils.formatDistance.
                                    if (JsonUtils.hasValue(data, "address")
                                            && JsonUtils.hasValue(JsonUtils.getObjectValue(data, "address"), "distance")) {
                                        try {
                                            intent.putExtra("distance", CommonUtils.formatDistance(data.getJSONObject("address").getInt("distance")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    intent.setClass(ReputationDetailActivity.this, ProductDetailActivity_.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            mAllCourseContainerView.setVisibility(View.GONE);
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ReputationDetailActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }
        });
        reqProductSearch.startRequest();
    }
}
