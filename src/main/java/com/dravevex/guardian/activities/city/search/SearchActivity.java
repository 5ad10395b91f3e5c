/*
 * Lets the user pick a search category from a drop-down, type or tap a hot keyword, and open a
 * result screen with the chosen category type and keyword. After view injection, init builds a
 * fixed three-entry category list and selects its first entry. It then shows the stored city,
 * grade and up to three subjects as the search scope, and requests hot keywords from the server
 * into a list. The selected category, keyword and scope fields are shared by the click handlers.
 * The reset button opens a tag screen whose successful return re-reads the scope, and returning
 * from results copies the keyword back into the input box.
 */
package com.dravevex.guardian.activities.city.search;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.PromoteSearchCategoryLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqHotKeyWords;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_promote_search)
public class SearchActivity extends BaseFragmentActivity {

    private static final String TAG = SearchActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.ll_search_category)
    LinearLayout mLlSearchCategory;

    @ViewById(R.id.txt_search_category)
    TextView mTxtSearchCategory;

    @ViewById(R.id.edt_search_input)
    EditText mEdtSearchInput;

    @ViewById(R.id.btn_search)
    Button mBtnSearch;

    // 选择搜索范围
    @ViewById(R.id.txt_search_scope_city)
    TextView mTxtSearchScopeCity;

    @ViewById(R.id.btn_search_scope_reset)
    Button mBtnSearchScopeReset;

    @ViewById(R.id.txt_search_scope_age_grade)
    TextView mTxtSearchScopeAgeGrade;

    @ViewById(R.id.txt_search_scope_subject1)
    TextView mTxtSearchScopeSubject1;

    @ViewById(R.id.txt_search_scope_subject2)
    TextView mTxtSearchScopeSubject2;

    @ViewById(R.id.txt_search_scope_subject3)
    TextView mTxtSearchScopeSubject3;

    // 热门搜索词
    @ViewById(R.id.lv_search_hot_words)
    CustomListView mLvSearchHotWords;

    /**
     * Created in initHotKeywords and filled only when the hot keyword request completes
     * successfully.
     */
    private HotKeywordsLvAdapter mHotKeywordsLvAdapter;

    //popup 数据
    private JSONArray mCategories;
    /**
     * Always one of the objects in mCategories; its "name" is shown in the search bar and its
     * "type" is sent to the result screen.
     */
    private JSONObject mSearchCategoryObj; // 在下拉框中选中

    // 搜索相关的变量
    private JSONObject mCityInfo;
    private JSONObject mSubscribeAgeGrade;
    private JSONArray mSubscribeSubjects;
    /**
     * Display names set by updateSubscribeTags; the second and third subject names are overwritten
     * only when at least that many subjects are stored.
     */
    private String mAgeGradeName;
    private String mSubjectsName1;
    private String mSubjectsName2;
    private String mSubjectsName3;

    /**
     * Last keyword, taken from the input box, a tapped hot keyword or the result screen's returned
     * data.
     */
    private String mSearchKeyword;

    // 请求码
    private static final int REQ_CODE_SUBSCRIBE_TAG_RESET = 1;
    /**
     * The two request codes route results to onTagResetCallback and onSearchResultCallback
     * respectively.
     */
    private static final int REQ_CODE_SEARCH_RESULT = 2;

    /**
     * initSearchBar must run before any click handler, because search and the hot keyword taps
     * read mSearchCategoryObj.
     */
    @AfterViews
    public void init() {
        initActionBar();
        initSearchBar();
        initSearchScope();

        initHotKeywords();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getString(R.string.promote_search_ab_title));
    }

    private void initSearchBar() {
        // Fills mCategories, so index 0 exists and the default selection is the course entry.
        initSearchCategoriesData();

        try {
            mSearchCategoryObj = (JSONObject) mCategories.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateSearchCategory();
    }

    private void initSearchScope() {
        // 获取当前城市
        mCityInfo = SPUtils.getCityInfo();
        try {
            mTxtSearchScopeCity.setText(mCityInfo.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateSubscribeTags();
    }

    private void initHotKeywords() {
        ReqHotKeyWords reqHotKeyWords = new ReqHotKeyWords();
        reqHotKeyWords.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Expected response shape is {"success":true,"result":["a","b"]}; on success
                    // false, the error message is toasted only if both "error" and its "message"
                    // key exist.
                    if (result.getBoolean("success")) {
                        JSONArray hotKeywords = result.getJSONArray("result");
                        mHotKeywordsLvAdapter.setData(hotKeywords);
                        mHotKeywordsLvAdapter.notifyDataSetChanged();
                    }else{
                        if (result.has("error") && result.getJSONObject("error").has("message")) {
                            Toast.makeText(SearchActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network failures are only logged, so the list keeps showing zero rows.
                Log.e(TAG, error.toString());
            }
        });

        reqHotKeyWords.startRequest();

        mHotKeywordsLvAdapter = new HotKeywordsLvAdapter();
        mLvSearchHotWords.setAdapter(mHotKeywordsLvAdapter);

        mLvSearchHotWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a keyword fills the input box and searches at once with the current
                // category's type.
                mSearchKeyword = (String) mHotKeywordsLvAdapter.getItem(position);

                mEdtSearchInput.setText(mSearchKeyword);

                try {
                    toSearchResult(mSearchCategoryObj.getString("type"), mSearchKeyword);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initSearchCategoriesData() {
        // Each call builds a fresh array in the fixed order course, activity, school, which is the
        // order the popup lists them; the Chinese values are the display labels.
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

    private void updateSearchCategory() {
        try {
            mTxtSearchCategory.setText(mSearchCategoryObj.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored grade and subjects on every call, so calling it again after a reset picks
     * up the new values.
     */
    private void updateSubscribeTags() {
        mSubscribeAgeGrade = SPUtils.getSubscribeAgeGrade();
        mSubscribeSubjects = SPUtils.getSubscribeSubjects();

        int subjectsCount = 0;
        try {
            // A grade counts as set only if it is non-null, its string form is non-empty and it
            // has at least one key; otherwise the "all grades" fallback label is used.
            if (mSubscribeAgeGrade != null && !ValidateUtils.isEmpty(mSubscribeAgeGrade.toString()) && mSubscribeAgeGrade.length() != 0) {
                mAgeGradeName = mSubscribeAgeGrade.getString("text");
            } else {
                mAgeGradeName = "全部年级";
            }

            if (mSubscribeSubjects != null && !ValidateUtils.isEmpty(mSubscribeSubjects.toString()) && mSubscribeSubjects.length() != 0) {
                // subjectsCount stays 0 when no subjects are stored, which later shows only the
                // "all courses" fallback in the first slot. With two subjects, for example, count
                // is 2, names 1 and 2 are read and slot 3 is hidden. More than three matches no
                // case in either switch, so no names or views change.
                subjectsCount = mSubscribeSubjects.length();
                switch (subjectsCount) {
                    case 3:
                        mSubjectsName1 = mSubscribeSubjects.getJSONObject(0).getString("name");
                        mSubjectsName2 = mSubscribeSubjects.getJSONObject(1).getString("name");
                        mSubjectsName3 = mSubscribeSubjects.getJSONObject(2).getString("name");
                        break;
                    case 2:
                        mSubjectsName1 = mSubscribeSubjects.getJSONObject(0).getString("name");
                        mSubjectsName2 = mSubscribeSubjects.getJSONObject(1).getString("name");
                        break;
                    case 1:
                    case 0:
                        mSubjectsName1 = mSubscribeSubjects.getJSONObject(0).getString("name");
                        break;
                    default:
                        break;
                }
            } else {
                mSubjectsName1 = "全部课程";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 设置值
        mTxtSearchScopeAgeGrade.setText(mAgeGradeName);

        // INVISIBLE hides unused subject slots while keeping their layout space.
        switch (subjectsCount) {
            case 0:
            case 1:
                mTxtSearchScopeSubject1.setText(mSubjectsName1);
                mTxtSearchScopeSubject2.setVisibility(View.INVISIBLE);
                mTxtSearchScopeSubject3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mTxtSearchScopeSubject1.setText(mSubjectsName1);
                mTxtSearchScopeSubject2.setText(mSubjectsName2);
                mTxtSearchScopeSubject2.setVisibility(View.VISIBLE);
                mTxtSearchScopeSubject3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mTxtSearchScopeSubject1.setText(mSubjectsName1);
                mTxtSearchScopeSubject2.setText(mSubjectsName2);
                mTxtSearchScopeSubject3.setText(mSubjectsName3);
                mTxtSearchScopeSubject2.setVisibility(View.VISIBLE);
                mTxtSearchScopeSubject3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void showCategorySelectPopup() {
        View contentView = mInflater.inflate(R.layout.fragment_main_promote_search_category_popup, null);
        // The popup is 64 by 122 dp, converted to pixels; the last argument makes it focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView, CommonUtils.dip2px(this, 64), CommonUtils.dip2px(this, 122), true);
        ListView lvSearchCategory = (ListView) contentView.findViewById(R.id.lv_search_category);

        final PromoteSearchCategoryLvAdapter promoteSearchCategoryLvAdapter = new PromoteSearchCategoryLvAdapter(this, mCategories, 0);
        lvSearchCategory.setAdapter(promoteSearchCategoryLvAdapter);

        lvSearchCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Replacing the shared selection means later searches use this category's type.
                mSearchCategoryObj = (JSONObject) promoteSearchCategoryLvAdapter.getItem(position);

                updateSearchCategory();

                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets touches go to the popup's own views as usual.
                return false;
            }
        });

        // Giving the popup a background drawable is what lets touches outside it dismiss it on
        // older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup is anchored just below the category row that opened it.
        popupWindow.showAsDropDown(mLlSearchCategory);
    }

    /**
     * The result screen reads the "category" and "keyword" extras, and its return is routed by
     * REQ_CODE_SEARCH_RESULT.
     */
    private void toSearchResult(String category, String keyword) {
        Intent intent = new Intent();
        intent.putExtra("category", category);
        intent.putExtra("keyword", keyword);
        intent.setClass(this, SearchResultOldActivity_.class);
        startActivityForResult(intent, REQ_CODE_SEARCH_RESULT);
    }

    @Click(R.id.ll_search_category)
    public void onCategoryClick() {
        showCategorySelectPopup();
    }

    @Click(R.id.btn_search)
    public void search() {
        // Input is trimmed, and an empty box is passed on as an empty keyword.
        mSearchKeyword = mEdtSearchInput.getText().toString().trim();

        try {
            toSearchResult(mSearchCategoryObj.getString("type"), mSearchKeyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_search_scope_reset)
    public void reset() {
        // Opens the tag screen; the outcome arrives in onTagResetCallback.
        SubscribeTagActivity_.intent(this).startForResult(REQ_CODE_SUBSCRIBE_TAG_RESET);
    }

    @OnActivityResult(REQ_CODE_SUBSCRIBE_TAG_RESET)
    public void onTagResetCallback(int resultCode, Intent data) {
        // Only an OK result reloads the city and tags; a cancel leaves the shown scope as it was.
        if (resultCode == RESULT_OK) {
            initSearchScope();
        }
    }

    @OnActivityResult(REQ_CODE_SEARCH_RESULT)
    public void onSearchResultCallback(int resultCode, Intent data) {
        // Shows the keyword handed back by the result screen so the input box matches the last
        // search.
        mSearchKeyword = data.getStringExtra("keyword");
        mEdtSearchInput.setText(mSearchKeyword);
    }

    /**
     * List adapter over a JSONArray of keyword strings, set by the hot keyword response.
     */
    private class HotKeywordsLvAdapter extends BaseAdapter {
        private JSONArray hotKeywords;

        public void setData(JSONArray hotKeywords) {
            this.hotKeywords = hotKeywords;
        }

        @Override
        public int getCount() {
            // Reports zero rows until data arrives, so the list can be attached before the
            // response.
            return hotKeywords == null ? 0 : hotKeywords.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null if there is no data or the index cannot be read as a string.
            String keyword = null;
            if (hotKeywords != null) {
                try {
                    keyword = hotKeywords.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return keyword;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            String data = (String) getItem(i);

            HotKeywordItemHolder holder;

            // Recycled rows reuse the holder stored in their tag instead of looking up the text
            // view again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_promote_search_hot_keywords_lv_item, null);

                holder = new HotKeywordItemHolder();
                holder.txtHotKeyword = (TextView) convertView.findViewById(R.id.txtSearchHotKeyword);

                convertView.setTag(holder);
            } else {
                holder = (HotKeywordItemHolder) convertView.getTag();
            }

            holder.txtHotKeyword.setText(data);

            return convertView;
        }
    }

    /**
     * Caches the keyword text view of one row for reuse when that row view is recycled.
     */
    private static class HotKeywordItemHolder {
        TextView txtHotKeyword;
    }
}
