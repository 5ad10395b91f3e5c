/*
 * Builds a search screen that takes province and city from the launching intent, loads hot
 * keywords for that area, and shows them as swipeable grids of at most nine words with one dot per
 * page, or a no-data view when loading fails. A saved search history, newest first and capped at
 * ten entries, is one list shared by the history adapter, the search button and the delete
 * handler, so changes made in place show after notifyDataSetChanged. Typed searches, history taps
 * and hot-word taps all go through toSearchResult, which opens the result screen with a location
 * attached.
 */
package com.dravevex.guardian.activities.city;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.SearchHotWordsGvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqHotKeyWords;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseFragmentActivity {

    private static final String TAG = SearchActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById
    EditText edtTxt_search;
    @ViewById
    LinearLayout ll_search_ab_search_btn;
    @ViewById
    ViewPager vp_search_hot_words;
    @ViewById
    LinearLayout ll_search_hot_words_vp_imagedot_container;
    @ViewById
    CustomListView lVi_city_search_history;
    @ViewById
    LinearLayout ll_city_search_delete_history;
    @ViewById
    LinearLayout ll_search_history_container;
    @ViewById(R.id.rl_hot_key_words)
    RelativeLayout mRlHotKeywordsContainer;
    /**
     * Index of the hot-word page most recently selected, written by the pager listener.
     */
    private int mSearchHotWordsPageNo;

    /**
     * One indicator per hot-word page, built only when there is more than one page, so it stays
     * null after a single-page load.
     */
    private ImageView[] mDotsView;

    /**
     * Read from intent extras in init and passed both to the hot-keyword request and to the result
     * screen; null when the extra is absent.
     */
    private String province;
    private String city;
    /**
     * Newest first and at most ten entries; it is the same instance the history adapter reads, so
     * it must be changed in place, not replaced.
     */
    ArrayList<String> historyRecord;
    SearchHistoryLvAdapter searchHistoryLvAdapter;

    HotSearchVpAdapter mHotSearchVpAdapter;

    @AfterViews
    public void init() {
        // The area is read before getHotKeyWords, because the request is built from these fields.
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");

        initActionBar();
        getHotKeyWords();
        initHistoryRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initActionBar() {
        View backBtn = action_bar_customer.findViewById(R.id.ll_search_ab_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        ll_search_ab_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = edtTxt_search.getText().toString();
                // Only an exact empty string is rejected; a keyword of spaces still goes through.
                if ("".equals(keyword)) {             // 判断字符串为空
                    Toast.makeText(SearchActivity.this, R.string.search_edit_error_msg, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                
                // The container may be hidden because no history was stored or because the history
                // was just deleted.
                if (!ll_search_history_container.isShown()) {
                    ll_search_history_container.setVisibility(View.VISIBLE);
                }

                // 判断该字符串在搜索历史中
                if (!isInHistory(keyword)) {
                    // A new keyword goes to the front; with ten entries already, adding an
                    // eleventh makes the size 11 and removing index 10 drops the oldest.
                    historyRecord.add(0, keyword);
                    // 只记录10条历史记录
                    if (historyRecord.size() > 10) {
                        historyRecord.remove(10);
                    }
                } else {
                    // A repeated keyword moves to the front, so the size stays the same and no
                    // duplicate appears.
                    if (historyRecord.remove(keyword)) {
                        historyRecord.add(0, keyword);
                    }
                }
                
                // The result screen is started before the history is saved and the list refreshed.
                toSearchResult(keyword);
                
                UserInfoUtils.saveSearchHistoryRecord(historyRecord);
                searchHistoryLvAdapter.notifyDataSetChanged();
            }
        });
    }
    
    private boolean isInHistory(String keyword) {
        return historyRecord.contains(keyword);
    }
    
    private void toSearchResult(String keyword) {
        String longitude = SPUtils.getLongitude();
        String latitude = SPUtils.getLatitude();

        // Both coordinates are replaced together when either is missing, so a stored value is
        // never paired with a default.
        if (ValidateUtils.isEmpty(longitude) || ValidateUtils.isEmpty(latitude)) {
            longitude = String.valueOf(AppConstant.DEFAULT_LONGITUDE);
            latitude = String.valueOf(AppConstant.DEFAULT_LATITUDE);
        }

        // The builder with the trailing underscore is generated by AndroidAnnotations; the result
        // screen receives all five values as string extras.
        SearchResultActivity_.intent(this).extra("province", province).extra("city", city).extra("keyword", keyword)
                .extra("longitude", longitude).extra("latitude", latitude).start();
    }

    private void getHotKeyWords() {
        ReqHotKeyWords reqHotKeyWords = new ReqHotKeyWords();
        reqHotKeyWords.setProvince(province);
        reqHotKeyWords.setCity(city);
        // The loading dialog is shown when the request starts and hidden on success, on a
        // server-reported failure, on a parse failure and on a network error.
        reqHotKeyWords.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing "success" key makes getBoolean throw, which falls into the catch
                    // below and shows the no-data view.
                    if (result.getBoolean("success")) {
                        JSONArray jsonArray = result.getJSONArray("result");
                        initHotSearchList(jsonArray);
                    } else {
                        // The server message is shown only when an error object with a message
                        // exists; the no-data view is shown either way.
                        if(result.has("error") && result.getJSONObject("error").has("message")) {
                            Toast.makeText(SearchActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        showBlankHotSearchList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                    showBlankHotSearchList();
                }
                // Runs after the try and catch, so the dialog is hidden on every path through
                // onCompleted.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                showBlankHotSearchList();
            }
        });
        reqHotKeyWords.startRequest();
    }

    /**
     * More than nine words are split into groups of nine; for example, 20 words start new groups
     * at i = 9 and i = 18, giving pages of 9, 9 and 2. Nine or fewer words are used as a single
     * group, and an empty array gives one empty page.
     */
    private void initHotSearchList(JSONArray data) {
        ArrayList<JSONArray> searchWordGroups = new ArrayList<>();
        JSONArray searchWordGroup = new JSONArray();
        if(data.length() > 9) {
            for(int i = 0; i<data.length(); i++) {
                if(i%9 == 0 && i != 0) {
                    searchWordGroups.add(searchWordGroup);
                    searchWordGroup = new JSONArray();
                }
                try {
                    searchWordGroup.put(data.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The last, possibly partial, group is only added here, after the loop.
            searchWordGroups.add(searchWordGroup);
        } else {
            searchWordGroups.add(data);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so dot spacing is 10 px on each side, whatever the screen
        // density.
        params.setMargins(10, 0, 10, 0);

        // Old dots are cleared so a reload does not keep indicators from the earlier result.
        ll_search_hot_words_vp_imagedot_container.removeAllViews();
        if(searchWordGroups.size() > 1) {
            mDotsView = new ImageView[searchWordGroups.size()];
            for (int i = 0; i < searchWordGroups.size(); i++) {
                ImageView imgIndicator = new ImageView(this);
                imgIndicator.setLayoutParams(params);
                imgIndicator.setImageResource(R.drawable.dot_course_category_selector);
                // The first dot starts selected to match the pager's first page.
                if (i == 0) {
                    imgIndicator.setSelected(true);
                } else {
                    imgIndicator.setSelected(false);
                }
                mDotsView[i] = imgIndicator;
                ll_search_hot_words_vp_imagedot_container.addView(imgIndicator);
            }
        }

        // A new adapter replaces any earlier one, but addOnPageChangeListener adds one more
        // listener on each call.
        mHotSearchVpAdapter = new HotSearchVpAdapter(searchWordGroups);
        vp_search_hot_words.setAdapter(mHotSearchVpAdapter);
        vp_search_hot_words.addOnPageChangeListener(new HotSearchVpPageChangeListener());
    }

    private void showBlankHotSearchList() {
        // Everything in the hot-keyword area, including the pager, is replaced by the no-data
        // layout.
        mRlHotKeywordsContainer.removeAllViews();
        View vNoData = LayoutInflater.from(SearchActivity.this).inflate(R.layout.common_no_data,null);
        ImageView imgIcon = (ImageView)vNoData.findViewById(R.id.imv_icon);
        // The shared no-data layout's icon is hidden, so only the text is shown.
        imgIcon.setVisibility(View.GONE);
        TextView txtNoDataDescription = (TextView)vNoData.findViewById(R.id.tv_text);
        txtNoDataDescription.setText(getString(R.string.city_search_hot_keywords_no_data_txt));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mRlHotKeywordsContainer.addView(vNoData,lp);
    }

    private void initHistoryRecord() {
        historyRecord = UserInfoUtils.getSpUserSearchHistoryRecord();
        // A null stored history gives a fresh empty list with the section hidden; a stored list
        // that is empty leaves the section visible.
        if (historyRecord == null) {
            historyRecord = new ArrayList<String>();
            ll_search_history_container.setVisibility(View.GONE);
        } else {
            ll_search_history_container.setVisibility(View.VISIBLE);
        }
        searchHistoryLvAdapter = new SearchHistoryLvAdapter(historyRecord);
        lVi_city_search_history.setAdapter(searchHistoryLvAdapter);
        lVi_city_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap searches again without moving the entry to the front or saving the
                // history.
                toSearchResult(historyRecord.get(position));
            }
        });
    }

    @Click(R.id.ll_city_search_delete_history)
    public void deleteHistory() {
        if(historyRecord != null) {
            if(historyRecord.size() > 0) {
                historyRecord.clear();
            }
        }
        // 删除SP中保存的搜索历史
        UserInfoUtils.clearSearchHistoryRecord();
        searchHistoryLvAdapter.notifyDataSetChanged();
        ll_search_history_container.setVisibility(View.GONE);
    }

    /**
     * Wraps the activity's history list by reference; getItem and getItemId return fixed values
     * because the item-click handler reads historyRecord directly by position.
     */
    private class SearchHistoryLvAdapter extends BaseAdapter {
        ArrayList<String> mArrayList;

        public SearchHistoryLvAdapter(ArrayList<String> data) {
            mArrayList = data;
        }

        @Override
        public int getCount() {
            return mArrayList == null ? 0 : mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHistoryItemHolder holder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.common_search_history_lv_item, null);
                holder = new SearchHistoryItemHolder();
                holder.txtSearchHistory = (TextView) convertView.findViewById(R.id.txtSearchHistory);

                convertView.setTag(holder);
            } else {
                holder = (SearchHistoryItemHolder) convertView.getTag();
            }
            holder.txtSearchHistory.setText(mArrayList.get(position));
            return convertView;
        }
    }

    private static class SearchHistoryItemHolder {
        TextView txtSearchHistory;
    }

    private class HotSearchVpPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * All dots are cleared first, then the one at the new position is selected, so exactly one
         * is lit; it relies on mDotsView having an entry for every page.
         */
        @Override
        public void onPageSelected(int position) {
            mSearchHotWordsPageNo = position;
            for(int i=0; i<mDotsView.length; i++) {
                mDotsView[i].setSelected(false);
            }
            mDotsView[position].setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * Each page inflates a grid bound to one group of up to nine words from the list built in
     * initHotSearchList.
     */
    private class HotSearchVpAdapter extends PagerAdapter {
        private ArrayList<JSONArray> hotSearchWordGroup;

        public HotSearchVpAdapter(ArrayList<JSONArray> data) {
            hotSearchWordGroup = data;
        }

        @Override
        public int getCount() {
            return hotSearchWordGroup == null ? 0 : hotSearchWordGroup.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final JSONArray groupData = hotSearchWordGroup.get(position);
            View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.common_search_hot_words_gv_container, null);
            GridView gvSearchHotWords = (GridView) view.findViewById(R.id.gv_search_hot_words);
            SearchHotWordsGvAdapter searchHotWordsGvAdapter = new SearchHotWordsGvAdapter(SearchActivity.this, groupData);
            gvSearchHotWords.setAdapter(searchHotWordsGvAdapter);
            gvSearchHotWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The keyword stays empty if reading the entry fails, and the cast assumes
                    // each entry is a string. Hot-word taps skip the empty check and do not add to
                    // the history.
                    String keyword = "";
                    try {
                        keyword = (String)groupData.get(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    toSearchResult(keyword);
                }
            });

            // The returned page view is itself the key object, which is why isViewFromObject
            // compares by identity and destroyItem removes that view.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
