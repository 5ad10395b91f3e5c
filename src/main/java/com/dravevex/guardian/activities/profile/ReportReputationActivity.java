package com.dravevex.guardian.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.PhotoComm;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.view.CustomGridView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {

    // 照片上传状态
    private enum PhotoUploadStatus {
        UNUPLOADED,
        UPLOAD_SUCCESS,
        UPLOAD_FAILURE
    }

    private static final String TAG = ReportReputationActivity.class.getSimpleName();
    private UserInfoBean mUserInfo;

    public static final int IMAGE_COMPRESS_QUALITY = 50;
    /**
     * Being static, this pool is shared by every instance of this activity and outlives any single
     * one. At most 10 tasks run at once and further tasks wait in its queue.
     */
    public static ExecutorService execService = Executors.newFixedThreadPool(10);
    private String mStudentId;
    private String mTermId;
    private String mReputationId;

    private Runnable mRunnable;
    private Handler mHandler;
    private LayoutInflater mInflater;

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    @ViewById(R.id.ll_common_ab_back_btn) // 返回图标(ll)
    LinearLayout mLlBack;

    @ViewById(R.id.txt_right_btn) // 提交点评btn
    TextView mTxtRightBtn;


    @ViewById(R.id.txt_joined_time)
    TextView mTxtJoinedTime;

    @ViewById(R.id.txt_child_name) // 孩子姓名
    TextView mTxtChildName;

    @ViewById(R.id.txt_school_name) // 学校名称
    TextView mTxtSchoolName;

    @ViewById(R.id.txt_class_name) // 班级名称
    TextView mTxtClassName;

    @ViewById(R.id.rl_head_hint_container)  // 头部信息容器
    RelativeLayout mHeadHintContaienr;

    @ViewById(R.id.sclVi_content)
    ScrollView scViContent;

    @ViewById(R.id.ll_class_info) // 用户姓名班级信息块
    LinearLayout mLlClassInfo;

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

    @ViewById(R.id.edit_reputation_line_one)            // 第一行有表头内容类型
    EditText mEditReputationContentLineOne;

    @ViewById(R.id.img_isrequired_line_one)              // 红色*号
    ImageView mImgIsRequiredLineOne;


    // 第二行标题
    @ViewById(R.id.txt_reputation_line_two_title)
    TextView mTxtReputationLineTwoTitle;

    // 第二行操作label容器
    @ViewById(R.id.ll_line_two_label)
    LinearLayout mLlLabelLineTwoParent;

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

    @ViewById(R.id.ll_content_parent_child)
    LinearLayout mLlContentParentChild;

    // 家长写点评报告最外层内容载体
    @ViewById(R.id.ll_main_content_container)
    LinearLayout mLlMainContentContainer;

    @ViewById(R.id.edit_most_satisfaction)
    EditText mEditMostSatisfaction;

    @ViewById(R.id.grid_reputation_photo)
    CustomGridView mGridReputationPhoto;


    @ViewById(R.id.ll_edit_reputation_content_line_one_parent )
    LinearLayout mLlEditReputationContentLineOneParent;

    @ViewById(R.id.ll_edit_reputation_content_line_two_parent )
    LinearLayout mLlEditReputationContentLineTwoParent;

    @ViewById(R.id.ll_edit_reputation_content_line_third_parent  )
    LinearLayout mLlEditReputationContentLineThirdParent;


    @ViewById(R.id.rl_content_parent )                        // 主要内容块
    RelativeLayout mRlContentParent;

    /**
     * LinkedHashMap keeps insertion order, so iterating it visits the inputs in the order they
     * were added.
     */
    LinkedHashMap<String, EditText> checkView;

    private WindowManager wm;

    @ViewById(R.id.ll_edit_reputation_content_line_four_parent)
    LinearLayout mLlEditReputationContentLineFourParent;


   // 第一行操作label

    private JSONObject mJsonObjLineOne;
    private JSONArray mJsonArryBottomLabelLineOne;
    private String mReputationLineOneTitle;
    /**
     * The four lines start their custom label counters at 100, 200, 300 and 400. Values from
     * different lines stay apart while each line adds fewer than 100.
     */
    private int mLineOneCustomLabelCount = 100;
    private JSONArray mJsonArrayParamLineOneLabel;
    /**
     * Starts at zero and counts only what is added after this activity is created.
     */
    private int mStrEditedTxtCount = 0;


    // 第二行操作label
    private JSONObject mJsonObjLineTwo;
    private JSONArray mJsonArryBottomLabelLineTwo;
    private String mReputationLineTwoTitle;
    private int mLineTwoCustomLabelCount = 200;
    private JSONArray mJsonArrayParamLineTwoLabel;

    private DialogChoice dialogChoice;  // 标签选择器dialog引用


    // 第三行操作label
    private JSONObject mJsonObjLineThird;
    private JSONArray mJsonArryBottomLabelLineThird;
    private String mReputationLineThirdTitle;
    private int mLineThirdCustomLabelCount = 300;
    private JSONArray mJsonArrayParamLineThirdLabel;

    private ArrayList<String> courseSelectedList;

    // 第四行操作label
    private JSONObject mJsonObjLineFour;
    private JSONArray mJsonArryBottomLabelLineFour;
    private String mReputationLineFourTitle;
    private int mLineFourCustomLabelCount = 400;
    private JSONArray mJsonArrayParamLineFourLabel;

    private JSONObject mParams;
    private JSONArray mAspects;
    private JSONArray mReputationPhotParams;

    private Map<String, Integer> mEditedTxtCount;

    // 点评照片相关
    private ArrayList<PhotoUploadStatus> mPhotoUpdateStatusList;
    private ReputationPhotoListAdapter mReputationPhotoListAdapter;
    private PhotoComm photoComm;
    private List<PhotoComm> photoCommList;
    private PhotoComm photoCommSpecial;
    private PhotoModel photoModel;
    private ArrayList<PhotoModel> photos;
    private ArrayList<PhotoModel> selectedList;
    private List<String> stringList;
    private String saveUrl = "savesendMode";
    private String endStr = ".jpg";
    private String saveUrlAll = "";

    /**
     * Runs only after the generated subclass has injected the views, so the view fields may be
     * used here but not in a constructor.
     */
    @AfterViews
    public void init() {
        // The UI is set up before the data, so the action bar and network check are done before
        // any data request starts.
        initUi();
        initData();
    }

    private void initUi() {
        initActionBar();
       // When offline, mReputationId is not read and editListener is not attached. It stays null
       // on this path.
       if( ! CommonUtils.isNetAvilible()){
           Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
           showNetErrorPage(); // 网络错误界面
       }else {
            // Null if the starting intent carries no "reputationId" extra.
            mReputationId = getIntent().getStringExtra("reputationId");
           editListener();
       }
    }

    /**
     * This runs whether or not initUi found a network, so its steps must cope with the offline
     * path and a null mReputationId.
     */
    private void initData() {
        initParamStructure();
        getReputationAspects("");
        initReputationPhoto();
        // wm is assigned last, so the steps above must not use it.
        wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
    }


    private Intent intent;
    private Bundle bundle;
}
