/*
 * Lets the user pick a school from a paged server list and hands the choice back to the screen
 * that opened it. On start it reads the province and city extras and loads the first page. The
 * search button reloads from offset zero with the typed keyword, and the list's load-more callback
 * appends further pages of 20. getSchoolListData and loadMore share mSkip as the page offset and
 * mQueryId as a query counter, so late pages from an older query are dropped. Tapping a row
 * returns that row's JSON with RESULT_OK and closes the activity.
 */
package com.dravevex.guardian.activities.city.contest;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.setting.FeedbackActivity_;
import com.dravevex.guardian.adapter.city.PromoteActivityRegisterSchoolsLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqLibrarySchools;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_school_list)
public class SchoolListActivity extends BaseFragmentActivity {

    private static final String TAG = SchoolListActivity.class.getSimpleName();
    private String mProvince;
    private String mCity;
    /**
     * Total from the server's "count" field; it is only compared with zero to decide whether the
     * list may keep loading more.
     */
    private int mSchoolCount;
    /**
     * Offset of the last page requested; a fresh query sets it to 0 and each load-more raises it
     * by 20.
     */
    private int mSkip = 0;
    /**
     * Counter for the current query. Each fresh load or search raises it, and a load-more reply is
     * applied only if the value it captured still matches.
     */
    private int mQueryId = 0;
    private int mSelectedPosition;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.lv_item_select)
    ListViewWithLoadMore mlvItem;

    @ViewById(R.id.edt_search_input)
    EditText mEdtSearchInput;

    /**
     * Rows behind the list. A fresh query replaces it and load-more merges pages into it, so both
     * the adapter and the click handler index into this array.
     */
    private JSONArray mSchools;
    private PromoteActivityRegisterSchoolsLvAdapter mPromoteActivityRegisterSchoolsLvAdapter;

    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mRlNoDataContainer;

    @ViewById(R.id.rl_no_school_data_container)
    RelativeLayout mRlNoSchoolDataContainer;

    /**
     * Empty means no keyword filter is sent with the request.
     */
    private String mKeyWord = "";

    @AfterViews
    public void init(){
        initActionBar();
        initData();
        initView();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("选择就读学校");
    }

    private void initData() {
        // Either extra may be absent; getSchoolListData then uses fixed province and city values
        // instead.
        mProvince = getIntent().getStringExtra("province");
        mCity = getIntent().getStringExtra("city");

        getSchoolListData();
    }

    private void initView() {
        mlvItem.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        mlvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored position is also passed to the adapter the next time a fresh list is
                // built.
                mSelectedPosition = position;

                Intent data = new Intent();
                data.putExtra("category", "school");
                data.putExtra("selectedPosition", mSelectedPosition);
                try {
                    // If the row cannot be read as a JSONObject, the result is still returned, but
                    // without schoolData.
                    data.putExtra("schoolData", mSchools.getJSONObject(mSelectedPosition).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void getSchoolListData() {
        //使用重置后的值；另一处 loadMore() 方法中 mSkip 值用于累加
        mSkip = 0;
        // Load-more requests still in flight see a changed counter, so their pages are not merged
        // into this new result.
        mQueryId++;

        ReqLibrarySchools reqLibrarySchools = new ReqLibrarySchools();
        reqLibrarySchools.setLimit("20");
        reqLibrarySchools.setSkip(String.valueOf(mSkip));
        // Province and city are used only when both are present; if either is missing, both fixed
        // values below are sent instead, so one is never sent without the other.
        if (!(ValidateUtils.isEmpty(mProvince) || ValidateUtils.isEmpty(mCity))){
            reqLibrarySchools.setProvince(mProvince);
            reqLibrarySchools.setCity(mCity);
        }else {
            reqLibrarySchools.setProvince(String.valueOf(11));
            reqLibrarySchools.setCity(String.valueOf(2));
        }
        if (!ValidateUtils.isEmpty(mKeyWord)) {
            reqLibrarySchools.setKeyword(mKeyWord);
        }
        reqLibrarySchools.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")){
                        mSchoolCount = JsonUtils.getIntValue(resp, "count");
                        // A count of 0 marks the list as finished so no load-more fires; any other
                        // count turns loading back on, for example after a search that follows an
                        // empty one.
                        if (mSchoolCount == 0) {
                            mlvItem.setLoadingEnd(true);
                        } else {
                            mlvItem.setLoadingEnd(false);
                        }
                        //有结果
                        if (resp.has("result")) {
                            mSchools = resp.getJSONArray("result");
                            if (mSchools.length() > 0) {
                                //有数据
                                mRlNoDataContainer.setVisibility(View.GONE);
                                mRlNoSchoolDataContainer.setVisibility(View.GONE);
                                mlvItem.setVisibility(View.VISIBLE);
                                // A new adapter is built on each fresh query rather than updating
                                // the old one; loadMore later updates this same instance.
                                mPromoteActivityRegisterSchoolsLvAdapter = new PromoteActivityRegisterSchoolsLvAdapter(SchoolListActivity.this, mSchools, mSelectedPosition);
                                mlvItem.setAdapter(mPromoteActivityRegisterSchoolsLvAdapter);
                            }else {
                                //无数据
                                mRlNoDataContainer.setVisibility(View.VISIBLE);
                                mRlNoSchoolDataContainer.setVisibility(View.VISIBLE);
                                mlvItem.setVisibility(View.GONE);
                            }
                        }
                    }else if(JsonUtils.hasErrorMsg(resp)){
                        Toast.makeText(SchoolListActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Toast.makeText(SchoolListActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

        reqLibrarySchools.startRequest();
    }

    /**
     * Fetches the next page and merges it into mSchools. The offset is advanced before the
     * request, so the first call asks for skip 20 and the second for 40; a failed request gives
     * its page back.
     */
    private void loadMore() {
        ReqLibrarySchools reqLibrarySchools = new ReqLibrarySchools();
        reqLibrarySchools.setLimit("20");
        //使用累加值；另一处 getSchoolListData() 方法中 mSkip 值已被重置
        mSkip += 20;
        // The counter is captured now; if a search starts before this reply arrives, mQueryId will
        // have moved on.
        final int queryId = mQueryId;
        reqLibrarySchools.setSkip(String.valueOf(mSkip));
        if (!(ValidateUtils.isEmpty(mProvince) || ValidateUtils.isEmpty(mCity))){
            reqLibrarySchools.setProvince(mProvince);
            reqLibrarySchools.setCity(mCity);
        }else {
            reqLibrarySchools.setProvince(String.valueOf(11));
            reqLibrarySchools.setCity(String.valueOf(2));
        }
        if (!ValidateUtils.isEmpty(mKeyWord)) {
            reqLibrarySchools.setKeyword(mKeyWord);
        }
        reqLibrarySchools.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                // A reply from an older query is ignored, otherwise its page would be merged into
                // the newer query's rows.
                if (queryId != mQueryId) {
                    return;
                }
                try{
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("success")){
                        JSONArray schoolListLoadMore = JsonUtils.getArrayValue(result, "result");
                        // A non-empty page is merged and the existing adapter is redrawn; an empty
                        // page stops further loading. With 45 schools, skip 20 adds 20 rows, skip
                        // 40 adds 5, and skip 60 returns none.
                        if (schoolListLoadMore.length() > 0) {
                            JsonUtils.contactJSONArray(mSchools, schoolListLoadMore);
                            mPromoteActivityRegisterSchoolsLvAdapter.setData(mSchools);
                            mPromoteActivityRegisterSchoolsLvAdapter.notifyDataSetChanged();
                            mlvItem.setLoadingEnd(false);
                        } else {
                            mlvItem.setLoadingEnd(true);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // The rollback runs only for the current query; a new query has already set mSkip
                // to 0, so undoing a late failure from skip 20 would leave it at -20.
                if (queryId == mQueryId) {
                    mSkip -= 20;
                    mlvItem.setLoadingEnd(false);
                }
            }
        });
        reqLibrarySchools.startRequest();
    }

    @Click(R.id.btn_search)
    public void search() {
        // Input of only spaces becomes empty, which removes the keyword filter.
        mKeyWord = mEdtSearchInput.getText().toString().trim();
        // A search always starts over from the first page.
        getSchoolListData();
    }

    @Click(R.id.btn_feedback)
    public void toFeedBack() {
        // Opens the feedback screen without waiting for a result; this screen stays underneath it.
        FeedbackActivity_.intent(this).start();
    }
}
