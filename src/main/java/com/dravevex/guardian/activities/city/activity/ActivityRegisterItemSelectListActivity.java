/*
 * Shows a single-choice list for one registration field and returns the picked row to the activity
 * that started it. The "category" extra decides what fills the list. Distributor, school and class
 * lists come from network requests. Age-grade, level and contest-zone lists are parsed from JSON
 * strings passed in the intent. init reads the intent first and then wires the list's click
 * listener for that same category, so category and adapter must agree. A row tap puts the
 * category, the position and, for some categories, the row's JSON into the result intent, then
 * closes the screen.
 */
package com.dravevex.guardian.activities.city.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.setting.FeedbackActivity_;
import com.dravevex.guardian.adapter.city.PromoteActivityRegisterAgeGradeLvAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityRegisterClassesLvAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityRegisterDistributorLvAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityRegisterLevelsLvAdapter;
import com.dravevex.guardian.adapter.city.PromoteActivityRegisterSchoolsLvAdapter;
import com.dravevex.guardian.adapter.city.contest.ContestZoneListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqActivityDistributorSearch;
import com.dravevex.guardian.request.ReqLibraryClasses;
import com.dravevex.guardian.request.ReqLibrarySchools;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_promote_activity_register_item_select_list)
public class ActivityRegisterItemSelectListActivity extends BaseFragmentActivity {
    private static final String TAG = ActivityRegisterItemSelectListActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.ll_search_container)
    LinearLayout mLlSearchContainer;
    @ViewById(R.id.edt_search_input)
    EditText mEdtSearchInput;
    @ViewById(R.id.btn_search)
    Button mBtnSearch;

    @ViewById(R.id.lv_item_select)
    ListView mlvItem;

    @ViewById(R.id.rl_no_data_container)
    RelativeLayout mRlNoDataContainer;
    @ViewById(R.id.rl_no_school_data_container)
    RelativeLayout mRlNoSchoolDataContainer;

    /**
     * Holds one adapter per category. For a given launch, init or the request callback creates
     * only the adapter matching mCategory; the rest stay null.
     */
    private PromoteActivityRegisterDistributorLvAdapter mPromoteActivityRegisterDistributorLvAdapter;
    private PromoteActivityRegisterAgeGradeLvAdapter mPromoteActivityRegisterAgeGradeLvAdapter;
    private PromoteActivityRegisterSchoolsLvAdapter mPromoteActivityRegisterSchoolsLvAdapter;
    private PromoteActivityRegisterClassesLvAdapter mPromoteActivityRegisterClassesLvAdapter;
    private PromoteActivityRegisterLevelsLvAdapter mPromoteActivityRegisterLevelsLvAdapter;
    private ContestZoneListAdapter mContestZoneListAdapter;

    /**
     * Saved city info from SPUtils, loaded for the distributor and school categories. Only
     * getDistributorList reads it; getSchoolList uses mProvince and mCity instead.
     */
    private JSONObject mCityInfo;
    private String mActivityId;
    private JSONArray mDistributors;
    private JSONArray mContestZoneData;

    private String mProvince;
    private String mCity;

    /**
     * Row index of the current choice, or -1 when the caller passed none. It is handed to each
     * adapter and overwritten on a tap just before the result is returned.
     */
    private int mSelectedPosition;
    private String mCategory;

    /**
     * These arrays back the adapters, and the click listeners index into them by list position.
     * They must hold the same array the adapter shows, or a tap returns the wrong row.
     */
    private JSONArray mAgeGradesArray;
    private JSONArray mSchools;
    private JSONArray mClasses;
    private JSONArray mLevels;

    /**
     * Set from the "needSearch" extra; controls only whether the search bar is shown.
     */
    private boolean isNeedSearch;

    /**
     * Runs after the annotation-generated code has bound the views, so mlvItem and the other
     * injected views are non-null here.
     */
    @AfterViews
    public void init() {
        mCategory = getIntent().getStringExtra("category");
        // A missing "selectedPosition" extra defaults to -1, which the click handlers read as
        // "nothing selected yet".
        mSelectedPosition = getIntent().getIntExtra("selectedPosition", -1);
        isNeedSearch = getIntent().getBooleanExtra("needSearch", false);
        mProvince = getIntent().getStringExtra("province");
        mCity = getIntent().getStringExtra("city");
        mActivityId = getIntent().getStringExtra("activityId");

        // Maps the category string to a small index for the switch below. An unknown category maps
        // to -1, which matches no case, so no list is loaded; the action bar and search bar are
        // still set up.
        int type_str;
        switch (mCategory) {
            case "distributor":
                type_str = 0;
                break;
            case "ageGrade":
                type_str = 1;
                break;
            case "school":
                type_str = 2;
                break;
            case "class":
                type_str = 3;
                break;
            case "level":
                type_str = 4;
                break;
            case "contestZone":
                type_str = 5;
                break;
            default:
                type_str = -1;
                break;
        }
        switch (type_str) {
            case 0:
                // Network categories: the distributor request reads this city info, and the list
                // is filled later, inside the request callback.
                mCityInfo = SPUtils.getCityInfo();
                getDistributorList(null);
                break;
            case 1:
                // Starts from an empty array so the adapter always gets a non-null list, even when
                // the extra is missing, empty or not valid JSON.
                mAgeGradesArray = new JSONArray();
                String ageGradesArray = getIntent().getStringExtra("ageGradesData");
                Log.d(TAG, "ageGradesArray = " + ageGradesArray);
                if (!ValidateUtils.isEmpty(ageGradesArray)) {
                    try {
                        mAgeGradesArray = new JSONArray(ageGradesArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mPromoteActivityRegisterAgeGradeLvAdapter = new PromoteActivityRegisterAgeGradeLvAdapter(this,
                        mAgeGradesArray,
                        mSelectedPosition);
                mlvItem.setAdapter(mPromoteActivityRegisterAgeGradeLvAdapter);
                break;
            case 2:
                // School lists are fetched with no keyword. Province and city come from the intent
                // extras read above.
                mCityInfo = SPUtils.getCityInfo();
                getSchoolList(null);
                break;

            case 3:
                // Class lists take no filter from this screen; the request is sent with no
                // parameters set here.
                getClassList();
                break;
            case 4:
                // Same pattern as age grades: an empty array first, replaced only when
                // "levelsData" parses.
                mLevels = new JSONArray();
                String levelsData = getIntent().getStringExtra("levelsData");
                Log.d(TAG, "levelsData = " + levelsData);
                if (!ValidateUtils.isEmpty(levelsData)) {
                    try {
                        mLevels = new JSONArray(levelsData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mPromoteActivityRegisterLevelsLvAdapter = new PromoteActivityRegisterLevelsLvAdapter(this,
                        mLevels,
                        mSelectedPosition);
                mlvItem.setAdapter(mPromoteActivityRegisterLevelsLvAdapter);
                break;
            case 5:
                try {
                    // Unlike the two cases above, there is no empty-array fallback. If parsing
                    // throws, no adapter is set and the list stays empty.
                    mContestZoneData = new JSONArray(getIntent().getStringExtra("contestZoneData"));
                    mContestZoneListAdapter = new ContestZoneListAdapter(this, mContestZoneData, mSelectedPosition);
                    mlvItem.setAdapter(mContestZoneListAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        // These run after the category switch, so the title, search bar and click listener are in
        // place even while a network list is still loading.
        initActionBar();
        initSearchView();
        initListClick();
    }

    /**
     * Uses the "title" extra when the caller supplied one, otherwise a fixed default title.
     */
    private void initActionBar() {
        setCustomActionbar(mActionBar);
        if (getIntent().hasExtra("title")) {
            setCustomActionBarTitle(getIntent().getStringExtra("title"));
        } else {
            setCustomActionBarTitle("选择");
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden search bar takes up no layout space.
     */
    private void initSearchView() {
        if (isNeedSearch) {
            mLlSearchContainer.setVisibility(View.VISIBLE);
        } else {
            mLlSearchContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads distributors for the activity's city (the saved city when no activity is given) and
     * replaces the list adapter, carrying over the current selected position.
     */
    private void getDistributorList(String keyword) {
        // Every call builds a new request, so the initial load and each search each send their own
        // request.
        ReqActivityDistributorSearch reqActivityDistributorSearch = new ReqActivityDistributorSearch();
        reqActivityDistributorSearch.setActivityId(mActivityId);
        // The province and city come from the saved city info. Without it, the fixed pair of codes
        // 11 and 2 is sent instead.
        if (mCityInfo != null) {
            reqActivityDistributorSearch.setProvince(JsonUtils.getStringValue(mCityInfo, "province"));
            reqActivityDistributorSearch.setCity(JsonUtils.getStringValue(mCityInfo, "city"));
        } else {
            reqActivityDistributorSearch.setProvince(String.valueOf(11));
            reqActivityDistributorSearch.setCity(String.valueOf(2));
        }
        // Longitude and latitude are read from SPUtils on every call, so each search uses the
        // latest saved location.
        reqActivityDistributorSearch.setLongitude(SPUtils.getLongitude());
        reqActivityDistributorSearch.setLatitude(SPUtils.getLatitude());
        // A null keyword (the initial load) leaves the field unset. A search passes the trimmed
        // text, which can be an empty string.
        if (keyword != null) {
            reqActivityDistributorSearch.setKeyword(keyword);
        }
        // The request limit is sent as the string "10000" so the whole list arrives in one
        // response; this screen does no paging.
        reqActivityDistributorSearch.setLimit("10000");
        reqActivityDistributorSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                // The dialog is hidden before parsing, so it closes even if the response is not
                // valid JSON.
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or not a boolean.
                    // The catch below swallows it, leaving the list as it was.
                    if (resp.getBoolean("success")) {
                        // When "result" is absent, the previous adapter and mDistributors are
                        // kept. A search with no such key therefore leaves the earlier list on
                        // screen.
                        if (resp.has("result")) {
                            mDistributors = resp.getJSONArray("result");
                            // A new adapter replaces the old one on every success and receives the
                            // current mSelectedPosition. After a keyword search that index refers
                            // to a row of the new, filtered array.
                            mPromoteActivityRegisterDistributorLvAdapter = new PromoteActivityRegisterDistributorLvAdapter(
                                    ActivityRegisterItemSelectListActivity.this,
                                    mDistributors,
                                    mSelectedPosition);
                            mlvItem.setAdapter(mPromoteActivityRegisterDistributorLvAdapter);
                        }
                    } else {
                        // A failed call shows the server message only when JsonUtils finds one;
                        // otherwise the failure is silent.
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterItemSelectListActivity.this, JsonUtils.getErrorMsg(resp),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqActivityDistributorSearch.startRequest();
    }

    /**
     * 反馈
     */
    @Click(R.id.action_bar_right_btn)
    public void toFeedBack() {
        FeedbackActivity_.intent(this).start();
    }

    /**
     * Fetches schools for the age grades, province and city held in fields, plus an optional
     * keyword. It fills the list, or shows the empty-state views when none match.
     */
    private void getSchoolList(String keyword) {
        ReqLibrarySchools reqLibrarySchools = new ReqLibrarySchools();
        // The age-grade filter is sent only when mAgeGradesArray is non-null and non-empty;
        // otherwise it is left unset.
        if (null != mAgeGradesArray && mAgeGradesArray.length() > 0) {
            try {
                switch (mAgeGradesArray.length()) {
                    case 1:
                        reqLibrarySchools.setAgeGrades(mAgeGradesArray.getString(0));
                        break;

                    default:
                        // Joins the grades with commas and no trailing comma. For example,
                        // ["a","b","c"] gives "a" + "," + "b" + "," + "c" = "a,b,c", because the
                        // separator is skipped after the last index.
                        StringBuilder ageGradesArr = new StringBuilder();
                        for (int i = 0; i < mAgeGradesArray.length(); i++) {
                            if (i != mAgeGradesArray.length() - 1) {
                                ageGradesArr.append(mAgeGradesArray.getString(i));
                                ageGradesArr.append(",");
                            } else {
                                ageGradesArr.append(mAgeGradesArray.getString(i));
                            }
                        }
                        reqLibrarySchools.setAgeGrades(ageGradesArr.toString());
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The province and city extras are used only when both are non-empty. If either is
        // missing, both fall back to the fixed codes 11 and 2, so a pair is never mixed.
        if (!ValidateUtils.isEmpty(mProvince) && !ValidateUtils.isEmpty(mCity)) {
            reqLibrarySchools.setProvince(mProvince);
            reqLibrarySchools.setCity(mCity);
        } else {
            reqLibrarySchools.setProvince(String.valueOf(11));
            reqLibrarySchools.setCity(String.valueOf(2));
        }
        if (keyword != null) {
            reqLibrarySchools.setKeyword(keyword);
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
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            mSchools = resp.getJSONArray("result");
                            // A non-empty result hides both empty-state containers and shows the
                            // list. These views must be reset here because an earlier empty search
                            // may have hidden the list.
                            if (mSchools.length() > 0) {
                                mRlNoDataContainer.setVisibility(View.GONE);
                                mRlNoSchoolDataContainer.setVisibility(View.GONE);
                                mlvItem.setVisibility(View.VISIBLE);
                                mPromoteActivityRegisterSchoolsLvAdapter = new PromoteActivityRegisterSchoolsLvAdapter(ActivityRegisterItemSelectListActivity.this,
                                        mSchools,
                                        mSelectedPosition);
                                mlvItem.setAdapter(mPromoteActivityRegisterSchoolsLvAdapter);
                            } else {
                                // An empty result hides the list and keeps the old adapter; it
                                // does not swap in an empty one. A later non-empty search restores
                                // the list's visibility.
                                mRlNoDataContainer.setVisibility(View.VISIBLE);
                                mRlNoSchoolDataContainer.setVisibility(View.VISIBLE);
                                mlvItem.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterItemSelectListActivity.this, JsonUtils.getErrorMsg(resp),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });

        reqLibrarySchools.startRequest();
    }

    /**
     * Loads the class list with no filters. The result is read through JsonUtils.getArrayValue,
     * with no has("result") check as the other two loaders make.
     */
    private void getClassList() {
        ReqLibraryClasses reqLibraryClasses = new ReqLibraryClasses();
        reqLibraryClasses.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        mClasses = JsonUtils.getArrayValue(resp, "result");
                        mPromoteActivityRegisterClassesLvAdapter = new PromoteActivityRegisterClassesLvAdapter(ActivityRegisterItemSelectListActivity.this,
                                mClasses,
                                mSelectedPosition);
                        mlvItem.setAdapter(mPromoteActivityRegisterClassesLvAdapter);
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ActivityRegisterItemSelectListActivity.this, JsonUtils.getErrorMsg(resp),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
                Log.e(TAG, error.toString());
            }
        });
        reqLibraryClasses.startRequest();
    }

    /**
     * Installs one click listener that matches mCategory. Every branch updates mSelectedPosition,
     * sets RESULT_OK with at least the category and position, then finishes. An unknown category
     * installs no listener.
     */
    private void initListClick() {
        switch (mCategory) {
            case "distributor":
                mlvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tap moves the check mark from the old row to the new one only when a
                        // previous choice exists. ListView children are indexed from the first
                        // visible row: with mSelectedPosition 12 and first visible position 8,
                        // getChildAt(4) is the old row.
                        if (mSelectedPosition != -1) {
                            // Child views are indexed from the first visible row
                            View oldItem = parent.getChildAt(mSelectedPosition - parent.getFirstVisiblePosition());
                            // getChildAt returns null when the old row has scrolled off screen;
                            // then only the new row's mark is shown.
                            if (oldItem != null) {
                                ImageView imgItemSelectedOld = (ImageView) oldItem.findViewById(R.id.img_item_selected);
                                imgItemSelectedOld.setVisibility(View.GONE);
                            }
                            ImageView imgItemSelectedNew = (ImageView) view.findViewById(R.id.img_item_selected);
                            imgItemSelectedNew.setVisibility(View.VISIBLE);
                        }
                        mSelectedPosition = position;
                        Intent data = new Intent();
                        data.putExtra("category", mCategory);
                        data.putExtra("selectedPosition", mSelectedPosition);
                        try {
                            // The chosen distributor's JSON goes back as a string. The lookup uses
                            // the same index the adapter displayed, so it depends on mDistributors
                            // being the array behind the current adapter.
                            data.putExtra("distributorData", mDistributors.getJSONObject(mSelectedPosition).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Setting the result before finish() is what delivers it to the caller's
                        // onActivityResult.
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                break;
            // Age grades return only the category and position. The caller is expected to look up
            // the entry in the array it passed in "ageGradesData".
            case "ageGrade":
                mlvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mSelectedPosition != -1) {
                            View oldItem = parent.getChildAt(mSelectedPosition - parent.getFirstVisiblePosition());
                            if (oldItem != null) {
                                ImageView imgItemSelectedOld = (ImageView) oldItem.findViewById(R.id.img_item_selected);
                                imgItemSelectedOld.setVisibility(View.GONE);
                            }
                            ImageView imgItemSelectedNew = (ImageView) view.findViewById(R.id.img_item_selected);
                            imgItemSelectedNew.setVisibility(View.VISIBLE);
                        }
                        mSelectedPosition = position;
                        Intent data = new Intent();
                        data.putExtra("category", mCategory);
                        data.putExtra("selectedPosition", mSelectedPosition);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                break;
            case "school":
                mlvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mSelectedPosition != -1) {
                            View oldItem = parent.getChildAt(mSelectedPosition - parent.getFirstVisiblePosition());
                            if (oldItem != null) {
                                ImageView imgItemSelectedOld = (ImageView) oldItem.findViewById(R.id.img_item_selected);
                                imgItemSelectedOld.setVisibility(View.GONE);
                            }
                            ImageView imgItemSelectedNew = (ImageView) view.findViewById(R.id.img_item_selected);
                            imgItemSelectedNew.setVisibility(View.VISIBLE);
                        }
                        mSelectedPosition = position;
                        Intent data = new Intent();
                        data.putExtra("category", mCategory);
                        data.putExtra("selectedPosition", mSelectedPosition);
                        try {
                            // Returns the school object from mSchools, the array that the current
                            // adapter shows.
                            data.putExtra("schoolData", mSchools.getJSONObject(mSelectedPosition).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                break;
            case "class":
                mlvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mSelectedPosition != -1) {
                            // The class list updates its mark through the adapter and a full
                            // refresh, rather than by toggling the row views as the other branches
                            // do.
                            mPromoteActivityRegisterClassesLvAdapter.setSelectedPosition(position);
                            mPromoteActivityRegisterClassesLvAdapter.notifyDataSetChanged();
                        }
                        mSelectedPosition = position;
                        Intent data = new Intent();
                        data.putExtra("category", mCategory);
                        data.putExtra("selectedPosition", mSelectedPosition);
                        try {
                            // Returns the class object at the tapped index of mClasses.
                            data.putExtra("classData", mClasses.getJSONObject(mSelectedPosition).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                break;
            case "level":
                mlvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mSelectedPosition != -1) {
                            View oldItem = parent.getChildAt(mSelectedPosition - parent.getFirstVisiblePosition());
                            if (oldItem != null) {
                                ImageView imgItemSelectedOld = (ImageView) oldItem.findViewById(R.id.img_item_selected);
                                imgItemSelectedOld.setVisibility(View.GONE);
                            }
                            ImageView imgItemSelectedNew = (ImageView) view.findViewById(R.id.img_item_selected);
                            imgItemSelectedNew.setVisibility(View.VISIBLE);
                        }
                        mSelectedPosition = position;
                        Intent data = new Intent();
                        data.putExtra("category", mCategory);
                        data.putExtra("selectedPosition", mSelectedPosition);
                        // Like age grades, levels return only the index into the "levelsData"
                        // array the caller supplied.
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                break;
            case "contestZone":
                mlvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mSelectedPosition != -1) {
                            View oldItem = parent.getChildAt(mSelectedPosition - parent.getFirstVisiblePosition());
                            if (oldItem != null) {
                                ImageView imgItemSelectedOld = (ImageView) oldItem.findViewById(R.id.img_item_selected);
                                imgItemSelectedOld.setVisibility(View.GONE);
                            }
                            ImageView imgItemSelectedNew = (ImageView) view.findViewById(R.id.img_item_selected);
                            imgItemSelectedNew.setVisibility(View.VISIBLE);
                        }
                        mSelectedPosition = position;
                        Intent data = new Intent();
                        // Puts the literal category and the raw position, which are equal to
                        // mCategory and mSelectedPosition in this branch.
                        data.putExtra("category", "contestZone");
                        data.putExtra("selectedPosition", position);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Only the distributor and school categories re-query on search; a click in any other category
     * does nothing. The search bar is shown only when "needSearch" is true.
     */
    @Click(R.id.btn_search)
    public void search() {
        switch (mCategory) {
            case "distributor":
                // The trimmed text is passed even when empty, so an empty box still sends a
                // request with an empty keyword rather than leaving it unset.
                String distributorKeyword = mEdtSearchInput.getText().toString().trim();
                getDistributorList(distributorKeyword);
                break;
            case "school":
                String schoolKeyword = mEdtSearchInput.getText().toString().trim();
                getSchoolList(schoolKeyword);
                break;
        }
    }

}
