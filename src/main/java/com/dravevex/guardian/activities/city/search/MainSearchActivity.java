/*
 * A search entry screen. At startup it reads the stored city and the starting search type from the
 * launching intent, then builds a fixed three-row category array in the order course, activity,
 * school. It uses that array to fill the input hint and the category label, shows the saved search
 * history, and loads a grid of server-recommended keywords for the current type. Every route to a
 * search (the keyboard search action, a history row or a recommendation cell) starts the result
 * screen with the type, the keyword and the three order-type extras, using request code 100.
 * Search types 0 and 2 both map to category row 0, type 1 to row 1 and type 3 to row 2. The
 * category popup changes the type and reloads the recommendations. The "type" extra that the
 * result screen returns decides whether the history is rebuilt or this screen closes as well.
 */
package com.dravevex.guardian.activities.city.search;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.PromoteSearchCategoryLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqRecommendActivities;
import com.dravevex.guardian.request.ReqRecommendProducts;
import com.dravevex.guardian.request.ReqRecommendSchools;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.GuideView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main_search)
public class MainSearchActivity extends BaseFragmentActivity {
    /**
     * Tag for the debug logs written by the category popup and the recommendation callbacks.
     */
    private static final String TAG = MainSearchActivity.class.getSimpleName();

    @ViewById(R.id.txt_search_category)
    TextView mTxtSearchCategory;
    @ViewById(R.id.list_history)
    CustomListView mListHistory;
    @ViewById(R.id.edt_search_input)
    EditText mEditSearchInput;
    @ViewById(R.id.grid_recommend)
    CustomGridView mGridRecommend;
    @ViewById(R.id.ll_search_category_spread)
    LinearLayout mLlSearchCategorySpread;

    /**
     * Stored city JSON whose "province" and "city" values go into each recommendation request. If
     * either key is missing, the JSONException is printed and the request is still started without
     * that value.
     */
    private JSONObject mCityInfo;

    /**
     * Expected range is 0 to 3, where 0 and 2 both mean course. Any other value matches no switch
     * case, so the hint, label, category string and recommendations are all left unset.
     */
    private int mSearchType;
    private JSONArray mCategories;
    /**
     * Category string for the search type read from the intent: "course", "activity" or "school".
     * It is assigned only in initSearchType, and the category popup does not change it.
     */
    private String mCategory;
    /**
     * These three order types are copied from the intent (default 0) and forwarded unchanged on
     * every launch of the result screen.
     */
    private int mCourseOrderType;
    private int mActivityOrderType;
    private int mSchoolOrderType;

    /**
     * Request code passed with each result screen launch, so that onActivityResult reacts only to
     * replies from that screen.
     */
    private final int REQ_CODE_SEARCH_RESULT = 100;
    /**
     * When false, the history list shows at most three rows and the footer offers the full list.
     * When true, every row is shown and the footer clears the history. The footer listener,
     * HistoryListAdapter.setShowMore and getCount all share this flag.
     */
    private boolean isShowMoreHistory = false;

    /**
     * In-memory search history with the newest keyword at index 0. It is saved through
     * UserInfoUtils after each add or remove. The history adapter reads this field directly, so
     * assigning a new list here is picked up on the next notifyDataSetChanged.
     */
    ArrayList<String> historyRecord;
    private HistoryListAdapter mHistoryListAdapter;
    private RecommendListAdapter mRecommendListAdapter;

    private GuideView mGvHowSearchView;

    /**
     * Runs after the annotated views are bound, so every ViewById field is non-null by the time
     * initData uses them.
     */
    @AfterViews
    public void init() {
        initData();
    }

    /**
     * The order of calls matters. initSearchCategoriesData must fill mCategories before
     * initSearchType indexes it. initSearchType must set mSearchType before initSearchRecommend
     * switches on it. The editor listener only touches historyRecord when it fires, which happens
     * after initHistoryList has set it.
     */
    private void initData() {
        mCityInfo = SPUtils.getCityInfo();

        // Each order type defaults to 0 when the intent does not carry it.
        mCourseOrderType = getIntent().getIntExtra("courseOrderType", 0);
        mActivityOrderType = getIntent().getIntExtra("activityOrderType", 0);
        mSchoolOrderType = getIntent().getIntExtra("schoolOrderType", 0);

        watchSearch();
        initSearchCategoriesData();
        initSearchType();
        initHistoryList();
        initSearchRecommend();

        guideSearch();
    }

    /**
     * Runs at startup and again after a "cancel" result from the result screen. A null stored
     * history hides the list and substitutes an empty list, so later searches can add to it. An
     * empty but non-null list matches neither branch, which leaves the list's visibility and
     * adapter as they were.
     */
    private void initHistoryList() {
        historyRecord = UserInfoUtils.getSpUserSearchHistoryRecord();
        // Drops the footer from an earlier build, so a rebuilt list does not show two footers.
        if (footView != null) {
            mListHistory.removeFooterView(footView);
        }
        if (historyRecord == null) {
            mListHistory.setVisibility(View.GONE);
            historyRecord = new ArrayList<>();
        } else if (historyRecord.size() > 0) {
            mListHistory.setVisibility(View.VISIBLE);

            mHistoryListAdapter = new HistoryListAdapter();
            // The footer appears only for more than three entries. For example, 5 saved keywords
            // show 3 rows plus the footer until it is tapped.
            if (historyRecord.size() > 3) {
                footView = mInflater.inflate(R.layout.item_main_search_history_foorview, null);

                final TextView txt = (TextView) footView.findViewById(R.id.txt_foot);
                // The footer label follows the current expand flag. A list rebuilt while expanded
                // therefore starts with the "clear search history" text rather than the "all
                // search history" text.
                if (isShowMoreHistory) {
                    txt.setText("清除搜索记录");
                } else {
                    txt.setText("全部搜索记录");
                }

                mListHistory.addFooterView(footView);
                footView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap expands the list to every entry. The next tap wipes the
                        // stored history, swaps in an empty list that getCount then reports as 0
                        // rows, and hides the list.
                        if (!isShowMoreHistory) {
                            mHistoryListAdapter.setShowMore(true);
                            mHistoryListAdapter.notifyDataSetChanged();
                            txt.setText("清除搜索记录");
                        } else {
                            UserInfoUtils.clearSearchHistoryRecord();
                            historyRecord = new ArrayList<>();
                            mHistoryListAdapter.notifyDataSetChanged();
                            mListHistory.setVisibility(View.GONE);
                        }

                    }
                });
            }
            // The footer is added before setAdapter, an order that ListView on older Android
            // versions requires for header and footer views.
            mListHistory.setAdapter(mHistoryListAdapter);

            // Rows show historyRecord in order from index 0, so the clicked position indexes the
            // list directly. A history search is not moved to the front here; only typed searches
            // reorder the list.
            mListHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchResultActivity_.intent(MainSearchActivity.this).extra("searchType", mSearchType)
                            .extra("keyword", historyRecord.get(position)).extra("courseOrderType", mCourseOrderType)
                            .extra("activityOrderType", mActivityOrderType).extra("schoolOrderType", mSchoolOrderType).startForResult(REQ_CODE_SEARCH_RESULT);
                }
            });
        }
    }

    /**
     * Types 0 and 2 both load product recommendations. The grid listener is set once and reads
     * mSearchType when a cell is tapped, so a type changed later through the popup is the one
     * sent.
     */
    private void initSearchRecommend() {
        switch (mSearchType) {
            case 0:
                getRecommendProducts();
                break;
            case 1:
                getRecommendActivities();
                break;
            case 2:
                getRecommendProducts();
                break;
            case 3:
                getRecommendSchools();
                break;
        }

        mGridRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid item is the JSONObject from RecommendListAdapter.getItem, and its
                // "name" value becomes the keyword. Searches started from recommendations are not
                // added to the history.
                JSONObject data = (JSONObject) parent.getItemAtPosition(position);
                SearchResultActivity_.intent(MainSearchActivity.this).extra("searchType", mSearchType)
                        .extra("keyword", JsonUtils.getStringValue(data, "name")).extra("courseOrderType", mCourseOrderType)
                        .extra("activityOrderType", mActivityOrderType).extra("schoolOrderType", mSchoolOrderType).startForResult(REQ_CODE_SEARCH_RESULT);
            }
        });
    }

    /**
     * The row's "name" value becomes the input hint and its "hint" value becomes the category
     * label. For example, type 3 reads row 2 and sets the hint "搜学校" and the label "学校". This
     * relies on mCategories having already been built.
     */
    private void initSearchType() {
        mSearchType = getIntent().getIntExtra("searchType", 0);
        try {
            switch (mSearchType) {
                case 0:
                    mCategory = "course";
                    mEditSearchInput.setHint(mCategories.getJSONObject(0).getString("name"));
                    mTxtSearchCategory.setText(mCategories.getJSONObject(0).getString("hint"));
                    break;
                case 1:
                    mCategory = "activity";
                    mEditSearchInput.setHint(mCategories.getJSONObject(1).getString("name"));
                    mTxtSearchCategory.setText(mCategories.getJSONObject(1).getString("hint"));
                    break;
                case 2:
                    mCategory = "course";
                    mEditSearchInput.setHint(mCategories.getJSONObject(0).getString("name"));
                    mTxtSearchCategory.setText(mCategories.getJSONObject(0).getString("hint"));
                    break;
                case 3:
                    mCategory = "school";
                    mEditSearchInput.setHint(mCategories.getJSONObject(2).getString("name"));
                    mTxtSearchCategory.setText(mCategories.getJSONObject(2).getString("hint"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the category selector as a popup anchored below the tapped layout.
     */
    @Click(R.id.ll_search_category_spread)
    public void searchCategorySpread() {
        showCategorySelectPopup();
    }

    /**
     * The keyboard is hidden before finish so it does not stay open over the screen underneath.
     */
    @Click(R.id.txt_cancel)
    public void cancel() {
        CommonUtils.hideKeyboard(MainSearchActivity.this);
        finish();
    }

    // 搜索分类弹出框
    private void showCategorySelectPopup() {
        // Focusable popup sized 130 by 140 dp. The row adapter receives the current mSearchType to
        // mark the active row.
        View contentView = mInflater.inflate(R.layout.fragment_main_promote_search_category_popup, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, CommonUtils.dip2px(MainSearchActivity.this, 130),
                CommonUtils.dip2px(MainSearchActivity.this, 140), true);
        // The dismiss listener does nothing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        ListView lvSearchCategory = (ListView) contentView.findViewById(R.id.lv_search_category);
        PromoteSearchCategoryLvAdapter promoteSearchCategoryLvAdapter =
                new PromoteSearchCategoryLvAdapter(MainSearchActivity.this, mCategories, mSearchType);
        lvSearchCategory.setAdapter(promoteSearchCategoryLvAdapter);
        lvSearchCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.d(TAG, "searchType:" + mSearchType);
                Log.d(TAG, "position:" + position);
                // Tapping the row that already matches the row of mSearchType does nothing and
                // leaves the popup open. Types 0 and 2 sit in row 0, and type 3 sits in row 2.
                int currentRow = mSearchType == 3 ? 2 : (mSearchType == 2 ? 0 : mSearchType);
                if (currentRow != position) {
                    // Marks the tapped row with the selected background and the warning text
                    // colour.
                    view.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.shape_search_category_popup_selected);
                    ((TextView) view.findViewById(R.id.txtSearchCategory)).setTextColor(getResources().getColor(R.color.common_warn_assist_font_color));

                    try {
                        // Only the hint and label change. Any text already typed in the input
                        // stays as it is.
                        mEditSearchInput.setHint(mCategories.getJSONObject(position).getString("name"));
                        mTxtSearchCategory.setText(mCategories.getJSONObject(position).getString("hint"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clears the highlight from the previously active row. Type 3 resets child
                    // 3-1=2; types 0 and 2 reset child 0 and type 1 resets child 1, all through
                    // currentRow, so both branches reach the same row.
                    if (mSearchType == 3) {
                        parent.getChildAt(mSearchType - 1).findViewById(R.id.rl_main).setBackgroundResource(0);
                        ((TextView) parent.getChildAt(mSearchType - 1).findViewById(R.id.txtSearchCategory)).setTextColor(getResources().getColor(R.color.common_white));
                    } else {
                        parent.getChildAt(currentRow).findViewById(R.id.rl_main).setBackgroundResource(0);
                        ((TextView) parent.getChildAt(currentRow).findViewById(R.id.txtSearchCategory)).setTextColor(getResources().getColor(R.color.common_white));
                    }

                    // Row 2 maps back to type 3 and rows 0 and 1 map directly, so a type chosen
                    // from the popup is never 2.
                    if (position == 2) {
                        mSearchType = 3;
                    } else {
                        mSearchType = position;
                    }

                    // Reloads the recommendations for the new type. The grid keeps its old cells
                    // until the response replaces the adapter.
                    switch (mSearchType) {
                        case 0:
                            getRecommendProducts();
                            break;
                        case 1:
                            getRecommendActivities();
                            break;
                        case 2:
                            getRecommendProducts();
                            break;
                        case 3:
                            getRecommendSchools();
                            break;
                    }

                    // The popup closes only after a change. Tapping the active row leaves it open.
                    popupWindow.dismiss();
                }
            }
        });

        // The touch interceptor returns false, so touches reach the popup's own views. A
        // background drawable is set because PopupWindow on older Android versions dismisses on an
        // outside touch only when a background is set.
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The offsets are in pixels and shift the popup left and up from the anchor's bottom-left
        // corner.
        popupWindow.showAsDropDown(mLlSearchCategorySpread, -10, -30);
    }

    /**
     * Builds the rows in the fixed order course, activity, school. The indices 0, 1 and 2 used in
     * initSearchType, in the popup and for type 3 all depend on this order.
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

        mCategories.put(course);
        mCategories.put(activity);
        mCategories.put(school);
    }

    /**
     * Only the IME search action is handled. It returns true even for a blank keyword, so the
     * editor treats the action as consumed; every other action returns false.
     */
    private void watchSearch() {
        mEditSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isDone = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The input is trimmed, and a blank keyword starts no search and leaves the
                    // history unchanged.
                    String keyword = mEditSearchInput.getText().toString().trim();
                    if (!ValidateUtils.isEmpty(keyword)) {
                        // New keywords go to the front, and a repeated keyword moves to the front.
                        // For example, [a, b, c] after searching "b" becomes [b, a, c], and
                        // searching "d" gives [d, a, b, c].
                        if (!isInHistory(keyword)) {
                            historyRecord.add(0, keyword);
                        } else {
                            // 如果重复就删除，并且插入到第一个位置
                            if (historyRecord.remove(keyword)) {
                                historyRecord.add(0, keyword);
                            }
                        }
                        CommonUtils.hideKeyboard(MainSearchActivity.this);
                        // The updated history is saved before the result screen starts, so a
                        // rebuild after a "cancel" result reads this change.
                        UserInfoUtils.saveSearchHistoryRecord(historyRecord);
                        SearchResultActivity_.intent(MainSearchActivity.this).extra("searchType", mSearchType)
                                .extra("keyword", keyword).extra("courseOrderType", mCourseOrderType)
                                .extra("activityOrderType", mActivityOrderType).extra("schoolOrderType", mSchoolOrderType).startForResult(REQ_CODE_SEARCH_RESULT);
                    }

                    isDone = true;
                }
                return isDone;
            }
        });
    }

    /**
     * Uses exact String.equals matching, so keywords that differ only in case count as different
     * entries.
     */
    private boolean isInHistory(String keyword) {
        return historyRecord.contains(keyword);
    }

    // 获取推荐搜索
    private void getRecommendSchools() {
        ReqRecommendSchools reqRecommendSchools = new ReqRecommendSchools();
        try {
            reqRecommendSchools.setProvince(mCityInfo.getString("province"));
            reqRecommendSchools.setCity(mCityInfo.getString("city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqRecommendSchools.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "schools === " + result);
                    if (result.getBoolean("success")) {
                        JSONArray data = JsonUtils.getArrayValue(result, "result");
                        mRecommendListAdapter = new RecommendListAdapter(data);
                        mGridRecommend.setAdapter(mRecommendListAdapter);
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(MainSearchActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });

        reqRecommendSchools.startRequest();
    }

    // 获取推荐搜索
    private void getRecommendProducts() {
        ReqRecommendProducts reqRecommendProducts = new ReqRecommendProducts();
        try {
            reqRecommendProducts.setProvince(mCityInfo.getString("province"));
            reqRecommendProducts.setCity(mCityInfo.getString("city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqRecommendProducts.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "schools === " + result);
                    if (result.getBoolean("success")) {
                        JSONArray data = JsonUtils.getArrayValue(result, "result");
                        mRecommendListAdapter = new RecommendListAdapter(data);
                        mGridRecommend.setAdapter(mRecommendListAdapter);
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(MainSearchActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });

        reqRecommendProducts.startRequest();
    }

    // 获取推荐搜索
    private void getRecommendActivities() {
        ReqRecommendActivities reqRecommendActivities = new ReqRecommendActivities();
        try {
            reqRecommendActivities.setProvince(mCityInfo.getString("province"));
            reqRecommendActivities.setCity(mCityInfo.getString("city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqRecommendActivities.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "schools === " + result);
                    if (result.getBoolean("success")) {
                        JSONArray data = JsonUtils.getArrayValue(result, "result");
                        mRecommendListAdapter = new RecommendListAdapter(data);
                        mGridRecommend.setAdapter(mRecommendListAdapter);
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(MainSearchActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
            }
        });

        reqRecommendActivities.startRequest();
    }

    /**
     * Holds the footer currently attached to the history list, so initHistoryList can detach it
     * before building a new one.
     */
    private View footView = null;

    /**
     * Caches the text and delete views of a history row, so a recycled row skips findViewById.
     */
    private static class HistoryItemHolder {
        TextView txtHistory;
        RelativeLayout rlCancel;
    }

    /**
     * Keeps no data of its own. It reads the activity's historyRecord and isShowMoreHistory fields
     * on each call, so changes to those fields show after notifyDataSetChanged.
     */
    private class HistoryListAdapter extends BaseAdapter {
        public void setShowMore(boolean showMore) {
            isShowMoreHistory = showMore;
        }

        @Override
        public int getCount() {
            // With 5 entries and the list collapsed this returns 3, and 5 once expanded. With 2
            // entries it returns 2 in either state, and a null list gives 0.
            int historyCount;
            if (historyRecord != null) {
                if (historyRecord.size() > 3 && !isShowMoreHistory) {
                    historyCount = 3;
                } else {
                    historyCount = historyRecord.size();
                }
            } else {
                historyCount = 0;
            }

            return historyCount;
        }

        /**
         * Always returns null. Row clicks and binding read historyRecord by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HistoryItemHolder historyItemHolder;
            if (convertView == null) {
                historyItemHolder = new HistoryItemHolder();
                convertView = mInflater.inflate(R.layout.item_main_search_history, null);
                historyItemHolder.rlCancel = (RelativeLayout) convertView.findViewById(R.id.rl_cancel);
                historyItemHolder.txtHistory = (TextView) convertView.findViewById(R.id.txt_history);
                convertView.setTag(historyItemHolder);
            } else {
                historyItemHolder = (HistoryItemHolder) convertView.getTag();
            }

            // The delete listener is set again on every bind, because a recycled row would
            // otherwise keep the position it was first bound to.
            historyItemHolder.txtHistory.setText(historyRecord.get(position));
            historyItemHolder.rlCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除记录
                    historyRecord.remove(position);
                    // The removal is saved right away and the rows refresh. The list is hidden
                    // once the last entry is gone.
                    UserInfoUtils.saveSearchHistoryRecord(historyRecord);
                    notifyDataSetChanged();

                    if (historyRecord.size() == 0) {
                        mListHistory.setVisibility(View.GONE);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the text and the two badge images of a recommendation cell.
     */
    private static class RecommendListHolder {
        TextView txtRecommend;
        ImageView imgStatusNew;
        ImageView imgStatusHot;
    }

    /**
     * Wraps the server's "result" array. getItem returns each element as a JSONObject, or null
     * when the element is not an object.
     */
    private class RecommendListAdapter extends BaseAdapter {
        private JSONArray data;

        public RecommendListAdapter(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = data.getJSONObject(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // This local variable hides the adapter's data field and holds the single item for
            // this cell.
            JSONObject data = (JSONObject) getItem(position);
            RecommendListHolder recommendListHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_main_search_recommend, null);
                recommendListHolder = new RecommendListHolder();
                recommendListHolder.imgStatusNew = (ImageView) convertView.findViewById(R.id.img_status_new);
                recommendListHolder.imgStatusHot = (ImageView) convertView.findViewById(R.id.img_status_hot);
                recommendListHolder.txtRecommend = (TextView) convertView.findViewById(R.id.txt_recommend);
                convertView.setTag(recommendListHolder);
            } else {
                recommendListHolder = (RecommendListHolder) convertView.getTag();
            }

            recommendListHolder.txtRecommend.setText(JsonUtils.getStringValue(data, "name"));
            // The hot badge shows only when "isHot" is present and true. Every other case sets
            // GONE explicitly, because a recycled cell would otherwise keep a badge from an
            // earlier item.
            if (data.has("isHot")) {
                if (JsonUtils.getBooleanValue(data, "isHot")) {
                    recommendListHolder.imgStatusHot.setVisibility(View.VISIBLE);
                    recommendListHolder.imgStatusHot.setBackgroundResource(R.mipmap.main_search_recommend_hot);
                } else {
                    recommendListHolder.imgStatusHot.setVisibility(View.GONE);
                }
            } else {
                recommendListHolder.imgStatusHot.setVisibility(View.GONE);
            }

            // The same rule applies to "hasNew" and the new badge.
            if (data.has("hasNew")) {
                if (JsonUtils.getBooleanValue(data, "hasNew")) {
                    recommendListHolder.imgStatusNew.setVisibility(View.VISIBLE);
                    recommendListHolder.imgStatusNew.setBackgroundResource(R.mipmap.main_search_recommend_new);
                } else {
                    recommendListHolder.imgStatusNew.setVisibility(View.GONE);
                }
            } else {
                recommendListHolder.imgStatusNew.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Shows a guide overlay with a circular highlight around the category selector and the custom
     * view placed below it. The keyboard opens only when hasShown() returns true.
     */
    private void guideSearch() {
        View customView = mInflater.inflate(R.layout.common_guide_main_search_hint, null);
        ImageView imgGuide = (ImageView) customView.findViewById(R.id.img_guide);
        ViewGroup.LayoutParams lp = imgGuide.getLayoutParams();
        // Integer arithmetic truncates the height. For example, a screen height of 1922 pixels
        // gives 1922*1/5 = 384.
        lp.height = App.sHeightPix * 1 / 5;

        mGvHowSearchView = GuideView.Builder
                .newInstance(this).setTargetView(mLlSearchCategorySpread).setCustomGuideView(customView).setDirction(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR).setBgColor(getResources().getColor(R.color.common_shadow)).build();
        mGvHowSearchView.show();

        // 弹出键盘
        if (mGvHowSearchView.hasShown()) {
            CommonUtils.showKeyboard(this);
        }

        imgGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the guide image calls showOnce and then hide on the guide view.
                mGvHowSearchView.showOnce();
                mGvHowSearchView.hide();
            }
        });
    }

    /**
     * Acts only on RESULT_OK replies to REQ_CODE_SEARCH_RESULT. "cancel" re-reads the stored
     * history and empties the input, while "back" hides the keyboard and closes this screen as
     * well. Any other type value changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_SEARCH_RESULT) {
            if ("cancel".equals(data.getStringExtra("type"))) {
                initHistoryList();
                mEditSearchInput.setText("");
            } else if ("back".equals(data.getStringExtra("type"))) {
                CommonUtils.hideKeyboard(MainSearchActivity.this);
                finish();
            }
        }
    }
}
