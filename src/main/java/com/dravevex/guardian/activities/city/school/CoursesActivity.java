/*
 * Loads a school's courses page by page and shows them in a list; tapping a row opens the product
 * detail screen. init reads the school id from the intent, then either shows a reloadable error
 * page or requests the first page and wires the load-more and click listeners. getCourseListData
 * asks the server for courses of this tenant. It either replaces the adapter's data or appends to
 * it, and advances the shared mSkip offset. CourseLvAdapter renders each JSON course with a cached
 * view holder.
 */
package com.dravevex.guardian.activities.city.school;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqProductSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_courses)
public class CoursesActivity extends BaseFragmentActivity {
    private static final String TAG = CoursesActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.list_course)
    ListViewWithLoadMore mCourseListView;
    @ViewById(R.id.rl_result_container)
    RelativeLayout rlResultContainer;
    @ViewById(R.id.rl_content)
    RelativeLayout rlContent;
    private CourseLvAdapter mCourseLvAdapter;
    private String mSchoolId;
    private String mSubjectId;
    private String mCourseName;
    /**
     * Offset of the next page. It is reset to 0 on a fresh load and grows by the row count of each
     * non-empty successful page.
     */
    private int mSkip = 0;
    /**
     * Page size, sent as the limit of every search request.
     */
    private final int mLimit = 10;
    private JSONArray mCourseListData;

    @AfterViews
    public void init() {
        // getStringExtra returns null for an extra the caller did not set. Of these three, only
        // the school id goes into the search request below.
        mSchoolId = getIntent().getStringExtra("schoolId");
        mSubjectId = getIntent().getStringExtra("subjectId");
        mCourseName = getIntent().getStringExtra("courseName");
        Log.d(TAG, "mSchoolId ==== " + mSchoolId);
        Log.d(TAG, "mSubjectId ==== " + mSubjectId);
        Log.d(TAG, "mCourseName ==== " + mCourseName);

        initActionbar();
        // A fresh adapter on every init, so a reload from the error page starts with no rows until
        // the first page arrives.
        mCourseLvAdapter = new CourseLvAdapter();

        // With no network, only the error page is set up. Its reload button calls init again, so
        // the list listeners are attached only once the check passes.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showNetErrorPage();
        } else {
            // First page; each later load-more event fetches the next page from the current mSkip.
            getCourseListData(false);
            mCourseListView.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    getCourseListData(true);
                }
            });

            mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns null if the row cannot be read as a JSON object, and the tap
                    // is then ignored.
                    JSONObject data = (JSONObject) mCourseLvAdapter.getItem(position);
                    if (data != null) {
                        Intent intent = new Intent();
                        intent.putExtra("productId", JsonUtils.getStringValue(data, "_id"));
                        // Distance is added only when both the address object and its distance
                        // field exist; the int value is formatted by CommonUtils.
                        if (JsonUtils.hasValue(data, "address") && JsonUtils.hasValue(JsonUtils.getObjectValue(data, "address"), "distance")) {
                            try {
                                intent.putExtra("distance", CommonUtils.formatDistance(data.getJSONObject("address").getInt("distance")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        intent.setClass(CoursesActivity.this, ProductDetailActivity_.class);
                        startActivity(intent);
                    }
                }
            });

        }


    }

    private void initActionbar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("热招课程");
    }

    /**
     * isLoadMore chooses between starting over at offset 0 and replacing the list, or continuing
     * from mSkip and appending.
     */
    private void getCourseListData(final boolean isLoadMore) {
        if(!isLoadMore){
            mSkip = 0;
        }

        ReqProductSearch reqProductSearch = new ReqProductSearch();
        reqProductSearch.setTenantId(mSchoolId);
        reqProductSearch.setType("course");
        reqProductSearch.setSort(1002);
        // Paging values are sent as strings.
        reqProductSearch.setSkip(String.valueOf(mSkip));
        reqProductSearch.setLimit(String.valueOf(mLimit));

        reqProductSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The blocking dialog is shown only for a fresh load; load-more requests start
                // without it.
                if(!isLoadMore){
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        JSONArray results = resp.getJSONArray("result");
                        if (results != null && results.length() > 0) {
                            // A fresh load installs the new array and re-attaches the adapter. A
                            // load-more merges into the existing array and only notifies the list.
                            if(!isLoadMore) {
                                mCourseLvAdapter.setData(results);
                                mCourseListView.setAdapter(mCourseLvAdapter);
                            }else{
                                mCourseLvAdapter.addData(results);
                                mCourseLvAdapter.notifyDataSetChanged();
                            }
                            // For example, a first page of 10 rows sets mSkip to 10. The next
                            // request uses skip 10 and limit 10, and if it returns 3 rows mSkip
                            // becomes 13.
                            mSkip += results.length();
                            if(isLoadMore) {
                                mCourseListView.setLoadingEnd(false);
                            }
                        }else{
                            // An empty page during load-more marks the list as finished. An empty
                            // first page leaves the list without an adapter.
                            if(isLoadMore) {
                                mCourseListView.setLoadingEnd(true);
                            }
                        }
                    } else {
                        // On an unsuccessful response, mSkip and the list stay unchanged; a toast
                        // appears only if the response carries an error message.
                        if(JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(CoursesActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
                // Any transport error, including one during load-more, swaps the content for the
                // error page.
                showNetErrorPage();
            }
        });

        reqProductSearch.startRequest();
    }

    /**
     * The error page is drawn inside rlResultContainer. Reload clears it, puts rlContent back and
     * reruns init, which rebuilds the adapter and listeners and reloads from offset 0.
     */
    private void showNetErrorPage() {
        BlankPageView mBlankPageView = new BlankPageView(rlResultContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rlResultContainer.removeAllViews();
                rlResultContainer.addView(rlContent);
                init();
            }
        });
        mBlankPageView.show();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById calls.
     */
    private static class CourseLvItemHolder {
        ImageView imgCourseLogo;
        TextView txtCourseName;
        TextView txtCourseFee;
        LinearLayout llBookingFeeByVouchers;
        TextView txtBookingFeeByVouchers;
        TextView txtAgeGrade;
        TextView txtAbstract;
    }

    /**
     * Backed by the JSON array of course objects; the count is 0 until setData is called.
     */
    private class CourseLvAdapter extends BaseAdapter {
        private JSONArray result;

        public void setData(JSONArray result) {
            this.result = result;
        }

        /**
         * Hands the current array and the new page to JsonUtils to merge; getCount then reads
         * result's length.
         */
        public void addData(JSONArray moreData) {
            JsonUtils.contactJSONArray(result, moreData);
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
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject data = (JSONObject) getItem(position);
            CourseLvItemHolder courseListViewItemHolder;
            // A new row is inflated and its views looked up once; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                courseListViewItemHolder = new CourseLvItemHolder();
                convertView = mInflater.inflate(R.layout.activity_course_list_item, null);
                courseListViewItemHolder.imgCourseLogo = (ImageView) convertView.findViewById(R.id.img_course_logo);
                courseListViewItemHolder.txtCourseName = (TextView) convertView.findViewById(R.id.txt_course_name);
                courseListViewItemHolder.txtCourseFee = (TextView) convertView.findViewById(R.id.txt_course_fee);
                courseListViewItemHolder.llBookingFeeByVouchers = (LinearLayout) convertView.findViewById(R.id.ll_booking_fee_by_vouchers);
                courseListViewItemHolder.txtBookingFeeByVouchers = (TextView) convertView.findViewById(R.id.txt_booking_fee_by_vouchers);
                courseListViewItemHolder.txtAgeGrade = (TextView) convertView.findViewById(R.id.txt_course_age_grades);
                courseListViewItemHolder.txtAbstract = (TextView) convertView.findViewById(R.id.txt_abstract);
                convertView.setTag(courseListViewItemHolder);
            } else {
                courseListViewItemHolder = (CourseLvItemHolder) convertView.getTag();
            }
            // The cover URL is the API base URL followed by the course's thumbnail path, with a
            // default image passed to ImageUtils.
            ImageUtils.showNetWorkImageByImageLoader(courseListViewItemHolder.imgCourseLogo, R.mipmap.default_jxb_image, ApiConstant.BASE_URL + JsonUtils.getStringValue(data, "coverThumbnail"));
            courseListViewItemHolder.txtCourseName.setText(JsonUtils.getStringValue(data, "name"));

            boolean offlinePaymentOnly = JsonUtils.getBooleanValue(data, "offlinePaymentOnly", false);
            String totalFee = JsonUtils.getStringValue(data, "totalFee");
            int bookingFeeByVouchers = JsonUtils.getIntValue(data, "bookingFeeByVouchers");
            boolean showPrice = JsonUtils.getBooleanValue(data, "showPrice");

            // The fee is shown only when showPrice is true, as a yuan sign followed by totalFee
            // exactly as the server sent it.
            if (showPrice) {
                courseListViewItemHolder.txtCourseFee.setVisibility(View.VISIBLE);
                courseListViewItemHolder.txtCourseFee.setText("¥" + totalFee);
            } else {
                courseListViewItemHolder.txtCourseFee.setVisibility(View.GONE);
            }

            // An empty description is replaced by a fixed placeholder text.
            if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "description"))) {
                courseListViewItemHolder.txtAbstract.setText(JsonUtils.getStringValue(data, "description"));
            } else {
                courseListViewItemHolder.txtAbstract.setText("暂无简介");
            }
            // The age grades line is filled only for a non-null, non-empty array; otherwise it is
            // cleared so a recycled row keeps no old text.
            if (!data.isNull("ageGrades") && JsonUtils.getArrayValue(data, "ageGrades").length() > 0) {
                courseListViewItemHolder.txtAgeGrade.setText(formatAgeGrades(JsonUtils.getArrayValue(data, "ageGrades")));
            } else {
                courseListViewItemHolder.txtAgeGrade.setText("");
            }
            return convertView;
        }

        /**
         * Joins entries with single spaces: ["a", "b", "c"] gives "a b c". A null array gives "".
         * If reading an entry fails, the text joined so far is returned.
         */
        private String formatAgeGrades(JSONArray ageGrades) {
            if(ageGrades == null)
                return "";
            StringBuilder formattedAgeGrades = new StringBuilder();
            try{
                for(int i = 0; i < ageGrades.length(); i++){
                    formattedAgeGrades.append(ageGrades.getString(i));
                    if(i != ageGrades.length() - 1)
                        formattedAgeGrades.append(" ");
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            return formattedAgeGrades.toString();
        }

    }

}
