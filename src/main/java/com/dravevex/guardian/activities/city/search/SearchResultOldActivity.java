/*
 * Shows the results of a nearby search over courses, activities or schools, starting from the
 * keyword and category in the launching intent and narrowed by the saved city, location and
 * subscribed age grade and subjects. init sets up the action bar, the search bar, the scope tags
 * and the list in that order, and the last step runs the first search. Every search goes through
 * search, whether it comes from the search button, the category popup, the tag screen's result or
 * turning the coupon switch off. search sends one first-page request for the chosen category and
 * installs a load-more listener that fetches later pages from offset mSkip. The three categories
 * repeat the same request-and-callback pattern with their own request type, adapter and filters,
 * and they share mCategory, mKeyword, mSkip and the single result list.
 */
package com.dravevex.guardian.activities.city.search;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.activity.ActivityDetailActivity_;
import com.dravevex.guardian.activities.city.school.ClassDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.adapter.city.PromoteMainActivityListAdapter;
import com.dravevex.guardian.adapter.city.PromoteMainCourseListAdapter;
import com.dravevex.guardian.adapter.city.PromoteMainSchoolListAdapter;
import com.dravevex.guardian.adapter.city.PromoteSearchCategoryLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqActivityNearby;
import com.dravevex.guardian.request.ReqCourseNearby;
import com.dravevex.guardian.request.ReqSchoolNearby;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.CustomScrollView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one search at a time: mCategory, mKeyword and mSkip describe what the list shows, and the
 * request callbacks read and write them when responses arrive, after any changes the user made in
 * between.
 */
@Deprecated
@EActivity(R.layout.activity_promote_search_result)
public class SearchResultOldActivity extends BaseFragmentActivity {

    private static final String TAG = SearchResultOldActivity.class.getSimpleName();
    private static final int REQ_CODE_SUBSCRIBE_TAG = 1;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.edt_search_input)
    EditText mEdtSearchInput;
    @ViewById(R.id.ll_search_category)
    LinearLayout mLlSearchCategory;
    @ViewById(R.id.txt_search_category)
    TextView mTxtSearchCategory;

    /**
     * Opens the tag screen when tapped; its bottom edge is also the scroll threshold for showing
     * the scroll-to-top button.
     */
    @ViewById(R.id.ll_subscribe_tags)
    LinearLayout mLlSubscribeTags;
    @ViewById(R.id.txt_search_result_age_grade)
    TextView mTvAgeGrade;
    @ViewById(R.id.txt_search_result_subjects)
    TextView mTvSubjects;
    /**
     * Subscribed age grade loaded from SPUtils: its "text" is shown in mTvAgeGrade and its "code"
     * goes into every request's age-grade filter. It counts as unset when it is null, prints as
     * empty or has no keys.
     */
    private JSONObject mSubscribeAgeGrade;
    /**
     * Subscribed subjects: each element's "name" is shown, and its "_id" is sent, comma-joined, as
     * the subject filter for course and school searches only.
     */
    private JSONArray mSubscribeSubjects;

    @ViewById(R.id.rl_coupon_only_container)
    RelativeLayout mRlCouponOnlyContainer;
    @ViewById(R.id.switch_coupon_only)
    SwitchCompat mScCouponOnly;

    /**
     * Wraps the result list and drives paging through its OnLoadMoreListener and its loading-view
     * methods.
     */
    @ViewById(R.id.sv_search_result)
    CustomScrollView mSvSearchResult;
    @ViewById(R.id.lv_search_result)
    CustomListView mLvSearchResult;
    @ViewById(R.id.ll_promote_search_result_list_no_data_container)
    LinearLayout mLlNoDataContainer;
    @ViewById(R.id.img_promote_search_result_list_no_data)
    ImageView mImgNoData;
    @ViewById(R.id.txt_promote_search_result_list_no_data_hint)
    TextView mTxtNoDataHint;
    @ViewById(R.id.img_scroll_to_top)
    ImageView mImgScrollToTop;

    /**
     * Saved city; its "province" and "city" are put on every request.
     */
    private JSONObject mCityInfo;
    /**
     * One adapter per category, created once in initList and reused: a fresh search replaces its
     * rows with setData, and a load-more appends with addData.
     */
    PromoteMainCourseListAdapter mCourseListAdapter;
    PromoteMainActivityListAdapter mActivityListAdapter;
    PromoteMainSchoolListAdapter mSchoolListAdapter;

    /**
     * Keyword of the list on screen. It is refreshed from the edit box only by the search button
     * or a category pick, so text typed but not searched is not sent by load-more, the coupon
     * switch or the tag-screen callback.
     */
    private String mKeyword;
    /**
     * Expected to be "course", "activity" or "school"; every switch on it handles just these three
     * values, and a null value makes those switches throw a NullPointerException.
     */
    private String mCategory;
    /**
     * Fixed list built by initSearchCategoriesData: index 0 course, 1 activity, 2 school, each
     * with "type" and "name". initSearchBar picks entries by these indexes, and the popup lists
     * them in this order.
     */
    private JSONArray mCategories;
    /**
     * Entry of mCategories now selected; updateSearchCategory copies its "type" into mCategory and
     * its "name" into the bar.
     */
    private JSONObject mSearchCategoryObj;
    private String mAgeGradeName; // 年龄段标签名，例如“全部年级”，“小学”等
    private String mSubjectsNames; // 科目名称，例如“数学”，“音乐”，“综合”等

    /**
     * Page size sent with every request; a load-more page shorter than this is taken as the last
     * one.
     */
    private int mLimit = 10;
    /**
     * Number of rows now in the list, used as the offset of the next load-more page: a fresh
     * search sets it to the first page's length, and each load-more adds its page's length.
     */
    private int mSkip;

    /**
     * Read once in initList and reused by every request from this screen, falling back to the
     * app's default coordinates when unset.
     */
    private String mLongitude; // 经度
    private String mLatitude; // 纬度

    /**
     * Runs once after view injection. Order matters: initSearchBar settles mCategory and
     * mSearchCategoryObj, and initSearchScope loads mCityInfo and the subscribed tags. initList
     * then reads the coordinates and creates the adapters before it starts the first search, which
     * needs all of these.
     */
    @AfterViews
    public void init(){
        Intent intent = getIntent();
        mKeyword = intent.getStringExtra("keyword");
        mCategory = intent.getStringExtra("category");

        this.initActionBar();
        this.initSearchBar();
        this.initSearchScope();
        this.initList();

        // 初始化只看优惠券switch
        mScCouponOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching the filter off reruns the search with the current category and
                // keyword; switching it on starts no request here.
                if (!isChecked) {
                    SearchResultOldActivity.this.search(SearchResultOldActivity.this.mCategory, SearchResultOldActivity.this.mKeyword);
                }
            }
        });
    }

    /**
     * 初始化actionbar
     */
    private void initActionBar(){
        this.setCustomActionbar(mActionBar);
        this.setCustomActionBarTitle(this.getString(R.string.promote_search_result_ab_title));
        // Behaves like the hardware back key in onKeyDown: returns RESULT_CANCELED with the
        // current keyword under "keyword" so the caller receives what was last searched, then
        // finishes.
        this.setActionBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("keyword", SearchResultOldActivity.this.mKeyword);
                SearchResultOldActivity.this.setResult(RESULT_CANCELED, intent);
                SearchResultOldActivity.this.finish();
            }
        });
    }

    /**
     * Builds the category list, selects the entry matching mCategory, then shows the keyword,
     * category name and coupon row. For example, mCategory "activity" selects index 1, whose name
     * fills mTxtSearchCategory.
     */
    private void initSearchBar() {
        initSearchCategoriesData();

        try {
            // Precondition: mCategory is one of the three types; otherwise mSearchCategoryObj is
            // still null when updateSearchCategory reads it.
            switch (this.mCategory) {
                case "course":
                    // JSONArray.get throws JSONException only for an index out of range, which the
                    // three entries built just above rule out.
                    this.mSearchCategoryObj = (JSONObject) this.mCategories.get(0);
                    break;
                case "activity":
                    this.mSearchCategoryObj = (JSONObject) this.mCategories.get(1);
                    break;
                case "school":
                    this.mSearchCategoryObj = (JSONObject) this.mCategories.get(2);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The box starts with the launcher's keyword, so the first search and the text shown
        // agree.
        this.mEdtSearchInput.setText(mKeyword);
        this.updateSearchCategory();
        // Runs after updateSearchCategory because it reads the mCategory that call sets.
        this.updateCouponOnlyView();
    }

    /**
     * Rebuilds mCategories from scratch with exactly three entries; put with non-null names and
     * string values does not throw, so the catch is not reached in practice.
     */
    private void initSearchCategoriesData() {
        mCategories = new JSONArray();

        JSONObject course = new JSONObject();
        JSONObject activity = new JSONObject();
        JSONObject school = new JSONObject();

        try {
            course.put("type", "course");
            course.put("name", "课程");
            activity.put("type", "activity");
            activity.put("name", "活动");
            school.put("type", "school");
            school.put("name", "学校");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mCategories.put(course);
        mCategories.put(activity);
        mCategories.put(school);
    }

    /**
     * Keeps the bar's label and mCategory in step with mSearchCategoryObj; callers set
     * mSearchCategoryObj first, as initSearchBar and the popup do.
     */
    private void updateSearchCategory() {
        try {
            this.mTxtSearchCategory.setText(this.mSearchCategoryObj.getString("name"));
            this.mCategory = this.mSearchCategoryObj.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh first-page search for the category, then replaces the scroll view's load-more
     * listener. The request builders read mKeyword and the scope fields directly, so callers
     * update those fields first.
     */
    private void search(String category, String keyword) {
        // An unknown category starts no request but still installs the load-more listener.
        switch (category) {
            case "course":
                this.initCourseList();
                break;
            case "activity":
                this.initActivityList();
                break;
            case "school":
                this.initSchoolList();
                break;
        }
        this.initListLoadMore();
    }

    /**
     * Shows the three categories in a drop-down under the category label. Picking one keeps the
     * text typed in the box, resets paging and runs a new search in that category.
     */
    private void showCategorySelectPopup() {
        View contentView = this.mInflater.inflate(R.layout.fragment_main_promote_search_category_popup, null);
        // The popup is 64 dp wide and 122 dp high, converted to pixels, and focusable (last
        // argument true) so it takes input while shown.
        final PopupWindow popupWindow = new PopupWindow(contentView, CommonUtils.dip2px(SearchResultOldActivity.this, 64), CommonUtils.dip2px(SearchResultOldActivity.this, 122), true);

        ListView lvSearchCategory = (ListView) contentView.findViewById(R.id.lv_search_category);
        final PromoteSearchCategoryLvAdapter promoteSearchCategoryLvAdapter = new PromoteSearchCategoryLvAdapter(this, this.mCategories, 0);
        lvSearchCategory.setAdapter(promoteSearchCategoryLvAdapter);
        lvSearchCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 重置无数据提示框
                SearchResultOldActivity.this.hideNoDataHint();
                // 设置当前选择的类别，切换类别搜索后不改变搜索关键字
                SearchResultOldActivity.this.mSearchCategoryObj = (JSONObject) promoteSearchCategoryLvAdapter.getItem(position);
                // The typed text becomes the keyword even if it was never searched, so the new
                // category is searched with whatever the box shows.
                SearchResultOldActivity.this.mKeyword = SearchResultOldActivity.this.mEdtSearchInput.getText().toString();

                // 更新搜索栏的搜索类别
                SearchResultOldActivity.this.mSkip = 0;
                // Runs after mSkip is reset to 0 for the new first page. updateSearchCategory must
                // come before updateCouponOnlyView and search because both read the mCategory it
                // sets.
                SearchResultOldActivity.this.updateSearchCategory();
                SearchResultOldActivity.this.updateCouponOnlyView();
                SearchResultOldActivity.this.search(SearchResultOldActivity.this.mCategory, SearchResultOldActivity.this.mKeyword);

                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        // The interceptor returns false, so touches are not consumed here and go on to the popup's
        // normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // A background drawable is set so that, on older platform versions, the PopupWindow
        // dismisses on touches outside it and on back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(this.mLlSearchCategory);
    }

    @Click(R.id.ll_search_category)
    public void onCategoryClick() {
        this.showCategorySelectPopup();
    }

    @Click(R.id.btn_search)
    public void onBtnSearchClicked() {
        // The keyword is taken from the box as typed, including an empty string; each builder sets
        // a keyword only when ValidateUtils.isEmpty does not reject it.
        this.mKeyword = mEdtSearchInput.getText().toString();
        // 每次重新搜索都要把 mSkip 置0
        this.mSkip = 0;
        // 搜索
        this.search(this.mCategory, this.mKeyword);
    }

    /**
     * Reloads the city and subscribed tags from SPUtils. Called at start and again after the tag
     * screen returns RESULT_OK, so later requests use the new scope.
     */
    private void initSearchScope() {
        this.mCityInfo = SPUtils.getCityInfo();
        this.updateSubscribeTags();
    }

    /**
     * Refreshes both tag fields and their labels. Example: subjects named 数学 and 音乐 give the label
     * " 数学 音乐", with a space before each name; no subjects give 全部课程, and no age grade gives 全部年级.
     */
    private void updateSubscribeTags() {
        this.mSubscribeAgeGrade = SPUtils.getSubscribeAgeGrade();
        this.mSubscribeSubjects = SPUtils.getSubscribeSubjects();
        // A missing "text" or "name" key throws and skips the rest of the try, so a label can keep
        // its earlier value (or stay null on the first run) while the TextViews are still set
        // below.
        try {
            // 设置年龄段搜索范围显示
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                mAgeGradeName = mSubscribeAgeGrade.getString("text");
            } else {
                mAgeGradeName = "全部年级";
            }
            // 设置科目的搜索范围显示
            if (mSubscribeSubjects != null && !ValidateUtils.isEmpty(mSubscribeSubjects.toString()) && mSubscribeSubjects.length() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < this.mSubscribeSubjects.length(); i++) {
                    sb.append(" ");
                    sb.append(this.mSubscribeSubjects.getJSONObject(i).getString("name"));
                }
                this.mSubjectsNames = sb.toString();
            } else {
                this.mSubjectsNames = "全部课程";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mTvAgeGrade.setText(this.mAgeGradeName);
        mTvSubjects.setText(this.mSubjectsNames);
    }

    /**
     * Shows the coupon-only row only for courses; an unknown category leaves its visibility
     * unchanged.
     */
    private void updateCouponOnlyView() {
        switch (this.mCategory) {
            case "course":
                this.mRlCouponOnlyContainer.setVisibility(View.VISIBLE);
                break;
            case "activity":
                this.mRlCouponOnlyContainer.setVisibility(View.GONE);
                break;
            case "school":
                this.mRlCouponOnlyContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 点击搜索标签栏
     * 打开 SubscribeTagActivity
     */
    @Click(R.id.ll_subscribe_tags)
    public void onSubscribeTagsContainerClicked() {
        // Opens the generated SubscribeTagActivity_ for a result, which onTagResetCallback
        // handles.
        SubscribeTagActivity_.intent(this).startForResult(REQ_CODE_SUBSCRIBE_TAG);
    }

    /**
     * onActivityResult回调重写
     *
     * @param resultCode 结果码
     * @param data       数据
     */
    @OnActivityResult(REQ_CODE_SUBSCRIBE_TAG)
    public void onTagResetCallback(int resultCode, Intent data) {
        // Any other result code keeps the current scope and list. mSkip is not reset here; a
        // successful fresh search overwrites it with the new page's length.
        if (resultCode == RESULT_OK) {
            this.initSearchScope();
            this.search(this.mCategory, this.mKeyword);
        }
    }

    /**
     * Resolves the coordinates, creates the adapters and wires row clicks and the scroll-to-top
     * button's visibility, then runs the first search. The adapters must exist before search
     * because its callbacks call setData on them.
     */
    private void initList(){
        mLongitude = SPUtils.getLongitude();
        mLatitude = SPUtils.getLatitude();
        // 没有当前位置的经纬度信息，设为默认值
        if ( mLongitude == null || "".equals(mLongitude) || mLatitude == null || "".equals(mLatitude)) {
            mLongitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            mLatitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }

        // 创建各类别列表的适配器
        mCourseListAdapter = new PromoteMainCourseListAdapter(SearchResultOldActivity.this);
        mActivityListAdapter = new PromoteMainActivityListAdapter(SearchResultOldActivity.this);
        mSchoolListAdapter = new PromoteMainSchoolListAdapter(SearchResultOldActivity.this);

        // One listener serves all categories and reads mCategory at click time, so the position is
        // looked up in the adapter of the category now shown.
        mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row passes its "_id" to its detail screen: a course row (a class term) as
                // termId, an activity row as activityId and a school row as schoolId.
                switch (mCategory) {
                    case "course":
                        ClassDetailActivity_.intent(SearchResultOldActivity.this).extra("termId", JsonUtils.getStringValue((JSONObject) mCourseListAdapter.getItem(position), "_id")).start();
                        break;
                    case "activity":
                        ActivityDetailActivity_.intent(SearchResultOldActivity.this).extra("activityId", JsonUtils.getStringValue((JSONObject) mActivityListAdapter.getItem(position), "_id")).start();
                        break;
                    case "school":
                        try {
                            // Here the id is read with getString, which throws when "_id" is
                            // missing; the exception is logged and no screen opens.
                            JSONObject schoolObj = (JSONObject) mSchoolListAdapter.getItem(position);
                            SchoolDetailActivity_.intent(SearchResultOldActivity.this).extra("schoolId", schoolObj.getString("_id")).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        mSvSearchResult.setOnViewScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onViewScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                // The button appears once the scroll offset passes the tag bar's bottom edge, e.g.
                // bottom 300 px and scrollY 301. INVISIBLE rather than GONE keeps its layout
                // space.
                if (mSvSearchResult.getScrollY() > mLlSubscribeTags.getBottom()) {
                    mImgScrollToTop.setVisibility(View.VISIBLE);
                } else {
                    mImgScrollToTop.setVisibility(View.INVISIBLE);
                }
            }
        });

        // First search of the screen; on init's call path it runs after initSearchBar and
        // initSearchScope have set the category, city and tags.
        this.search(this.mCategory, this.mKeyword);
    }

    /**
     * Requests the first page of nearby courses with location, city, subscribed age grade and
     * subjects, page size and keyword, and no skip. On success it replaces the list with that page
     * and sets mSkip to its length.
     */
    private void initCourseList() {
        ReqCourseNearby reqCourseNearby = new ReqCourseNearby();
        reqCourseNearby.setLongitude(mLongitude);
        reqCourseNearby.setLatitude(mLatitude);

        try {
            // Province through subjects share one try, so a missing "province" or "city" also
            // skips the age and subject filters; the request is still sent with whatever was set.
            reqCourseNearby.setProvince(mCityInfo.getString("province"));
            reqCourseNearby.setCity(mCityInfo.getString("city"));
            // 根据订阅年龄段和科目设置搜索
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqCourseNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
            if (mSubscribeSubjects != null && !ValidateUtils.isEmpty(mSubscribeSubjects.toString()) && mSubscribeSubjects.length() != 0) {
                // Joins subject ids with commas and no trailing comma: ids a, b, c give "a,b,c",
                // and a single id is sent alone.
                StringBuilder sbSubjects = new StringBuilder();
                for (int i = 0; i < this.mSubscribeSubjects.length(); i++) {
                    sbSubjects.append(this.mSubscribeSubjects.getJSONObject(i).getString("_id"));
                    if (i != this.mSubscribeSubjects.length() - 1) {
                        sbSubjects.append(",");
                    }
                }
                reqCourseNearby.setSubjects(sbSubjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqCourseNearby.setLimit(String.valueOf(mLimit));
        if (!ValidateUtils.isEmpty(this.mKeyword)) {
            reqCourseNearby.setKeyword(this.mKeyword);
        }

        reqCourseNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // Of the three first-page searches only this one shows the loading dialog on
                // start; all three hide it when they end.
                SearchResultOldActivity.this.showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp  = new JSONObject(response);
                    // A false "success" changes neither the list nor mSkip; only a response
                    // carrying errorMsg also shows the toast and the no-data hint.
                    if (resp.getBoolean("success")) {
                        mCourseListAdapter.setData(resp.getJSONArray("result"));
                        // Setting the adapter on each response switches the shared list to this
                        // category's adapter, replacing whichever category was shown before.
                        mLvSearchResult.setAdapter(mCourseListAdapter);
                        mSvSearchResult.judgeWhetherNeedLoadingView();
                        // The page length becomes the load-more offset: 10 rows give mSkip 10, and
                        // 0 rows show the course no-data hint.
                        mSkip = resp.getJSONArray("result").length();
                        if (mSkip == 0) {
                            // 是否显示“没有数据”提示
                            SearchResultOldActivity.this.showNoDataHint();
                        } else {
                            SearchResultOldActivity.this.hideNoDataHint();
                        }
                    } else {
                        // 如果请求后台没有成功，并且返回errorMsg，表示有错误信息
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultOldActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                            SearchResultOldActivity.this.showNoDataHint();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the dialog is hidden even when the body fails to parse or
                // lacks "success" or "result".
                SearchResultOldActivity.this.hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A network or HTTP failure only hides the dialog and logs; the list, mSkip and
                // the no-data hint stay as they were.
                SearchResultOldActivity.this.hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqCourseNearby.startRequest();
    }

    /**
     * Same flow as initCourseList for activities, with sponsor type "_all", the age-grade filter
     * and no subject filter.
     */
    private void initActivityList() {
        ReqActivityNearby reqActivityNearby = new ReqActivityNearby();
        reqActivityNearby.setLongitude(mLongitude);
        reqActivityNearby.setLatitude(mLatitude);
        reqActivityNearby.setSponsorType("_all");

        try {
            reqActivityNearby.setProvince(mCityInfo.getString("province"));
            reqActivityNearby.setCity(mCityInfo.getString("city"));
            // 根据订阅年龄段设置搜索
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqActivityNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqActivityNearby.setLimit(String.valueOf(mLimit));
        if (!ValidateUtils.isEmpty(this.mKeyword)) {
            reqActivityNearby.setKeyword(this.mKeyword);
        }

        reqActivityNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                //nothing
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp  = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mActivityListAdapter.setData(resp.getJSONArray("result"));
                        // As with courses, the activity adapter takes over the shared list, and
                        // mSkip restarts at this page's length.
                        mLvSearchResult.setAdapter(mActivityListAdapter);
                        mSvSearchResult.judgeWhetherNeedLoadingView();
                        mSkip = resp.getJSONArray("result").length();
                        if (mSkip == 0) {
                            // 是否显示“没有数据”提示
                            SearchResultOldActivity.this.showNoDataHint();
                        } else {
                            SearchResultOldActivity.this.hideNoDataHint();
                        }
                    } else {
                        // 如果请求后台没有成功，并且返回errorMsg，表示有错误信息
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultOldActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                            SearchResultOldActivity.this.showNoDataHint();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SearchResultOldActivity.this.hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                SearchResultOldActivity.this.hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqActivityNearby.startRequest();
    }

    /**
     * Same flow as initCourseList for schools, limited to status "normal" and filtered by age
     * grade and subjects.
     */
    private void initSchoolList() {
        ReqSchoolNearby reqSchoolNearby = new ReqSchoolNearby();
        reqSchoolNearby.setLongitude(mLongitude);
        reqSchoolNearby.setLatitude(mLatitude);
        reqSchoolNearby.setStatus("normal");

        try {
            reqSchoolNearby.setProvince(mCityInfo.getString("province"));
            reqSchoolNearby.setCity(mCityInfo.getString("city"));
            // 根据订阅年龄段和科目设置搜索
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqSchoolNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
            if (mSubscribeSubjects != null && !ValidateUtils.isEmpty(mSubscribeSubjects.toString()) && mSubscribeSubjects.length() != 0) {
                StringBuilder sbSubjects = new StringBuilder();
                for (int i = 0; i < this.mSubscribeSubjects.length(); i++) {
                    sbSubjects.append(this.mSubscribeSubjects.getJSONObject(i).getString("_id"));
                    if (i != this.mSubscribeSubjects.length() - 1) {
                        sbSubjects.append(",");
                    }
                }
                reqSchoolNearby.setSubjects(sbSubjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqSchoolNearby.setLimit(String.valueOf(mLimit));
        if (!ValidateUtils.isEmpty(mKeyword)) {
            reqSchoolNearby.setKeyword(mKeyword);
        }

        reqSchoolNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                //nothing
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp  = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mSchoolListAdapter.setData(resp.getJSONArray("result"));
                        mLvSearchResult.setAdapter(mSchoolListAdapter);
                        mSvSearchResult.judgeWhetherNeedLoadingView();
                        mSkip = resp.getJSONArray("result").length();
                        if (mSkip == 0) {
                            // 是否显示“没有数据”提示
                            SearchResultOldActivity.this.showNoDataHint();
                        } else {
                            SearchResultOldActivity.this.hideNoDataHint();
                        }
                    } else {
                        // 如果请求后台没有成功，并且返回errorMsg，表示有错误信息
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultOldActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                            SearchResultOldActivity.this.showNoDataHint();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SearchResultOldActivity.this.hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                SearchResultOldActivity.this.hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqSchoolNearby.startRequest();
    }

    /**
     * A new listener is installed on each search. It dispatches on mCategory when the scroll view
     * asks for more, so it follows category changes made later.
     */
    private void initListLoadMore(){
        //setLoadMore的监听器
        mSvSearchResult.setOnLoadMoreListener(new OnSearchResultListLoadMoreListener());
    }

    /**
     * Called by CustomScrollView when it wants the next page; an unknown category loads nothing.
     */
    private class OnSearchResultListLoadMoreListener implements CustomScrollView.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            switch (SearchResultOldActivity.this.mCategory) {
                case "course":
                    SearchResultOldActivity.this.courseListLoadMore();
                    break;
                case "activity":
                    SearchResultOldActivity.this.activityListLoadMore();
                    break;
                case "school":
                    SearchResultOldActivity.this.schoolListLoadMore();
                    break;
            }

        }
    }

    /**
     * 课程列表加载更多
     */
    private void courseListLoadMore() {
        // Builds the same filters as initCourseList plus skip = mSkip, so the next page starts
        // after the rows already shown.
        ReqCourseNearby reqCourseNearby = new ReqCourseNearby();
        reqCourseNearby.setLongitude(mLongitude);
        reqCourseNearby.setLatitude(mLatitude);

        try {
            reqCourseNearby.setProvince(mCityInfo.getString("province"));
            reqCourseNearby.setCity(mCityInfo.getString("city"));
            // 根据订阅年龄段和科目设置搜索
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqCourseNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
            if (mSubscribeSubjects != null && !ValidateUtils.isEmpty(mSubscribeSubjects.toString()) && mSubscribeSubjects.length() != 0) {
                StringBuilder sbSubjects = new StringBuilder();
                for (int i = 0; i < mSubscribeSubjects.length(); i++) {
                    sbSubjects.append(mSubscribeSubjects.getJSONObject(i).getString("_id"));
                    if (i != mSubscribeSubjects.length() - 1) {
                        sbSubjects.append(",");
                    }
                }
                reqCourseNearby.setSubjects(sbSubjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Skip and limit form the page window: with mSkip 10 and mLimit 10 the server is asked for
        // rows 10 to 19, counting from 0.
        reqCourseNearby.setSkip(String.valueOf(mSkip));
        reqCourseNearby.setLimit(String.valueOf(mLimit));
        if (!ValidateUtils.isEmpty(this.mKeyword)) {
            reqCourseNearby.setKeyword(this.mKeyword);
        }

        reqCourseNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                //nothing
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // mSkip grows by the page length before the rows are appended. Example:
                        // mSkip 10 and a page of 4 give mSkip 14; 4 is below mLimit 10, so the
                        // loading view is hidden as the end of the list.
                        mSkip = mSkip + resp.getJSONArray("result").length();
                        mCourseListAdapter.addData(resp.getJSONArray("result"));
                        mCourseListAdapter.notifyDataSetChanged();
                        // A full page unlocks loading so the next scroll can fetch again; a short
                        // page hides the loading view instead and leaves it locked.
                        if(resp.getJSONArray("result").length()<mLimit){
                            mSvSearchResult.setLoadingViewInvisible();
                        }else{
                            mSvSearchResult.setLoadingUnlocked();
                        }
                    } else {
                        // mSkip and the rows are unchanged, so a retry asks for the same page.
                        mSvSearchResult.setLoadingUnlocked();
                        // 如果请求后台没有成功，并且返回errorMsg，表示有错误信息
                        if (JsonUtils.hasErrorMsg(resp)) {
                            // On failure loading is unlocked for the next scroll, and no no-data
                            // hint is shown.
                            Toast.makeText(SearchResultOldActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors from load-more unlock loading for a retry. mSkip and the list
                // are left unchanged.
                Log.e(TAG, error.toString());
                mSvSearchResult.setLoadingUnlocked();
            }
        });
        reqCourseNearby.startRequest();
    }

    /**
     * Activity counterpart of courseListLoadMore: the filters of initActivityList plus skip, with
     * the same paging rules on the response.
     */
    private void activityListLoadMore() {
        ReqActivityNearby reqActivityNearby = new ReqActivityNearby();
        reqActivityNearby.setLongitude(mLongitude);
        reqActivityNearby.setLatitude(mLatitude);
        reqActivityNearby.setSponsorType("_all");

        try {
            reqActivityNearby.setProvince(mCityInfo.getString("province"));
            reqActivityNearby.setCity(mCityInfo.getString("city"));
            // 根据订阅年龄段设置搜索
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqActivityNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqActivityNearby.setSkip(String.valueOf(mSkip));
        reqActivityNearby.setLimit(String.valueOf(mLimit));
        if (!ValidateUtils.isEmpty(this.mKeyword)) {
            reqActivityNearby.setKeyword(this.mKeyword);
        }

        reqActivityNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                //nothing
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp  = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mSkip = mSkip + resp.getJSONArray("result").length();
                        mActivityListAdapter.addData(resp.getJSONArray("result"));
                        mActivityListAdapter.notifyDataSetChanged();
                        if(resp.getJSONArray("result").length()<mLimit){
                            mSvSearchResult.setLoadingViewInvisible();
                        }else{
                            mSvSearchResult.setLoadingUnlocked();
                        }
                    } else {
                        mSvSearchResult.setLoadingUnlocked();
                        // 如果请求后台没有成功，并且返回errorMsg，表示有错误信息
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultOldActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                mSvSearchResult.setLoadingUnlocked();
            }
        });
        reqActivityNearby.startRequest();
    }

    /**
     * School counterpart of courseListLoadMore: the filters of initSchoolList plus skip, with the
     * same paging rules on the response.
     */
    private void schoolListLoadMore() {
        ReqSchoolNearby reqSchoolNearby = new ReqSchoolNearby();
        reqSchoolNearby.setLongitude(mLongitude);
        reqSchoolNearby.setLatitude(mLatitude);
        reqSchoolNearby.setStatus("normal");

        try {
            reqSchoolNearby.setProvince(mCityInfo.getString("province"));
            reqSchoolNearby.setCity(mCityInfo.getString("city"));
            // 根据订阅年龄段和科目设置搜索
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                reqSchoolNearby.setAgeGrades(mSubscribeAgeGrade.getString("code"));
            }
            if (mSubscribeSubjects != null && !ValidateUtils.isEmpty(mSubscribeSubjects.toString()) && mSubscribeSubjects.length() != 0) {
                StringBuilder sbSubjects = new StringBuilder();
                for (int i = 0; i < this.mSubscribeSubjects.length(); i++) {
                    sbSubjects.append(this.mSubscribeSubjects.getJSONObject(i).getString("_id"));
                    if (i != this.mSubscribeSubjects.length() - 1) {
                        sbSubjects.append(",");
                    }
                }
                reqSchoolNearby.setSubjects(sbSubjects.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqSchoolNearby.setSkip(String.valueOf(mSkip));
        reqSchoolNearby.setLimit(String.valueOf(mLimit));
        if (!ValidateUtils.isEmpty(this.mKeyword)) {
            reqSchoolNearby.setKeyword(this.mKeyword);
        }

        reqSchoolNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                //nothing
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp  = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mSkip = mSkip + resp.getJSONArray("result").length();
                        mSchoolListAdapter.addData(resp.getJSONArray("result"));
                        mSchoolListAdapter.notifyDataSetChanged();
                        Log.d("ReqSchoolNearby", "result length = " + resp.getJSONArray("result").length());
                        if(resp.getJSONArray("result").length()<mLimit){
                            mSvSearchResult.setLoadingViewInvisible();
                        }else{
                            mSvSearchResult.setLoadingUnlocked();
                        }
                    } else {
                        mSvSearchResult.setLoadingUnlocked();
                        // 如果请求后台没有成功，并且返回errorMsg，表示有错误信息
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultOldActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                mSvSearchResult.setLoadingUnlocked();
            }
        });
        reqSchoolNearby.startRequest();
    }

    /**
     * Handles only the first back-key press (repeat count 0), the same way as the action bar's
     * back button. Returning true consumes the event so the default back handling does not also
     * run; other keys and repeats go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("keyword", this.mKeyword);
            this.setResult(RESULT_CANCELED, intent);
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks the empty-state image and text for mCategory, then shows the container; an unknown
     * category shows the container with the image and text it had last.
     */
    private void showNoDataHint() {
        switch (this.mCategory) {
            case "course":
                this.mImgNoData.setImageResource(R.mipmap.promote_main_course_list_no_data);
                this.mTxtNoDataHint.setText(this.getString(R.string.promote_main_course_list_no_data_txt));
                break;
            case "activity":
                this.mImgNoData.setImageResource(R.mipmap.promote_main_activity_list_no_data);
                this.mTxtNoDataHint.setText(this.getString(R.string.promote_main_activity_list_no_data_txt));
                break;
            case "school":
                this.mImgNoData.setImageResource(R.mipmap.promote_main_school_list_no_data);
                this.mTxtNoDataHint.setText(this.getString(R.string.promote_main_school_list_no_data_txt));
                break;
        }
        this.mLlNoDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called before a category switch and when a first page has rows, so a hint left by an earlier
     * empty search disappears.
     */
    private void hideNoDataHint() {
        this.mLlNoDataContainer.setVisibility(View.GONE);
    }

    @Click(R.id.img_scroll_to_top)
    public void onScrollTopBtnClick() {
        // Scrolls smoothly to the top after a 200 ms delay posted on the scroll view. Once the
        // offset falls back to the tag bar, the scroll listener hides the button.
        this.mSvSearchResult.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchResultOldActivity.this.mSvSearchResult.smoothScrollTo(0, 0);
            }
        }, 200);
    }
}
