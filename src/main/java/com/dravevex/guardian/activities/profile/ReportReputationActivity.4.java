package com.dravevex.guardian.activities.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the third row's label chips and the editors they open, and keeps mAspects, mParams and
 * the per-editor character counts in step with what is typed or cancelled.
 */
@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {
    private static final String TAG = ReportReputationActivity.class.getSimpleName();

    @ViewById(R.id.ll_line_third_edit_with_head_parent) LinearLayout mLlEditReputationContentWithHeadParentLineThird; // 第三行编辑内容父容器

    @ViewById(R.id.ll_line_third_label) LinearLayout mLlLabelLineThirdParent;

    /**
     * Trimmed character count per open editor. Keys are the title plus "+" for label editors, the
     * bare title for restored unmatched entries, and the mark number for custom editors.
     */
    private Map<String, Integer> mEditedTxtCount;

    private LayoutInflater mInflater;

    /**
     * Incremented before use, so the first custom editor gets mark "301". Marks are never reused
     * within one activity instance.
     */
    private int mLineThirdCustomLabelCount = 300; // 自定义label的编号

    private JSONArray mJsonArryBottomLabelLineThird; // 保存接收到的第三行label的数据
    private JSONArray mAspects;
    private JSONObject mParams;
    /**
     * Ordered map from title-plus-"+" to its EditText. Only editors opened from a server label
     * register here.
     */
    LinkedHashMap<String, EditText> checkView; // 用来作负责编辑内容的view
    /**
     * 添加 第三行的label  -- 学校的管理
     * @param editedParams 编辑过后填充的数据
     */
    private void addReputationLineThirdLabel(JSONArray editedParams) {
        // A JSONException anywhere stops the whole build. Views already added stay on screen.
        try {
            Map<String, View> labelContainer = new HashMap<String, View>(); // label的容器
            Map<String, View> editContentContaienr = new HashMap<String, View>(); // edit 的容器
            // Without server label data no chips are built, but saved entries are still shown by
            // the block at 247.
            if(mJsonArryBottomLabelLineThird !=null){
                for (int i = 0; i < mJsonArryBottomLabelLineThird.length(); i++) {
                    // Map keys for this row are the title plus "+", matching the chip text; aspect
                    // entries use the bare title. For a title "X", the maps use "X+" and mAspects
                    // uses "X".
                    final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineThird.getJSONObject(i),"title") + "+";
                    final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineThird.getJSONObject(i),"description");
                    View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
                    TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
                    LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
                    textView.setText(label);
                    labelContainer.put(label, linearLayout);
                    mLlLabelLineThirdParent.addView(itemView);
                    final TextView finalTextView = textView;
                    if (editedParams != null) {
                        for (int j = 0; j < editedParams.length(); j++) {
                            // Saved titles have no "+", so it is stripped from the label before
                            // comparing.
                            if (JsonUtils.getStringValue(editedParams.getJSONObject(j), "title").equals(label.replace("+", ""))) {
                                // Flags each saved entry that matched a server label. The loop
                                // below builds editors only for unflagged entries, and this
                                // mutates the caller's array.
                                editedParams.getJSONObject(j).put("isShow",true); // 设置已经显示

                                View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                                final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
                                final TextView editTitle = (TextView) itemView1.findViewById(R.id.txt_edit_head_title);
                                final ImageView imgCancel = (ImageView) itemView1.findViewById(R.id.img_cancel);

                                // Equals label, because the chip text was set from it above.
                                String labelTxt = finalTextView.getText().toString();
                                // Hides only the chip's clickable inner container that was stored
                                // in labelContainer; the inflated label item stays in the layout.
                                labelContainer.get(labelTxt).setVisibility(View.GONE);
                                editContentContaienr.put(labelTxt, itemView1);
                                checkView.put(labelTxt, editText);

                                mLlEditReputationContentWithHeadParentLineThird.addView(itemView1);
                                editTitle.setText(label.replace("+", ""));
                                editText.setHint(description);
                                imgCancel.setOnClickListener(new View.OnClickListener() {// 取消添加
                                    @Override
                                    public void onClick(View v) {
                                        // Rebuilds the map key by appending "+" to the bare title
                                        // shown in the header, so it must match the key built at
                                        // the label.
                                        String headLabelTxt = editTitle.getText().toString() + "+";
                                        // The editor is hidden rather than removed and stays in
                                        // the parent layout. The chip becomes visible again so the
                                        // row can be reopened.
                                        editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                        labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                        checkView.remove(headLabelTxt);

                                        mEditedTxtCount.remove(headLabelTxt);
                                        reCountEditedCount();
                                        try {
                                            // This row's aspects live in the third entry (index 2)
                                            // of mAspects. The custom editor finds its section by
                                            // the title "学校管理" instead of by index.
                                            for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                                if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                                    JsonUtils.remove(mAspects.getJSONObject(2).getJSONArray("aspects"), j);
                                                    mParams.put("aspects", mAspects);
                                                    // Returning here skips the put at 101, which is
                                                    // reached only when no aspect matched; the put on
                                                    // the previous line covers the matched case.
                                                    return;

                                                }
                                            }
                                            mParams.put("aspects", mAspects);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                editText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Count key includes "+", the same key the cancel handler
                                        // removes at 90.
                                        mEditedTxtCount.put(label, s.toString().trim().length()); // 保存手动输入的字数
                                        // Any edit resets the field to the white-stroke
                                        // background.
                                        editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
                                        reCountEditedCount();
                                        try {
                                            // Both branches append the same new entry; the
                                            // non-empty branch first tries to update a matching
                                            // title, so one title keeps a single entry.
                                            if (mAspects.getJSONObject(2).getJSONArray("aspects").length() != 0) {
                                                for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                                    if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
                                                        mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                        mParams.put("aspects", mAspects);
                                                        // An existing entry for this title is updated in
                                                        // place and the method returns before the put at
                                                        // 147. Otherwise a new {title, comment} entry is
                                                        // appended.
                                                        return;
                                                    }
                                                }

                                                JSONObject labelEditData = new JSONObject();
                                                labelEditData.put("title", label.replace("+", ""));
                                                labelEditData.put("comment", s.toString().trim());
                                                mAspects.getJSONObject(2).getJSONArray("aspects").put(labelEditData);
                                            } else {
                                                JSONObject labelEditData = new JSONObject();
                                                labelEditData.put("title", label.replace("+", ""));
                                                labelEditData.put("comment", s.toString().trim());
                                                mAspects.getJSONObject(2).getJSONArray("aspects").put(labelEditData);

                                            }
                                            mParams.put("aspects", mAspects);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // setText runs after the TextWatcher is attached, so restoring the
                                // saved comment also fires afterTextChanged and writes the count
                                // and the aspect entry. Setting the text before attaching would
                                // show it without recording it.
                                editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j), "comment"));
                            }
                        }
                    }

                    // Each tap inflates a new editor. The chip is hidden at 169, so it can't be
                    // tapped again until that editor is cancelled.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                            final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                            final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
                            final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                            String labelTxt = finalTextView.getText().toString();
                            labelContainer.get(labelTxt).setVisibility(View.GONE);
                            // Overwrites any earlier editor for the same key, so cancel hides only
                            // the most recent one.
                            editContentContaienr.put(labelTxt, itemView);
                            checkView.put(labelTxt, editText);

                            mLlEditReputationContentWithHeadParentLineThird.addView(itemView);
                            editTitle.setText(label.replace("+", ""));
                            editText.setHint(description);
                            imgCancel.setOnClickListener(new View.OnClickListener() {// 取消添加
                                @Override
                                public void onClick(View v) {
                                    String headLabelTxt = editTitle.getText().toString() + "+";
                                    editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                    labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                    checkView.remove(headLabelTxt);
                                    mEditedTxtCount.remove(headLabelTxt);
                                    reCountEditedCount();
                                    try {
                                        for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                            if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                                JsonUtils.remove(mAspects.getJSONObject(2).getJSONArray("aspects"),j);
                                                // This cancel handler does not put mAspects back
                                                // into mParams after removing the entry.
                                                return;
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            editText.addTextChangedListener(new TextWatcher() {
                                int editedCount;
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    editedCount = s.length();
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    mEditedTxtCount.put(label, s.toString().trim().length());
                                    editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);

                                    reCountEditedCount();
                                    try {
                                        if (mAspects.getJSONObject(2).getJSONArray("aspects").length() != 0) {
                                            for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                                if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
                                                    mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                    return;
                                                }
                                            }

                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title", label.replace("+", ""));
                                            labelEditData.put("comment", s.toString().trim());
                                            mAspects.getJSONObject(2).getJSONArray("aspects").put(labelEditData);
                                        } else {
                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title", label.replace("+", ""));
                                            labelEditData.put("comment", s.toString().trim());
                                            mAspects.getJSONObject(2).getJSONArray("aspects").put(labelEditData);

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            if (editedParams != null) {
                for (int i = 0; i < editedParams.length(); i++) {
                    // Only saved titles that matched no server label reach here. Their editors are
                    // keyed by the bare title and are never put into checkView or labelContainer.
                    if (!editedParams.getJSONObject(i).has("isShow")) { // 如果没有显示
                        editedParams.getJSONObject(i).put("isShow", true);
                        View itemViewCustom = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                        final EditText editText = (EditText) itemViewCustom.findViewById(R.id.edit_txt_content);
                        final TextView editTitle = (TextView) itemViewCustom.findViewById(R.id.txt_edit_head_title);
                        final ImageView imgCancel = (ImageView) itemViewCustom.findViewById(R.id.img_cancel);

                        mLlEditReputationContentWithHeadParentLineThird.addView(itemViewCustom);
                        final String title = JsonUtils.getStringValue(editedParams.getJSONObject(i),"title");
                        // Keyed by the bare title, unlike label editors, so this cancel handler
                        // and the count at 294 also use the bare title.
                        editContentContaienr.put(title, itemViewCustom);

                        editTitle.setText(title);
                        imgCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editContentContaienr.get(title).setVisibility(View.GONE);
                                mEditedTxtCount.remove(title);
                                reCountEditedCount();
                                try {
                                    for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                        if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)) {
                                            JsonUtils.remove(mAspects.getJSONObject(2).getJSONArray("aspects"), j);
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                mEditedTxtCount.put(title, s.toString().trim().length()); // 保存手动输入的字数
                                reCountEditedCount();
                                try {
                                    if (mAspects.getJSONObject(2).getJSONArray("aspects").length() != 0) {
                                        for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                            if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)) {
                                                mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                return;
                                            }
                                        }

                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title", title);
                                        labelEditData.put("comment", s.toString().trim());
                                        mAspects.getJSONObject(2).getJSONArray("aspects").put(labelEditData);
                                    } else {
                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title", title);
                                        labelEditData.put("comment", s.toString().trim());
                                        mAspects.getJSONObject(2).getJSONArray("aspects").put(labelEditData);

                                    }
                                    mParams.put("aspects", mAspects);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Same ordering as the label editors: the watcher is attached first, so
                        // the restored comment is counted and stored in mAspects.
                        editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(i),"comment"));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加自定义
     */
    private void addCustomLineThirdLabel() {
        // Local to this method and keyed by mark, so it is separate from the map of the same name
        // used for server labels.
        final Map<String, View> editContentContaienr = new HashMap<String, View>(); // edit 的容器
        View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
        TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
        // The "自定义+" chip is never hidden, so it can open any number of custom editors.
        textView.setText("自定义" + "+");
        mLlLabelLineThirdParent.addView(itemView);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View itemView = mInflater.inflate(R.layout.item_custom_reputation_edit_with_head_title, null);
                final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                final EditText editTitle = (EditText) itemView.findViewById(R.id.txt_edit_head_title);
                final TextView mark = (TextView) itemView.findViewById(R.id.txt_mark);
                final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                // Gives each custom editor a distinct mark even when titles are empty or equal,
                // since its count and view are keyed by this mark.
                mLineThirdCustomLabelCount++;
                editTitle.setHint("自定义内容名(2-10字)");
                editText.setHint("您可描述一项内容，或对某一项服务进行评价");
                mark.setText(String.valueOf(mLineThirdCustomLabelCount));

                mLlEditReputationContentWithHeadParentLineThird.addView(itemView);
                // The key is the mark text set just above, the same key read back in the cancel
                // handler.
                editContentContaienr.put(mark.getText().toString(), itemView);


                imgCancel.setOnClickListener(new View.OnClickListener() {// 取消添加
                    @Override
                    public void onClick(View v) {
                        String headLabelMarkTxt = mark.getText().toString();
                        editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
                        mEditedTxtCount.remove(mark.getText().toString());
                        reCountEditedCount();
                        for (int i = 0; i < mAspects.length(); i++) {
                            try {
                                if (mAspects.getJSONObject(i).getString("title").equals("学校管理")) {
                                    for (int j = 0; j < mAspects.getJSONObject(i).getJSONArray("aspects").length(); j++) {
                                        // Removes only the first aspect whose title equals the
                                        // title field's current text.
                                        if (mAspects.getJSONObject(i).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                            JsonUtils.remove(mAspects.getJSONObject(i).getJSONArray("aspects"),j);
                                            return;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Forces a title before content. Focusing the content with an empty title shows a
                // toast and moves focus back to the title field.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && ValidateUtils.isEmpty(editTitle.getText().toString().trim())){
                            Toast.makeText(ReportReputationActivity.this,"请先填写自定义内容名(2-10字)", Toast.LENGTH_SHORT).show();
                            editTitle.requestFocus();
                        }
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Keyed by mark, so the count is recorded even while the title is still
                        // empty.
                        mEditedTxtCount.put(mark.getText().toString(), s.toString().trim().length()); // 保存手动输入的字数
                        reCountEditedCount();
                        try {
                            Log.d(TAG, "editTitle.getText() ==== " + editTitle.getText().toString().trim());
                            // With no title yet, nothing is written to mAspects; only the count
                            // above changes.
                            if (!ValidateUtils.isEmpty(editTitle.getText().toString().trim())) {
                                for (int i = 0; i < mAspects.length(); i++) {
                                    if (mAspects.getJSONObject(i).getString("title").equals("学校管理")) {
                                        // First entry in an empty section: append, then break out
                                        // to the put at 435.
                                        if(mAspects.getJSONObject(i).getJSONArray("aspects").length() == 0){
                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title", editTitle.getText().toString().trim());
                                            labelEditData.put("comment", s.toString().trim());
                                            mAspects.getJSONObject(i).getJSONArray("aspects").put(labelEditData);
                                            break;
                                        }
                                        for (int j = 0; j < mAspects.getJSONObject(i).getJSONArray("aspects").length(); j++) {
                                            if (mAspects.getJSONObject(i).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString().trim())) {
                                                mAspects.getJSONObject(i).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                // Matching title updated; returning skips the put at
                                                // 435.
                                                return;
                                            }
                                        }

                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title", editTitle.getText().toString().trim());
                                        labelEditData.put("comment", s.toString().trim());
                                        // No break here, so the loop keeps scanning the remaining
                                        // sections and appends in each one titled "学校管理".
                                        mAspects.getJSONObject(i).getJSONArray("aspects").put(labelEditData);
                                    }
                                }
                            }
                            mParams.put("aspects", mAspects);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
