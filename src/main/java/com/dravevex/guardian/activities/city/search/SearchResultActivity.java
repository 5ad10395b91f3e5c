/*
 * Shows search results for one of three categories (course, activity or school) and lets the user
 * refine them with grade, subject, order and show-type filters and a category switcher.
 * `mSearchType` comes from the intent and picks `mCategory`. Each filter popup stores its choice
 * in a field and calls the first-page search for `mCategory`. That search replaces the adapter
 * data, attaches the adapter to the list and records `mListCategory`, which item taps use.
 * Scrolling to the bottom runs a load-more request that reuses the same filters, adds `mSkip` and
 * appends to the adapter. Leaving by cancel, back or an emptied input returns RESULT_OK with a
 * "type" extra.
 */
package com.dravevex.guardian.activities.city.search;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.dravevex.guardian.activities.city.contest.ContestDetailActivity_;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.adapter.city.PromoteMainActivityListAdapter;
import com.dravevex.guardian.adapter.city.PromoteMainCourseListAdapter;
import com.dravevex.guardian.adapter.city.PromoteMainMatchListAdapter;
import com.dravevex.guardian.adapter.city.PromoteMainSchoolListAdapter;
import com.dravevex.guardian.adapter.city.PromoteSearchCategoryLvAdapter;
import com.dravevex.guardian.adapter.city.PromoteSearchCourseListAdapter;
import com.dravevex.guardian.adapter.city.PromoteSearchGradeListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqActivityNearby;
import com.dravevex.guardian.request.ReqProductSearch;
import com.dravevex.guardian.request.ReqSchoolNearby;
import com.dravevex.guardian.request.ReqSubjectSearch;
import com.dravevex.guardian.request.ReqTagList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.CustomScrollView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_search_new)
public class SearchResultActivity extends BaseFragmentActivity {

    /**
     * Log tag shared by every request callback in this screen.
     */
    private static final String TAG = SearchResultActivity.class.getSimpleName();
    /**
     * The two values `showType` can take; `sort()` switches between them and the course requests
     * send the value through `setBvFrom`.
     */
    private static int SHOW_TYPE_ALL = 0;
    /**
     * Selected by the second option in the sort popup; the activity and school requests do not
     * send the show type.
     */
    private static int SHOW_TYPE_BANGBI = 1;
    /**
     * Starts at SHOW_TYPE_ALL and changes only in the sort popup; the change does not reset any
     * other filter.
     */
    private int showType = 0;

    /**
     * Page size for every request. It is also the last-page test: a load-more page with fewer than
     * 10 items hides the loading view.
     */
    private int mLimit = 10;
    /**
     * Filled by AndroidAnnotations from the string-array resource of the same name.
     */
    @StringArrayRes
    String[] tab_ids;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    /**
     * Tapping this area opens the category popup, which also uses it as its drop-down anchor.
     */
    @ViewById(R.id.ll_search_category_spread)
    LinearLayout mLlSearchCategorySpread;
    /**
     * Shows the "hint" text of the current category from `mCategories`.
     */
    @ViewById(R.id.txt_search_category)
    TextView mTxtSearchCategory;
    @ViewById(R.id.ll_search_category)
    LinearLayout mLlSearchCategory;
    /**
     * Every request re-reads its trimmed text as the keyword, and any edit that leaves it empty
     * closes the screen.
     */
    @ViewById(R.id.edt_search_input)
    EditText mEdtSearchInput;
    /**
     * Its adapter is swapped by each first-page search, so it always shows the category that
     * answered last.
     */
    @ViewById(R.id.lv_result)
    CustomListView mSearchResultList;
    /**
     * The no-data image, text and container are filled and toggled only by `showNoDataHint` and
     * `hideNoDataHint`.
     */
    @ViewById(R.id.img_promote_search_result_list_no_data)
    ImageView mImgNoData;
    @ViewById(R.id.txt_promote_search_result_list_no_data_hint)
    TextView mTxtNoDataHint;
    @ViewById(R.id.ll_promote_search_result_list_no_data_container)
    LinearLayout mLlNoDataContainer;
    /**
     * Raises load-more events and holds the paging footer state; load-more callbacks either unlock
     * it or mark the last page.
     */
    @ViewById(R.id.sv_search_result)
    CustomScrollView mSvSearchResult;
    /**
     * 年级
     **/
    @ViewById(R.id.ll_grade_container)
    LinearLayout mGradeContainer;
    /**
     * Shows the chosen grade text, or the all-grades label after the first grid item is picked.
     */
    @ViewById(R.id.txt_selected_grade)
    TextView mTxtSelectedGrade;
    /**
     * Tap target for the grade popup; its icon shows the warning version while the popup is open.
     */
    @ViewById(R.id.img_grade_array)
    ImageView mImgGradeArray;
    /**
     * 排序
     **/
    @ViewById(R.id.txt_order_type)
    TextView mTxtOrderType;
    /**
     * Arrow next to the order label, switched between the highlighted and normal icons by the
     * order popup.
     */
    @ViewById(R.id.img_area_array)
    ImageView mImgAreaArray;
    /**
     * 科目
     **/
    @ViewById(R.id.txt_selected_course)
    TextView mTxtSelectedCourse;
    /**
     * Tap target for the subject popup and the anchor it drops down from.
     */
    @ViewById(R.id.ll_course_container)
    LinearLayout mCourseContainer;
    @ViewById(R.id.img_course_array)
    ImageView mImgCourseArray;

    /**
     * The sort label and icon are highlighted while the show-type popup is open and restored when
     * it closes.
     */
    @ViewById(R.id.txt_sort)
    TextView mTxtSort;
    @ViewById(R.id.img_sort)
    ImageView mImgSort;

    /**
     * Visible only for the course search types 0 and 2.
     */
    @ViewById(R.id.rl_check_box_container)
    RelativeLayout mRlCheckBoxContainer;
    @ViewById(R.id.img_check_status)
    ImageView mCheckBox;

    /**
     * Made visible while a popup or its data request is active; every dismiss and every failed
     * grade or subject fetch hides it again.
     */
    @ViewById(R.id.search_transparent_mask)
    View searchTransparentMask;

    /**
     * The filter rows are shown or hidden per category by `initSearchType`.
     */
    @ViewById(R.id.rl_grade_container)
    RelativeLayout mRlGradeContainer;
    @ViewById(R.id.rl_course_container)
    RelativeLayout mRlCourseContainer;
    @ViewById(R.id.ll_order_container)
    LinearLayout mOrderContainer;
    @ViewById(R.id.ll_sort_container)
    LinearLayout mSortContainer;

    // 课程适配器
    PromoteMainCourseListAdapter mCourseListAdapter;
    // 活动适配器
    PromoteMainActivityListAdapter mActivityListAdapter;
    // 赛事适配器
    PromoteMainMatchListAdapter mMatchListAdapter;
    // 学校适配器
    PromoteMainSchoolListAdapter mSchoolListAdapter;

    // 分页组件变量
    private int mSkip;
    // 经度
    private String mLongitude;
    // 纬度
    private String mLatitude;

    /**
     * Search type from the intent or the category popup: 0 and 2 mean course, 1 means activity, 3
     * means school. Category rows 0, 1 and 2 map to types 0, 1 and 3.
     */
    private int mSearchType;
    // 课程年级
    private String mStrSelected;
    /**
     * Keywords with the newest first. Loaded in `initSearch` and saved after each keyboard search.
     */
    ArrayList<String> historyRecord;
    /**
     * Holds the course, activity and school entries at indices 0, 1 and 2; the index is also the
     * row in the category popup.
     */
    private JSONArray mCategories;
    /**
     * Read from SPUtils in `initSearchBar`; each request takes its "province" and "city" keys from
     * it.
     */
    private JSONObject mCityInfo;

    /**
     * One of "course", "activity" or "school", set by `initSearchType`. It picks which first-page
     * search, load-more and no-data hint run.
     */
    private String mCategory;
    // Category whose adapter the result list is currently showing
    private String mListCategory;

    /**
     * Overwritten from the input at the start of every request, so the text on screen at send time
     * is what gets searched.
     */
    private String mSearchKeyword;
    /**
     * Keyword passed in by the caller, used only to prefill the input.
     */
    private String mKeyWord;

    // 课程排序（0：距离最近，1：优惠最多）
    private int mCourseOrderType;

    // 活动排序（0：距离最近，1：即将开始, 2：价格最低）
    private int mActivityOrderType;

    // 课程年级
    PromoteSearchGradeListAdapter mGradeAdapter;
    /**
     * Null means all grades; otherwise its "code" is sent as the age-grade filter by every search
     * and load-more request.
     */
    private JSONObject mObjSelectGrade;

    // 科目
    private String mStrSelectedCourse;
    /**
     * Null means all subjects; its "_id" is sent as the subject filter only by the course and
     * school requests.
     */
    private JSONObject mObjSelectCourse;
    /**
     * Rebuilt each time the subject popup opens, with the current selection name for highlighting.
     */
    PromoteSearchCourseListAdapter mCourseAdapter;

    // 学校排序（0：距离最近，1：口碑最多）
    private int mSchoolOrderType;

    /**
     * Order matters here. The text watcher is registered before `initSearchBar` sets the keyword,
     * but it only reacts to empty text. `mCategories` must exist before `initSearchBar` reads its
     * hints. `initSearchType` must set `mCategory` before `initData` switches on it.
     * `initSearchBar` and `initSearch` provide the city, the coordinates and the adapters that the
     * first request and its callback use.
     */
    @AfterViews
    public void init() {
        // Each category keeps its own order type; all three default to 0, the nearest-first
        // option.
        mCourseOrderType = getIntent().getIntExtra("courseOrderType", 0);
        mActivityOrderType = getIntent().getIntExtra("activityOrderType", 0);
        mSchoolOrderType = getIntent().getIntExtra("schoolOrderType", 0);
        watchSearch();
        initSearchCategoriesData();
        // Read after the order types so `initSearchType` can label the order bar from them.
        mSearchType = getIntent().getIntExtra("searchType", 0);
        initSearchType();
        initSearchBar();
        initSearch();
        initData();
    }

    /**
     * Tells the caller the search was cancelled, as opposed to the "back" result.
     */
    @Click(R.id.tv_cancel)
    public void cancel() {
        Intent intent = new Intent();
        intent.putExtra("type", "cancel");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Hides the keyboard before finishing, then reports "back".
     */
    @Click(R.id.img_back)
    public void back() {
        CommonUtils.hideKeyboard(this);
        Intent intent = new Intent();
        intent.putExtra("type", "back");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The hardware back key gives the same result as the back icon; returning true consumes the
     * key so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.hideKeyboard(this);
            Intent intent = new Intent();
            intent.putExtra("type", "back");
            setResult(RESULT_OK, intent);
            finish();
            isProcessed = true;
        } else {
            // Keys other than back keep their default behaviour.
            isProcessed = super.onKeyDown(keyCode, event);
        }

        return isProcessed;
    }

    /**
     * Opens the category switcher under this bar.
     */
    @Click(R.id.ll_search_category_spread)
    public void searchCategorySpread() {
        showCategorySelectPopup();
    }

    /**
     * Sets the visible filter rows, `mCategory` and the order label from that category's stored
     * order type. Types 0 and 2 are handled the same way. Any other type changes nothing, and an
     * order value outside the listed cases leaves the label text as it was.
     */
    private void initSearchType() {
        switch (mSearchType) {
            case 0:
                mRlGradeContainer.setVisibility(View.VISIBLE);
                mRlCheckBoxContainer.setVisibility(View.VISIBLE);
                mRlCourseContainer.setVisibility(View.VISIBLE);
                mCategory = "course";
                if (mCourseOrderType == 0) mTxtOrderType.setText("距离最近");
                else if (mCourseOrderType == 1) mTxtOrderType.setText("优惠最多");
                break;
            case 1:
                // Activity search hides the checkbox and subject rows, so it never sends a subject
                // filter.
                mRlGradeContainer.setVisibility(View.VISIBLE);
                mRlCheckBoxContainer.setVisibility(View.GONE);
                mRlCourseContainer.setVisibility(View.GONE);
                mCategory = "activity";
                if (mActivityOrderType == 0) mTxtOrderType.setText("距离最近");
                else if (mActivityOrderType == 1) mTxtOrderType.setText("即将开始");
                else if (mActivityOrderType == 2) mTxtOrderType.setText("价格最低");
                break;
            case 2:
                mRlGradeContainer.setVisibility(View.VISIBLE);
                mRlCheckBoxContainer.setVisibility(View.VISIBLE);
                mRlCourseContainer.setVisibility(View.VISIBLE);
                mCategory = "course";
                if (mCourseOrderType == 0) mTxtOrderType.setText("距离最近");
                else if (mCourseOrderType == 1) mTxtOrderType.setText("优惠最多");
                break;
            case 3:
                // School search keeps the subject row but hides the checkbox row.
                mRlGradeContainer.setVisibility(View.VISIBLE);
                mRlCheckBoxContainer.setVisibility(View.GONE);
                mRlCourseContainer.setVisibility(View.VISIBLE);
                mCategory = "school";
                if (mSchoolOrderType == 0) mTxtOrderType.setText("距离最近");
                else if (mSchoolOrderType == 1) mTxtOrderType.setText("口碑最多");
                break;
        }
    }

    /**
     * Restarts the current category from its first page; filter, order, show-type, category and
     * keyboard-search changes all come through here. `mSkip` is reset now and then set to the
     * first page's size when the response arrives.
     */
    private void initData() {
        switch (mCategory) {
            case "course":
                mSkip = 0;
                searchForCourse();
                break;
            case "school":
                mSkip = 0;
                searchForSchool();
                break;
            case "activity":
                mSkip = 0;
                searchForActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the grade tags of category "age_grade" each time the arrow is tapped. A non-empty
     * result opens the grade popup, and that popup's dismiss hides the mask. Every other outcome
     * hides the mask here, and the loading dialog is hidden on every path.
     */
    private void getGradeData() {
        searchTransparentMask.setVisibility(View.VISIBLE);
        ReqTagList reqTagList = new ReqTagList();
        reqTagList.setCategory("age_grade");
        reqTagList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject gradeDataResult = new JSONObject(response);
                    Log.d(TAG, "gradeDataResult ===== " + gradeDataResult);
                    if (gradeDataResult.getBoolean("success")) {
                        // A missing or empty result opens no popup; only the mask is removed.
                        if (JsonUtils.hasValue(gradeDataResult, "result") && gradeDataResult.getJSONArray("result").length() != 0) {
                            showGrades(gradeDataResult.getJSONArray("result"));
                        } else {
                            searchTransparentMask.setVisibility(View.GONE);
                        }
                    } else {
                        searchTransparentMask.setVisibility(View.GONE);
                        // A failed response shows a toast only when the server gave an error
                        // message.
                        if (JsonUtils.hasErrorMsg(gradeDataResult)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(gradeDataResult), Toast.LENGTH_SHORT).show();
                        }
                    }

                    hideLoadingDialog();
                } catch (JSONException e) {
                    searchTransparentMask.setVisibility(View.GONE);
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors are only logged after the mask and dialog are cleared.
                searchTransparentMask.setVisibility(View.GONE);
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqTagList.startRequest();
    }

    /**
     * Fetches the subject list with no parameters and follows the same mask, dialog and popup
     * steps as the grade fetch.
     */
    private void getCourseData() {
        searchTransparentMask.setVisibility(View.VISIBLE);
        ReqSubjectSearch reqSubjectSearch = new ReqSubjectSearch();
        reqSubjectSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject courseDataResult = new JSONObject(response);
                    Log.d(TAG, "courseDataResult ===== " + courseDataResult);
                    if (courseDataResult.getBoolean("success")) {
                        if (JsonUtils.hasValue(courseDataResult, "result") && courseDataResult.getJSONArray("result").length() != 0) {
                            // A non-empty subject list opens the subject popup, which hides the
                            // mask when dismissed.
                            showCourse(courseDataResult.getJSONArray("result"));
                        } else {
                            searchTransparentMask.setVisibility(View.GONE);
                        }
                    } else {
                        searchTransparentMask.setVisibility(View.GONE);
                        if (JsonUtils.hasErrorMsg(courseDataResult)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(courseDataResult), Toast.LENGTH_SHORT).show();
                        }
                    }

                    hideLoadingDialog();
                } catch (JSONException e) {
                    searchTransparentMask.setVisibility(View.GONE);
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                searchTransparentMask.setVisibility(View.GONE);
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqSubjectSearch.startRequest();
    }

    /**
     * Opens the show-type popup with an all option and a second option, and highlights the one
     * matching `showType`. Picking either stores the value and reruns the first-page search. The
     * popup drops down from the order container.
     */
    @Click(R.id.ll_sort_container)
    public void sort() {
        searchTransparentMask.setVisibility(View.VISIBLE);

        mTxtSort.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
        mImgSort.setImageResource(R.mipmap.search_sort);
        // 创建PopupWindow的contentView
        View view = mInflater.inflate(R.layout.item_search_result_sort, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 全部
        final TextView txtNoStatus = (TextView) view.findViewById(R.id.txt_no_status);
        // 帮比
        final TextView txtStatus = (TextView) view.findViewById(R.id.txt_status);
        // 帮比type = 1
        if (showType == SHOW_TYPE_ALL) {
            // Pressed style marks the active option and normal style the other.
            txtNoStatus.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_pressed);
            txtNoStatus.setTextColor(getResources().getColor(R.color.common_white));
            txtStatus.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
            txtStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
        } else if (showType == SHOW_TYPE_BANGBI) {
            txtNoStatus.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
            txtNoStatus.setTextColor(getResources().getColor(R.color.common_font_color1));
            txtStatus.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_pressed);
            txtStatus.setTextColor(getResources().getColor(R.color.common_white));
        }

        // 消失时恢复筛选栏样式
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                searchTransparentMask.setVisibility(View.GONE);
                mTxtSort.setTextColor(getResources().getColor(R.color.common_font_color1));
                mImgSort.setImageResource(R.mipmap.search_sort_normal);
            }
        });

        // 全部点击时进行的操作
        txtNoStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is stored before `initData` because `searchForCourse` reads `showType`
                // when it builds the request.
                showType = SHOW_TYPE_ALL;
                popupWindow.dismiss();
                initData();
            }
        });

        // 帮比点击时进行的操作
        txtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType = SHOW_TYPE_BANGBI;
                popupWindow.dismiss();
                initData();
            }
        });

        // 这里如果不设置下面的setTouchable(true)和setTouchInterceptor的话
        // 则会出现点击弹窗内容区后，弹窗就自动收起来的问题
        // 这里我们在弹窗内容区设置点击监听，但是什么都不做
        // 即目的是作为一个假的点击区域
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 直接返回false，不做任何处理
                return false;
            }
        });

        // 设置一个透明的背景，不然无法实现点击弹窗外区域关闭弹窗的功能
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.showAsDropDown(mOrderContainer);
    }


    /**
     * Opens the order popup with distance, second and fee rows. The second row's text is the
     * layout default for course, "口碑最多" for school and "即将开始" for activity. The row matching the
     * current category's order type is highlighted.
     */
    @Click(R.id.ll_order_container)
    public void selectOrder() {
        searchTransparentMask.setVisibility(View.VISIBLE);

        mTxtOrderType.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
        mImgAreaArray.setImageResource(R.mipmap.search_order);
        // 创建PopupWindow的contentView
        View view = mInflater.inflate(R.layout.item_search_result_order, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 按距离
        TextView txtDistance = (TextView) view.findViewById(R.id.txt_order_distance);
        // 按销量
        TextView txtSale = (TextView) view.findViewById(R.id.txt_order);
        // 按费用
        TextView txtFee = (TextView) view.findViewById(R.id.txt_order_fee);

        // 按距离
        ImageView imgDistance = (ImageView) view.findViewById(R.id.img_selected_distance);
        // 按销量
        ImageView imgSale = (ImageView) view.findViewById(R.id.img_selected);
        // 按费用
        ImageView imgFee = (ImageView) view.findViewById(R.id.img_selected_fee);

        // The fee row is clickable in every category, but only activity search acts on it.
        RelativeLayout rlOrderFeeContainer = (RelativeLayout) view.findViewById(R.id.rl_order_fee_container);
        switch (mCategory) {
            case "course":
                // For course and school any non-zero order type highlights the second row.
                if (mCourseOrderType == 0){
                    txtDistance.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
                    imgDistance.setVisibility(View.VISIBLE);
                } else {
                    txtSale.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
                    imgSale.setVisibility(View.VISIBLE);
                }
                break;
            case "school":
                txtSale.setText("口碑最多");
                if (mSchoolOrderType == 0){
                    txtDistance.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
                    imgDistance.setVisibility(View.VISIBLE);
                } else {
                    txtSale.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
                    imgSale.setVisibility(View.VISIBLE);
                }
                break;
            case "activity":
                txtSale.setText("即将开始");
                // Activity has three order types, so each one highlights its own row; a value
                // outside 0–2 highlights none.
                if (mActivityOrderType == 0) {
                    txtDistance.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
                    imgDistance.setVisibility(View.VISIBLE);
                } else if (mActivityOrderType == 1) {
                    txtSale.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
                    imgSale.setVisibility(View.VISIBLE);
                } else if (mActivityOrderType == 2) {
                    txtFee.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
                    imgFee.setVisibility(View.VISIBLE);
                }
                break;
        }

        // 按费用点击时进行的操作
        rlOrderFeeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside activity search the fee row just closes the popup, leaving the order and
                // results unchanged.
                if (!"activity".equals(mCategory)) {
                    popupWindow.dismiss();
                    return;
                }
                // Activity order 2 is sent as the sort value, and the "normal,suspended" status
                // filter is dropped because it is only added for order 0.
                mActivityOrderType = 2;
                mTxtOrderType.setText("价格最低");
                popupWindow.dismiss();
                initData();
            }
        });

        // 按距离点击时进行的操作
        view.findViewById(R.id.rl_order_distance_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current category's order field changes, so switching category later
                // restores that category's own order label in `initSearchType`.
                switch (mCategory) {
                    case "course":
                        mCourseOrderType = 0;
                        mTxtOrderType.setText("距离最近");
                        break;
                    case "school":
                        mSchoolOrderType = 0;
                        mTxtOrderType.setText("距离最近");
                        break;
                    case "activity":
                        mActivityOrderType = 0;
                        mTxtOrderType.setText("距离最近");
                        break;
                }
                popupWindow.dismiss();
                initData();
            }
        });

        // 按销量点击时进行的操作
        view.findViewById(R.id.rl_order_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets order 1 for the current category. School order 1 adds a reputation-count
                // descending sort to its request.
                switch (mCategory) {
                    case "course":
                        mCourseOrderType = 1;
                        mTxtOrderType.setText("优惠最多");
                        break;
                    case "school":
                        mSchoolOrderType = 1;
                        mTxtOrderType.setText("口碑最多");
                        break;
                    case "activity":
                        mActivityOrderType = 1;
                        mTxtOrderType.setText("即将开始");
                        break;
                }
                popupWindow.dismiss();
                initData();
            }
        });

        // 消失时恢复筛选栏样式
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on any dismissal, whether by an option tap or a tap outside, so the mask and
            // order-bar styling are always restored.
            @Override
            public void onDismiss() {
                searchTransparentMask.setVisibility(View.GONE);
                mTxtOrderType.setTextColor(getResources().getColor(R.color.common_font_color1));
                mImgAreaArray.setImageResource(R.mipmap.search_order_normal);
            }
        });

        // 这里如果不设置下面的setTouchable(true)和setTouchInterceptor的话
        // 则会出现点击弹窗内容区后，弹窗就自动收起来的问题
        // 这里我们在弹窗内容区设置点击监听，但是什么都不做
        // 即目的是作为一个假的点击区域
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 直接返回false，不做任何处理
                return false;
            }
        });

        // 设置一个透明的背景，不然无法实现点击弹窗外区域关闭弹窗的功能
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.showAsDropDown(mOrderContainer);
    }

    /**
     * Loads the city info needed by every request. When the caller passed a keyword, it prefills
     * the input, puts the cursor at the end and labels the category from `mCategories`. Types 0
     * and 2 use index 0, type 1 index 1 and type 3 index 2.
     */
    private void initSearchBar() {
        mCityInfo = SPUtils.getCityInfo();
        mKeyWord = getIntent().getStringExtra("keyword");
        // Without a keyword, the input and category label stay as the layout defines them.
        if (!ValidateUtils.isEmpty(mKeyWord)) {
            // The new text is not empty, so the text watcher added earlier does not close the
            // screen.
            mEdtSearchInput.setText(mKeyWord);
            mEdtSearchInput.setSelection(mKeyWord.length());
            try {
                switch (mSearchType) {
                    case 0:
                        mTxtSearchCategory.setText(mCategories.getJSONObject(0).getString("hint"));
                        break;
                    case 1:
                        mTxtSearchCategory.setText(mCategories.getJSONObject(1).getString("hint"));
                        break;
                    case 2:
                        mTxtSearchCategory.setText(mCategories.getJSONObject(0).getString("hint"));
                        break;
                    case 3:
                        mTxtSearchCategory.setText(mCategories.getJSONObject(2).getString("hint"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tap requests the grade list again rather than reusing the last one.
     */
    @Click(R.id.img_grade_array)
    public void selectGrade() {
        getGradeData();
    }

    /**
     * Each tap requests the subject list again before the popup opens.
     */
    @Click(R.id.ll_course_container)
    public void selectCourse() {
        getCourseData();
    }

    /**
     * Shows the grade grid. Position 0 is the all-grades entry and position p maps to `gradeData[p
     * - 1]`; for example, tapping position 3 selects `gradeData[2]`. A pick updates
     * `mStrSelected`, `mObjSelectGrade` and the label, then reruns the first page of the current
     * category.
     */
    private void showGrades(final JSONArray gradeData) {
        // The label and arrow are highlighted only while the arrow's rotation is 0.
        if (mImgGradeArray.getRotation() == 0) {
            mTxtSelectedGrade.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
            mImgGradeArray.setImageResource(R.mipmap.search_spread_warning);
        }
        // 创建PopupWindow的contentView
        View contentView = mInflater.inflate(R.layout.fragment_search_grade_select_popup, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 消失时恢复筛选栏样式
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                searchTransparentMask.setVisibility(View.GONE);
                // With a grade selected the label keeps its highlight after closing; only the
                // all-grades state reverts to the normal colour.
                if (mObjSelectGrade == null) {
                    mTxtSelectedGrade.setTextColor(getResources().getColor(R.color.common_font_color1));
                }
                mImgGradeArray.setImageResource(R.mipmap.search_spread);
            }
        });

        GridView gradeList = (GridView) contentView.findViewById(R.id.gv_all_grade_container);
        // The adapter receives the selected text so it can mark the current grade.
        mGradeAdapter = new PromoteSearchGradeListAdapter(SearchResultActivity.this, gradeData, mStrSelected);
        gradeList.setAdapter(mGradeAdapter);
        gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is restyled right away, before the popup closes.
                TextView gradeName = (TextView) view.findViewById(R.id.txt_grade);
                gradeName.setBackgroundResource(R.drawable.shape_search_grade_list_selected);
                gradeName.setTextColor(getResources().getColor(R.color.common_theme_color1));

                // Position 0 clears the filter: the empty text and the null object mean no
                // age-grade value is sent.
                if (position != 0) {
                    try {
                        // A missing "text" key throws, and the catch leaves the previous selection
                        // in place while the search below still runs.
                        mStrSelected = gradeData.getJSONObject(position - 1).getString("text");
                        mTxtSelectedGrade.setText(gradeData.getJSONObject(position - 1).getString("text"));
                        mObjSelectGrade = gradeData.getJSONObject(position - 1);
                        Log.d(TAG, "mObjSelectGrade ======= " + mObjSelectGrade);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mTxtSelectedGrade.setText("全部年级");
                    mStrSelected = "";
                    mObjSelectGrade = null;
                }

                popupWindow.dismiss();
                // Resets paging and reruns the first page for `mCategory`, the same steps as
                // `initData`.
                switch (mCategory) {
                    case "course":
                        mSkip = 0;
                        searchForCourse();
                        break;
                    case "school":
                        mSkip = 0;
                        searchForSchool();
                        break;
                    case "activity":
                        mSkip = 0;
                        searchForActivity();
                        break;
                }
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 设置一个透明的背景，不然无法实现点击弹窗外区域关闭弹窗的功能
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.showAsDropDown(mGradeContainer);
    }

    /**
     * Same pattern as the grade popup, but for subjects. Position 0 clears the filter, position p
     * selects `courseData[p - 1]`, its "name" is shown and its "_id" is later sent as the subject
     * filter.
     */
    private void showCourse(final JSONArray courseData) {
        if (mImgCourseArray.getRotation() == 0) {
            mTxtSelectedCourse.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));
            mImgCourseArray.setImageResource(R.mipmap.search_spread_warning);
        }
        // 创建PopupWindow的contentView
        View contentView = mInflater.inflate(R.layout.fragment_search_course_select_popup, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 消失时恢复筛选栏样式
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                searchTransparentMask.setVisibility(View.GONE);
                // The subject label keeps its highlight after closing only while a subject is
                // selected.
                if (mObjSelectCourse == null) {
                    mTxtSelectedCourse.setTextColor(getResources().getColor(R.color.common_font_color1));
                }
                mImgCourseArray.setImageResource(R.mipmap.search_spread);
            }
        });

        GridView gradeList = (GridView) contentView.findViewById(R.id.gv_all_course_container);
        mCourseAdapter = new PromoteSearchCourseListAdapter(SearchResultActivity.this, courseData, mStrSelectedCourse);
        gradeList.setAdapter(mCourseAdapter);
        gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is repainted in the normal tag style before the popup closes.
                TextView selectCourse = (TextView) view.findViewById(R.id.txt_course);
                selectCourse.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
                selectCourse.setTextColor(getResources().getColor(R.color.common_font_color1));
                // For example, position 1 selects `courseData[0]`.
                if (position != 0) {
                    try {
                        mStrSelectedCourse = courseData.getJSONObject(position - 1).getString("name");
                        mTxtSelectedCourse.setText(courseData.getJSONObject(position - 1).getString("name"));
                        mObjSelectCourse = courseData.getJSONObject(position - 1);

                        Log.d(TAG, "mObjSelectCourse ======= " + mObjSelectCourse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mTxtSelectedCourse.setText("全部课程");
                    mStrSelectedCourse = "";
                    mObjSelectCourse = null;
                }

                popupWindow.dismiss();
                // The new subject takes effect on the next first-page search for the current
                // category; activity requests do not send it.
                switch (mCategory) {
                    case "course":
                        mSkip = 0;
                        searchForCourse();
                        break;
                    case "school":
                        mSkip = 0;
                        searchForSchool();
                        break;
                    case "activity":
                        mSkip = 0;
                        searchForActivity();
                        break;
                }
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 设置一个透明的背景，不然无法实现点击弹窗外区域关闭弹窗的功能
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.showAsDropDown(mCourseContainer);
    }


    /**
     * init
     */
    private void initSearch() {
        // Stored history may be missing, so an empty list is used; later keyboard searches can
        // then add to it.
        historyRecord = UserInfoUtils.getSpUserSearchHistoryRecord();
        if (historyRecord == null) {
            historyRecord = new ArrayList<>();
        }


        // If either coordinate is missing or empty, both are replaced by the AppConstant defaults,
        // so a request never mixes a stored value with a default one.
        mLongitude = SPUtils.getLongitude();
        mLatitude = SPUtils.getLatitude();
        if (mLongitude == null || "".equals(mLongitude) || mLatitude == null || "".equals(mLatitude)) {
            mLongitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            mLatitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }

        // The four adapters are created once and reused; first-page searches call `setData` on
        // them and load-more calls `addData`.
        mCourseListAdapter = new PromoteMainCourseListAdapter(SearchResultActivity.this);
        mActivityListAdapter = new PromoteMainActivityListAdapter(SearchResultActivity.this);
        mMatchListAdapter = new PromoteMainMatchListAdapter(SearchResultActivity.this);
        mSchoolListAdapter = new PromoteMainSchoolListAdapter(SearchResultActivity.this);

        // Must run before the user can scroll, so the first page can be extended.
        initListLoadMore();

        mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap opens the detail page that matches the category the list is currently
                // showing. The item is read from that category's adapter, so positions line up.
                switch (mListCategory) {
                    // Reads the product "_id" and the integer "address.distance", formatted by
                    // CommonUtils. A missing key throws, and the catch logs it without navigating.
                    case "course":
                        try {
                            ProductDetailActivity_
                                    .intent(SearchResultActivity.this)
                                    .extra("productId", ((JSONObject) mCourseListAdapter.getItem(position)).getString("_id"))
                                    .extra("distance", CommonUtils.formatDistance(((JSONObject) mCourseListAdapter.getItem(position)).getJSONObject("address").getInt("distance")))
                                    .start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The activity's "fee" is passed on as a string together with its id.
                    case "activity":
                        try {
                            ActivityDetailActivity_
                                    .intent(SearchResultActivity.this)
                                    .extra("activityId", ((JSONObject) mActivityListAdapter.getItem(position)).getString("_id"))
                                    .extra("fee", ((JSONObject) mActivityListAdapter.getItem(position)).getString("fee"))
                                    .start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "match":
                        try {
                            ContestDetailActivity_
                                    .intent(SearchResultActivity.this)
                                    .extra("contestId", ((JSONObject) mMatchListAdapter.getItem(position)).getString("_id"))
                                    .start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // School details need only the school's "_id".
                    case "school":
                        try {
                            SchoolDetailActivity_
                                    .intent(SearchResultActivity.this)
                                    .extra("schoolId", ((JSONObject) mSchoolListAdapter.getItem(position)).getString("_id"))
                                    .start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 列表滚动加载更多监听事件
    private void initListLoadMore() {
        // The scroll view calls this listener at the bottom. Each load-more callback then unlocks
        // loading or hides the loading view at the last page.
        mSvSearchResult.setOnLoadMoreListener(new OnSearchResultListLoadMoreListener());
    }

    /**
     * Dispatches on `mCategory`, so a load-more always asks for the category most recently chosen.
     */
    private class OnSearchResultListLoadMoreListener implements CustomScrollView.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
            switch (mCategory) {
                case "course":
                    courseListLoadMore();
                    break;
                case "activity":
                    activityListLoadMore();
                    break;
                case "school":
                    schoolListLoadMore();
                    break;
            }
        }
    }

    /**
     * ---------------- 课程 ----------------------
     **/
    private void courseListLoadMore() {
        mSearchKeyword = mEdtSearchInput.getText().toString().trim();
        ReqProductSearch reqProductSearch = new ReqProductSearch();
        reqProductSearch.setLongitude(mLongitude);
        reqProductSearch.setLatitude(mLatitude);
        reqProductSearch.setSort(mCourseOrderType);

        // Province and city share one try, so a missing "province" key also leaves the city unset.
        try {
            reqProductSearch.setProvince(mCityInfo.getString("province"));
            reqProductSearch.setCity(mCityInfo.getString("city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqProductSearch.setBvFrom(showType);

        if (mObjSelectGrade != null) {
            try {
                reqProductSearch.setAgeGrades(mObjSelectGrade.getString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mObjSelectCourse != null) {
            try {
                reqProductSearch.setSubjects(mObjSelectCourse.getString("_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Skip and limit are sent as strings; the skip is the number of items already loaded.
        reqProductSearch.setSkip(String.valueOf(mSkip));
        reqProductSearch.setLimit(String.valueOf(mLimit));
        // An empty keyword is left out, so the search covers all items matching the filters.
        if (ValidateUtils.isStrNotEmpty(mSearchKeyword)) {
            reqProductSearch.setKeyword(mSearchKeyword);
        }
        reqProductSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            // No loading dialog is shown for load-more, so the list stays usable while the next
            // page loads.
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject courseResult = new JSONObject(response);
                    Log.d(TAG, "courseResult ======== " + courseResult);
                    if (courseResult.getBoolean("success")) {
                        // 获取下一次分页的skip
                        mSkip = mSkip + courseResult.getJSONArray("result").length();

                        // Appending keeps the items already shown and their positions, so item
                        // taps still line up.
                        mCourseListAdapter.addData(courseResult.getJSONArray("result"));
                        // 更新列表数据
                        mCourseListAdapter.notifyDataSetChanged();

                        // 判断是否是最后一页
                        if (courseResult.getJSONArray("result").length() < mLimit) {
                            mSvSearchResult.setLoadingViewInvisible();
                        } else {
                            mSvSearchResult.setLoadingUnlocked();
                        }
                    } else {
                        // A failed page unlocks loading so the next scroll can retry. The no-data
                        // hint appears only if the list is still empty and the server gave an
                        // error message.
                        mSvSearchResult.setLoadingUnlocked();
                        if (JsonUtils.hasErrorMsg(courseResult)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(courseResult), Toast.LENGTH_SHORT).show();
                            // 没有结果时，显示无数据提示信息
                            if (mCourseListAdapter.getCount() == 0) {
                                showNoDataHint();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors unlock loading so a later scroll can retry.
                mSvSearchResult.setLoadingUnlocked();
            }
        });
        reqProductSearch.startRequest();
    }

    /**
     * First-page course search: it sends no skip value and replaces the list. The show type, sort,
     * grade, subject and keyword are read from their fields when the request is built.
     */
    private void searchForCourse() {
        mSearchKeyword = mEdtSearchInput.getText().toString().trim();
        ReqProductSearch reqProductSearch = new ReqProductSearch();
        reqProductSearch.setLongitude(mLongitude);
        reqProductSearch.setLatitude(mLatitude);
        try {
            reqProductSearch.setProvince(mCityInfo.getString("province"));
            reqProductSearch.setCity(mCityInfo.getString("city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqProductSearch.setBvFrom(showType);
        reqProductSearch.setSort(mCourseOrderType);
        if (mObjSelectGrade != null) {
            try {
                reqProductSearch.setAgeGrades(mObjSelectGrade.getString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mObjSelectCourse != null) {
            try {
                reqProductSearch.setSubjects(mObjSelectCourse.getString("_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        reqProductSearch.setLimit(String.valueOf(mLimit));
        if (ValidateUtils.isStrNotEmpty(mSearchKeyword)) {
            reqProductSearch.setKeyword(mSearchKeyword);
        }
        reqProductSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject courseResult = new JSONObject(response);
                    Log.d(TAG, "courseResult ======== " + courseResult);
                    if (courseResult.getBoolean("success")) {
                        // Replacing the data and then setting the adapter switches the list to
                        // courses, even if it was showing another category.
                        mCourseListAdapter.setData(courseResult.getJSONArray("result"));
                        mSearchResultList.setAdapter(mCourseListAdapter);
                        // Recorded together with the adapter swap, so item taps read the adapter
                        // that is actually shown.
                        mListCategory = "course";
                        mSvSearchResult.judgeWhetherNeedLoadingView();

                        // The next load-more starts after this page; for example, 10 results make
                        // `mSkip` 10.
                        mSkip = courseResult.getJSONArray("result").length();
                        if (mSkip == 0) {
                            // 没有结果时，显示无数据提示信息
                            showNoDataHint();
                        } else {
                            hideNoDataHint();
                        }
                    } else {
                        // On a failed response the previous list stays. The no-data hint is shown
                        // only when the server sent an error message.
                        if (JsonUtils.hasErrorMsg(courseResult)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(courseResult), Toast.LENGTH_SHORT).show();
                            // 没有结果时，显示无数据提示信息
                            showNoDataHint();
                        }
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    // A parse failure still closes the loading dialog.
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqProductSearch.startRequest();
    }

    /**
     * ---------------- 活动 ----------------------
     **/
    private void searchForActivity() {
        // First-page activity search. It adds a status filter only for order 0 and always sends
        // sponsor type "_all". It sends no subject or show-type value.
        mSearchKeyword = mEdtSearchInput.getText().toString().trim();
        ReqActivityNearby reqActivityNearby = new ReqActivityNearby();
        reqActivityNearby.setLongitude(mLongitude);
        reqActivityNearby.setLatitude(mLatitude);

        // Orders 1 and 2 send no status, so their results may include other statuses.
        if (mActivityOrderType == 0) {
            reqActivityNearby.setStatus("normal,suspended");
        }

        reqActivityNearby.setSort(mActivityOrderType);

        reqActivityNearby.setSponsorType("_all");

        // The grade setting sits inside the province and city try, so a missing "province" key
        // also skips the city and grade filters.
        try {
            reqActivityNearby.setProvince(mCityInfo.getString("province"));
            reqActivityNearby.setCity(mCityInfo.getString("city"));
            if (mObjSelectGrade != null) {
                try {
                    reqActivityNearby.setAgeGrades(mObjSelectGrade.getString("code"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqActivityNearby.setLimit(String.valueOf(mLimit));
        if (ValidateUtils.isStrNotEmpty(mSearchKeyword)) {
            reqActivityNearby.setKeyword(mSearchKeyword);
        }

        reqActivityNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mActivityListAdapter.setData(resp.getJSONArray("result"));
                        mSearchResultList.setAdapter(mActivityListAdapter);
                        mListCategory = "activity";
                        mSvSearchResult.judgeWhetherNeedLoadingView();

                        // `mSkip` becomes the size of the first page, ready for
                        // `activityListLoadMore`.
                        mSkip = resp.getJSONArray("result").length();
                        if (mSkip == 0) {
                            // 没有结果时，显示无数据提示信息
                            showNoDataHint();
                        } else {
                            hideNoDataHint();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                            // 没有结果时，显示无数据提示信息
                            showNoDataHint();
                        }
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }

                // Runs after the try, so the dialog also closes after a failed response.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqActivityNearby.startRequest();
    }

    /**
     * Repeats the first-page activity parameters, including the order-0 status filter, so later
     * pages use the same query; it adds skip and appends the results.
     */
    private void activityListLoadMore() {
        mSearchKeyword = mEdtSearchInput.getText().toString().trim();
        ReqActivityNearby reqActivityNearby = new ReqActivityNearby();
        reqActivityNearby.setLongitude(mLongitude);
        reqActivityNearby.setLatitude(mLatitude);
        if (mActivityOrderType == 0) {
            reqActivityNearby.setStatus("normal,suspended");
        }
        reqActivityNearby.setSort(mActivityOrderType);
        reqActivityNearby.setSponsorType("_all");
        try {
            reqActivityNearby.setProvince(mCityInfo.getString("province"));
            reqActivityNearby.setCity(mCityInfo.getString("city"));
            if (mObjSelectGrade != null) {
                try {
                    reqActivityNearby.setAgeGrades(mObjSelectGrade.getString("code"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqActivityNearby.setSkip(String.valueOf(mSkip));
        reqActivityNearby.setLimit(String.valueOf(mLimit));
        if (ValidateUtils.isStrNotEmpty(mSearchKeyword)) {
            reqActivityNearby.setKeyword(mSearchKeyword);
        }

        reqActivityNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // 获取下一次分页的skip
                        mSkip = mSkip + resp.getJSONArray("result").length();

                        mActivityListAdapter.addData(resp.getJSONArray("result"));
                        // 更新列表数据
                        mActivityListAdapter.notifyDataSetChanged();

                        // 判断是否是最后一页
                        if (resp.getJSONArray("result").length() < mLimit) {
                            mSvSearchResult.setLoadingViewInvisible();
                        } else {
                            mSvSearchResult.setLoadingUnlocked();
                        }
                    } else {
                        // Unlike the course load-more, a failed activity page never shows the
                        // no-data hint.
                        mSvSearchResult.setLoadingUnlocked();
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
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
     * ---------------- 学校 ----------------------
     **/
    private void searchForSchool() {
        // First-page school search. It always sends status "normal" and adds the reputation-count
        // descending sort only for order 1. Order 0 sends no sort value.
        mSearchKeyword = mEdtSearchInput.getText().toString().trim();
        ReqSchoolNearby reqSchoolNearby = new ReqSchoolNearby();
        reqSchoolNearby.setLongitude(mLongitude);
        reqSchoolNearby.setLatitude(mLatitude);
        reqSchoolNearby.setStatus("normal");

        if (mSchoolOrderType == 1) {
            reqSchoolNearby.setSort("statistics.reputationCount:desc");
        }

        // The grade and subject filters are set inside the province and city try, so a missing
        // "province" key skips all of them.
        try {
            reqSchoolNearby.setProvince(mCityInfo.getString("province"));
            reqSchoolNearby.setCity(mCityInfo.getString("city"));
            if (mObjSelectGrade != null) {
                try {
                    reqSchoolNearby.setAgeGrades(mObjSelectGrade.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mObjSelectCourse != null) {
                try {
                    reqSchoolNearby.setSubjects(mObjSelectCourse.getString("_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqSchoolNearby.setLimit(String.valueOf(mLimit));
        if (ValidateUtils.isStrNotEmpty(mSearchKeyword)) {
            reqSchoolNearby.setKeyword(mSearchKeyword);
        }
        reqSchoolNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mSchoolListAdapter.setData(resp.getJSONArray("result"));
                        mSearchResultList.setAdapter(mSchoolListAdapter);
                        mListCategory = "school";
                        mSvSearchResult.judgeWhetherNeedLoadingView();
                        // `mSkip` starts from the number of schools returned in this first page.
                        mSkip = resp.getJSONArray("result").length();
                        if (mSkip == 0) {
                            // 没有结果时，显示无数据提示信息
                            showNoDataHint();
                        } else {
                            hideNoDataHint();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                            // 没有结果时，显示无数据提示信息
                            showNoDataHint();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every parsed or failed response, including the parse-error path.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqSchoolNearby.startRequest();
    }

    /**
     * Repeats the first-page school parameters with the current skip and appends the next page.
     */
    private void schoolListLoadMore() {
        mSearchKeyword = mEdtSearchInput.getText().toString().trim();
        ReqSchoolNearby reqSchoolNearby = new ReqSchoolNearby();
        reqSchoolNearby.setLongitude(mLongitude);
        reqSchoolNearby.setLatitude(mLatitude);
        if (mSchoolOrderType == 1) {
            reqSchoolNearby.setSort("statistics.reputationCount:desc");
        }
        reqSchoolNearby.setStatus("normal");
        try {
            reqSchoolNearby.setProvince(mCityInfo.getString("province"));
            reqSchoolNearby.setCity(mCityInfo.getString("city"));
            if (mObjSelectGrade != null) {
                try {
                    reqSchoolNearby.setAgeGrades(mObjSelectGrade.getString("code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mObjSelectCourse != null) {
                try {
                    reqSchoolNearby.setSubjects(mObjSelectCourse.getString("_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqSchoolNearby.setSkip(String.valueOf(mSkip));
        reqSchoolNearby.setLimit(String.valueOf(mLimit));
        if (ValidateUtils.isStrNotEmpty(mSearchKeyword)) {
            reqSchoolNearby.setKeyword(mSearchKeyword);
        }
        reqSchoolNearby.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // 获取下一次分页的skip
                        mSkip = mSkip + resp.getJSONArray("result").length();

                        mSchoolListAdapter.addData(resp.getJSONArray("result"));
                        // 更新列表数据
                        mSchoolListAdapter.notifyDataSetChanged();
                        Log.d("ReqSchoolNearby", "result length = " + resp.getJSONArray("result").length());
                        // 判断是否是最后一页
                        if (resp.getJSONArray("result").length() < mLimit) {
                            mSvSearchResult.setLoadingViewInvisible();
                        } else {
                            mSvSearchResult.setLoadingUnlocked();
                        }
                    } else {
                        mSvSearchResult.setLoadingUnlocked();
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(SearchResultActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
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
     * -----------公共部分-------------
     **/
    private void showNoDataHint() {
        // The hint follows `mCategory`, not `mListCategory`, so after a category switch whose
        // first search fails, it shows the new category's text above the old list. An unknown
        // value shows the container with its previous image and text.
        switch (mCategory) {
            case "course":
                mImgNoData.setImageResource(R.mipmap.promote_main_course_list_no_data);
                mTxtNoDataHint.setText(getString(R.string.promote_main_course_list_no_data_txt));
                break;
            case "activity":
                mImgNoData.setImageResource(R.mipmap.promote_main_activity_list_no_data);
                mTxtNoDataHint.setText(getString(R.string.promote_main_activity_list_no_data_txt));
                break;
            case "match":
                mImgNoData.setImageResource(R.mipmap.promote_main_activity_list_no_data);
                mTxtNoDataHint.setText(getString(R.string.promote_main_match_list_no_data_txt));
                break;
            case "school":
                mImgNoData.setImageResource(R.mipmap.promote_main_school_list_no_data);
                mTxtNoDataHint.setText(getString(R.string.promote_main_school_list_no_data_txt));
                break;
            default:
                break;
        }
        mLlNoDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called only after a first-page search that returned at least one item.
     */
    private void hideNoDataHint() {
        mLlNoDataContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the category list built from `mCategories`, with the current type passed to the
     * adapter for highlighting. Picking a different row updates the input hint, the category label
     * and `mSearchType`, then resets the filter rows and reruns the first page.
     */
    private void showCategorySelectPopup() {
        // 创建PopupWindow的contentView
        View contentView = mInflater.inflate(R.layout.fragment_main_promote_search_category_popup, null);

        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(contentView, CommonUtils.dip2px(this, 130), CommonUtils.dip2px(this, 140), true);

        // Nothing needs restoring here, because this popup never shows the mask.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        ListView lvSearchCategory = (ListView) contentView.findViewById(R.id.lv_search_category);
        // The adapter gets the raw search type, and the click handler maps it to a row itself.
        PromoteSearchCategoryLvAdapter promoteSearchCategoryLvAdapter = new PromoteSearchCategoryLvAdapter(SearchResultActivity.this, mCategories, mSearchType);
        lvSearchCategory.setAdapter(promoteSearchCategoryLvAdapter);
        lvSearchCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the type to its row: type 3 to row 2, type 2 to row 0, otherwise the same
                // number. For example, with type 2 a tap on row 0 does nothing and the popup stays
                // open.
                int currentRow = mSearchType == 3 ? 2 : (mSearchType == 2 ? 0 : mSearchType);
                if (currentRow != position) {
                    view.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.shape_search_category_popup_selected);
                    TextView selectCategory = (TextView) view.findViewById(R.id.txtSearchCategory);
                    selectCategory.setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));

                    // 更新数据
                    try {
                        // The entry's "name" becomes the input hint and its "hint" the category
                        // label.
                        mEdtSearchInput.setHint(mCategories.getJSONObject(position).getString("name"));
                        mTxtSearchCategory.setText(mCategories.getJSONObject(position).getString("hint"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 取消其他条目的选中
                    if (mSearchType == 3) {
                        // When the current search type is 3, its row in the list is at position 2,
                        // so the child to un-highlight is at mSearchType - 1. For types 0 and 1 the
                        // type and the row index are the same, and type 2 uses row 0.
                        parent.getChildAt(mSearchType - 1).findViewById(R.id.rl_main).setBackgroundResource(0);
                        TextView unselected = (TextView) parent.getChildAt(mSearchType - 1).findViewById(R.id.txtSearchCategory);
                        unselected.setTextColor(getResources().getColor(R.color.common_white));
                    } else {
                        // Clears the highlight from the row the current type sat on.
                        parent.getChildAt(currentRow).findViewById(R.id.rl_main).setBackgroundResource(0);
                        TextView unselected = (TextView) parent.getChildAt(currentRow).findViewById(R.id.txtSearchCategory);
                        unselected.setTextColor(getResources().getColor(R.color.common_white));
                    }

                    // Row 2 maps back to type 3 and rows 0 and 1 to types 0 and 1, so type 2 is
                    // never chosen here.
                    if (position == 2) {
                        mSearchType = 3;
                    } else {
                        mSearchType = position;
                    }
                    // `initSearchType` must run first so `initData` sees the new `mCategory`. The
                    // grade and subject filters carry over to the new category.
                    initSearchType();
                    initData();
                    popupWindow.dismiss();
                }
            }
        });

        // 这里如果不设置下面的setTouchable(true)和setTouchInterceptor的话
        // 则会出现 点击弹窗内容区后，弹窗就自动收起来的问题
        // 这里我们在弹窗内容区设置点击监听，但是什么都不做
        // 即目的是作为一个假的点击区域
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 直接返回false，不做任何处理
                return false;
            }
        });
        // 设置一个透明的背景，不然无法实现点击弹窗外区域关闭弹窗的功能
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.showAsDropDown(mLlSearchCategorySpread, -10, -30);
    }

    /**
     * Builds the fixed category list. Its order (course, activity, school) sets the row indices
     * used by `initSearchBar` and the category popup. Each entry's "name" is used as the input
     * hint and its "hint" as the category label.
     */
    private void initSearchCategoriesData() {
        mCategories = new JSONArray();
        JSONObject course = new JSONObject();
        JSONObject activity = new JSONObject();
        JSONObject school = new JSONObject();

        try {
            course.put("type", "course");
            course.put("name", "搜课程");
            course.put("hint", "课程");

            activity.put("type", "activity");
            activity.put("name", "搜活动");
            activity.put("hint", "活动");

            school.put("type", "school");
            school.put("name", "搜学校");
            school.put("hint", "学校");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The entries are appended after the try, so all three indices exist even if a put failed.
        mCategories.put(course);
        mCategories.put(activity);
        mCategories.put(school);
    }

    /**
     * Wires the input: clearing it closes the screen, and the keyboard search action records the
     * keyword and reruns the first page.
     */
    private void watchSearch() {
        mEdtSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that leaves the field empty, such as deleting the last character,
                // finishes with "cancel" like the cancel button.
                if (s.length() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "cancel");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mEdtSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandle = false;
                // Only the search action is handled; other editor actions get the default
                // behaviour because false is returned.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(SearchResultActivity.this);
                    String keyword = mEdtSearchInput.getText().toString().trim();

                    // Whitespace-only input trims to empty, so history is unchanged and the search
                    // runs without a keyword.
                    if (!ValidateUtils.isEmpty(keyword)) {
                        // A repeated keyword moves to the front instead of being added twice; for
                        // example, [a, b, c] searched with "b" becomes [b, a, c].
                        if (!isInHistory(keyword)) {
                            historyRecord.add(0, keyword);
                        } else if (historyRecord.remove(keyword)) {
                            historyRecord.add(0, keyword);
                        }
                    }
                    // The history is saved even when it did not change.
                    UserInfoUtils.saveSearchHistoryRecord(historyRecord);
                    // Reruns the first page; the request reads the same trimmed text from the
                    // input.
                    initData();
                    isHandle = true;
                }
                return isHandle;
            }
        });
    }

    /**
     * Uses exact, case-sensitive string equality through `List.contains`.
     */
    private boolean isInHistory(String keyword) {
        return historyRecord.contains(keyword);
    }
}
