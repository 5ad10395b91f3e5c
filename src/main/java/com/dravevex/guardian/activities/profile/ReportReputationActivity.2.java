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

@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {

    private static final String TAG = ReportReputationActivity.class.getSimpleName();

    @ViewById(R.id.ll_line_one_label)
    LinearLayout mLlLabelLineOneParent;                   //声望第一排标签的父容器


    @ViewById(R.id.ll_line_one_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineOne;     //带标题的行数编辑框的父容器

    private LayoutInflater mInflater;

    private JSONArray mJsonArryBottomLabelLineOne;
    /**
     * Trimmed text length per open box, keyed by label text with "+" for presets, and by mark
     * number or bare title for custom boxes.
     */
    private Map<String, Integer> mEditedTxtCount;


    private JSONArray mAspects;
    private JSONObject mParams;


    /**
     * Counter for custom box marks. It starts at 100 and is raised before each use.
     */
    private int mLineOneCustomLabelCount = 100;                      //自定义标签的唯一值


    /**
     * Edit boxes keyed by preset label text (with "+"), kept in insertion order. Entries are added
     * when a box opens and removed on cancel.
     */
    LinkedHashMap<String, EditText> checkView;


    /**
     * Builds one clickable label per preset in mJsonArryBottomLabelLineOne and reopens edit boxes
     * for saved entries in editedParams, matching them to presets by title and treating the rest
     * as custom boxes. Keeps mEditedTxtCount, checkView and mAspects in step with every edit and
     * cancel. editedParams may be null.
     */
    private void addReputationLineOneLabel(JSONArray editedParams) {
        try {

            // Both maps are local and stay alive through the listeners that capture them. Labels
            // are keyed by their text, so there is one container per preset title.
            Map<String, View> labelContainer = new HashMap<>();
            Map<String, View> editContentContaienr = new HashMap<>();

            // With no preset list, no saved entry gets tagged, so every entry in editedParams is
            // restored as a custom box below.
            if (mJsonArryBottomLabelLineOne != null) {
                for (int i = 0; i < mJsonArryBottomLabelLineOne.length(); i++) {
                    // The "+" suffix is part of every key in labelContainer, editContentContaienr,
                    // checkView and mEditedTxtCount. Aspect titles in mAspects are stored with it
                    // stripped.
                    final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineOne.getJSONObject(i), "title") + "+";
                    final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineOne.getJSONObject(i), "description");
                    final View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
                    final TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
                    final LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
                    textView.setText(label);

                    labelContainer.put(label, linearLayout);

                    mLlLabelLineOneParent.addView(itemView);

                    if (editedParams != null) {
                        for (int j = 0; j < editedParams.length(); j++) {

                            if (JsonUtils.getStringValue(editedParams.getJSONObject(j), "title").equals(label.replace("+", ""))) {

                                // Tags this saved entry as matched to a preset label, so the
                                // custom pass below does not build a second box for it.
                                editedParams.getJSONObject(j).put("isShow", true);

                                final View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                                final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
                                final TextView editTitle = (TextView) itemView1.findViewById(R.id.txt_edit_head_title);
                                final ImageView imgCancel = (ImageView) itemView1.findViewById(R.id.img_cancel);

                                final String labelTxt = textView.getText().toString();

                                // Hiding the label keeps the same preset from being opened twice.
                                // The cancel button makes it visible again.
                                labelContainer.get(labelTxt).setVisibility(View.GONE);
                                editContentContaienr.put(labelTxt, itemView1);

                                checkView.put(labelTxt, editText);

                                mLlEditReputationContentWithHeadParentLineOne.addView(itemView1);

                                editTitle.setText(label.replace("+", ""));
                                editText.setHint(description);

                                imgCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Keys in the maps carry the trailing "+" while the header
                                        // shows the bare title, so the "+" is appended again to
                                        // find this box, its label and its count.
                                        String headLabelTxt = editTitle.getText().toString() + "+";

                                        editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                        labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                        mEditedTxtCount.remove(headLabelTxt);
                                        checkView.remove(headLabelTxt);
                                        reCountEditedCount();
                                        try {

                                            // All aspect edits require mAspects to hold an object
                                            // at index 0 with an "aspects" array. Otherwise the
                                            // JSONException is only printed and the aspect list is
                                            // left as is. Only the first entry with a matching
                                            // title is removed.
                                            for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {

                                                if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {

                                                    JsonUtils.remove(mAspects.getJSONObject(0).getJSONArray("aspects"), j);

                                                    mParams.put("aspects", mAspects);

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

                                        // Stores the trimmed length, so "  ab " counts as 2 and
                                        // whitespace-only input counts as 0. reCountEditedCount
                                        // runs after the map changes so it sees the new value.
                                        mEditedTxtCount.put(label, s.toString().trim().length());

                                        editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);

                                        reCountEditedCount();

                                        try {

                                            Log.d(TAG, "mAspectsds ==== " + mAspects);

                                            // Upsert by title: an existing aspect with this title
                                            // gets its comment replaced, otherwise a new {title,
                                            // comment} entry is appended. Both branches of the
                                            // length check append the same object.
                                            if (mAspects.getJSONObject(0).getJSONArray("aspects").length() != 0) {

                                                for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {

                                                    if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {

                                                        mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());

                                                        mParams.put("aspects", mAspects);

                                                        return;
                                                    }
                                                }


                                                JSONObject labelEditData = new JSONObject();
                                                labelEditData.put("title", label.replace("+", ""));
                                                labelEditData.put("comment", s.toString().trim());

                                                mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);

                                            } else {

                                                JSONObject labelEditData = new JSONObject();
                                                labelEditData.put("title", label.replace("+", ""));
                                                labelEditData.put("comment", s.toString().trim());

                                                mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);

                                            }

                                            mParams.put("aspects", mAspects);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                                // The text is set after the watcher is attached, so
                                // afterTextChanged fires once and the saved comment is counted and
                                // written back into mAspects as if it had been typed.
                                editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j), "comment"));

                            }
                        }
                    }

                    // Clicking a preset label opens an empty edit box wired the same way as a
                    // restored one.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                            final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                            final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
                            final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                            final String labelTxt = textView.getText().toString();

                            // Each click inflates a fresh edit box. Cancel only hides it, so a
                            // reopened label adds another box to the parent while the old hidden
                            // one stays there.
                            labelContainer.get(labelTxt).setVisibility(View.GONE);
                            editContentContaienr.put(labelTxt, itemView);

                            checkView.put(labelTxt, editText);

                            mLlEditReputationContentWithHeadParentLineOne.addView(itemView);

                            editTitle.setText(label.replace("+", ""));
                            editText.setHint(description);

                            imgCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    String headLabelTxt = editTitle.getText().toString() + "+";

                                    editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                    labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                    mEditedTxtCount.remove(headLabelTxt);
                                    checkView.remove(headLabelTxt);
                                    reCountEditedCount();
                                    try {
                                        for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                            if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                                JsonUtils.remove(mAspects.getJSONObject(0).getJSONArray("aspects"), j);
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

                                    mEditedTxtCount.put(label, s.toString().trim().length());

                                    editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);

                                    reCountEditedCount();


                                    try {

                                        if (mAspects.getJSONObject(0).getJSONArray("aspects").length() != 0) {


                                            for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                                if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
                                                    mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                    return;
                                                }
                                            }

                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title", label.replace("+", ""));
                                            labelEditData.put("comment", s.toString().trim());

                                            mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);

                                        } else {

                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title", label.replace("+", ""));
                                            labelEditData.put("comment", s.toString().trim());

                                            mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);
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


            //自定义标签的编辑内容
            if (editedParams != null) {

                for (int i = 0; i < editedParams.length(); i++) {

                    // Preset entries were tagged with "isShow" in the loop above, so any entry
                    // still without it has a title that matched no preset label and is rebuilt
                    // here as a custom box. This loop must run after the preset loop, and it
                    // writes the tag into the caller's array.
                    if (!editedParams.getJSONObject(i).has("isShow")) {

                        editedParams.getJSONObject(i).put("isShow", true);

                        // Restored custom boxes have no entry in labelContainer or checkView and
                        // are keyed by the bare title, so cancel here only hides the box and
                        // clears its count.
                        final View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                        final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                        final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
                        final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                        mLlEditReputationContentWithHeadParentLineOne.addView(itemView);

                        String title = JsonUtils.getStringValue(editedParams.getJSONObject(i), "title");

                        editContentContaienr.put(title, itemView);

                        editTitle.setText(title);

                        imgCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editContentContaienr.get(title).setVisibility(View.GONE);
                                mEditedTxtCount.remove(title);
                                reCountEditedCount();
                                try {

                                    for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                        if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)) {
                                            JsonUtils.remove(mAspects.getJSONObject(0).getJSONArray("aspects"), j);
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

                                mEditedTxtCount.put(title, s.toString().trim().length());
                                reCountEditedCount();

                                try {

                                    if (mAspects.getJSONObject(0).getJSONArray("aspects").length() != 0) {

                                        for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                            if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)) {
                                                mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                return;
                                            }
                                        }

                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title", title);
                                        labelEditData.put("comment", s.toString().trim());

                                        mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);

                                    } else {

                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title", title);
                                        labelEditData.put("comment", s.toString().trim());

                                        mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);

                                    }

                                    mParams.put("aspects", mAspects);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // Same order as for preset labels: the watcher is attached first, so
                        // restoring the comment also fills mEditedTxtCount and mAspects.
                        editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(i), "comment"));

                    }


                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加自定义的标签
     */
    private void addCustomLineOneLabel() {

        // Local map captured by the listeners below. It lives as long as they do and only holds
        // boxes created from this one custom label.
        final Map<String, View> editContentContaienr = new HashMap<>();

        final View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
        final TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
        final LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
        textView.setText("自定义+");

        mLlLabelLineOneParent.addView(itemView);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View itemView = mInflater.inflate(R.layout.item_custom_reputation_edit_with_head_title, null);
                final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                final EditText editTitle = (EditText) itemView.findViewById(R.id.txt_edit_head_title);
                final TextView mark = (TextView) itemView.findViewById(R.id.txt_mark);
                final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                // Incremented before use, so the first custom box is marked 101 and the next 102.
                // The mark text keys editContentContaienr and mEditedTxtCount and cannot collide
                // with preset keys, which end in "+".
                mLineOneCustomLabelCount++;     //标示每个自定义标签的唯一值


                editTitle.setHint("自定义内容名(2-10字)");
                editText.setHint("您可描述一项内容，或对某一项服务进行评价");


                mark.setText(String.valueOf(mLineOneCustomLabelCount));

                mLlEditReputationContentWithHeadParentLineOne.addView(itemView);

                editContentContaienr.put(mark.getText().toString(), itemView);

                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String headLabelMarkTxt = mark.getText().toString();

                        editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
                        mEditedTxtCount.remove(mark.getText().toString());
                        reCountEditedCount();
                        try {
                            for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {

                                // Removes the first aspect whose title equals the current title
                                // text, not one tied to this box's mark.
                                if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {

                                    JsonUtils.remove(mAspects.getJSONObject(0).getJSONArray("aspects"), j);

                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Entering the content box with an empty title shows a toast and sends
                        // focus back to the title field.
                        if (hasFocus) {
                            if (ValidateUtils.isEmpty(editTitle.getText().toString().trim())) {
                                Toast.makeText(ReportReputationActivity.this, "请先填写自定义内容名(2-10字)", Toast.LENGTH_SHORT).show();
                                editTitle.requestFocus();
                            }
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

                        mEditedTxtCount.put(mark.getText().toString(), s.toString().trim().length());
                        reCountEditedCount();
                        try {

                            Log.d(TAG, "editTitle.getText() ==== " + editTitle.getText().toString().trim());

                            // With an empty title no aspect is written, though the length still
                            // counts in mEditedTxtCount. The comment reaches mAspects only on a
                            // later edit of the text after a title exists.
                            if (!ValidateUtils.isEmpty(editTitle.getText().toString().trim())) {

                                if (mAspects.getJSONObject(0).getJSONArray("aspects").length() != 0) {

                                    for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                        // Custom aspects are matched by their current title text.
                                        // Two custom boxes with the same title update one shared
                                        // aspect entry, and editing the title later starts a new
                                        // entry instead of renaming the old one.
                                        if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString().trim())) {
                                            mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                            return;
                                        }
                                    }

                                    JSONObject labelEditData = new JSONObject();
                                    labelEditData.put("title", editTitle.getText().toString().trim());
                                    labelEditData.put("comment", s.toString().trim());

                                    mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);

                                } else {

                                    JSONObject labelEditData = new JSONObject();
                                    labelEditData.put("title", editTitle.getText().toString().trim());
                                    labelEditData.put("comment", s.toString().trim());

                                    mAspects.getJSONObject(0).getJSONArray("aspects").put(labelEditData);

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
