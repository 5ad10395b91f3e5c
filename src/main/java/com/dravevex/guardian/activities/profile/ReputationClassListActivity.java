/*
 * Shows a paged list of classes fetched through ReqReputationClass and returns the one the user
 * picks to the calling activity. init runs after the views are bound, fetches the first page of
 * ten at skip 0, and wires the list's load-more hook to fetch later pages at skip 10, 20 and so
 * on. Later pages are appended to the shared mReputationClassData array, which the inner adapter
 * renders. Tapping a row whose "selectable" flag is true puts that row's JSON into the "classInfo"
 * extra, sets RESULT_OK and finishes; other rows ignore taps. An empty first page shows a
 * blank-page view instead of the list.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqReputationClass;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_reputation_class_list)
public class ReputationClassListActivity extends BaseFragmentActivity {

    private static final String TAG = ReputationClassListActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById(R.id.list_reputation_class)
    ListViewWithLoadMore mListReputationClass;
    @ViewById(R.id.ll_content_parent)
    RelativeLayout mLlContentParent;

    /**
     * Holds every page loaded so far. loadMore appends into this same array and hands it back to
     * the adapter, so the activity and the adapter read one array.
     */
    private JSONArray mReputationClassData;
    /**
     * Offset of the last page requested, stepped by the page size of 10. getReputationClassData
     * resets it to 0, loadMore raises it before each request and lowers it again if that request
     * fails.
     */
    private int mSkip = 0;
    private ReputationClassListAdapter mReputationClassListAdapter;

    @AfterViews
    public void init() {
        initActionBar();
        getReputationClassData();

        mListReputationClass.setOnLoadMoreListener(new ListViewWithLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        mListReputationClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position === " + position);
                // getItemAtPosition goes through the adapter's getItem, which returns the
                // JSONObject at that index of the loaded array.
                JSONObject classObject = (JSONObject) parent.getItemAtPosition(position);
                // Rows not marked selectable are drawn greyed out by the adapter and do nothing
                // when tapped.
                boolean selectable = JsonUtils.getBooleanValue(classObject, "selectable");
                if (selectable) {
                    Intent intent = new Intent();
                    // The row travels as a JSON string because JSONObject isn't Parcelable, so the
                    // caller has to parse "classInfo" back into an object.
                    intent.putExtra("classInfo", classObject.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("课程列表");
    }


    /**
     * Loads the first page and installs a new adapter for it. The loading dialog appears in
     * onStarted and is hidden on every path below, including parse and network errors.
     */
    private void getReputationClassData() {
        mSkip = 0;
        ReqReputationClass reqReputationClassData = new ReqReputationClass();
        reqReputationClassData.setLimit("10");
        reqReputationClassData.setSkip(String.valueOf(mSkip));
        reqReputationClassData.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                ReputationClassListActivity.this.showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                JSONObject result = null;
                try {
                    result = new JSONObject(response);
                    Log.d(TAG, "result ==== " + result);
                    if (result.getBoolean("success")) {
                        mReputationClassData = JsonUtils.getArrayValue(result, "result");
                        // The adapter is only built when there is at least one row. With zero rows
                        // no adapter is set, and the blank page covers the content area.
                        if (mReputationClassData.length() > 0) {
                            mReputationClassListAdapter = new ReputationClassListAdapter(mReputationClassData);
                            mListReputationClass.setAdapter(mReputationClassListAdapter);
                        } else {
                            showNoDataPage();
                        }
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        hideLoadingDialog();
                        Toast.makeText(ReputationClassListActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqReputationClassData.startRequest();
    }

    /**
     * Requests the next page of ten. For example, after the first page mSkip is 0, so the first
     * call asks for skip 10 and the second for skip 20.
     */
    private void loadMore() {
        ReqReputationClass reqReputationClassMore = new ReqReputationClass();
        reqReputationClassMore.setLimit("10");
        mSkip += 10;
        reqReputationClassMore.setSkip(String.valueOf(mSkip));
        reqReputationClassMore.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                JSONObject resultMore = null;
                try {
                    resultMore = new JSONObject(response);
                    Log.d(TAG, "resultMore ==== " + resultMore);
                    if (resultMore.getBoolean("success")) {
                        JSONArray resultMoreResult = JsonUtils.getArrayValue(resultMore, "result");
                        // An empty page marks loading as ended with true, which tells the list
                        // there is nothing more to fetch. A non-empty page is appended, and
                        // loading is reset with false.
                        if (resultMoreResult.length() != 0) {
                            JsonUtils.contactJSONArray(mReputationClassData, JsonUtils.getArrayValue(resultMore, "result"));
                            // contactJSONArray works on mReputationClassData, the array the
                            // adapter was built with, so setData passes that same grown array.
                            // notifyDataSetChanged then redraws the list with the new count.
                            mReputationClassListAdapter.setData(mReputationClassData);
                            mReputationClassListAdapter.notifyDataSetChanged();
                            mListReputationClass.setLoadingEnd(false);
                        } else {
                            mListReputationClass.setLoadingEnd(true);
                        }
                    } else if (JsonUtils.hasErrorMsg(resultMore)) {
                        Toast.makeText(ReputationClassListActivity.this, JsonUtils.getErrorMsg(resultMore), Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoing the offset step makes the next load-more ask for the same page
                    // again. For example, a failed skip-20 request leaves mSkip at 10, so the
                    // retry sends 20 again.
                    mSkip -= 10;
                    mListReputationClass.setLoadingEnd(false);
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                mSkip -= 10;
                mListReputationClass.setLoadingEnd(false);
            }
        });
        reqReputationClassMore.startRequest();
    }

    /**
     * Renders rows straight from the JSONArray it is given. getCount follows the array's length,
     * so rows appended to that array appear after notifyDataSetChanged.
     */
    private class ReputationClassListAdapter extends BaseAdapter {

        private JSONArray result;

        public ReputationClassListAdapter(JSONArray result) {
            this.result = result;
        }

        public void setData(JSONArray result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            return result.length();
        }

        @Override
        public Object getItem(int position) {
            // If the element at position can't be read as a JSONObject, the exception is printed
            // and null is returned.
            JSONObject object = null;
            try {
                object = result.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject object = (JSONObject) getItem(position);
            ItemHolder itemHolder;

            // Row views are inflated once and their children looked up once. Recycled views reuse
            // the ItemHolder stored in their tag, so only the texts and colours below are set for
            // each row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_reputation_class, null);
                itemHolder = new ItemHolder();
                itemHolder.txtClassName = (TextView) convertView.findViewById(R.id.txt_class_name);
                itemHolder.txtSchoolName = (TextView) convertView.findViewById(R.id.txt_school_name);
                itemHolder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
                itemHolder.txtChild = (TextView) convertView.findViewById(R.id.txt_child);
                itemHolder.rlClassNameParent = (RelativeLayout) convertView.findViewById(R.id.rl_class_name_parent);
                itemHolder.llContentParent = (LinearLayout) convertView.findViewById(R.id.ll_content_parent);
                itemHolder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
                itemHolder.llMain = (LinearLayout) convertView.findViewById(R.id.ll_main);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            // The class name sits in the nested "course" object. School name, join date (formatted
            // as yyyy-MM-dd) and child name are read from the row itself.
            JSONObject course = JsonUtils.getObjectValue(object, "course");
            itemHolder.txtClassName.setText(JsonUtils.getStringValue(course, "name"));
            itemHolder.txtSchoolName.setText(JsonUtils.getStringValue(object, "schoolName"));
            itemHolder.txtTime.setText(JsonUtils.getDateValue(object, "joinDate", "yyyy-MM-dd"));
            itemHolder.txtChild.setText(JsonUtils.getStringValue(object, "childName"));
            boolean isSelectable = JsonUtils.getBooleanValue(object, "selectable");
            // Both branches set every colour and the status text, because a recycled view may
            // still carry the other state's look. Selectable rows get white backgrounds, the
            // paragraph font colour and the plain comment. Other rows get the
            // reputation_class_list background, the assist font colour and the comment in
            // brackets.
            if (isSelectable) {
                itemHolder.rlClassNameParent.setBackgroundColor(getResources().getColor(R.color.common_white));
                itemHolder.llContentParent.setBackgroundColor(getResources().getColor(R.color.common_white));
                itemHolder.txtClassName.setTextColor(getResources().getColor(R.color.common_paragraph_font_color));
                itemHolder.txtStatus.setText(JsonUtils.getStringValue(object, "comment"));
            } else {
                itemHolder.rlClassNameParent.setBackgroundColor(getResources().getColor(R.color.reputation_class_list));
                itemHolder.llContentParent.setBackgroundColor(getResources().getColor(R.color.reputation_class_list));
                itemHolder.txtStatus.setText("(" + JsonUtils.getStringValue(object, "comment") + ")");
                itemHolder.txtClassName.setTextColor(getResources().getColor(R.color.common_assist_font_color));
            }

            return convertView;
        }
    }

    /**
     * Caches the child views of one row layout, so getView skips findViewById on recycled views.
     */
    private static class ItemHolder {
        TextView txtClassName;
        TextView txtSchoolName;
        TextView txtTime;
        TextView txtChild;
        RelativeLayout rlClassNameParent;
        LinearLayout llContentParent;
        TextView txtStatus;
        LinearLayout llMain;
    }

    /**
     * Puts a reputation-type blank page into mLlContentParent when the first page has no rows.
     */
    private void showNoDataPage() {
        BlankPageView mNoData = new BlankPageView(mLlContentParent, false, BlankPageView.BlankPageType.BlankPageTypeReputation);
        mNoData.show();
    }
}
