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
 * Collects a reputation report. Line-two blocks come from predefined labels, from previously saved
 * entries and from user-defined custom labels. Each open block writes a title and comment pair
 * into the second entry of mAspects.
 */
@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {

    private static final String TAG = ReportReputationActivity.class.getSimpleName();

    //第二行标签
    @ViewById(R.id.ll_line_two_label) LinearLayout mLlLabelLineTwoParent;
    //添加第二行标签内容
    @ViewById(R.id.ll_line_two_edit_with_head_parent) LinearLayout mLlEditReputationContentWithHeadParentLineTwo;
    /**
     * Must be set before either label-building method runs, since both inflate through it.
     */
    private LayoutInflater mInflater;
    //添加第二行自定义内容计数
    private int mLineTwoCustomLabelCount = 200;
    //用来记录内容填写字数
    private Map<String,Integer> mEditedTxtCount;
    //记录aspect变化的json
    private JSONArray mAspects;
    /**
     * Its "aspects" value is set to mAspects itself by the handlers below.
     */
    private JSONObject mParams;
    //需要检查的view
    LinkedHashMap<String,EditText> checkView;
    //用来记录第二行评价的aspects
    private JSONArray mJsonArryBottomLabelLineTwo;
    /**
     * 添加第二行标签，根据label list
     * @param editedParams 第二行已经编辑的标签内容
     */
    private void addReputationLineTwoLabel(JSONArray editedParams){
        // Any JSONException aborts the rest of the method through this single catch. Chips and
        // blocks added before the failure stay in the layout.
        try {
            //label对应的label view，
            Map<String, View> labelContainer = new HashMap<>();
            //label对应的编辑view
            Map<String,View> editContentContaienr = new HashMap<>();
            // When the label list is null, no chips are built and no saved entry gets "isShow".
            // Every saved entry then becomes a free-standing block in the loop below.
            if(mJsonArryBottomLabelLineTwo != null){
                for(int i = 0; i < mJsonArryBottomLabelLineTwo.length(); i++){
                    // Label keys carry a trailing "+", both in labelContainer and in the maps
                    // filled by the handlers. Aspect titles are the same text with "+" removed.
                    // For example, title "环境" gives the key "环境+" and the aspect title "环境". Every
                    // lookup below depends on that pairing.
                    final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineTwo.getJSONObject(i),"title") + "+";
                    final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineTwo.getJSONObject(i),"description");
                    // Inflated without a parent and then added to mLlLabelLineTwoParent below.
                    View itemView = mInflater.inflate(R.layout.item_report_reputation_label,null);
                    TextView textView = (TextView)itemView.findViewById(R.id.txt_label);
                    LinearLayout linearLayout= (LinearLayout)itemView.findViewById(R.id.ll_content_container);
                    textView.setText(label);
                    labelContainer.put(label,linearLayout);
                    mLlLabelLineTwoParent.addView(itemView);
                    final TextView finalTextView = textView;
                    //如果编辑list不为空，则匹配，以及评论中不为空，则直接填充内容
                    if(editedParams != null){
                        for(int j = 0; j < editedParams.length(); j++){
                            // Saved titles are compared with the label after "+" is removed.
                            if(JsonUtils.getStringValue(editedParams.getJSONObject(j),"title").equals(label.replace("+",""))){
                                //记录显示的，则评价的时候用来判断是否添加进map
                                editedParams.getJSONObject(j).put("isShow",true);
                                final View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title,null);
                                final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
                                final TextView editTitle = (TextView)itemView1.findViewById(R.id.txt_edit_head_title);
                                final ImageView imgCancel = (ImageView)itemView1.findViewById(R.id.img_cancel);

                                String labelTxt = finalTextView.getText().toString();
                                // Hiding the chip keeps the label from being opened twice while
                                // its edit block is shown. Cancel makes it visible again.
                                labelContainer.get(labelTxt).setVisibility(View.GONE);
                                editContentContaienr.put(labelTxt,itemView1);
                                // Only predefined-label blocks are registered in checkView, under
                                // the "+"-suffixed key. Custom and free-standing blocks never are.
                                checkView.put(labelTxt,editText);
                                mLlEditReputationContentWithHeadParentLineTwo.addView(itemView1);
                                editTitle.setText(label.replace("+",""));
                                editText.setHint(description);
                                imgCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Rebuilds the map key from the shown title by appending
                                        // "+". This only works because editTitle was set to the
                                        // label with "+" removed.
                                        String headLabelTxt = editTitle.getText().toString() + "+";
                                        editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                        labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                        //删除所有联动
                                        mEditedTxtCount.remove(headLabelTxt);
                                        checkView.remove(headLabelTxt);
                                        reCountEditedCount();
                                        try {
                                            // Removes only the first aspect whose title equals the
                                            // shown title, then reassigns mParams.aspects and
                                            // returns.
                                            for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j ++){
                                                //找到并删除该条目
                                                if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
                                                    JsonUtils.remove(mAspects.getJSONObject(1).getJSONArray("aspects"),j);
                                                    mParams.put("aspects",mAspects);
                                                    return;
                                                }
                                            }
                                            //没找到则正常添加mParams
                                            mParams.put("aspects",mAspects);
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
                                        // Stores the trimmed length, so whitespace-only input
                                        // counts as 0. The same trimmed text is written as the
                                        // aspect comment.
                                        mEditedTxtCount.put(label,s.toString().trim().length());
                                        // Any edit restores the white-stroke background on this
                                        // field.
                                        editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
                                        reCountEditedCount();
                                        //将评论添加进mAspects
                                        try {
                                            //如果aspects数组长度不为0则进行header标签判断，否则直接添加
                                            if (mAspects.getJSONObject(1).getJSONArray("aspects").length() != 0) {
                                                for (int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++) {
                                                    //返回数据的最外层第角标为1的是row line two
                                                    //如果找到相同title的，则直接更新comment，退出方法
                                                    if (mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
                                                        // An existing aspect with this title is updated in
                                                        // place, so repeated edits never add a second entry
                                                        // for the same label.
                                                        mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                        mParams.put("aspects", mAspects);
                                                        return;
                                                    }
                                                }
                                                //循环完成还没还回，则正常添加
                                                JSONObject labelEditData = new JSONObject();
                                                labelEditData.put("title",label.replace("+",""));
                                                labelEditData.put("comment",s.toString().trim());
                                                mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
                                            } else {
                                                JSONObject labelEditData = new JSONObject();
                                                labelEditData.put("title",label.replace("+",""));
                                                labelEditData.put("comment",s.toString().trim());
                                                mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
                                            }
                                            mParams.put("aspects",mAspects);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // The watchers are attached before this call on purpose: filling
                                // in the saved comment fires afterTextChanged, which records its
                                // trimmed length in mEditedTxtCount and writes it back into the
                                // line-two aspects. Calling setText before adding the watcher
                                // would show the text without either record.
                                editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j),"comment"));
                            }
                        }
                    }
                    // Every chip gets this handler, including chips already opened from saved
                    // data. Those stay hidden until their block is cancelled, so the click only
                    // becomes reachable after a cancel.
                    labelContainer.get(label).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fresh block is inflated on each open. A cancelled block is only
                            // set to GONE and stays in the parent, while editContentContaienr is
                            // repointed to the newest block for that key.
                            final View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title,null);
                            final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                            final TextView editTitle = (TextView)itemView.findViewById(R.id.txt_edit_head_title);
                            final ImageView imgCancel = (ImageView)itemView.findViewById(R.id.img_cancel);

                            String labelTxt = finalTextView.getText().toString();
                            labelContainer.get(labelTxt).setVisibility(View.GONE);
                            editContentContaienr.put(labelTxt,itemView);
                            checkView.put(labelTxt,editText);
                            // The block is appended to the end of the container, so blocks appear
                            // in opening order.
                            mLlEditReputationContentWithHeadParentLineTwo.addView(itemView);
                            editTitle.setText(label.replace("+",""));
                            editText.setHint(description);
                            imgCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String headLabelTxt = editTitle.getText().toString() + "+";
                                    editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                    labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                    //删除所有联动
                                    mEditedTxtCount.remove(headLabelTxt);
                                    checkView.remove(headLabelTxt);
                                    reCountEditedCount();
                                    try {
                                        for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j ++){
                                            if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
                                                JsonUtils.remove(mAspects.getJSONObject(1).getJSONArray("aspects"),j);
                                                // This cancel path edits mAspects in place and does
                                                // not reassign mParams.aspects.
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
                                    // Same trimmed-length rule as for the prefilled blocks, keyed
                                    // by the "+"-suffixed label.
                                    mEditedTxtCount.put(label,s.toString().trim().length());
                                    editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
                                    reCountEditedCount();
                                    //将评论添加进mAspects
                                    try {
                                        //如果aspects数组长度不为0则进行header标签判断，否则直接添加
                                        if(mAspects.getJSONObject(1).getJSONArray("aspects").length() != 0){
                                            for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++){
                                                //返回数据的最外层第角标为1的是row line two
                                                //如果找到相同title的，则直接更新comment，退出方法
                                                if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+",""))){
                                                    mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).put("comment",s.toString().trim());
                                                    // Updates the comment in place and returns without
                                                    // reassigning mParams.aspects.
                                                    return;
                                                }
                                            }
                                            //循环完成还没还回，则正常添加
                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title",label.replace("+",""));
                                            labelEditData.put("comment",s.toString().trim());
                                            mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
                                        }else {
                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title",label.replace("+",""));
                                            labelEditData.put("comment",s.toString().trim());
                                            mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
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
            //处理没有添加的点评内容
            if(editedParams != null){
                // Saved entries still without "isShow" matched no predefined label. Each gets an
                // edit block keyed by its plain title, which has no "+" suffix. It is not put in
                // checkView or labelContainer, and there is no chip to show again on cancel.
                for(int i = 0; i < editedParams.length(); i++){
                    //如果eidt item没有记录show标识，则添加，方便后面判断是否需要添加到map中
                    if(!editedParams.getJSONObject(i).has("isShow")){
                        editedParams.getJSONObject(i).put("isShow",true);
                        final View itemViewCustom = mInflater.inflate(R.layout.item_reputation_edit_with_head_title,null);
                        final EditText editText = (EditText) itemViewCustom.findViewById(R.id.edit_txt_content);
                        final TextView editTitle = (TextView)itemViewCustom.findViewById(R.id.txt_edit_head_title);
                        final ImageView imgCancel = (ImageView)itemViewCustom.findViewById(R.id.img_cancel);
                        mLlEditReputationContentWithHeadParentLineTwo.addView(itemViewCustom);
                        final String title = JsonUtils.getStringValue(editedParams.getJSONObject(i),"title");
                        // Keyed by the plain saved title, which is also the key the watcher uses
                        // in mEditedTxtCount.
                        editContentContaienr.put(title,itemViewCustom);
                        editTitle.setText(title);
                        imgCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Restored free-standing blocks have no chip, so cancel only hides
                                // the block.
                                editContentContaienr.get(title).setVisibility(View.GONE);
                                mEditedTxtCount.remove(title);
                                reCountEditedCount();
                                try {
                                    for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j ++){
                                        if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)){
                                            JsonUtils.remove(mAspects.getJSONObject(1).getJSONArray("aspects"),j);
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Unlike the predefined-label blocks, this watcher does not reset the
                        // background.
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                mEditedTxtCount.put(title,s.toString().trim().length());
                                reCountEditedCount();
                                //将评论添加进mAspects
                                try {
                                    //如果aspects数组长度不为0则进行header标签判断，否则直接添加
                                    if(mAspects.getJSONObject(1).getJSONArray("aspects").length() != 0){
                                        for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++){
                                            //返回数据的最外层第角标为1的是row line two
                                            //如果找到相同title的，则直接更新comment，退出方法
                                            if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)){
                                                mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).put("comment",s.toString().trim());
                                                return;
                                            }
                                        }
                                        //循环完成还没还回，则正常添加
                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title",title);
                                        labelEditData.put("comment",s.toString().trim());
                                        mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
                                    }else {
                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title",title);
                                        labelEditData.put("comment",s.toString().trim());
                                        mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
                                    }
                                    mParams.put("aspects",mAspects);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Set after the watcher is attached so the saved comment is counted and
                        // written to the aspects.
                        editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(i),"comment"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加第二行自定义label
     */
    private void addCustomLineTwoLabel(){
        // This map is local to this chip's listeners and holds only custom blocks, keyed by their
        // mark.
        final Map<String,View> editContentContaienr = new HashMap<>();
        final View itemView = mInflater.inflate(R.layout.item_report_reputation_label,null);
        TextView textView = (TextView)itemView.findViewById(R.id.txt_label);
        LinearLayout linearLayout= (LinearLayout)itemView.findViewById(R.id.ll_content_container);
        // A single custom chip is added. Each click opens a new, separately marked block rather
        // than hiding the chip.
        textView.setText("自定义+");
        mLlLabelLineTwoParent.addView(itemView);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View itemView = mInflater.inflate(R.layout.item_custom_reputation_edit_with_head_title, null);
                final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                final EditText editTitle = (EditText) itemView.findViewById(R.id.txt_edit_head_title);
                final TextView mark = (TextView) itemView.findViewById(R.id.txt_mark);
                final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);
                // The counter starts at 200 and is raised before use, so the first custom block is
                // marked "201" and the next "202". The mark, not the title, keys mEditedTxtCount
                // and editContentContaienr. It cannot collide with predefined label keys, which
                // end in "+".
                mLineTwoCustomLabelCount ++ ;
                editTitle.setHint("自定义内容名(2-10字)");
                editText.setHint("您可描述一项内容，或对某一项服务进行评价");
                mark.setText(String.valueOf(mLineTwoCustomLabelCount));
                mLlEditReputationContentWithHeadParentLineTwo.addView(itemView);
                // The key is read back from the mark just set, so it equals the counter value as
                // text.
                editContentContaienr.put(mark.getText().toString(), itemView);
                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String headLabelMarkTxt = mark.getText().toString();
                        // The block is only hidden. Its mark is not reused, because the counter
                        // never decreases.
                        editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
                        mEditedTxtCount.remove(mark.getText().toString());
                        reCountEditedCount();
                        try {
                            for (int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++) {
                                // The match uses the untrimmed title text, while the watcher
                                // stores the trimmed title.
                                if (mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                    JsonUtils.remove(mAspects.getJSONObject(1).getJSONArray("aspects"), j);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Focusing the content with an empty title shows a toast and moves focus back to
                // the title. Typing content is steered to follow naming the block.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            //当获取焦点时，自定义标题不能为空
                            if(ValidateUtils.isEmpty(editTitle.getText().toString().trim())){
                                Toast.makeText(ReportReputationActivity.this,"请先填写自定义内容名(2-10字)",Toast.LENGTH_SHORT).show();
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
                        // Counted under the mark even while the title is empty, so the count
                        // includes content that has no aspect entry yet.
                        mEditedTxtCount.put(mark.getText().toString(),s.toString().trim().length());
                        reCountEditedCount();
                        //将评论添加进mAspects
                        try {
                            //如果aspects数组长度不为0则进行header标签判断，否则直接添加
                            Log.d(TAG,"editTitle.getText() ==== " + editTitle.getText().toString().trim());
                            // A custom block reaches the aspects only once its title is non-empty.
                            // Its aspect entry is matched by the trimmed title text current at the
                            // time of each edit.
                            if(!ValidateUtils.isEmpty(editTitle.getText().toString().trim())){
                                if(mAspects.getJSONObject(1).getJSONArray("aspects").length() != 0){
                                    for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++){
                                        //返回数据的最外层第角标为1的是row line two
                                        //如果找到相同title的，则直接更新comment，退出方法
                                        if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString().trim())){
                                            mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).put("comment",s.toString().trim());
                                            return;
                                        }
                                    }
                                    //循环完成还没还回，则正常添加
                                    JSONObject labelEditData = new JSONObject();
                                    labelEditData.put("title",editTitle.getText().toString().trim());
                                    labelEditData.put("comment",s.toString().trim());
                                    mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
                                }else {
                                    JSONObject labelEditData = new JSONObject();
                                    labelEditData.put("title",editTitle.getText().toString().trim());
                                    labelEditData.put("comment",s.toString().trim());
                                    mAspects.getJSONObject(1).getJSONArray("aspects").put(labelEditData);
                                }
                            }
                            // mParams.aspects is reassigned even when the title is empty and
                            // nothing was added.
                            mParams.put("aspects",mAspects);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }
}
