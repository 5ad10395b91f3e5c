/*
 * Lets the user pick impression tags for a school and submit them. On start, the school id from
 * the intent goes into a request body whose tags array is the same object the screen later edits,
 * and then the tag list is fetched. Tags the server reports as already tagged are added to that
 * array before one tappable, coloured label is built per tag. Tapping a label toggles its colour
 * and adds or removes its text in the shared array, so the submit button always sends the current
 * selection with operation type "update". A successful submit returns RESULT_OK and closes the
 * screen.
 */
package com.dravevex.guardian.activities.profile;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqReputationImpressTags;
import com.dravevex.guardian.request.ReqReputationImpressionTag;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.XCFlowLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择印象
 *
 */
@EActivity(R.layout.activity_select_impress)
public class SelectImpressActivity extends BaseFragmentActivity {
    private static final String TAG = SelectImpressActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    /**
     * Holds the tag labels; its parent must be a LinearLayout, because initFlow casts its layout
     * params to LinearLayout.LayoutParams.
     */
    @ViewById(R.id.flowlayout)    //自定义
    XCFlowLayout mFlowLayout;

    /**
     * School id from the "schoolId" extra, sent when fetching tags and inside the submit body.
     */
    private String mSchoolId;
    /**
     * Submit body built once in init; it holds a reference to tags rather than a snapshot, so
     * later edits to tags are sent without rebuilding it.
     */
    private JSONObject params;
    /**
     * Texts of the currently selected tags: first filled from the server's tagged entries, then
     * changed by label taps.
     */
    private JSONArray tags;

    @AfterViews
    public void init() {
        initActionBar();
        mSchoolId = getIntent().getStringExtra("schoolId");

        try {
            params = new JSONObject();
            tags = new JSONArray();
            params.put("schoolId", mSchoolId);
            params.put("operationType", "update");
            params.put("tags", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fetch must come after tags is created, since its response handler appends the
        // preselected texts to it.
        getReputationImpressionTags();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("选择印象");

    }

    private void initFlow(final JSONArray impressData) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values and are not scaled for screen density.
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        // Selection state per label, keyed by tag text and stored as the strings "true" and
        // "false"; it is local to this call and shared by every click listener created below, so
        // labels with the same text share one entry.
        final Map<String, String> impressStatus = new HashMap<>();

        for (int i = 0; i < impressData.length(); i++) {
            final TextView view = new TextView(this);
            //获得数据
            try {
                String txt = JsonUtils.getStringValue(impressData.getJSONObject(i), "text");
                boolean status = JsonUtils.getBooleanValue(impressData.getJSONObject(i), "tagged");

                view.setText(txt);
                // The server's tagged flag sets both the starting colours and the starting map
                // entry; the matching texts were already put into tags by the response handler.
                if (status) {
                    impressStatus.put(txt, "true");
                    view.setTextColor(getResources().getColor(R.color.common_color_app_main));
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));

                } else {
                    view.setTextColor(getResources().getColor(R.color.common_gray));
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.impression_unselect_bg));
                    impressStatus.put(txt, "false");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            mFlowLayout.addView(view, lp);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map, not the colour, decides the current state: a selected label turns
                    // grey and its text leaves tags, an unselected one turns to the main colour
                    // and its text is appended.
                    if (impressStatus.get(view.getText().toString()).equals("true")) {
                        view.setTextColor(getResources().getColor(R.color.common_gray));
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.impression_unselect_bg));
                        impressStatus.put(view.getText().toString(), "false");

                        //删除
                        for (int i = 0; i < tags.length(); i++) {
                            try {
                                if (tags.getString(i).equals(view.getText().toString())) {
                                    JsonUtils.remove(tags, i);
                                    i--;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        view.setTextColor(getResources().getColor(R.color.common_color_app_main));
                        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_bg));
                        impressStatus.put(view.getText().toString(), "true");
                        //添加至数组
                        tags.put(view.getText().toString());
                    }
                }
            });
        }

        // Posted to run later on the UI thread rather than while labels are still being added; it
        // copies the flow layout's own getLayoutHeight value into the height of its LinearLayout
        // params.
        mFlowLayout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mFlowLayout.getLayoutParams();
                linearParams.height = mFlowLayout.getLayoutHeight();
                mFlowLayout.setLayoutParams(linearParams);
            }
        });
    }

    /**
     * 获得动态标签
     */
    private void getReputationImpressionTags() {
        ReqReputationImpressTags reqReputationImpressTags = new ReqReputationImpressTags();
        reqReputationImpressTags.setSchoolId(mSchoolId);

        reqReputationImpressTags.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "resultImpress === " + result);

                    // Tagged texts go into tags before initFlow so the array matches the labels
                    // drawn as selected; an empty result builds no labels and leaves tags empty.
                    if (result.getBoolean("success")) {
                        if (JsonUtils.getArrayValue(result, "result").length() > 0) {
                            JSONArray impress = JsonUtils.getArrayValue(result, "result");
                            for (int i = 0; i < impress.length(); i++) {
                                //存入默认选中
                                if (JsonUtils.getBooleanValue(impress.getJSONObject(i), "tagged")) {
                                    tags.put(JsonUtils.getStringValue(impress.getJSONObject(i), "text"));
                                }
                            }
                            //生成标签,设置高度
                            initFlow(impress);

                        }
                    } else {
                        // A failed reply only shows a toast when it carries an error message; no
                        // labels are built.
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(SelectImpressActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called after the try so the dialog is also dismissed when parsing throws.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();

            }
        });
        reqReputationImpressTags.startRequest();
    }

    @Click(R.id.text_school_impress_submit)
    public void impressSubmit() {
        signSchoolTags();
    }

    /**
     * 提交
     */
    private void signSchoolTags() {
        // Sends params as built in init; its tags array holds whatever the label taps left in
        // tags.
        Log.d(TAG, "params === " + params);
        ReqReputationImpressionTag reqReputationImpressionTag = new ReqReputationImpressionTag();
        reqReputationImpressionTag.setParams(params);

        reqReputationImpressionTag.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "resultfdsf == " + result);

                    // Only a successful reply sets RESULT_OK and finishes; on failure the screen
                    // stays open and submit can be pressed again.
                    if (result.getBoolean("success")) {
                        Toast.makeText(SelectImpressActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (JsonUtils.hasErrorMsg(result)) {
                            Toast.makeText(SelectImpressActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                hideLoadingDialog();
            }
        });
        reqReputationImpressionTag.startRequest();
    }
}
