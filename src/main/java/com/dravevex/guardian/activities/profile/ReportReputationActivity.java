/*
 * Composes a reputation report for a chosen class: a summary, four weighted sections each holding
 * a main comment plus preset or custom labeled sub-comments, and up to nine photos. Section
 * definitions come from the aspects request, then a saved report is loaded by id or by term and
 * student, and chips and edit rows are built per section. Every watcher writes into the shared
 * mParams JSON, whose aspects array keeps one object per section at indexes 0 to 3, and into
 * mEditedTxtCount, whose sum must reach 200 to submit. The minute autosave and the submit both
 * upload local photos first, on a thread pool.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.PhotoComm;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqProfileImageUpload;
import com.dravevex.guardian.request.ReqReputationAspects;
import com.dravevex.guardian.request.ReqReputationDetails;
import com.dravevex.guardian.request.ReqReputationPost;
import com.dravevex.guardian.request.ReqReputationSave;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.PathUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import com.dravevex.guardian.view.imgView.photoselector.ui.PhotoSpecialPreviewActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {

    // 照片上传状态
    private enum PhotoUploadStatus {
        /**
         * The only status that isUploadComplete treats as pending. upLoadCircleImages sets it on
         * every "local" photo before any upload starts, and new local photos get it when they are
         * added.
         */
        UNUPLOADED,
        /**
         * Set for photos that are already on the server, restored from the details response or
         * kept from the preview result, and after a successful upload response.
         */
        UPLOAD_SUCCESS,
        /**
         * Treated as finished by isUploadComplete, so a failed upload does not block the send. The
         * report then goes out without an entry for that photo.
         */
        UPLOAD_FAILURE
    }

    private static final String TAG = ReportReputationActivity.class.getSimpleName();
    /**
     * Loaded in initActionBar. uploadImage reads its token for the X-Access-Token header, so
     * initActionBar must run before any upload.
     */
    private UserInfoBean mUserInfo;
    /**
     * Photo uploads are queued here, while the other requests go through their own startRequest.
     * The queue is rebuilt on every init call, including a reload from the network error page, and
     * onDestroy stops it.
     */
    private RequestQueue mUploadQueue;

    public static final int IMAGE_COMPRESS_QUALITY = 50;
    /**
     * A static pool of ten threads, shared by every instance of this screen. upLoadCircleImages
     * runs the compress-and-enqueue step for each photo on it, so at most ten photos are
     * compressed at once.
     */
    public static ExecutorService execService = Executors.newFixedThreadPool(10);
    /**
     * Set from the class picker result or from the details response. Together with mTermId it is
     * copied into mParams before saving, and both are sent to the details request when it looks a
     * report up by class.
     */
    private String mStudentId;
    private String mTermId;
    /**
     * Read from the "reputationId" intent extra only when the network is up. It is replaced by the
     * id a successful draft save returns. When it is non-empty and no class has been picked, the
     * details request looks the report up by this id.
     */
    private String mReputationId;

    /**
     * Autosave task built by timeTask. It stays null until a term and student are known, which is
     * why every cancel site checks it before calling removeCallbacks.
     */
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Set in initActionBar. Every chip, edit row and grid cell is inflated through it, so initUi
     * has to run before anything builds those views.
     */
    private LayoutInflater mInflater;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    @ViewById(R.id.ll_common_ab_back_btn) // 返回图标(ll)
    LinearLayout mLlBack;

    /**
     * The autosave task rewrites this text with the save time and switches it to the assist font
     * color on every run.
     */
    @ViewById(R.id.txt_right_btn) // 提交点评btn
    TextView mTxtRightBtn;


    /**
     * Shows the join date, formatted yyyy-MM-dd from either the class picker result or the details
     * response.
     */
    @ViewById(R.id.txt_joined_time)
    TextView mTxtJoinedTime;

    @ViewById(R.id.txt_child_name) // 孩子姓名
    TextView mTxtChildName;

    @ViewById(R.id.txt_school_name) // 学校名称
    TextView mTxtSchoolName;

    @ViewById(R.id.txt_class_name) // 班级名称
    TextView mTxtClassName;

    /**
     * Hidden until a class is known. Result 400 and a details response that carries both ids make
     * it visible.
     */
    @ViewById(R.id.rl_head_hint_container)  // 头部信息容器
    RelativeLayout mHeadHintContaienr;

    @ViewById(R.id.sclVi_content)
    ScrollView scViContent;

    /**
     * Class header block. It is shown at the same moment mViewSeat is hidden, both after a class
     * pick and after a details response with term and student ids.
     */
    @ViewById(R.id.ll_class_info) // 用户姓名班级信息块
    LinearLayout mLlClassInfo;

    /**
     * Stands in for the class header until a class is chosen, then goes to GONE.
     */
    @ViewById(R.id.view_seat)
    View mViewSeat;


    // 第一行标题
    @ViewById(R.id.txt_reputation_line_one_title)
    TextView mTxtReputationLineOneTitle;

    // 第一行操作label容器
    @ViewById(R.id.ll_line_one_label)
    LinearLayout mLlLabelLineOneParent;

    // 第一行文字类型输入框
    @ViewById(R.id.ll_line_one_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineOne;

    /**
     * Main comment of section one. Its watcher writes the trimmed text to mAspects[0].comment, and
     * it is added to checkView under the section title when the aspects response marks weight "1"
     * as required.
     */
    @ViewById(R.id.edit_reputation_line_one)            // 第一行有表头内容类型
    EditText mEditReputationContentLineOne;

    /**
     * Made visible only when the aspects response flags the weight "1" section as required.
     */
    @ViewById(R.id.img_isrequired_line_one)              // 红色*号
    ImageView mImgIsRequiredLineOne;


    // 第二行标题
    @ViewById(R.id.txt_reputation_line_two_title)
    TextView mTxtReputationLineTwoTitle;

    // 第二行操作label容器
    @ViewById(R.id.ll_line_two_label)
    LinearLayout mLlLabelLineTwoParent;

    /**
     * Holds the edit rows for section two: opened presets, rows restored from a saved report, and
     * custom rows. clearData empties it.
     */
    @ViewById(R.id.ll_line_two_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineTwo;

    @ViewById(R.id.edit_reputation_line_two)            // 第二行有表头内容类型
    EditText mEditReputationContentLineTwo;

    @ViewById(R.id.img_isrequired_line_two)         // 红色*号
    ImageView mImgIsRequiredLineTwo;

    // 第三行标题
    @ViewById(R.id.txt_reputation_line_third_title)
    TextView mTxtReputationLineThirdTitle;

    // 第三行操作label容器
    @ViewById(R.id.ll_line_third_label)
    LinearLayout mLlLabelLineThirdParent;

    @ViewById(R.id.ll_line_third_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineThird;

    @ViewById(R.id.edit_reputation_line_third)            // 第三行有表头内容类型
    EditText mEditReputationContentLineThird;

    @ViewById(R.id.img_isrequired_line_third)         // 红色*号
    ImageView mImgIsRequiredLineThird;

    // 第四行标题
    @ViewById(R.id.txt_reputation_line_four_title)
    TextView mTxtReputationLineFourTitle;

    // 第四行操作label容器
    @ViewById(R.id.ll_line_four_label)
    LinearLayout mLlLabelLineFourParent;

    // 第四行文字类型输入框
    @ViewById(R.id.ll_line_four_edit_with_head_parent)
    LinearLayout mLlEditReputationContentWithHeadParentLineFour;

    @ViewById(R.id.edit_reputation_line_four)            // 第四行有表头内容类型
    EditText mEditReputationContentLineFour;

    @ViewById(R.id.img_isrequired_line_four)              // 最后一行必填标记
    ImageView mImgIsRequiredLineFour;

    /**
     * The real form content. showNetErrorPage's reload puts it back into mRlContentParent after
     * the blank page is removed.
     */
    @ViewById(R.id.ll_content_parent_child)
    LinearLayout mLlContentParentChild;

    // 家长写点评报告最外层内容载体
    @ViewById(R.id.ll_main_content_container)
    LinearLayout mLlMainContentContainer;

    /**
     * Summary field. Its text becomes mParams.abstract, and isSubmit rejects the report while the
     * abstract is empty.
     */
    @ViewById(R.id.edit_most_satisfaction)
    EditText mEditMostSatisfaction;

    /**
     * Photo grid backed by photoCommList through ReputationPhotoListAdapter. Its column count is
     * set in initReputationPhoto.
     */
    @ViewById(R.id.grid_reputation_photo)
    CustomGridView mGridReputationPhoto;


    /**
     * Collapsible body of section one. editEffect toggles it, and isSubmit or a restored comment
     * or label forces it to VISIBLE.
     */
    @ViewById(R.id.ll_edit_reputation_content_line_one_parent )
    LinearLayout mLlEditReputationContentLineOneParent;

    @ViewById(R.id.ll_edit_reputation_content_line_two_parent )
    LinearLayout mLlEditReputationContentLineTwoParent;

    @ViewById(R.id.ll_edit_reputation_content_line_third_parent  )
    LinearLayout mLlEditReputationContentLineThirdParent;


    /**
     * Host of the form. showNetErrorPage attaches a BlankPageView to it, and the reload puts
     * mLlContentParentChild back.
     */
    @ViewById(R.id.rl_content_parent )                        // 主要内容块
    RelativeLayout mRlContentParent;

    /**
     * Fields that must be non-empty at submit, keyed by the section title for required main
     * comments and by chip text with its "+" for opened preset rows. Insertion order decides which
     * empty field isSubmit reports first. Custom rows are never registered here.
     */
    LinkedHashMap<String, EditText> checkView;

    private WindowManager wm;

    /**
     * Collapsible body of section four, toggled by editCourseTrait.
     */
    @ViewById(R.id.ll_edit_reputation_content_line_four_parent)
    LinearLayout mLlEditReputationContentLineFourParent;


   // 第一行操作label

    private JSONObject mJsonObjLineOne;
    /**
     * Preset sub-aspects of the weight "1" section, each with a title and a description.
     * addReputationLineOneLabel turns every entry into a "+" chip. It stays null when the response
     * has no weight "1".
     */
    private JSONArray mJsonArryBottomLabelLineOne;
    private String mReputationLineOneTitle;
    /**
     * Counter for section one custom rows. It is incremented before use, so the first custom row
     * gets mark "101" and the next "102". Sections start at 100, 200, 300 and 400, so marks stay
     * distinct across sections while each section stays under 100 custom rows. The counter is
     * never reset, not even when a class is picked again.
     */
    private int mLineOneCustomLabelCount = 100;
    /**
     * The initial nested "aspects" array of section one. A details response can replace the nested
     * array inside mAspects[0]. The handlers look the array up through mAspects each time, so they
     * follow the replacement and do not use this field.
     */
    private JSONArray mJsonArrayParamLineOneLabel;
    /**
     * Sum of trimmed character counts over every tracked field, recomputed by reCountEditedCount.
     * isSubmit demands at least 200.
     */
    private int mStrEditedTxtCount = 0;


    // 第二行操作label
    private JSONObject mJsonObjLineTwo;
    /**
     * Preset sub-aspects of the weight "2" section, which addReputationLineTwoLabel turns into
     * chips that write to mAspects[1].
     */
    private JSONArray mJsonArryBottomLabelLineTwo;
    private String mReputationLineTwoTitle;
    /**
     * Custom row marks for section two start at 201.
     */
    private int mLineTwoCustomLabelCount = 200;
    private JSONArray mJsonArrayParamLineTwoLabel;

    /**
     * Kept in a field so the dialog's own callback can dismiss it after a choice.
     */
    private DialogChoice dialogChoice;  // 标签选择器dialog引用


    // 第三行操作label
    private JSONObject mJsonObjLineThird;
    /**
     * Preset sub-aspects of the weight "3" section, written to mAspects[2].
     */
    private JSONArray mJsonArryBottomLabelLineThird;
    private String mReputationLineThirdTitle;
    /**
     * Custom row marks for section three start at 301.
     */
    private int mLineThirdCustomLabelCount = 300;
    private JSONArray mJsonArrayParamLineThirdLabel;

    /**
     * Holds the image paths returned by the multi-image selector for result 200.
     */
    private ArrayList<String> courseSelectedList;

    // 第四行操作label
    private JSONObject mJsonObjLineFour;
    /**
     * Preset sub-aspects of the weight "4" section, written to mAspects[3].
     */
    private JSONArray mJsonArryBottomLabelLineFour;
    private String mReputationLineFourTitle;
    /**
     * Custom row marks for section four start at 401.
     */
    private int mLineFourCustomLabelCount = 400;
    private JSONArray mJsonArrayParamLineFourLabel;

    /**
     * Request body shared by draft save and submit: abstract, aspects, photos, and, once known,
     * termId and studentId. It is rebuilt by initParamStructure each time a class is picked.
     */
    private JSONObject mParams;
    /**
     * One object per section in weight order, index 0 for weight "1" through index 3 for weight
     * "4". Each object holds title, comment and a nested aspects array of {title, comment}.
     * mParams holds this same array object, so in-place edits reach mParams without another put.
     */
    private JSONArray mAspects;
    /**
     * Photos already on the server. Restored or preview-kept photos have {path, thumbnail}; fresh
     * uploads add {path} only. The field is reassigned in several places, so submitReputation and
     * reputationSave put it into mParams again before sending.
     */
    private JSONArray mReputationPhotParams;

    /**
     * Trimmed length per tracked field, summed by reCountEditedCount. Keys are "satisfaction",
     * "effect", "attainment", "manage" and "courseTrait" for the main fields, chip text with "+"
     * for preset rows, the bare title for restored custom rows, and the numeric mark for new
     * custom rows.
     */
    private Map<String, Integer> mEditedTxtCount;

    // 点评照片相关
    private ArrayList<PhotoUploadStatus> mPhotoUpdateStatusList;
    /**
     * Adapter for the photo grid. addPhoto notifies it after every change to photoCommList.
     */
    private ReputationPhotoListAdapter mReputationPhotoListAdapter;
    private PhotoComm photoComm;
    /**
     * Backing list of the grid. Real photos come first, typed "local" or "reputation", and a
     * "drawable" add tile is last until nine real photos fill the list. Its size is therefore the
     * real count plus one, except when full.
     */
    private List<PhotoComm> photoCommList;
    /**
     * The current add tile. initSpacialPhoto creates a new instance each time it is called.
     */
    private PhotoComm photoCommSpecial;
    private PhotoModel photoModel;
    /**
     * Models handed to the preview screen. They are rebuilt on each click on a real photo.
     */
    private ArrayList<PhotoModel> photos;
    /**
     * Photos kept by the preview screen, read from result 300. The value is left as it was when
     * the result bundle has no "photos" key.
     */
    private ArrayList<PhotoModel> selectedList;
    private List<String> stringList;
    /**
     * The camera file name is built as this prefix, a random integer from 1 to 100000 and endStr.
     * The name is stored in saveUrlAll so result 100 can rebuild the same path.
     */
    private String saveUrl = "savesendMode";
    private String endStr = ".jpg";
    private String saveUrlAll = "";

    /**
     * Entry point once views are injected. It also runs again from the network error page's
     * reload.
     */
    @AfterViews
    public void init() {
        // A new queue is built on every call, so a reload gets its own upload queue.
        mUploadQueue = Volley.newRequestQueue(this);
        // initUi has to run first: initActionBar inside it sets mInflater and mUserInfo, and it
        // reads the reputation id that the aspects callback checks.
        initUi();
        // Builds the JSON skeleton, requests the aspect definitions and sets up the photo grid.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Only upload requests live in mUploadQueue. Stopping it keeps queued uploads from being
        // dispatched after the screen is gone.
        super.onDestroy();
        if (mUploadQueue != null) {
            mUploadQueue.stop();
        }
    }

    /**
     * Wires the action bar. When offline it shows the error page and skips both the reputation id
     * and the text watchers; initData still runs afterwards.
     */
    private void initUi() {
        initActionBar();
       // In the offline branch mReputationId stays null, so the aspects callback builds empty
       // chips instead of loading a saved report.
       if( ! CommonUtils.isNetAvilible()){
           Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
           showNetErrorPage(); // 网络错误界面
       }else {
            mReputationId = getIntent().getStringExtra("reputationId");
           // The watchers write into mEditedTxtCount, mParams and mAspects, which
           // initParamStructure creates right after in initData. They must not fire before that,
           // and they only fire on text changes.
           editListener();
       }
    }

    /**
     * Order matters: the skeleton has to exist before the aspects request, whose callback writes
     * section titles and checkView entries into it.
     */
    private void initData() {
        // Creates checkView, the count map, the status list and the four section objects before
        // anything reads them.
        initParamStructure();
        // An empty style means not by class: the callback then loads a saved report by
        // mReputationId, or builds empty chips when there is none.
        getReputationAspects("");
        // Starts the grid with just the add tile.
        initReputationPhoto();
        wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
    }


    /**
     * Reused by the photo click handler to open the preview screen for result 300.
     */
    private Intent intent;
    /**
     * Bundle for the preview screen. It is also reused to read the extras of result 300.
     */
    private Bundle bundle;


    /**
     * Builds the section one chips from mJsonArryBottomLabelLineOne and, when editedParams holds
     * saved sub-comments, opens a prefilled row for each matching preset. The remaining saved
     * entries become rows without a chip. Each row's cancel and text watcher keep checkView,
     * mEditedTxtCount and mAspects[0].aspects in step. The local maps tie chip text to its chip
     * and to its open row for the cancel handlers.
     */
    private void addReputationLineOneLabel(JSONArray editedParams) {
        try {

            // Maps chip text, including the "+", to the chip's clickable container, so a cancel
            // can show the chip again.
            Map<String, View> labelContainer = new HashMap<>();
            // Maps chip text, or a bare title for restored custom rows, to the open edit row that
            // a cancel hides.
            Map<String, View> editContentContaienr = new HashMap<>();

            // Null when the aspects response had no weight "1". In that case only the restored
            // custom entries below are shown.
            if (mJsonArryBottomLabelLineOne != null) {
                for (int i = 0; i < mJsonArryBottomLabelLineOne.length(); i++) {
                    // The "+" is part of the chip text and of every key derived from it, while
                    // mAspects entries store the title with the "+" stripped. For example, title
                    // "Teaching" gives chip and key "Teaching+" but entry title "Teaching".
                    final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineOne.getJSONObject(i), "title") + "+";
                    final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineOne.getJSONObject(i), "description");
                    final View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
                    final TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
                    final LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
                    textView.setText(label);

                    // Registered before the restore loop, because a match below hides this chip
                    // through the map.
                    labelContainer.put(label, linearLayout);

                    mLlLabelLineOneParent.addView(itemView);

                    // Restores saved sub-comments. Each saved entry whose title equals this preset
                    // opens a prefilled row instead of waiting for a chip click.
                    if (editedParams != null) {
                        for (int j = 0; j < editedParams.length(); j++) {

                            if (JsonUtils.getStringValue(editedParams.getJSONObject(j), "title").equals(label.replace("+", ""))) {

                                // isShow flags the entry as belonging to a preset, so the custom
                                // pass below skips it.
                                editedParams.getJSONObject(j).put("isShow", true);

                                final View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                                final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
                                final TextView editTitle = (TextView) itemView1.findViewById(R.id.txt_edit_head_title);
                                final ImageView imgCancel = (ImageView) itemView1.findViewById(R.id.img_cancel);

                                final String labelTxt = textView.getText().toString();

                                // The chip is hidden while its row is open, so the same preset
                                // cannot be opened twice.
                                labelContainer.get(labelTxt).setVisibility(View.GONE);
                                editContentContaienr.put(labelTxt, itemView1);

                                // From here on isSubmit requires text in this row.
                                checkView.put(labelTxt, editText);

                                mLlEditReputationContentWithHeadParentLineOne.addView(itemView1);

                                editTitle.setText(label.replace("+", ""));
                                editText.setHint(description);

                                imgCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The chip key is rebuilt from the row title plus "+",
                                        // matching the key the row was stored under.
                                        String headLabelTxt = editTitle.getText().toString() + "+";

                                        editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                        labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                        // Drops this row's characters from the total before
                                        // recounting.
                                        mEditedTxtCount.remove(headLabelTxt);
                                        checkView.remove(headLabelTxt);
                                        reCountEditedCount();
                                        try {

                                            // Removes the first sub-comment whose title equals
                                            // this row's title. The return below stops after that
                                            // one removal.
                                            for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {

                                                if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {

                                                    JsonUtils.remove(mAspects.getJSONObject(0).getJSONArray("aspects"), j);

                                                    // mParams already references mAspects, so this put
                                                    // only re-stores the same array.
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

                                        // Counted under the chip text with "+", the same key the
                                        // cancel handler removes.
                                        mEditedTxtCount.put(label, s.toString().trim().length());

                                        // Clears the red highlight that isSubmit may have set on
                                        // an empty required row.
                                        editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);

                                        reCountEditedCount();

                                        try {

                                            Log.d(TAG, "mAspectsds ==== " + mAspects);

                                            // With an empty list the entry is appended at once;
                                            // otherwise the loop first looks for an entry with the
                                            // same title to update in place.
                                            if (mAspects.getJSONObject(0).getJSONArray("aspects").length() != 0) {

                                                for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {

                                                    // Upsert by bare title. Updating in place keeps a
                                                    // single entry per preset however many edits are
                                                    // made.
                                                    if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {

                                                        mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());

                                                        mParams.put("aspects", mAspects);

                                                        // Returning skips the append below, so typing never
                                                        // duplicates an entry.
                                                        return;
                                                    }
                                                }


                                                // No entry with this title yet: append a new {title,
                                                // comment}.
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


                                // The text is set after the watcher is attached, so the restored
                                // comment goes through it: its length enters the count and its
                                // entry is upserted into mAspects[0].aspects.
                                editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j), "comment"));

                            }
                        }
                    }

                    // A chip click opens a fresh empty row with the same cancel and upsert
                    // behavior as a restored row.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                            final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                            final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
                            final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                            // The chip text with "+" is the key in all three maps, so the cancel
                            // can find chip and row again.
                            final String labelTxt = textView.getText().toString();

                            labelContainer.get(labelTxt).setVisibility(View.GONE);
                            editContentContaienr.put(labelTxt, itemView);

                            // Opening a preset makes it required at submit until the row is
                            // cancelled.
                            checkView.put(labelTxt, editText);

                            mLlEditReputationContentWithHeadParentLineOne.addView(itemView);

                            editTitle.setText(label.replace("+", ""));
                            editText.setHint(description);

                            imgCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The title never contains the "+", so adding it back rebuilds
                                    // the chip key.
                                    String headLabelTxt = editTitle.getText().toString() + "+";

                                    editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                    labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                    // The count and the check entry are removed under the same key
                                    // they were stored under.
                                    mEditedTxtCount.remove(headLabelTxt);
                                    checkView.remove(headLabelTxt);
                                    reCountEditedCount();
                                    try {
                                        // Only the first entry with this title is removed.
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

                                    // Keyed by chip text, which matches the cancel handler's
                                    // removal.
                                    mEditedTxtCount.put(label, s.toString().trim().length());

                                    editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);

                                    reCountEditedCount();


                                    try {

                                        // The same upsert as for restored rows, against
                                        // mAspects[0].aspects.
                                        if (mAspects.getJSONObject(0).getJSONArray("aspects").length() != 0) {


                                            for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                                if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
                                                    mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                    // mParams shares mAspects, so the in-place change
                                                    // needs no put.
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

                // Second pass over saved sub-comments: entries without isShow matched no preset,
                // so they are user-defined titles from the saved report.
                for (int i = 0; i < editedParams.length(); i++) {

                    if (!editedParams.getJSONObject(i).has("isShow")) {

                        // Marked so that a second call with the same array would not reopen them.
                        editedParams.getJSONObject(i).put("isShow", true);

                        final View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                        final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                        final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
                        final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                        // There is no chip for these rows, so a cancel only hides the row.
                        mLlEditReputationContentWithHeadParentLineOne.addView(itemView);

                        // The bare title is the key here, for the row map, the count and the
                        // upsert.
                        String title = JsonUtils.getStringValue(editedParams.getJSONObject(i), "title");

                        // Keyed without "+", unlike preset rows, because no chip text exists for
                        // it.
                        editContentContaienr.put(title, itemView);

                        editTitle.setText(title);

                        imgCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hides the row and drops its count. These rows are not in
                                // checkView, so nothing is removed there.
                                editContentContaienr.get(title).setVisibility(View.GONE);
                                mEditedTxtCount.remove(title);
                                reCountEditedCount();
                                try {

                                    for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                        // Removes the first sub-comment of section one with this
                                        // title.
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

                                // Counted under the bare title.
                                mEditedTxtCount.put(title, s.toString().trim().length());
                                reCountEditedCount();

                                try {

                                    // Upsert by the restored title into mAspects[0].aspects.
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

                        // Fires the watcher above, so the restored text is counted and upserted.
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

        // Adds the section one "custom" chip. Each click opens a row with an editable title and
        // content, identified by a numeric mark instead of a title. The chip itself is never
        // hidden, so several custom rows can be open at once.
        final Map<String, View> editContentContaienr = new HashMap<>();

        // This chip is appended after the presets, so it sits last in the chip row.
        final View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
        final TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
        final LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
        textView.setText("自定义+");

        mLlLabelLineOneParent.addView(itemView);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This layout has an editable title plus a mark view that holds the row's unique
                // number.
                final View itemView = mInflater.inflate(R.layout.item_custom_reputation_edit_with_head_title, null);
                final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                final EditText editTitle = (EditText) itemView.findViewById(R.id.txt_edit_head_title);
                final TextView mark = (TextView) itemView.findViewById(R.id.txt_mark);
                final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                mLineOneCustomLabelCount++;     //标示每个自定义标签的唯一值


                // Only a hint; the 2 to 10 character range is not checked in this method.
                editTitle.setHint("自定义内容名(2-10字)");
                editText.setHint("您可描述一项内容，或对某一项服务进行评价");


                // Example: the first click in section one turns the counter from 100 to 101 and
                // shows "101". The mark is the row's key because the title can change.
                mark.setText(String.valueOf(mLineOneCustomLabelCount));

                mLlEditReputationContentWithHeadParentLineOne.addView(itemView);

                // The map is created once per custom chip, so marks from every click on this chip
                // share it.
                editContentContaienr.put(mark.getText().toString(), itemView);

                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The mark is fixed for the row's life, so it identifies the row even
                        // after the title is edited.
                        String headLabelMarkTxt = mark.getText().toString();

                        editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
                        // Removes the count stored under the mark by the watcher.
                        mEditedTxtCount.remove(mark.getText().toString());
                        reCountEditedCount();
                        try {
                            for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {

                                // Looks for the entry under the title text as it reads now and
                                // removes the first match.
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

                // Steers the user to fill the title first, because content typed under an empty
                // title writes nothing into mAspects.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // A title of only spaces counts as empty here, since it is trimmed
                            // first.
                            if (ValidateUtils.isEmpty(editTitle.getText().toString().trim())) {
                                Toast.makeText(ReportReputationActivity.this, "请先填写自定义内容名(2-10字)", Toast.LENGTH_SHORT).show();
                                // Moving focus back to the title makes the content field lose
                                // focus at once.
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

                        // The count uses the mark, so it is tracked even while the title is still
                        // empty.
                        mEditedTxtCount.put(mark.getText().toString(), s.toString().trim().length());
                        reCountEditedCount();
                        try {

                            Log.d(TAG, "editTitle.getText() ==== " + editTitle.getText().toString().trim());

                            // No entry is written while the title is blank. Typing in the title
                            // field alone writes nothing either, because only content changes run
                            // this watcher.
                            if (!ValidateUtils.isEmpty(editTitle.getText().toString().trim())) {

                                if (mAspects.getJSONObject(0).getJSONArray("aspects").length() != 0) {

                                    for (int j = 0; j < mAspects.getJSONObject(0).getJSONArray("aspects").length(); j++) {
                                        // Entries are matched by the trimmed current title. An
                                        // existing entry with that title, preset or custom, gets
                                        // its comment overwritten.
                                        if (mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString().trim())) {
                                            mAspects.getJSONObject(0).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                            return;
                                        }
                                    }

                                    // No entry with this title yet: append {title, comment} to
                                    // section one.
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

                            // Re-stores the shared array; it runs even when the title was blank.
                            mParams.put("aspects", mAspects);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
            }
        });
    }
    /**
     * 添加第二行标签，根据label list
     * @param editedParams 第二行已经编辑的标签内容
     */
    private void addReputationLineTwoLabel(JSONArray editedParams){
        // Same structure as the section one builder, but wired to mAspects[1], the section two
        // containers and mJsonArryBottomLabelLineTwo. The cancel and upsert rules match those of
        // section one.
        try {
            //label对应的label view，
            Map<String, View> labelContainer = new HashMap<>();
            //label对应的编辑view
            Map<String,View> editContentContaienr = new HashMap<>();
            // Null when the response had no weight "2", leaving only the restored custom rows.
            if(mJsonArryBottomLabelLineTwo != null){
                for(int i = 0; i < mJsonArryBottomLabelLineTwo.length(); i++){
                    // Chip text is the title plus "+", as in section one, and that text is the key
                    // in every map.
                    final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineTwo.getJSONObject(i),"title") + "+";
                    final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineTwo.getJSONObject(i),"description");
                    View itemView = mInflater.inflate(R.layout.item_report_reputation_label,null);
                    TextView textView = (TextView)itemView.findViewById(R.id.txt_label);
                    LinearLayout linearLayout= (LinearLayout)itemView.findViewById(R.id.ll_content_container);
                    textView.setText(label);
                    // Registered first, so the restore loop below can hide this chip.
                    labelContainer.put(label,linearLayout);
                    mLlLabelLineTwoParent.addView(itemView);
                    // A final alias so the anonymous listeners can read the chip text.
                    final TextView finalTextView = textView;
                    //如果编辑list不为空，则匹配，以及评论中不为空，则直接填充内容
                    if(editedParams != null){
                        for(int j = 0; j < editedParams.length(); j++){
                            if(JsonUtils.getStringValue(editedParams.getJSONObject(j),"title").equals(label.replace("+",""))){
                                //记录显示的，则评价的时候用来判断是否添加进map
                                editedParams.getJSONObject(j).put("isShow",true);
                                // Prefilled row for a saved sub-comment whose title equals this
                                // preset.
                                final View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title,null);
                                final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
                                final TextView editTitle = (TextView)itemView1.findViewById(R.id.txt_edit_head_title);
                                final ImageView imgCancel = (ImageView)itemView1.findViewById(R.id.img_cancel);

                                String labelTxt = finalTextView.getText().toString();
                                // Hidden so the preset cannot be opened twice while its row
                                // exists.
                                labelContainer.get(labelTxt).setVisibility(View.GONE);
                                editContentContaienr.put(labelTxt,itemView1);
                                // A restored preset row is required at submit, just like a clicked
                                // one.
                                checkView.put(labelTxt,editText);
                                mLlEditReputationContentWithHeadParentLineTwo.addView(itemView1);
                                editTitle.setText(label.replace("+",""));
                                editText.setHint(description);
                                imgCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Chip key rebuilt from the row title plus "+".
                                        String headLabelTxt = editTitle.getText().toString() + "+";
                                        editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                        labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                        //删除所有联动
                                        mEditedTxtCount.remove(headLabelTxt);
                                        checkView.remove(headLabelTxt);
                                        reCountEditedCount();
                                        try {
                                            for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j ++){
                                                //找到并删除该条目
                                                if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
                                                    // Removes only the first entry with this title from
                                                    // section two.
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
                                        // Keyed by chip text, the key the cancel removes.
                                        mEditedTxtCount.put(label,s.toString().trim().length());
                                        // Resets the highlight that isSubmit sets on an empty
                                        // field.
                                        editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
                                        reCountEditedCount();
                                        //将评论添加进mAspects
                                        try {
                                            //如果aspects数组长度不为0则进行header标签判断，否则直接添加
                                            if (mAspects.getJSONObject(1).getJSONArray("aspects").length() != 0) {
                                                // Upsert by bare title into mAspects[1].aspects.
                                                for (int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++) {
                                                    //返回数据的最外层第角标为1的是row line two
                                                    //如果找到相同title的，则直接更新comment，退出方法
                                                    if (mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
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
                                // Set after the watcher is attached, so the restored comment is
                                // counted and upserted.
                                editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j),"comment"));
                            }
                        }
                    }
                    // Same container as linearLayout, fetched through the map. A click opens a
                    // fresh empty row for this preset.
                    labelContainer.get(label).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title,null);
                            final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                            final TextView editTitle = (TextView)itemView.findViewById(R.id.txt_edit_head_title);
                            final ImageView imgCancel = (ImageView)itemView.findViewById(R.id.img_cancel);

                            // Chip text with "+" keys the row, the check entry and the count.
                            String labelTxt = finalTextView.getText().toString();
                            labelContainer.get(labelTxt).setVisibility(View.GONE);
                            editContentContaienr.put(labelTxt,itemView);
                            // Opening the preset makes it required until cancelled.
                            checkView.put(labelTxt,editText);
                            mLlEditReputationContentWithHeadParentLineTwo.addView(itemView);
                            editTitle.setText(label.replace("+",""));
                            editText.setHint(description);
                            imgCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String headLabelTxt = editTitle.getText().toString() + "+";
                                    editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                    // Showing the chip again lets the preset be reopened later.
                                    labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                    //删除所有联动
                                    mEditedTxtCount.remove(headLabelTxt);
                                    checkView.remove(headLabelTxt);
                                    reCountEditedCount();
                                    try {
                                        for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j ++){
                                            // Removes the first section two entry with this title.
                                            if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
                                                JsonUtils.remove(mAspects.getJSONObject(1).getJSONArray("aspects"),j);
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
                                    // Count keyed by chip text.
                                    mEditedTxtCount.put(label,s.toString().trim().length());
                                    editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
                                    reCountEditedCount();
                                    //将评论添加进mAspects
                                    try {
                                        //如果aspects数组长度不为0则进行header标签判断，否则直接添加
                                        if(mAspects.getJSONObject(1).getJSONArray("aspects").length() != 0){
                                            // Upsert into section two. The return below leaves
                                            // mParams untouched, which is fine because it shares
                                            // mAspects.
                                            for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++){
                                                //返回数据的最外层第角标为1的是row line two
                                                //如果找到相同title的，则直接更新comment，退出方法
                                                if(mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+",""))){
                                                    mAspects.getJSONObject(1).getJSONArray("aspects").getJSONObject(j).put("comment",s.toString().trim());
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
                // Saved section two entries that matched no preset are shown as rows without a
                // chip.
                for(int i = 0; i < editedParams.length(); i++){
                    //如果eidt item没有记录show标识，则添加，方便后面判断是否需要添加到map中
                    if(!editedParams.getJSONObject(i).has("isShow")){
                        editedParams.getJSONObject(i).put("isShow",true);
                        // These rows are not added to checkView, so they are never required at
                        // submit.
                        final View itemViewCustom = mInflater.inflate(R.layout.item_reputation_edit_with_head_title,null);
                        final EditText editText = (EditText) itemViewCustom.findViewById(R.id.edit_txt_content);
                        final TextView editTitle = (TextView)itemViewCustom.findViewById(R.id.txt_edit_head_title);
                        final ImageView imgCancel = (ImageView)itemViewCustom.findViewById(R.id.img_cancel);
                        mLlEditReputationContentWithHeadParentLineTwo.addView(itemViewCustom);
                        // Bare title, the key for the row map, the count and the upsert.
                        final String title = JsonUtils.getStringValue(editedParams.getJSONObject(i),"title");
                        editContentContaienr.put(title,itemViewCustom);
                        editTitle.setText(title);
                        imgCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hides the row and drops its count under the bare title.
                                editContentContaienr.get(title).setVisibility(View.GONE);
                                mEditedTxtCount.remove(title);
                                reCountEditedCount();
                                try {
                                    for(int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j ++){
                                        // Removes the first section two entry with this title.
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
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Counted under the bare title.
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
                        // Fires the watcher, so the restored text is counted and upserted.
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
        // Section two "custom" chip, the same as addCustomLineOneLabel but writing to mAspects[1].
        // It is never hidden, so every click opens another row.
        final Map<String,View> editContentContaienr = new HashMap<>();
        final View itemView = mInflater.inflate(R.layout.item_report_reputation_label,null);
        TextView textView = (TextView)itemView.findViewById(R.id.txt_label);
        LinearLayout linearLayout= (LinearLayout)itemView.findViewById(R.id.ll_content_container);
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
                // Example: the first click moves 200 to 201, so this row's mark is "201".
                mLineTwoCustomLabelCount ++ ;
                editTitle.setHint("自定义内容名(2-10字)");
                editText.setHint("您可描述一项内容，或对某一项服务进行评价");
                mark.setText(String.valueOf(mLineTwoCustomLabelCount));
                mLlEditReputationContentWithHeadParentLineTwo.addView(itemView);
                // Keyed by the mark because the title is editable.
                editContentContaienr.put(mark.getText().toString(), itemView);
                imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mark stays fixed for the row, so the map lookup still works after
                        // the title has been edited.
                        String headLabelMarkTxt = mark.getText().toString();
                        editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
                        // Removes the count stored under the mark.
                        mEditedTxtCount.remove(mark.getText().toString());
                        reCountEditedCount();
                        try {
                            for (int j = 0; j < mAspects.getJSONObject(1).getJSONArray("aspects").length(); j++) {
                                // Removes the first section two entry whose title equals the
                                // current title text.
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
                        // The count is keyed by mark and tracked even before a title exists.
                        mEditedTxtCount.put(mark.getText().toString(),s.toString().trim().length());
                        reCountEditedCount();
                        //将评论添加进mAspects
                        try {
                            //如果aspects数组长度不为0则进行header标签判断，否则直接添加
                            Log.d(TAG,"editTitle.getText() ==== " + editTitle.getText().toString().trim());
                            // Nothing is written to section two until the title is filled. Title
                            // edits alone write nothing.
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
                            // Re-stores the shared array, even when the title was blank.
                            mParams.put("aspects",mAspects);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }
    /**
     * 添加 第三行的label  -- 学校的管理
     * @param editedParams 编辑过后填充的数据
     */
    private void addReputationLineThirdLabel(JSONArray editedParams) {
        // Same structure as sections one and two, but for mAspects[2], weight "3". Its cancel
        // removes the row's check entry before the count, which only changes order, not outcome.
        try {
            Map<String, View> labelContainer = new HashMap<String, View>(); // label的容器
            Map<String, View> editContentContaienr = new HashMap<String, View>(); // edit 的容器
            // Null when the response had no weight "3".
            if(mJsonArryBottomLabelLineThird !=null){
                for (int i = 0; i < mJsonArryBottomLabelLineThird.length(); i++) {
                    // Chip text is the title plus "+", the key in every map below.
                    final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineThird.getJSONObject(i),"title") + "+";
                    final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineThird.getJSONObject(i),"description");
                    View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
                    TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
                    LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
                    textView.setText(label);
                    labelContainer.put(label, linearLayout);
                    mLlLabelLineThirdParent.addView(itemView);
                    // A final alias used inside the listeners.
                    final TextView finalTextView = textView;
                    if (editedParams != null) {
                        for (int j = 0; j < editedParams.length(); j++) {
                            if (JsonUtils.getStringValue(editedParams.getJSONObject(j), "title").equals(label.replace("+", ""))) {
                                editedParams.getJSONObject(j).put("isShow",true); // 设置已经显示

                                // Prefilled row for a saved section three sub-comment with this
                                // preset's title.
                                View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                                final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
                                final TextView editTitle = (TextView) itemView1.findViewById(R.id.txt_edit_head_title);
                                final ImageView imgCancel = (ImageView) itemView1.findViewById(R.id.img_cancel);

                                String labelTxt = finalTextView.getText().toString();
                                // The chip is hidden while the row exists, so the preset cannot be
                                // opened twice.
                                labelContainer.get(labelTxt).setVisibility(View.GONE);
                                editContentContaienr.put(labelTxt, itemView1);
                                // A restored preset row is required at submit.
                                checkView.put(labelTxt, editText);

                                mLlEditReputationContentWithHeadParentLineThird.addView(itemView1);
                                editTitle.setText(label.replace("+", ""));
                                editText.setHint(description);
                                imgCancel.setOnClickListener(new View.OnClickListener() {// 取消添加
                                    @Override
                                    public void onClick(View v) {
                                        // Chip key rebuilt from title plus "+".
                                        String headLabelTxt = editTitle.getText().toString() + "+";
                                        editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
                                        labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
                                        // No longer required at submit once cancelled.
                                        checkView.remove(headLabelTxt);

                                        mEditedTxtCount.remove(headLabelTxt);
                                        reCountEditedCount();
                                        try {
                                            for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                                // Removes the first section three entry with this
                                                // title.
                                                if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                                    JsonUtils.remove(mAspects.getJSONObject(2).getJSONArray("aspects"), j);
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
                                        mEditedTxtCount.put(label, s.toString().trim().length()); // 保存手动输入的字数
                                        editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
                                        reCountEditedCount();
                                        try {
                                            if (mAspects.getJSONObject(2).getJSONArray("aspects").length() != 0) {
                                                for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                                    // Upsert by bare title into mAspects[2].aspects.
                                                    if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
                                                        mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                        mParams.put("aspects", mAspects);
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

                                // Set after the watcher, so the restored comment is counted and
                                // written back.
                                editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j), "comment"));
                            }
                        }
                    }

                    // A chip click opens an empty row for this preset, with the same cancel and
                    // upsert rules.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                            final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
                            final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
                            final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);

                            // Chip text with "+" keys the row, the check entry and the count.
                            String labelTxt = finalTextView.getText().toString();
                            labelContainer.get(labelTxt).setVisibility(View.GONE);
                            editContentContaienr.put(labelTxt, itemView);
                            // Required at submit until cancelled.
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
                                            // Removes the first matching entry from section three.
                                            if (mAspects.getJSONObject(2).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                                JsonUtils.remove(mAspects.getJSONObject(2).getJSONArray("aspects"),j);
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
                                    // Count keyed by chip text, which matches the cancel's removal
                                    // key.
                                    mEditedTxtCount.put(label, s.toString().trim().length());
                                    editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);

                                    reCountEditedCount();
                                    try {
                                        if (mAspects.getJSONObject(2).getJSONArray("aspects").length() != 0) {
                                            // Upsert into section three. A found entry is updated
                                            // and the method returns.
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

            // Saved section three entries that matched no preset get rows without a chip.
            if (editedParams != null) {
                for (int i = 0; i < editedParams.length(); i++) {
                    if (!editedParams.getJSONObject(i).has("isShow")) { // 如果没有显示
                        editedParams.getJSONObject(i).put("isShow", true);
                        // Not added to checkView, so not required at submit.
                        View itemViewCustom = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
                        final EditText editText = (EditText) itemViewCustom.findViewById(R.id.edit_txt_content);
                        final TextView editTitle = (TextView) itemViewCustom.findViewById(R.id.txt_edit_head_title);
                        final ImageView imgCancel = (ImageView) itemViewCustom.findViewById(R.id.img_cancel);

                        mLlEditReputationContentWithHeadParentLineThird.addView(itemViewCustom);
                        // The bare title keys the row, the count and the upsert.
                        final String title = JsonUtils.getStringValue(editedParams.getJSONObject(i),"title");
                        editContentContaienr.put(title, itemViewCustom);

                        editTitle.setText(title);
                        imgCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hides the row and drops its count.
                                editContentContaienr.get(title).setVisibility(View.GONE);
                                mEditedTxtCount.remove(title);
                                reCountEditedCount();
                                try {
                                    for (int j = 0; j < mAspects.getJSONObject(2).getJSONArray("aspects").length(); j++) {
                                        // Removes the first section three entry with this title.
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
                                    // Upsert by title into mAspects[2].aspects.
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

                        // Fires the watcher so the restored comment is counted and upserted.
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
        // Section three "custom" chip. Unlike the other sections, its handlers find the target
        // section by scanning mAspects for the section whose title is the literal school
        // management title, not by index 2.
        final Map<String, View> editContentContaienr = new HashMap<String, View>(); // edit 的容器
        View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
        TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
        // The chip text matches the other sections' custom chips.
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

                // Example: the first click moves 300 to 301, so the mark is "301".
                mLineThirdCustomLabelCount++;
                editTitle.setHint("自定义内容名(2-10字)");
                editText.setHint("您可描述一项内容，或对某一项服务进行评价");
                mark.setText(String.valueOf(mLineThirdCustomLabelCount));

                mLlEditReputationContentWithHeadParentLineThird.addView(itemView);
                // Keyed by the mark, which stays fixed while the title is edited.
                editContentContaienr.put(mark.getText().toString(), itemView);


                imgCancel.setOnClickListener(new View.OnClickListener() {// 取消添加
                    @Override
                    public void onClick(View v) {
                        String headLabelMarkTxt = mark.getText().toString();
                        editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
                        // Removes the count stored under the mark.
                        mEditedTxtCount.remove(mark.getText().toString());
                        reCountEditedCount();
                        // Scans every section and works only in the one titled with the literal
                        // school management title. If no section has that title, nothing is
                        // removed.
                        for (int i = 0; i < mAspects.length(); i++) {
                            try {
                                if (mAspects.getJSONObject(i).getString("title").equals("学校管理")) {
                                    for (int j = 0; j < mAspects.getJSONObject(i).getJSONArray("aspects").length(); j++) {
                                        if (mAspects.getJSONObject(i).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())) {
                                            // Removes the first entry whose title equals the
                                            // current title text.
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
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // A blank title sends focus back to the title field.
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
                        // The count is keyed by mark even while the title is blank.
                        mEditedTxtCount.put(mark.getText().toString(), s.toString().trim().length()); // 保存手动输入的字数
                        reCountEditedCount();
                        try {
                            Log.d(TAG, "editTitle.getText() ==== " + editTitle.getText().toString().trim());
                            // Writes nothing until the title has text, and only content changes
                            // reach this point.
                            if (!ValidateUtils.isEmpty(editTitle.getText().toString().trim())) {
                                for (int i = 0; i < mAspects.length(); i++) {
                                    // Picks the section by its literal title, so a renamed section
                                    // would receive no custom entries.
                                    if (mAspects.getJSONObject(i).getString("title").equals("学校管理")) {
                                        // An empty list gets the first entry directly, and the
                                        // break then leaves the section scan.
                                        if(mAspects.getJSONObject(i).getJSONArray("aspects").length() == 0){
                                            JSONObject labelEditData = new JSONObject();
                                            labelEditData.put("title", editTitle.getText().toString().trim());
                                            labelEditData.put("comment", s.toString().trim());
                                            mAspects.getJSONObject(i).getJSONArray("aspects").put(labelEditData);
                                            break;
                                        }
                                        // Otherwise the entry with the same trimmed title is
                                        // updated in place.
                                        for (int j = 0; j < mAspects.getJSONObject(i).getJSONArray("aspects").length(); j++) {
                                            if (mAspects.getJSONObject(i).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString().trim())) {
                                                mAspects.getJSONObject(i).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
                                                return;
                                            }
                                        }

                                        // No match: append {title, comment} to that section.
                                        JSONObject labelEditData = new JSONObject();
                                        labelEditData.put("title", editTitle.getText().toString().trim());
                                        labelEditData.put("comment", s.toString().trim());
                                        mAspects.getJSONObject(i).getJSONArray("aspects").put(labelEditData);
                                    }
                                }
                            }
                            // Re-stores the shared array; reached after an append or a blank
                            // title.
                            mParams.put("aspects", mAspects);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

	/**
	 * Section four builder, the same as section one but for mAspects[3]. Its cancel handlers use
	 * break instead of return, so the put into mParams after the loop also runs after a removal.
	 */
	private void addReputationLineFourLabel(final JSONArray editedParams) {
		try {
			Map<String, View> labelContainer = new HashMap<>();
			Map<String, View> editContentContaienr = new HashMap<>();

			// Null when the response had no weight "4".
			if(mJsonArryBottomLabelLineFour != null){
				for (int i = 0; i < mJsonArryBottomLabelLineFour.length(); i++) {
					// Chip text is the title plus "+", the key in every map.
					final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineFour.getJSONObject(i), "title") + "+";
					final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineFour.getJSONObject(i), "description");
					View itemView = mInflater.inflate(R.layout.item_report_reputation_label,null);
					final TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
					LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
					textView.setText(label);
					labelContainer.put(label, linearLayout);
					mLlLabelLineFourParent.addView(itemView);

					// A final alias used inside the listeners.
					final TextView finalTextView = textView;
					if (editedParams != null) {
						for (int j = 0; j < editedParams.length(); j++) {
							if (JsonUtils.getStringValue(editedParams.getJSONObject(j), "title").equals(label.replace("+", ""))) {
								// Marks the saved entry as taken by a preset so the custom pass
								// skips it.
								editedParams.getJSONObject(j).put("isShow",true);
								View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
								final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
								final TextView editTitle = (TextView) itemView1.findViewById(R.id.txt_edit_head_title);
								final ImageView imgCancel = (ImageView) itemView1.findViewById(R.id.img_cancel);
								String labelTxt = finalTextView.getText().toString();
								// The chip is hidden while its row is open.
								labelContainer.get(labelTxt).setVisibility(View.GONE);
								editContentContaienr.put(labelTxt,itemView1);

								// A restored preset row is required at submit.
								checkView.put(labelTxt, editText);
								mLlEditReputationContentWithHeadParentLineFour.addView(itemView1);
								editTitle.setText(label.replace("+", ""));
								editText.setHint(description);

								imgCancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Chip key rebuilt from title plus "+".
										String headLabelTxt = editTitle.getText().toString() + "+";
										editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
										labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
										checkView.remove(headLabelTxt);
										mEditedTxtCount.remove(headLabelTxt);
										reCountEditedCount();

										try {
											// Removes the first section four entry with this
											// title; break ends the scan.
											for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
												if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
													JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
													mParams.put("aspects",mAspects);
													break;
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
										// Count keyed by chip text.
										mEditedTxtCount.put(label, s.toString().trim().length());
										editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
										reCountEditedCount();
										try {
											if (mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0) {
												for (int j = 0; j < mAspects.getJSONObject(3).getJSONArray("aspects").length(); j++) {
													// Upsert by bare title into mAspects[3].aspects.
													if (mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
														mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
														mParams.put("aspects", mAspects);
														return;
													}
												}
												JSONObject labelEditData = new JSONObject();
												labelEditData.put("title", label.replace("+", ""));
												labelEditData.put("comment", s.toString().trim());
												mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
											} else {
												JSONObject labelEditData = new JSONObject();
												labelEditData.put("title", label.replace("+", ""));
												labelEditData.put("comment", s.toString().trim());
												mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
											}
											mParams.put("aspects", mAspects);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								// Set after the watcher, so the restored comment is counted and
								// upserted.
								editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j), "comment"));
							}
						}
					}
					// A chip click opens an empty row for this preset.
					linearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
							final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
							final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
							final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);
							// Chip text with "+" keys the row, the check entry and the count.
							String labelTxt = finalTextView.getText().toString();
							labelContainer.get(labelTxt).setVisibility(View.GONE);
							editContentContaienr.put(labelTxt,itemView);

							// Required at submit until cancelled.
							checkView.put(labelTxt, editText);
							mLlEditReputationContentWithHeadParentLineFour.addView(itemView);
							editTitle.setText(label.replace("+", ""));
							editText.setHint(description);

							imgCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String headLabelTxt = editTitle.getText().toString() + "+";
									editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
									labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
									checkView.remove(headLabelTxt);
									mEditedTxtCount.remove(headLabelTxt);
									reCountEditedCount();

									try {
										for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
											// Removes the first section four entry with this
											// title.
											if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
												JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
												break;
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
									// Count keyed by chip text.
									mEditedTxtCount.put(label, s.toString().trim().length());
									editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
									reCountEditedCount();
									try {
										if (mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0) {
											// Upsert into section four; a found entry is updated
											// in place.
											for (int j = 0; j < mAspects.getJSONObject(3).getJSONArray("aspects").length(); j++) {
												if (mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
													mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
													return;
												}
											}
											JSONObject labelEditData = new JSONObject();
											labelEditData.put("title", label.replace("+", ""));
											labelEditData.put("comment", s.toString().trim());
											mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
										} else {
											JSONObject labelEditData = new JSONObject();
											labelEditData.put("title", label.replace("+", ""));
											labelEditData.put("comment", s.toString().trim());
											mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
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

			// 加载缓存的自定义数据
			if (editedParams != null) {
				// Saved section four entries that matched no preset get rows without a chip.
				for (int i = 0; i < editedParams.length(); i++) {
					if(!editedParams.getJSONObject(i).has("isShow")){
						editedParams.getJSONObject(i).put("isShow", true);
						// Not added to checkView, so not required at submit.
						View itemViewCustom = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
						EditText editText = (EditText) itemViewCustom.findViewById(R.id.edit_txt_content);
						final TextView editTitle = (TextView) itemViewCustom.findViewById(R.id.txt_edit_head_title);
						final ImageView imgCancel = (ImageView) itemViewCustom.findViewById(R.id.img_cancel);
						mLlEditReputationContentWithHeadParentLineFour.addView(itemViewCustom);
						// Bare title used as key for the row, the count and the upsert.
						final String title = JsonUtils.getStringValue(editedParams.getJSONObject(i), "title");
						editContentContaienr.put(title,itemViewCustom);
						editTitle.setText(title);
						imgCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Hides the row and drops its count.
								editContentContaienr.get(title).setVisibility(View.GONE);
								mEditedTxtCount.remove(title);
								reCountEditedCount();
								try {
									for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
										// Removes the first section four entry with this title.
										if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)){
											JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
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
								// Counted under the bare title.
								mEditedTxtCount.put(title, s.toString().trim().length());
								reCountEditedCount();
								try {
									// Upsert by title into mAspects[3].aspects.
									if (mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0) {
										for (int j = 0; j < mAspects.getJSONObject(3).getJSONArray("aspects").length(); j++) {
											if (mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)) {
												mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
												return;
											}
										}
										JSONObject labelEditData = new JSONObject();
										labelEditData.put("title", title);
										labelEditData.put("comment", s.toString().trim());
										mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
									} else {
										JSONObject labelEditData = new JSONObject();
										labelEditData.put("title", title);
										labelEditData.put("comment", s.toString().trim());
										mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
									}
									mParams.put("aspects", mAspects);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						// Fires the watcher, so the restored comment is counted and upserted.
						editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(i), "comment"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Section four "custom" chip, the same as section one's but writing to mAspects[3]. The chip
	 * is never hidden.
	 */
	private void addCustomLineFourLabel(){
		final Map<String, View> editContentContaienr = new HashMap<>();
		View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
		TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
		LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
		textView.setText("自定义+");
		mLlLabelLineFourParent.addView(itemView);

		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View itemView = mInflater.inflate(R.layout.item_custom_reputation_edit_with_head_title, null);
				final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
				final EditText editTitle = (EditText) itemView.findViewById(R.id.txt_edit_head_title);
				final TextView mark = (TextView) itemView.findViewById(R.id.txt_mark);
				final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);
				// Example: the first click moves 400 to 401, so the mark is "401".
				mLineFourCustomLabelCount++;
				editTitle.setHint("自定义内容名(2-10字)");
				editText.setHint("您可描述一项内容，或对某一项服务进行评价");
				mark.setText(String.valueOf(mLineFourCustomLabelCount));

				mLlEditReputationContentWithHeadParentLineFour.addView(itemView);
				// Keyed by the mark, since the title can change.
				editContentContaienr.put(mark.getText().toString(), itemView);
				imgCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String headLabelMarkTxt = mark.getText().toString();
						editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
						// Removes the count stored under the mark.
						mEditedTxtCount.remove(mark.getText().toString());
						reCountEditedCount();
						try {
							for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
								// Removes the first section four entry whose title equals the
								// current title text.
								if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
									JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
									break;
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
						// A blank title sends focus back to the title field.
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
						// Count keyed by mark, tracked even before a title exists.
						mEditedTxtCount.put(mark.getText().toString(), s.toString().trim().length());
						reCountEditedCount();
						try {
							Log.d(TAG,"editTitle.getText() ==== "+editTitle.getText().toString().trim());
							// No entry is written until the title has text.
							if(!ValidateUtils.isEmpty(editTitle.getText().toString().trim())){
								if(mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0){
									for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j++){
										// An entry with the same trimmed title gets its comment
										// replaced.
										if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString().trim())){
											mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment",s.toString().trim());
											return;
										}
									}
									JSONObject labelEditData = new JSONObject();
									labelEditData.put("title",editTitle.getText().toString().trim());
									labelEditData.put("comment",s.toString().trim());
									mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
								}else{
									JSONObject labelEditData = new JSONObject();
									labelEditData.put("title",editTitle.getText().toString().trim());
									labelEditData.put("comment",s.toString().trim());
									mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
								}

							}
							// Re-stores the shared array, even when the title was blank.
							mParams.put("aspects", mAspects);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
    /**
     * Displays mStrEditedTxtCount after every recount.
     */
    @ViewById(R.id.txt_edited_count)
    TextView mTxtEditedCount;

    /**
     * Empties the form before the aspects for a newly picked class are fetched, so the rebuild
     * does not stack chips and rows on the old ones.
     */
    private void clearData() {
        // Setting text fires the watchers, which store zero counts and write empty values into the
        // abstract and section comments.
        mEditMostSatisfaction.setText("");
        mEditReputationContentLineOne.setText("");
        // Removes every open row of the section, including custom rows.
        mLlEditReputationContentWithHeadParentLineOne.removeAllViews();
        // Removes the chips too, because the aspects callback adds them again.
        mLlLabelLineOneParent.removeAllViews();

        mEditReputationContentLineTwo.setText("");
        mLlEditReputationContentWithHeadParentLineTwo.removeAllViews();
        mLlLabelLineTwoParent.removeAllViews();

        mEditReputationContentLineThird.setText("");
        mLlEditReputationContentWithHeadParentLineThird.removeAllViews();
        mLlLabelLineThirdParent.removeAllViews();

        mEditReputationContentLineFour.setText("");
        mLlEditReputationContentWithHeadParentLineFour.removeAllViews();
        mLlLabelLineFourParent.removeAllViews();
    }

    /**
     * Sets the custom action bar and caches the user and the inflater. It has to run before any
     * chip, row or grid cell is inflated.
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.profile_report_reputation_title));
        // Back in the bar cancels the pending autosave before finishing, so no save runs after the
        // screen closes.
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel any pending callback before leaving
                if (mRunnable != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
                finish();
            }
        });
        // Source of the upload token.
        mUserInfo = UserInfoUtils.getUserInfo();
        // Inflater shared by every chip, row and grid cell.
        mInflater = LayoutInflater.from(this);
    }

    /**
     * Builds empty tracking state and the request skeleton: {"abstract":"","aspects":[four
     * objects, each {"aspects":[],"title":""}],"photos":[]}. It runs at start and again for each
     * class pick. Every handler reaches mParams and mAspects through the fields, so after a
     * rebuild the existing watchers write into the new objects.
     */
    private void initParamStructure() {
        // A new map drops the registrations left over from an earlier class.
        checkView = new LinkedHashMap<>();
        // Emptied here; initReputationPhoto then resets the grid to the add tile.
        mPhotoUpdateStatusList = new ArrayList<>();
        // Zeroes every tracked count. The displayed total only changes on the next recount.
        mEditedTxtCount = new HashMap<>();
        mParams = new JSONObject();
        mAspects = new JSONArray();
        mJsonObjLineOne = new JSONObject();
        mJsonObjLineTwo = new JSONObject();
        mJsonObjLineThird = new JSONObject();
        mJsonObjLineFour = new JSONObject();
        mJsonArrayParamLineOneLabel = new JSONArray();
        mJsonArrayParamLineTwoLabel = new JSONArray();
        mJsonArrayParamLineThirdLabel = new JSONArray();
        mJsonArrayParamLineFourLabel = new JSONArray();
        mReputationPhotParams = new JSONArray();
        try {
            // The key must exist, because isSubmit reads it with getString.
            mParams.put("abstract", "");
            // Nested arrays are filled in later by the label watchers or replaced by the details
            // response.
            mJsonObjLineOne.put("aspects", mJsonArrayParamLineOneLabel);
            mJsonObjLineTwo.put("aspects", mJsonArrayParamLineTwoLabel);
            mJsonObjLineThird.put("aspects", mJsonArrayParamLineThirdLabel);
            mJsonObjLineFour.put("aspects", mJsonArrayParamLineFourLabel);
            // Titles start empty and are set from the aspects response by weight.
            mJsonObjLineOne.put("title", "");
            // The order of these puts fixes the indexes 0 to 3 that every handler uses for weights
            // "1" to "4".
            mAspects.put(mJsonObjLineOne);
            mJsonObjLineTwo.put("title", "");
            mAspects.put(mJsonObjLineTwo);
            mJsonObjLineThird.put("title", "");
            mAspects.put(mJsonObjLineThird);
            mJsonObjLineFour.put("title", "");
            mAspects.put(mJsonObjLineFour);
            // mParams keeps a reference to mAspects, so later in-place edits show up in the
            // request body.
            mParams.put("aspects", mAspects);
            // Reassigned again before each send, because mReputationPhotParams itself can be
            // replaced.
            mParams.put("photos", mReputationPhotParams);
            Log.d(TAG, "initParamStructure ===== " + mParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // toggle the edit area of each section
    @Click(R.id.ll_line_one_above)
    public void editEffect() {
        // Toggles only between VISIBLE and GONE; an INVISIBLE body is left as it is.
        if (mLlEditReputationContentLineOneParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineOneParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineOneParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Section two toggle, the same rule as editEffect.
     */
    @Click(R.id.ll_line_two_above)
    public void editTeacherAttainment() {
        if (mLlEditReputationContentLineTwoParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineTwoParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineTwoParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Section three toggle.
     */
    @Click(R.id.ll_line_third_above)
    public void editSchoolManage() {
        if (mLlEditReputationContentLineThirdParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineThirdParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineThirdParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Section four toggle.
     */
    @Click(R.id.ll_line_four_above)
    public void editCourseTrait() {
        if (mLlEditReputationContentLineFourParent.getVisibility() == View.VISIBLE) {
            mLlEditReputationContentLineFourParent.setVisibility(View.GONE);
        } else if (mLlEditReputationContentLineFourParent.getVisibility() == View.GONE) {
            mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watchers for the summary and the four main comment fields. Each one writes its trimmed text
     * into the request body and its length into mEditedTxtCount under a fixed key. Result 400
     * calls this method again.
     */
    private void editListener() {
        mEditMostSatisfaction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resets the red highlight that isSubmit sets when the summary is empty.
                mEditMostSatisfaction.setBackgroundResource(R.drawable.shape_reputation_edit);
                // Stored under the fixed key "satisfaction".
                mEditedTxtCount.put("satisfaction", s.toString().trim().length());
                try {
                    // The trimmed text becomes the abstract that isSubmit checks.
                    mParams.put("abstract", s.toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineOne.setBackgroundResource(R.drawable.shape_reputation_edit);
                // Section one main comment, key "effect".
                mEditedTxtCount.put("effect", s.toString().trim().length());
                try {
                    // Written to the section object itself, not to its nested aspects.
                    mAspects.getJSONObject(0).put("comment", s.toString().trim());
                    Log.d(TAG, "mAspects === " + mAspects);
                    // mParams already shares mAspects, so this only re-stores it.
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineTwo.setBackgroundResource(R.drawable.shape_reputation_edit);
                // Section two main comment, key "attainment", written to mAspects[1].
                mEditedTxtCount.put("attainment", s.toString().trim().length());
                try {
                    mAspects.getJSONObject(1).put("comment", s.toString().trim());
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineThird.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineThird.setBackgroundResource(R.drawable.shape_reputation_edit);
                // Section three main comment, key "manage", written to mAspects[2].
                mEditedTxtCount.put("manage", s.toString().trim().length());
                try {
                    mAspects.getJSONObject(2).put("comment", s.toString().trim());
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });

        mEditReputationContentLineFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditReputationContentLineFour.setBackgroundResource(R.drawable.shape_reputation_edit);
                // Section four main comment, key "courseTrait", written to mAspects[3].
                mEditedTxtCount.put("courseTrait", s.toString().trim().length());
                try {
                    mAspects.getJSONObject(3).put("comment", s.toString().trim());
                    mParams.put("aspects", mAspects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reCountEditedCount();
            }
        });
    }

    /**
     * Rebuilds the total from scratch, so removals and shrinking text both lower it.
     */
    private void reCountEditedCount() {
        Set<Map.Entry<String, Integer>> set = mEditedTxtCount.entrySet();
        Iterator<Map.Entry<String, Integer>> i = set.iterator();
        // The total is reset and re-summed rather than adjusted, which keeps it equal to the sum
        // of the map.
        mStrEditedTxtCount = 0;
        while (i.hasNext()) {
            Map.Entry<String, Integer> entry = i.next();
            // Example: satisfaction 120 plus effect 50 plus one preset row of 40 gives 210, which
            // clears the 200 threshold in isSubmit.
            mStrEditedTxtCount += entry.getValue();
        }
        // The shown number is the same total that isSubmit compares with 200.
        mTxtEditedCount.setText(String.valueOf(mStrEditedTxtCount));
    }

    @Click(R.id.addreputationclass)
    public void selectClass() {
        // Opens the class picker. Its result arrives in onActivityResult under 400.
        ReputationClassListActivity_.intent(this).startForResult(400);
    }

    // 初始化相册
    private void initReputationPhoto() {

        // A new list on each call, so a class pick drops the previous photos from the grid.
        photoCommList = new ArrayList<PhotoComm>();

        initSpacialPhoto();
        // The add tile is the only entry at first, so the list size is the real photo count plus
        // one.
        photoCommList.add(photoCommSpecial);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Columns are the screen width divided by the pixel size CommonUtils.dip2px returns for
        // 80, plus one. For example, width 1080 and a size of 240 give 1080 / 240 = 4 (integer
        // division), so 5 columns.
        int width = wm.getDefaultDisplay().getWidth();
        int size = CommonUtils.dip2px(this, 80);
        int columnNum = width / size;
        mGridReputationPhoto.setNumColumns(columnNum + 1);

        // The adapter reads photoCommList through the field, so it sees whatever list is current.
        mReputationPhotoListAdapter = new ReputationPhotoListAdapter();
        mGridReputationPhoto.setAdapter(mReputationPhotoListAdapter);

        // A tap on the add tile asks for permissions and offers camera or album. A tap on a real
        // photo opens the preview of all real photos.
        mGridReputationPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                photoComm = new PhotoComm();
                // The item at the tapped position replaces the new instance created just above.
                photoComm = photoCommList.get(position);
                // "drawable" marks the add tile.
                if (photoComm.getType().equals("drawable")) {
                    // Camera and storage permissions are both needed, because the camera writes to
                    // a file path.
                    Acp.getInstance(ReportReputationActivity.this).request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    // The source chooser opens only after both permissions are
                                    // granted.
                                    showDialog();
                                }

                                // A denial does nothing, and the user can tap again.
                                @Override
                                public void onDenied(List<String> permissions) {

                                }
                            });
                } else {
                    // New list of models for the preview screen.
                    photos = new ArrayList<PhotoModel>();
                    // Nine entries can mean nine real photos or eight plus the add tile, so that
                    // case filters by type instead of assuming the tile is last.
                    switch (photoCommList.size()) {
                        case 9:// photoGridView已满9张，photoCommList.size()=9,下标是0到8
                            for (int i = 0; i < photoCommList.size(); i++) {
                                // Skips the add tile if present.
                                if (!(photoCommList.get(i)).getType().equals("drawable")) {// 跳过添加图片标志
                                    photoModel = new PhotoModel();
                                    photoModel.setOriginalPath(photoCommList.get(i).getPath());
                                    photoModel.setThumbnail(photoCommList.get(i).getThumbnail());
                                    photoModel.setParamsPath(photoCommList.get(i).getParamsPath());
                                    photos.add(photoModel);
                                }

                            }
                            break;
                        default:// photoGridView没满9张,photoCommList.size()<9
                            // Below nine the tile is always last, so the loop stops one short of
                            // it.
                            for (int i = 0; i < photoCommList.size() - 1; i++) {// 最后一项是添加图片标志，不计入
                                photoModel = new PhotoModel();
                                photoModel.setOriginalPath(photoCommList.get(i).getPath());
                                photoModel.setThumbnail(photoCommList.get(i).getThumbnail());
                                photoModel.setParamsPath(photoCommList.get(i).getParamsPath());
                                photos.add(photoModel);
                            }
                            break;
                    }
                    intent = new Intent(ReportReputationActivity.this, PhotoSpecialPreviewActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("photos", photos);
                    // Real photos come first in photoCommList, so the tapped position is also the
                    // index into the preview list.
                    bundle.putInt("position", position);
                    bundle.putString("bottom_view_display", "none");
                    intent.putExtras(bundle);

                    // The preview result comes back under 300.
                    startActivityForResult(intent, 300);
                }
            }
        });

    }

    /**
     * Offers camera or album when fewer than nine real photos exist; with nine real photos it only
     * shows a toast.
     */
    private void showDialog() {
        // Nine entries can hold eight real photos plus the tile.
        if (photoCommList.size() == 9) {// photoGridView已满9张
            // The tile at index 8 means only eight real photos, so one more is allowed.
            if ((photoCommList.get(8)).getType().equals("drawable")) {// photoGridView已满9张,但第9张是添加图片标志
                stringList = new ArrayList<String>();
                stringList.add("相机");
                stringList.add("从相册选择");

                // The same two choices as the branch below; position indexes stringList.
                dialogChoice = new DialogChoice(ReportReputationActivity.this, R.style.dialog_style,
                        "选择图像", stringList, new DialogChoice.ClickBackInterface() {

                    @Override
                    public void callBackFunction(View view, int position) {
                        switch (view.getId()) {

                            // A tap on a list item; the position says which option was picked.
                            case R.id.list: {
                                dialogChoice.dismiss();
                                // Camera: saveUrlAll gets a new random name that result 100 uses
                                // to find the file.
                                if (stringList.get(position).equals("相机")) {
                                    // 获取图片名称
                                    saveUrlAll = saveUrl + String.valueOf((int) (Math.random() * 100000 + 1)) + endStr;
                                    // 调用系统相机
                                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 指定相机拍摄照片保存路径

                                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll))));

                                    // The camera writes the image to the file path given in
                                    // EXTRA_OUTPUT; result 100 reads it from there.
                                    startActivityForResult(takePhotoIntent, 100);
                                } else {
                                    // Album: the selector allows 9 - size + 1 images. The size
                                    // includes the tile, so with eight real photos (size 9) that
                                    // is 1.
                                    Intent intent = new Intent(ReportReputationActivity.this, MultiImageSelectorActivity.class);
                                    // whether show camera
                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                                    // max select image amount

                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9 - photoCommList.size() + 1);
                                    // select mode (MultiImageSelectorActivity.MODE_SINGLE OR MultiImageSelectorActivity.MODE_MULTI)
                                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                                            MultiImageSelectorActivity.MODE_MULTI);
                                    // The selected paths come back under 200.
                                    startActivityForResult(intent, 200);
                                }
                                break;
                            }
                            // Cancel only closes the dialog.
                            case R.id.txtcCancel:
                                dialogChoice.dismiss();
                                break;
                        }

                    }
                });
                dialogChoice.show();
            } else {
                // Reached when all nine slots hold real photos.
                Toast.makeText(ReportReputationActivity.this, "最多只能选择0张照片",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Below nine entries the tile is last and at least one slot is free.
            stringList = new ArrayList<String>();
            stringList.add("相机");
            stringList.add("从相册选择");

            dialogChoice = new DialogChoice(ReportReputationActivity.this, R.style.dialog_style,
                    "选择图像", stringList, new DialogChoice.ClickBackInterface() {

                @Override
                public void callBackFunction(View view, int position) {
                    switch (view.getId()) {

                        case R.id.list: {
                            dialogChoice.dismiss();
                            if (stringList.get(position).equals("相机")) {
                                // 获取图片名称
                                saveUrlAll = saveUrl + String.valueOf((int) (Math.random() * 100000 + 1)) + endStr;
                                // 调用系统相机
                                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 指定相机拍摄照片保存路径

                                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll))));

                                // Result 100 reads the file named by saveUrlAll.
                                startActivityForResult(takePhotoIntent, 100);
                            } else {
                                // Album: for example, three real photos make the size 4, so 9 - 4
                                // + 1 = 6 more images may be selected.
                                Intent intent = new Intent(ReportReputationActivity.this, MultiImageSelectorActivity.class);
                                // whether show camera
                                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                                // max select image amount
                                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9 - photoCommList.size() + 1);
                                // select mode (MultiImageSelectorActivity.MODE_SINGLE OR MultiImageSelectorActivity.MODE_MULTI)
                                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                                        MultiImageSelectorActivity.MODE_MULTI);
                                // The selection comes back under 200.
                                startActivityForResult(intent, 200);
                            }
                            break;
                        }
                        case R.id.txtcCancel:
                            dialogChoice.dismiss();
                            break;
                    }

                }
            });
            dialogChoice.show();
        }

    }

    /**
     * Creates a fresh add tile. It is typed "drawable" and shows the submit_photo resource.
     */
    private void initSpacialPhoto() {
        photoCommSpecial = new PhotoComm();
        // The path holds the resource id as text, so getPath is never null for the tile.
        photoCommSpecial.setPath(String.valueOf(R.mipmap.submit_photo));
        // The type is how every other method recognizes the tile.
        photoCommSpecial.setType("drawable");
        photoCommSpecial.setDrawable(R.mipmap.submit_photo);
    }

    /**
     * Handles camera (100), album (200), preview (300) and class picker (400) results. Each real
     * photo added here gets a status appended in the same order, which keeps
     * mPhotoUpdateStatusList aligned with photoCommList.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode ==== " + requestCode);
        Log.d(TAG, "requestCode ==== " + resultCode);
        // Cancelled results skip all handling but still reach super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // setPicToView returns the path only when the file exists; an empty name makes
                    // it finish the screen.
                    if (!ValidateUtils.isEmpty(setPicToView(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll)))){
                        photoComm = new PhotoComm();
                        photoComm.setPath(setPicToView(PathUtils.getSDCardImgSendPhotoPath(saveUrlAll)));
                        photoComm.setType("local");
                        // The tile is replaced by the new photo and appended again when there is
                        // room.
                        addPhoto(photoComm);
                        // A new camera photo waits for upload.
                        mPhotoUpdateStatusList.add(PhotoUploadStatus.UNUPLOADED);
                    }
                    break;
                case 200:
                    if (data != null){
                        courseSelectedList = new ArrayList<>();
                        // The returned paths under "select_result" are what the loop below adds.
                        courseSelectedList = data.getStringArrayListExtra("select_result");
                        Log.d(TAG, "courseSelectedList ==== " + courseSelectedList);
                        // The loop runs only when CommonUtils.listEmpty returns true for the
                        // selection.
                        if (CommonUtils.listEmpty(courseSelectedList)){
                            for (int i = 0; i<courseSelectedList.size(); i++){
                                photoComm = new PhotoComm();
                                photoComm.setPath(courseSelectedList.get(i));
                                photoComm.setType("local");
                                addPhoto(photoComm);
                                // Each selected image waits for upload.
                                mPhotoUpdateStatusList.add(PhotoUploadStatus.UNUPLOADED);
                            }
                        }
                    } else {
                        // A null intent returns early, so super.onActivityResult is not called for
                        // this result.
                        return;
                    }
                    break;
                case 300:
                    if (data != null){
                        bundle = new Bundle();
                        bundle = data.getExtras();
                        // Without this key selectedList keeps its previous value.
                        if (bundle.containsKey("photos")){
                            selectedList = new ArrayList<PhotoModel>();
                            selectedList = (ArrayList<PhotoModel>)bundle.getSerializable("photos");
                        }
                        // Rebuilds the photo list and its upload statuses from the picker result.
                        // It starts from just the placeholder, and each addPhoto call then
                        // replaces the placeholder.
                        photoCommList.clear();
                        // Both lists are emptied together so their indexes stay aligned.
                        mPhotoUpdateStatusList.clear();
                        initSpacialPhoto();
                        photoCommList.add(photoCommSpecial);
                        try {
                            // Runs only when CommonUtils.listEmpty returns true for the kept
                            // photos; otherwise the grid keeps only the add tile.
                            if (CommonUtils.listEmpty(selectedList)){
                                // A new array, so photos dropped in the preview are no longer
                                // sent. The field now points away from the array inside mParams,
                                // which is why the send methods put it again.
                                mReputationPhotParams = new JSONArray();
                                for (int i = 0; i < selectedList.size(); i++){
                                    photoComm = new PhotoComm();
                                    photoComm.setPath(selectedList.get(i).getOriginalPath());
                                    // An original path containing "http" is treated as already
                                    // uploaded; other paths are local files.
                                    if (selectedList.get(i).getOriginalPath().contains("http")){
                                        photoComm.setType("reputation");
                                        JSONObject params = new JSONObject();
                                        params.put("path", selectedList.get(i).getParamsPath());
                                        params.put("thumbnail", selectedList.get(i).getThumbnail());
                                        // Kept remote photos are sent with path and thumbnail, the
                                        // form that autosave does not strip.
                                        mReputationPhotParams.put(params);
                                        mPhotoUpdateStatusList.add(PhotoUploadStatus.UPLOAD_SUCCESS);
                                    } else {
                                        photoComm.setType("local");
                                        // Local photos will be uploaded on the next save or
                                        // submit.
                                        mPhotoUpdateStatusList.add(PhotoUploadStatus.UNUPLOADED);
                                    }
                                    // Added after its status, so status i and photo i still refer
                                    // to the same picture.
                                    addPhoto(photoComm);
                                }
                                Log.d(TAG, "mReputationPhotParams3455 == " + mReputationPhotParams);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    } else {
                        return;
                    }
                case 400:
                    if (data != null){
                        try {
                            // Shows the header and the form once a class is known.
                            mLlClassInfo.setVisibility(View.VISIBLE);
                            mLlMainContentContainer.setVisibility(View.VISIBLE);
                            mHeadHintContaienr.setVisibility(View.VISIBLE);
                            mViewSeat.setVisibility(View.GONE);
                            // The picker returns its data as a JSON string; a parse failure skips
                            // the rest of this case.
                            JSONObject classInfo = new JSONObject(data.getStringExtra("classInfo"));
                            Log.d(TAG, "classInfo ==== " + classInfo);
                            mTxtClassName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(classInfo, "course"), "name"));
                            mTxtSchoolName.setText(JsonUtils.getStringValue(classInfo, "schoolName"));
                            mTxtChildName.setText(JsonUtils.getStringValue(classInfo, "childName"));
                            // Formatted through JsonUtils.getDateValue with the pattern
                            // yyyy-MM-dd.
                            mTxtJoinedTime.setText(JsonUtils.getDateValue(classInfo, "joinDate", "yyyy-MM-dd"));

                            // Resets all tracking and builds a new request body, so nothing from
                            // an earlier class is kept.
                            initParamStructure();
                            mTermId = JsonUtils.getStringValue(classInfo, "termId");
                            mStudentId = JsonUtils.getStringValue(classInfo, "studentId");
                            // Ids go into mParams and autosave starts only when both are
                            // non-empty.
                            if (!ValidateUtils.isEmpty(mTermId) && !ValidateUtils.isEmpty(mStudentId)){
                                mParams.put("termId", mTermId);
                                mParams.put("studentId", mStudentId);

                                // Removes any earlier autosave before timeTask builds a new one.
                                if (mRunnable != null){
                                    mHandler.removeCallbacks(mRunnable);
                                }
                                // The first autosave runs 60 seconds from now.
                                timeTask();
                            }
                            // Adds watchers to the main fields again.
                            editListener();
                            // Runs after the watchers exist, so clearing also zeroes counts and
                            // empties the comments.
                            clearData();

                            // Style "class" makes the callback load a saved report by term and
                            // student.
                            getReputationAspects("class");
                            // Replaces photoCommList with just the add tile.
                            initReputationPhoto();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    } else {
                        return;
                    }
            }
        }
        // Reached by every result except the early returns for a null intent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inserts a photo in place of the trailing add tile, then adds a new tile unless nine real
     * photos now fill the list. Example: [A, tile] plus B gives [A, B, tile]; eight real photos
     * plus tile plus one more gives nine real photos and no tile.
     */
    private void addPhoto(PhotoComm photoComm) {
        // Runs only when CommonUtils.listEmpty returns true for the grid list.
        if (CommonUtils.listEmpty(photoCommList)) {
            // The last element is the tile whenever fewer than nine real photos exist.
            photoCommList.remove(photoCommList.size()-1);
            photoCommList.add(photoComm);
            // At nine entries no tile is added, which is how the grid caps photos at nine.
            if (photoCommList.size()!=9){
                initSpacialPhoto();
                photoCommList.add(photoCommSpecial);
            }
            // Redraws the grid from the changed list.
            mReputationPhotoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the path when the file exists. A missing file gives null, and an empty path finishes
     * the screen.
     */
    private String setPicToView(String url) {
        Log.d(TAG, "url ===== " + url);
        if (!ValidateUtils.isEmpty(url)) {
            File file = new File(url);
            if (file.exists()) {
                return url;
            }
        } else {
            // An empty path closes the whole screen and then also returns null.
            finish();
        }
        url = null;
        return url;
    }

    /**
     * 获取点评维度
     */
    private void getReputationAspects(final String style) {
        // Requests the section definitions, fills the four section headers by weight, then either
        // loads a saved report through getReputationDetails or builds empty chips. Network errors
        // are ignored.
        ReqReputationAspects reqReputationAspects = new ReqReputationAspects();
        reqReputationAspects.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                JSONObject resultAspects;
                try {
                    resultAspects = new JSONObject(response);
                    Log.d(TAG, "resultAspects ====== " + resultAspects);
                    // Only a success flag leads to setup; otherwise an error message, if any, is
                    // shown.
                    if (resultAspects.getBoolean("success")) {
                        JSONArray jsonArryResult = JsonUtils.getArrayValue(resultAspects, "result");
                        // Each result entry has weight, title, description, required and a nested
                        // aspects list of presets.
                        for (int i = 0; i<jsonArryResult.length(); i++) {
                            String weight = JsonUtils.getStringValue(jsonArryResult.getJSONObject(i), "weight");
                            String title = JsonUtils.getStringValue(jsonArryResult.getJSONObject(i), "title");
                            String description = JsonUtils.getStringValue(jsonArryResult.getJSONObject(i), "description");
                            boolean required = JsonUtils.getBooleanValue(jsonArryResult.getJSONObject(i), "required");
                            // Weights "1" to "4" map to indexes 0 to 3 of mAspects; any other
                            // weight is ignored.
                            switch (weight) {
                                case "1":
                                    // A required section shows its red mark and its main field
                                    // must be filled at submit.
                                    if (required){
                                        mImgIsRequiredLineOne.setVisibility(View.VISIBLE);
                                        // The key is the section title, which isSubmit shows in
                                        // its "please fill" toast.
                                        checkView.put(title, mEditReputationContentLineOne);
                                    }
                                    // This title is sent with the section and used to match the
                                    // sections of a saved report.
                                    mJsonObjLineOne.put("title", title);
                                    mReputationLineOneTitle = title;
                                    mTxtReputationLineOneTitle.setText(mReputationLineOneTitle);
                                    mEditReputationContentLineOne.setHint(description);
                                    // The presets that addReputationLineOneLabel turns into chips.
                                    mJsonArryBottomLabelLineOne = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                                // Weight "2" fills section two and mAspects[1].
                                case "2":
                                    if (required){
                                        mImgIsRequiredLineTwo.setVisibility(View.VISIBLE);
                                        checkView.put(title, mEditReputationContentLineTwo);
                                    }
                                    mJsonObjLineTwo.put("title", title);
                                    mReputationLineTwoTitle = title;
                                    mTxtReputationLineTwoTitle.setText(mReputationLineTwoTitle);
                                    mEditReputationContentLineTwo.setHint(description);
                                    mJsonArryBottomLabelLineTwo = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                                // Weight "3" fills section three and mAspects[2].
                                case "3":
                                    if (required){
                                        mImgIsRequiredLineThird.setVisibility(View.VISIBLE);
                                        checkView.put(title, mEditReputationContentLineThird);
                                    }
                                    mJsonObjLineThird.put("title", title);
                                    mReputationLineThirdTitle = title;
                                    mTxtReputationLineThirdTitle.setText(mReputationLineThirdTitle);
                                    mEditReputationContentLineThird.setHint(description);
                                    mJsonArryBottomLabelLineThird = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                                // Weight "4" fills section four and mAspects[3].
                                case "4":
                                    if (required){
                                        mImgIsRequiredLineFour.setVisibility(View.VISIBLE);
                                        checkView.put(title, mEditReputationContentLineFour);
                                    }
                                    mJsonObjLineFour.put("title", title);
                                    mReputationLineFourTitle = title;
                                    mTxtReputationLineFourTitle.setText(mReputationLineFourTitle);
                                    mEditReputationContentLineFour.setHint(description);
                                    mJsonArryBottomLabelLineFour = JsonUtils.getArrayValue(jsonArryResult.getJSONObject(i), "aspects");
                                    break;
                            }

                        }

                        Log.d(TAG, "mParams11 ====== " + mParams);

                        // After a class pick the saved report is looked up by term and student,
                        // and that call builds the chips.
                        if ("class".equals(style)){
                            getReputationDetails(style);
                        } else {
                            // With a report id the details call builds the chips; without one they
                            // are built empty here.
                            if (!ValidateUtils.isEmpty(mReputationId)){
                                Log.d(TAG, "mReputationId ===== " + mReputationId);
                                getReputationDetails("");
                            } else {
                                // Chips are built only for sections with presets; the custom chips
                                // below are added for all four.
                                if (mJsonArryBottomLabelLineOne.length() > 0){
                                    addReputationLineOneLabel(null);
                                }
                                if (mJsonArryBottomLabelLineTwo.length() > 0){
                                    addReputationLineTwoLabel(null);
                                }
                                if (mJsonArryBottomLabelLineThird.length() > 0){
                                    addReputationLineThirdLabel(null);
                                }
                                if (mJsonArryBottomLabelLineFour.length() > 0){
                                    addReputationLineFourLabel(null);
                                }
                                // Each section gets exactly one custom chip, after its presets.
                                addCustomLineOneLabel();
                                addCustomLineTwoLabel();
                                addCustomLineThirdLabel();
                                addCustomLineFourLabel();
                            }
                        }
                    } else {
                        // Failures without a message show nothing.
                        if (JsonUtils.hasErrorMsg(resultAspects)) {
                            Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(resultAspects), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network error leaves the sections unset.
            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqReputationAspects.startRequest();
    }

    /**
     * 定时一分钟保存一次点评
     */
    private void timeTask() {
        // The Handler binds to the calling thread's Looper, and the task reposts itself every 60
        // seconds until removed.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the time of this run as the autosave note.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                mTxtRightBtn.setTextColor(ReportReputationActivity.this.getResources().getColor(R.color.common_assist_font_color));
                // Written before the save request is sent, not when it completes.
                mTxtRightBtn.setText(simpleDateFormat.format(new Date()) + "已自动保存");
                boolean mark = true;

                // More than one entry means at least one real photo beside or instead of the tile.
                if (photoCommList.size() > 1){
                    for (int i = 0; i < photoCommList.size(); i++) {
                        // Any "local" photo means an upload is needed before saving.
                        if (photoCommList.get(i).getType().equals("local")) {
                            mark = false;
                        }
                    }
                    Log.d(TAG, "boolean mark ===== " + mark);
                    // Only remote photos exist, so mReputationPhotParams already lists them all.
                    if (mark) {
                        reputationSave();
                    } else {
                        try {
                            // Successful uploads keep the "local" type and are uploaded again on
                            // every save. Dropping the thumbnail-less entries, the ones earlier
                            // uploads added, keeps those entries from piling up.
                            for (int i = 0; i < mReputationPhotParams.length(); i++) {
                                if (!mReputationPhotParams.getJSONObject(i).has("thumbnail")) {
                                    JsonUtils.remove(mReputationPhotParams, i);
                                    // Stepping back re-checks the same index after a removal.
                                    i--;
                                }
                            }
                            Log.d(TAG, "mReputationPhotParams32 === " + mReputationPhotParams);
                            // Uploads every local photo, then saves once none is pending.
                            upLoadCircleImages("save");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no real photos the draft is saved directly.
                    reputationSave();
                }

                // Reposts itself, so the task repeats until a removeCallbacks call.
                mHandler.postDelayed(this, 60000);
            }
        };
        // The first run is a full minute after scheduling.
        mHandler.postDelayed(mRunnable, 60000);
    }

    @Click(R.id.btn_submit_reputation)
    public void btnSubmitReputation(){
        // Nothing is sent until validation passes.
        if (isSubmit()) {
            if (photoCommList.size() > 1){
                // The loading dialog is hidden by submitReputation's callbacks.
                showLoadingDialog();
                boolean mark = true;

                // Any "local" photo means uploads must finish before the post.
                for (int i = 0; i < photoCommList.size(); i++) {
                    if (photoCommList.get(i).getType().equals("local")) {
                        mark = false;
                    }
                }
                Log.d(TAG, "boolean mark ===== " + mark);
                if (mark) {
                    submitReputation();
                } else {
                    try {
                        // Same cleanup as autosave: entries from earlier uploads, which lack a
                        // thumbnail, are dropped before re-uploading.
                        for (int i = 0; i < mReputationPhotParams.length(); i++) {
                            if (!mReputationPhotParams.getJSONObject(i).has("thumbnail")) {
                                JsonUtils.remove(mReputationPhotParams, i);
                                i--;
                            }
                        }
                        Log.d(TAG, "mReputationPhotParams32 === " + mReputationPhotParams);
                        // Style "submit" makes the last finished upload call submitReputation.
                        upLoadCircleImages("submit");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No real photos: post at once.
                showLoadingDialog();
                submitReputation();
            }
        }
    }

    // 提交前校验
    private boolean isSubmit() {
        // Checks in order: class chosen, summary filled, each checkView field filled, total of at
        // least 200 characters. It stops at the first failure with a highlight, a scroll or a
        // dialog.
        try {
            // Fails only when both ids are empty.
            if (ValidateUtils.isEmpty(mTermId) && ValidateUtils.isEmpty(mStudentId)) {
                Toast.makeText(this, "请选择课程", Toast.LENGTH_SHORT).show();
                return false;
            } else if (ValidateUtils.isEmpty(mParams.getString("abstract"))) {
                // 验证最满意为空土司
                mEditMostSatisfaction.setBackgroundResource(R.drawable.shape_reputation_edit_focus);
                /**  获取控件位置 */
                int[] location = new int[2];
                // Scrolls so the empty summary comes into view.
                mEditMostSatisfaction.getLocationOnScreen(location);
                scViContent.smoothScrollTo(0, location[1]);
                Toast.makeText(this, "请填写最满意", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // LinkedHashMap order decides which empty field is reported first.
                Set<Map.Entry<String, EditText>> entrySet = checkView.entrySet();
                Iterator<Map.Entry<String, EditText>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, EditText> entry = iterator.next();
                    // Untrimmed length, so a field holding only spaces passes this check.
                    if (entry.getValue().getText().toString().length() == 0) {
                        // 先显示所有内容行
                        mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
                        mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
                        mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
                        mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
                        // 背景色
                        entry.getValue().setBackgroundResource(R.drawable.shape_reputation_edit_focus);
                        /*  获取控件位置 */
                        int[] location = new int[2];
                        entry.getValue().getLocationOnScreen(location);
                        // An immediate rough scroll, refined by the delayed one below.
                        scViContent.smoothScrollTo(0, location[1] / 2);
                        // 为高用下面办法，否则用上面方法取到是0
                        scViContent.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                int[] location = new int[2];
                                entry.getValue().getLocationOnScreen(location);
                                Log.d(TAG, "location ====== " + location[1]);
                                // Leaves 140dp above the field after layout has settled.
                                scViContent.smoothScrollTo(0, location[1] - App.dip2px(ReportReputationActivity.this, 140.0F));
                            }
                        }, 200);
                        // The key's "+" is removed so the toast shows the bare title.
                        Toast.makeText(this, "请填写" + entry.getKey().replace("+", ""), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // The total is the trimmed sum kept by reCountEditedCount.
                if (mStrEditedTxtCount < 200) {
                    editedCountDialog();
                    return false;
                }
            }
        } catch (JSONException e) {
            // A JSONException ends validation, and the method still returns true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Posts the report. On success it stops autosave, returns RESULT_OK and closes the screen.
     */
    private void submitReputation() {
        try {
            // Re-points the body at the current arrays, because the photo array field may have
            // been replaced since mParams was built.
            mParams.put("aspects", mAspects);
            // Holds remote photos plus entries added by this round of uploads.
            mParams.put("photos", mReputationPhotParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReqReputationPost reqReputationPost = new ReqReputationPost();
        reqReputationPost.setParams(mParams);
        Log.d(TAG, "mParams ======= " + mParams);
        reqReputationPost.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Only a success flag finishes the screen.
                    if (result.getBoolean("success")) {
                        hideLoadingDialog();
                        // Stops the autosave so no draft save follows the submit.
                        if (mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                        Toast.makeText(ReportReputationActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        // Tells the caller a report was published.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        hideLoadingDialog();
                        Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Hides the loading dialog on every parsed response; on failure the user stays
                    // on the form.
                    hideLoadingDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // A network error only hides the dialog; the form is kept.
                hideLoadingDialog();
            }
        });
        reqReputationPost.startRequest();
    }

    /**
     * Saves the current body as a draft. Autosave and the last finished upload of a save call it.
     */
    private void reputationSave() {
        try {
            // Re-points the body at the current arrays, as submitReputation does.
            mParams.put("aspects", mAspects);
            mParams.put("photos", mReputationPhotParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReqReputationSave reqReputationSave = new ReqReputationSave();
        reqReputationSave.setParams(mParams);
        Log.d(TAG, "mParams ====== " + mParams);
        reqReputationSave.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {

            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ==== " + result);
                    if (result.getBoolean("success")) {
                        // Keeps the id the server returns under "result".
                        mReputationId = JsonUtils.getStringValue(result, "result");
                        Intent intent = new Intent();
                        // Sends a local "action_reload" broadcast after each successful draft
                        // save.
                        intent.setAction("action_reload");
                        LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Network errors are ignored; the next autosave tries again.
            @Override
            public void onEndedWithError(VolleyError error) {

            }
        });
        reqReputationSave.startRequest();
    }

    // 字数不足提示对话框
    private void editedCountDialog() {
        // Shown when the total is below 200; it only informs.
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportReputationActivity.this);
        builder.setMessage("需要超过200字哦");
        builder.setTitle("提示");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs on a pool thread. It compresses the file, then either records a failure or queues a
     * multipart upload whose callbacks update mPhotoUpdateStatusList at the photo's index. The
     * last callback that leaves no UNUPLOADED status sends the report in the given style.
     */
    private void uploadImage(String filePath, final int position, final String style) {
        Log.d(TAG, "####upload#### 上传文件的路径：" + filePath + " position = " + position);
        // Writes a JPEG copy at quality 50 to the compressed directory; null when the image cannot
        // be decoded.
        final String compressedImagePath = transformPicture(filePath, 50, position);
        // This runs on the upload thread, so with no network the toast and the failed status go to
        // the main thread, where the last finished upload sends the reputation, as on an upload
        // error. An image that can't be decoded fails the same way, without the toast.
        if (compressedImagePath == null || !CommonUtils.isNetAvilible()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (compressedImagePath != null) {
                        Toast.makeText(App.getCon(), "网络不可用", Toast.LENGTH_SHORT).show();
                    }
                    mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                    if (isUploadComplete()) {
                        if (style.equals("submit")) {
                            submitReputation();
                        } else {
                            reputationSave();
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "####upload#### 原路径：" + filePath + " 压缩后的文件路径：" + compressedImagePath + " position = " + position);
            // Upload URL: host, then upload path, then "/category/photo".
            StringBuilder sURL = new StringBuilder();
            sURL.append(ApiConstant.SAAS_CORE_HOST);
            sURL.append(ApiConstant.API_IMAGE_UPLOAD);
            sURL.append("/");
            sURL.append("category");
            sURL.append("/");
            sURL.append("photo");
            Log.d(TAG, "####upload#### 上传文件的URL：" + sURL.toString());
            File imageData = new File(compressedImagePath);
            Map<String, String> headerParams = new HashMap<String, String>();
            // The token header is added only when the user has a token.
            if (mUserInfo.getToken() != null) {
                headerParams.put("X-Access-Token", mUserInfo.getToken());
            }
            // Volley delivers these callbacks on the main thread, so status updates and the final
            // send all happen there.
            ReqProfileImageUpload requestFileUpload = new ReqProfileImageUpload(sURL.toString(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Upload error: " + error.toString());

                            // A failure still counts as done, so the remaining uploads decide when
                            // to send.
                            mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                            Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = "
                                    + isUploadComplete());
                            if (isUploadComplete()) {
                                if (style.equals("submit")) {
                                    submitReputation();
                                } else {
                                    reputationSave();
                                }
                            }
                        }
                    }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response);
                    try {
                        JSONObject resResult = new JSONObject(response);
                        Log.d(TAG, "resResult ==== " + resResult);
                        if (resResult.getBoolean("success")) {
                            // The server path of the uploaded image.
                            final String imagePath = resResult.getString("result");
                            JSONObject reputationPhoto = new JSONObject();
                            reputationPhoto.put("path", imagePath);
                            // Added with a path only. Before the next save or submit, these
                            // entries are dropped again and the photo is re-uploaded.
                            mReputationPhotParams.put(reputationPhoto);
                            // The photo stays "local", which is why each later save uploads it
                            // again.
                            photoCommList.get(position).setType("local");
                            mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_SUCCESS);
                        } else {
                            mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                        }
                    } catch (JSONException e) {
                        // An unreadable response counts as a failure, so the send is not blocked.
                        mPhotoUpdateStatusList.set(position, PhotoUploadStatus.UPLOAD_FAILURE);
                    }
                    Log.d(TAG, "####upload#### uploadImage onResponse isUploadComplete = " + isUploadComplete());
                    // Whichever upload finishes last sends the report.
                    if (isUploadComplete()) {
                        if (style.equals("submit")) {
                            submitReputation();
                        } else {
                            reputationSave();
                        }
                    }
                }
            }, imageData, imageData.length(), headerParams, null, "file",
                    new ReqProfileImageUpload.MultipartProgressListener() {
                        @Override
                        public void transferred(long transfered, int progress) {
                            Log.d(TAG, "Upload transfered: " + transfered + ", progress: " + progress);
                        }
                    });
            // 30 second timeout, one retry, backoff multiplier 1.0.
            requestFileUpload.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
            // Uploads use this screen's own queue, which onDestroy stops.
            mUploadQueue.add(requestFileUpload);
        }
    }


    /**
     * Decodes at a reduced size, applies the EXIF rotation that ImageUtils reads, and writes a
     * JPEG copy. Returns that copy's path, or null when the image cannot be decoded.
     */
    private String transformPicture(String filePath, Integer scaleRate, int position) {
        // 得到原图
        SimpleDateFormat sdf = null;
        // The millisecond timestamp plus the position keeps file names apart when several uploads
        // start at once.
        sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeStamp = sdf.format(new Date());

        // Example name: the timestamp followed by 3 and "_source.jpg" for the photo at position 3.
        File imageFileSource = new File(PathUtils.getSDCompressedImgDir(),
                timeStamp + position + "_source.jpg");
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;

        Bitmap bmpSource = BitmapFactory.decodeFile(filePath, options);
        // 计算应该压缩的比例
        int scaleW = options.outWidth / disp.getWidth();
        int scaleH = options.outHeight / disp.getHeight();

        // The larger ratio wins, so the image fits the display in both directions. The decoder
        // rounds the sample size down to a power of two, so 3 becomes 2; 0 or 1 means full size.
        final int scale = Math.max(scaleW, scaleH);
        options.inSampleSize = scale;

        options.inJustDecodeBounds = false;
        // Second decode with real pixels at the reduced size.
        bmpSource = BitmapFactory.decodeFile(filePath, options);
        // An image that can't be decoded leaves no file to upload.
        if (bmpSource == null) {
            return null;
        }
        Bitmap bmpRotateSource;

        // 得到原图旋转的角度
        int degree = ImageUtils.readPictureDegree(filePath);
        // Degree 0 reuses the decoded bitmap, so both variables can refer to the same object.
        if (degree == 0) {
            bmpRotateSource = bmpSource;
        } else {
            bmpRotateSource = ImageUtils.rotatingImageView(degree, bmpSource);
        }

        try {
            // Creates the target file before the stream opens it.
            imageFileSource.createNewFile(); // 新建文件

            FileOutputStream fosSource = new FileOutputStream(imageFileSource);

            // A null quality falls back to 10.
            if (scaleRate != null) {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, scaleRate, fosSource);
            } else {
                bmpRotateSource.compress(Bitmap.CompressFormat.JPEG, 10, fosSource); // 默认压缩为 10
            }
            fosSource.close();
        } catch (IOException e) {
            // A write failure is only logged, and the path is still returned.
            e.printStackTrace();
        }
        // The isRecycled checks keep the same bitmap from being recycled twice when no rotation
        // was needed.
        if (bmpSource != null && !bmpSource.isRecycled()) {
            bmpSource.recycle();
        }
        if (bmpRotateSource != null && !bmpRotateSource.isRecycled()) {
            bmpRotateSource.recycle();
        }
        Log.d(TAG, "imageFileSource.getPath() = " + imageFileSource.getPath());
        // Path of the compressed copy that uploadImage sends.
        return imageFileSource.getPath();
    }

    /**
     * True when no status is UNUPLOADED, which includes an empty list and lists holding only
     * successes or failures.
     */
    private boolean isUploadComplete() {
        boolean finished = true;
        for (int i = 0; i < mPhotoUpdateStatusList.size(); i++) {
            Log.d(TAG, "update status position = " + i + " status = " + mPhotoUpdateStatusList.get(i));
            if (mPhotoUpdateStatusList.get(i).equals(PhotoUploadStatus.UNUPLOADED)) {
                finished = false;
                break;
            }
        }
        return finished;
    }

    /**
     * Marks every local photo UNUPLOADED, then starts one background task per list index. Local
     * entries upload; others do nothing. With no local photos it sends at once.
     */
    private void upLoadCircleImages(final String style) {
        boolean mark = false;
        for (int i = 0; i < photoCommList.size(); i++) {
            if (photoCommList.get(i).getType().equals("local")) {
                // All statuses are set before any task starts, so isUploadComplete cannot report
                // done while an upload is still waiting to start. This relies on status i matching
                // photo i.
                mPhotoUpdateStatusList.set(i, PhotoUploadStatus.UNUPLOADED);
                mark = true;
            }
        }
        // No local photos: send immediately in the given style.
        if (!mark) {
            if (style.equals("submit")) {
                submitReputation();
            } else {
                reputationSave();
            }
        } else {
            for (int i = 0; i < photoCommList.size(); i++) {
                // A final copy of the index for the anonymous task.
                final int index = i;
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The type is checked again inside the task, so the tile and remote photos
                        // are skipped.
                        if (photoCommList.get(index).getType().equals("local")) {
                            uploadImage(photoCommList.get(index).getPath(), index, style);
                        }
                        return null;
                    }
                }.executeOnExecutor(execService);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels autosave and closes the screen; other keys go to the default handling.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removes the pending autosave so none runs after finish.
            if (mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            finish();
            // True marks the back key as handled.
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
	/**
	 * Holds the grid cell's image view so recycled cells skip findViewById.
	 */
	private static class ItemHolder {ImageView imgReputation;}

	/**
	 * @desc 获取出籍报告详情(点击查看出籍报告)
	 * @param from "class" 按班级和学生查询, 否则按报告ID查询
	 */
	private void getReputationDetails(final String from ) {
		// Loads a saved report and rebuilds the form from it: ids and header, summary, photos,
		// then each section's main comment and sub-comments with their chips. When the report has
		// no sections, empty chips are built. The aspects response must have set the section
		// titles first, because sections are matched by title.
		ReqReputationDetails reqReputationDetails = new ReqReputationDetails();
		// "class" uses the term and student; any other value uses mReputationId.
		if ("class".equals(from)) {
			reqReputationDetails.setTermId(mTermId);
			reqReputationDetails.setStudentId(mStudentId);
		} else {
			reqReputationDetails.setReputationId(mReputationId);
		}


		reqReputationDetails.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				// Hidden again in every completion path and on network error.
				showLoadingDialog();
			}

			@Override
			public void onCompleted(String response) {
				try {
					JSONObject result = new JSONObject(response);
					Log.d(TAG, "resulttt ==" + result);
					// Only a success flag rebuilds the form.
					if (result.getBoolean("success")) {
						JSONObject data = JsonUtils.getObjectValue(result, "result");
						/**----------------------出刊班级信息 start----------------------------*/
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "clazz"), "termId"))) {
							// The report's term and student ids replace the current ones when
							// present.
							mTermId = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "clazz"), "termId");
						}
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "studentId"))) {
							mStudentId = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "studentId");
						}

						// The header is shown and autosave starts only when both ids are present.
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "clazz")
								, "termId")) && !ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "studentId"))) {
							mLlClassInfo.setVisibility(View.VISIBLE);
							mLlMainContentContainer.setVisibility(View.VISIBLE);
							mHeadHintContaienr.setVisibility(View.VISIBLE);
							mViewSeat.setVisibility(View.GONE);

							mTxtClassName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "course"), "name"));
							mTxtSchoolName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "school"), "shortName"));
							mTxtChildName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "name"));
							mTxtJoinedTime.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "clazz"), "joinDate", "yyyy-MM-dd"));
							//传递班级ID学生ID
							mParams.put("termId", mTermId);
							// The ids go into the body sent by save and submit.
							mParams.put("studentId", mStudentId);

							// Removes any earlier autosave before starting a new one.
							if (mRunnable != null) {
								mHandler.removeCallbacks(mRunnable);
							}
							timeTask();
						}
						/**----------------------出刊班级信息 end----------------------------*/

						/**----------------------最满意的地方 start ----------------------------*/
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "abstract"))) {
							// Setting the text fires the summary watcher, which stores the
							// abstract and its count.
							mEditMostSatisfaction.setText(JsonUtils.getStringValue(data, "abstract"));
						}
						/**----------------------最满意的地方 end ----------------------------*/

						/**----------------------图片 start ----------------------------*/
						JSONArray photos = JsonUtils.getArrayValue(data, "photos");
						// Saved photos replace the photo array and are added to the grid as
						// remote.
						if (photos.length() > 0) {
							// The server array becomes the photo list that is sent.
							mReputationPhotParams = photos;
							Log.d(TAG, "mReputationPhotParams ===== " + mReputationPhotParams);
							for (int i = 0; i < photos.length(); i++) {
								PhotoComm photoComm = new PhotoComm();
								// The displayed path is BASE_URL plus the stored path; paramsPath
								// keeps the stored path for the preview result.
								photoComm.setPath(ApiConstant.BASE_URL + JsonUtils.getStringValue(photos.getJSONObject(i), "path"));
								photoComm.setThumbnail(JsonUtils.getStringValue(photos.getJSONObject(i), "thumbnail"));
								photoComm.setParamsPath(JsonUtils.getStringValue(photos.getJSONObject(i), "path"));
								photoComm.setType("reputation");
								// Added before its status, in the same order, so indexes stay
								// aligned.
								addPhoto(photoComm);
								/**上传成功**/
								mPhotoUpdateStatusList.add(PhotoUploadStatus.UPLOAD_SUCCESS);
							}

						}
						/**----------------------图片 end ----------------------------*/

						JSONArray aspects = JsonUtils.getArrayValue(data, "aspects");
						// Saved sections are matched to the local sections by the titles from the
						// aspects response.
						if (aspects.length() > 0) {
							for (int i = 0; i < aspects.length(); i++) {
								String title = JsonUtils.getStringValue(aspects.getJSONObject(i), "title");
								String content = JsonUtils.getStringValue(aspects.getJSONObject(i), "comment");
								JSONArray aspectsLabel = JsonUtils.getArrayValue(aspects.getJSONObject(i), "aspects");
								if (title.equals(mReputationLineOneTitle)) {
									// The saved comment and sub-comments replace section one's
									// content in mAspects.
									mAspects.getJSONObject(0).put("comment", content);
									mAspects.getJSONObject(0).put("aspects", aspectsLabel);
								}

								if (title.equals(mReputationLineTwoTitle)) {
									mAspects.getJSONObject(1).put("comment", content);
									mAspects.getJSONObject(1).put("aspects", aspectsLabel);
								}
								if (title.equals(mReputationLineThirdTitle)) {
									mAspects.getJSONObject(2).put("comment", content);
									mAspects.getJSONObject(2).put("aspects", aspectsLabel);
								}
								if (title.equals(mReputationLineFourTitle)) {
									mAspects.getJSONObject(3).put("comment", content);
									mAspects.getJSONObject(3).put("aspects", aspectsLabel);

								}
							}
							// Second pass over the local sections: shows main comments and builds
							// chips with the saved sub-comments.
							for (int i = 0; i < mAspects.length(); i++) {
								String title = JsonUtils.getStringValue(mAspects.getJSONObject(i), "title");
								String comment = JsonUtils.getStringValue(mAspects.getJSONObject(i), "comment");
								JSONArray aspectsLabel = JsonUtils.getArrayValue(mAspects.getJSONObject(i), "aspects");
								if (title.equals(mReputationLineOneTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										// Expands the section and sets the text, which fires its
										// watcher.
										mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
										mEditReputationContentLineOne.setText(comment);
									}
									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										// Saved sub-comments expand the section and are restored
										// as rows.
										mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
										addReputationLineOneLabel(aspectsLabel);
									} else {
										// Without saved sub-comments only the preset chips are
										// built.
										addReputationLineOneLabel(null);
									}
									//自定义标签
									addCustomLineOneLabel();
								}

								if (title.equals(mReputationLineTwoTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
										// Section two main comment; the watcher records it.
										mEditReputationContentLineTwo.setText(comment);
									}
									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
										// Restores section two sub-comments as rows.
										addReputationLineTwoLabel(aspectsLabel);
									} else {
										addReputationLineTwoLabel(null);
									}

									//自定义标签
									addCustomLineTwoLabel();
								}

								if (title.equals(mReputationLineThirdTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
										// Section three main comment.
										mEditReputationContentLineThird.setText(comment);
									}

									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
										// Restores section three sub-comments.
										addReputationLineThirdLabel(aspectsLabel);
									} else {
										addReputationLineThirdLabel(null);
									}
									//自定义标签
									addCustomLineThirdLabel();
								}

								if (title.equals(mReputationLineFourTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
										// Section four main comment.
										mEditReputationContentLineFour.setText(comment);
									}
									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
										// Restores section four sub-comments.
										addReputationLineFourLabel(aspectsLabel);
									} else {
										addReputationLineFourLabel(null);
									}

									//自定义标签
									addCustomLineFourLabel();
								}

							}
						} else {
							//底部标签
							if (mJsonArryBottomLabelLineOne.length() > 0) {
								// No saved sections: empty chips for the sections that have
								// presets, as in the aspects callback.
								addReputationLineOneLabel(null);
							}
							if (mJsonArryBottomLabelLineTwo.length() > 0) {
								addReputationLineTwoLabel(null);
							}
							if (mJsonArryBottomLabelLineThird.length() > 0) {
								addReputationLineThirdLabel(null);
							}
							if (mJsonArryBottomLabelLineFour.length() > 0) {
								addReputationLineFourLabel(null);
							}

							//自定义标签
							addCustomLineOneLabel();
							// One custom chip per section.
							addCustomLineTwoLabel();
							addCustomLineThirdLabel();
							addCustomLineFourLabel();
						}
					} else {
						if (JsonUtils.hasErrorMsg(result)) {
							// Shows the server's message; without a message nothing is shown.
							hideLoadingDialog();
							Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(result),Toast.LENGTH_SHORT).show();
						}
					}

					// Reached after success or failure, so the dialog always closes on a parsed
					// response.
					hideLoadingDialog();
				} catch (JSONException e) {
					hideLoadingDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onEndedWithError(VolleyError error) {
				// A network error only closes the dialog.
				hideLoadingDialog();
			}
		});
		reqReputationDetails.startRequest();
	}

	//显示网络异常页面
	private void showNetErrorPage() {
		// Puts a blank page with a reload button over the form.
		BlankPageView mBlankPageView = new BlankPageView(mRlContentParent, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				// Removes the blank page and restores the form view.
				mRlContentParent.removeAllViews();
				mRlContentParent.addView(mLlContentParentChild);
				// Runs the whole setup again, including a new upload queue and a new aspects
				// request.
				init();
			}
		});
		mBlankPageView.show();
	}
	/**
	 * Grid adapter over photoCommList; each cell draws the tile, a remote image or a local file by
	 * type.
	 */
	private class ReputationPhotoListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Includes the add tile when present.
			return photoCommList.size();
		}

		@Override
		public Object getItem(int position) {
			// Not used by the click handler, which reads photoCommList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder;
			// Inflates only for new cells and reuses the holder for recycled ones.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.item_reputation_photo, null);
				itemHolder = new ItemHolder();
				itemHolder.imgReputation = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}

			// Tile: shows the stored drawable resource.
			if ("drawable".equals(photoCommList.get(position).getType())) {
				itemHolder.imgReputation.setImageResource(photoCommList.get(position).getDrawable());
			} else if ("reputation".equals(photoCommList.get(position).getType())) {
				// Remote photo: loads the full URL stored as path, with a default image meanwhile.
				ImageUtils.showNetWorkImageByImageLoader(itemHolder.imgReputation, R.mipmap.default_jxb_image, photoCommList.get(position).getPath());
			} else if ("local".equals(photoCommList.get(position).getType())) {
				// Local photo: loaded through a file URI built from its path.
				File f = new File(photoCommList.get(position).getPath());
				ImageUtils.showNetWorkImageByImageLoader(itemHolder.imgReputation, R.mipmap.default_jxb_image, Uri.fromFile(f).toString());
			}
			return convertView;
		}
	}

}
