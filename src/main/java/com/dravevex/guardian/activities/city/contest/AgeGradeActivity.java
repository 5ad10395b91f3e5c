/*
 * Shows grade choices fetched from the server in five grids and returns the one the user taps to
 * the caller. init reads the earlier choice from the launching intent, starts the tag-list request
 * and registers the click listeners. The request callback sorts the returned entries into five
 * shared JSONArray fields by substrings of their code and attaches an adapter only to each grid
 * whose array is non-empty. The five adapters read those arrays directly and mark the entry whose
 * text equals the earlier choice. A tap puts the entry's text and code into the result intent and
 * finishes the activity.
 */
package com.dravevex.guardian.activities.city.contest;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqTagList;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomGridView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_age_grade)
public class AgeGradeActivity extends BaseFragmentActivity {
    private static final String TAG = AgeGradeActivity.class.getSimpleName();
    @ViewById(R.id.ab_actionbar)
    RelativeLayout mActionBar;
    @ViewById(R.id.grid_early)
    CustomGridView mGridEarly;
    @ViewById(R.id.grid_kindergarten)
    CustomGridView mGridKindergarten;
    @ViewById(R.id.grid_primary)
    CustomGridView mGridPrimary;
    @ViewById(R.id.grid_middle)
    CustomGridView mGridMiddle;
    @ViewById(R.id.grid_high)
    CustomGridView mGridHigh;

    /**
     * Entries for each grid; they stay null until the first successful response, so the adapters
     * that read them are only created after they are filled.
     */
    private JSONArray mEarly, mKindergarten, mPrimary, mMiddle, mHigh;
    /**
     * Each adapter field stays null when its array came back empty, and its grid then gets no
     * adapter.
     */
    private EarlyAdapter mEarlyAdapter;
    private MiddleAdapter mMiddleAdapter;
    private KindergartenAdapter mKindergartenAdapter;
    private PrimaryAdapter mPrimaryAdapter;
    private HighAdapter mHighAdapter;
    /**
     * Text of the earlier choice taken from the selectedAge extra; it is compared with each
     * entry's text, not its code, to decide which row shows the check mark.
     */
    private String mSelectedAge;

    @AfterViews
    public void init() {
        // Read before any adapter exists, because every call to getView consults it.
        mSelectedAge = getIntent().getStringExtra("selectedAge");
        initActionBar();
        getAgeGradeData();
        // Listeners can be registered before the response arrives because each one reads its
        // adapter field at click time. A grid has no rows to tap until its adapter is set, so the
        // field is non-null whenever one of its clicks fires.
        itemClick();
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("年级");
    }

    /**
     * Requests the tag list for category age_grade and, on success, rebuilds the five arrays and
     * their adapters; the loading dialog shown in onStarted is hidden again on both the completion
     * and the error callback.
     */
    public void getAgeGradeData() {
        ReqTagList reqTagList = new ReqTagList();

        reqTagList.setCategory("age_grade");
        reqTagList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    Log.d(TAG, "result ======== " + result);
                    // A false success flag leaves the arrays and grids untouched and only shows
                    // the server's error message when the response has one.
                    if (result.getBoolean("success")) {
                        // Fresh arrays mean a later successful response replaces the earlier
                        // entries instead of appending to them.
                        mEarly = new JSONArray();
                        mKindergarten = new JSONArray();
                        mPrimary = new JSONArray();
                        mMiddle = new JSONArray();
                        mHigh = new JSONArray();
                        JSONArray data = JsonUtils.getArrayValue(result, "result");
                        for (int i = 0; i < data.length(); i++) {
                            // The five checks are separate ifs, not else-if, and use contains, so
                            // an entry whose code holds more than one of the substrings appears in
                            // every matching grid (a code holding both age and high would show
                            // under early and high), while a code matching none is dropped. An
                            // entry without a code key throws JSONException, which ends the loop
                            // and skips all adapter setup below.
                            if (data.getJSONObject(i).getString("code").contains("age"))
                                mEarly.put(data.getJSONObject(i));

                            if (data.getJSONObject(i).getString("code").contains("kindergarten"))
                                mKindergarten.put(data.getJSONObject(i));

                            if (data.getJSONObject(i).getString("code").contains("primary"))
                                mPrimary.put(data.getJSONObject(i));

                            if (data.getJSONObject(i).getString("code").contains("middle"))
                                mMiddle.put(data.getJSONObject(i));

                            if (data.getJSONObject(i).getString("code").contains("high"))
                                mHigh.put(data.getJSONObject(i));
                        }

                        // A grid whose group is empty keeps whatever adapter it already had, which
                        // is none on the first load.
                        if (mEarly.length() > 0) {
                            mEarlyAdapter = new EarlyAdapter();
                            mGridEarly.setAdapter(mEarlyAdapter);
                        }

                        if (mKindergarten.length() > 0) {
                            mKindergartenAdapter = new KindergartenAdapter();
                            mGridKindergarten.setAdapter(mKindergartenAdapter);
                        }

                        if (mPrimary.length() > 0) {
                            mPrimaryAdapter = new PrimaryAdapter();
                            mGridPrimary.setAdapter(mPrimaryAdapter);
                        }

                        if (mMiddle.length() > 0) {
                            mMiddleAdapter = new MiddleAdapter();
                            mGridMiddle.setAdapter(mMiddleAdapter);
                        }

                        if (mHigh.length() > 0) {
                            mHighAdapter = new HighAdapter();
                            mGridHigh.setAdapter(mHighAdapter);
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(AgeGradeActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a parsed success, after a false success flag and after a caught
                // JSONException, so in each of those cases the dialog is dismissed.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A network failure only dismisses the dialog; the grids stay empty and no message
                // is shown.
                hideLoadingDialog();
            }
        });

        reqTagList.startRequest();
    }

    /**
     * Gives all five grids the same behaviour: the tapped entry's text is returned as ageGrade and
     * its code as ageGradeCode with RESULT_OK, and the activity closes.
     */
    private void itemClick() {
        mGridEarly.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mEarly directly, because the adapter's getItem is a plain
                // lookup in that array.
                JSONObject data = (JSONObject) mEarlyAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("ageGrade", JsonUtils.getStringValue(data, "text"));
                intent.putExtra("ageGradeCode", JsonUtils.getStringValue(data, "code"));
                // setResult has to come before finish so the intent is delivered to the caller as
                // this activity's result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mGridKindergarten.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject data = (JSONObject) mKindergartenAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("ageGrade", JsonUtils.getStringValue(data, "text"));
                intent.putExtra("ageGradeCode", JsonUtils.getStringValue(data, "code"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mGridPrimary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject data = (JSONObject) mPrimaryAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("ageGrade", JsonUtils.getStringValue(data, "text"));
                intent.putExtra("ageGradeCode", JsonUtils.getStringValue(data, "code"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mGridMiddle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject data = (JSONObject) mMiddleAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("ageGrade", JsonUtils.getStringValue(data, "text"));
                intent.putExtra("ageGradeCode", JsonUtils.getStringValue(data, "code"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mGridHigh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject data = (JSONObject) mHighAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("ageGrade", JsonUtils.getStringValue(data, "text"));
                intent.putExtra("ageGradeCode", JsonUtils.getStringValue(data, "code"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Holds the two child views of a row and is stored as the row's tag, so a recycled row skips
     * findViewById; all five adapters share it because they inflate the same row layout.
     */
    private static class ItemHolder {
        TextView txtTitle;
        ImageView imgSelected;
    }

    /**
     * Backs the high grid with mHigh. The other four adapters repeat this code for their own
     * arrays, so a change to row binding has to be made in all five.
     */
    private class HighAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mHigh.length();
        }

        @Override
        public Object getItem(int position) {
            // Logs the JSONException and returns null instead of throwing when mHigh has no object
            // at this position.
            JSONObject jsonObject = null;
            try {
                jsonObject = mHigh.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id handed to click listeners carries nothing; the
            // listeners use position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder;
            JSONObject data = (JSONObject) getItem(position);
            // A null convertView means a new row is inflated and gets a fresh holder; otherwise
            // the holder stored on the recycled row is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_age_grade_item, null);
                itemHolder = new ItemHolder();
                itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_item);
                itemHolder.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            itemHolder.txtTitle.setText(JsonUtils.getStringValue(data, "text"));

            // Both branches set visibility because a recycled row may still show the mark from the
            // entry it held before. The isEmpty guard runs first, so equals is only reached for a
            // value the guard accepts; a row is marked only when its text matches the earlier
            // choice exactly.
            if (!ValidateUtils.isEmpty(mSelectedAge) && mSelectedAge.equals(JsonUtils.getStringValue(data, "text"))) {
                itemHolder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imgSelected.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Same binding as HighAdapter, reading mMiddle.
     */
    private class MiddleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMiddle.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = mMiddle.getJSONObject(position);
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
            ItemHolder itemHolder;
            JSONObject data = (JSONObject) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_age_grade_item, null);
                itemHolder = new ItemHolder();
                itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_item);
                itemHolder.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            itemHolder.txtTitle.setText(JsonUtils.getStringValue(data, "text"));

            if (!ValidateUtils.isEmpty(mSelectedAge) && mSelectedAge.equals(JsonUtils.getStringValue(data, "text"))) {
                itemHolder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imgSelected.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Same binding as HighAdapter, reading mPrimary.
     */
    private class PrimaryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPrimary.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = mPrimary.getJSONObject(position);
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
            ItemHolder itemHolder;
            JSONObject data = (JSONObject) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_age_grade_item, null);
                itemHolder = new ItemHolder();
                itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_item);
                itemHolder.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            itemHolder.txtTitle.setText(JsonUtils.getStringValue(data, "text"));

            if (!ValidateUtils.isEmpty(mSelectedAge) && mSelectedAge.equals(JsonUtils.getStringValue(data, "text"))) {
                itemHolder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imgSelected.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Same binding as HighAdapter, reading mKindergarten.
     */
    private class KindergartenAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mKindergarten.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = mKindergarten.getJSONObject(position);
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
            ItemHolder itemHolder;
            JSONObject data = (JSONObject) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_age_grade_item, null);
                itemHolder = new ItemHolder();
                itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_item);
                itemHolder.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            itemHolder.txtTitle.setText(JsonUtils.getStringValue(data, "text"));

            if (!ValidateUtils.isEmpty(mSelectedAge) && mSelectedAge.equals(JsonUtils.getStringValue(data, "text"))) {
                itemHolder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imgSelected.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Same binding as HighAdapter, reading mEarly.
     */
    private class EarlyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEarly.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = mEarly.getJSONObject(position);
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
            ItemHolder itemHolder;
            JSONObject data = (JSONObject) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_age_grade_item, null);
                itemHolder = new ItemHolder();
                itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.tv_item);
                itemHolder.imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            itemHolder.txtTitle.setText(JsonUtils.getStringValue(data, "text"));

            if (!ValidateUtils.isEmpty(mSelectedAge) && mSelectedAge.equals(JsonUtils.getStringValue(data, "text"))) {
                itemHolder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imgSelected.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
