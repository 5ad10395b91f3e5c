/*
 * Shows a preview of a class read from a scanned QR code and lets the chosen child join it. init
 * checks the network, stores the child id and calls initData. initData asks the server for the
 * class behind the QR link and keeps only a result whose type is "class". An ended class shows its
 * info with the join button hidden. Any other class first goes through isJoinedThisClass, which
 * hides the button if the child is already a member. joinClassConfirm depends on mClassInfoBean,
 * which is set only after the preview response has been parsed.
 */
package com.dravevex.guardian.activities.profile;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.JoinClassConfirmClassInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.request.ReqChildIsJoined;
import com.dravevex.guardian.request.ReqChildJoinClass;
import com.dravevex.guardian.request.ReqQrCodeUrl;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入班级/预览班级信息
 *      1. 扫描二维码预览班级的信息
 *      2. 确定加入班级
 */
@Deprecated
@EActivity(R.layout.activity_join_class_confirm)
public class JoinClassConfirmActivity extends BaseFragmentActivity{

    private static final String TAG = JoinClassConfirmActivity.class.getSimpleName();

    @ViewById RelativeLayout action_bar_customer;
    @ViewById ImageView imgView_join_class_confirm_class_logo; // 班级Logo
    @ViewById TextView txt_join_class_confirm_class_name; // 班级名称
    @ViewById TextView txt_join_class_confirm_teacher_name; // 老师姓名
    @ViewById TextView txt_join_class_confirm_class_category; // 班级分类/年级/课程/科目
    @ViewById TextView txt_join_class_confirm_school_name; // 学校名称
    @ViewById TextView txt_join_class_confirm_class_people_number; // 班级人数
    @ViewById TextView txt_join_class_confirm_class_create_time; // 班级创建时间
    @ViewById LinearLayout ll_join_class_confirm_container; // 班级信息，插入数据后，显示
    @ViewById Button btn_join_class_confirm; // [确定加入班级]按钮
    @ViewById LinearLayout ll_join_class_confirm_btn_container; // “确定加入班级”按钮容器
    @ViewById TextView txt_join_class_confirm_already_in_hint; // 提示用户：你已经是这个班级的模式了 TextView
    @ViewById TextView txt_join_class_confirm_class_ended_hint; // 提示用户：这个班级已经结束了或者未开始 TextView
    /**
     * Only index 2 is used, as the tab told to reload after a successful join.
     */
    @StringArrayRes
    String[] tab_ids; // 底部菜单ids, 由于需要更加发送广播

    /**
     * Holds the preview response only; the join and membership callbacks declare their own local
     * resResult that shadows this field.
     */
    private JSONObject resResult = null; // 接口返回结果集
    JoinClassConfirmClassInfoBean mClassInfoBean; // 已选班级信息

    private String mChildId; // 被加班级孩子的id
    private String mClassId; // 要加入班级的id

    @AfterViews
    public void init(){
        // With no network the screen closes before any request is sent; initData checks again
        // because it can also be reached on its own.
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // Passed as-is to both the membership and the join request; a missing extra gives
            // null.
            mChildId = getIntent().getStringExtra("childId");
            initActionBar();
            initData();
        }
    }

    /**
     * [初始化顶部标题栏]
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.join_class_confirm_ab_title));
    }

    /**
     * [初始化数据]
     */
    private void initData() {
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
        }else {
            String qrCodeUrl = getIntent().getStringExtra("result"); // 二维码指向的地址

            // 获取班级信息
            ReqQrCodeUrl reqQrCodeUrl = new ReqQrCodeUrl();
            reqQrCodeUrl.setQrCodeUrl(qrCodeUrl);
            reqQrCodeUrl.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "ReqQrCodeUrl response = "+response);
                    try {
                        resResult = new JSONObject(response);
                        // If success is false or result is absent, there is no toast and no
                        // finish; only the loading dialog is hidden below, and the class info
                        // stays hidden.
                        if(resResult.getBoolean("success") && resResult.has("result")){
                            if( !"class".equals(resResult.getJSONObject("result").getString("type"))){
                                Toast.makeText(JoinClassConfirmActivity.this, "班级信息获取失败", Toast.LENGTH_SHORT).show();
                                finish();
                                // Hidden here because the return skips the shared
                                // hideLoadingDialog call after the try block.
                                hideLoadingDialog();
                                return;
                            }
                            mClassInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), JoinClassConfirmClassInfoBean.class);
                            // A null bean also leaves the screen empty, with no message.
                            if(mClassInfoBean != null){
                                // getStatus() must be non-null: the catch below handles only
                                // JSONException, so a NullPointerException here would not be
                                // caught.
                                if(mClassInfoBean.getStatus().equals("ended")){ // 班级已结束
                                    ll_join_class_confirm_btn_container.setVisibility(View.GONE);
                                    txt_join_class_confirm_class_ended_hint.setVisibility(View.VISIBLE);
                                    initClassInfo();
                                }else {
                                    // For a class that has not ended, the info is filled in only
                                    // after the membership check answers.
                                    isJoinedThisClass(); // 查看是否已经在班级里面
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(JoinClassConfirmActivity.this, "班级信息获取失败", Toast.LENGTH_SHORT).show();
                        // A malformed or incomplete response closes the screen, the same as a
                        // wrong result type.
                        finish();
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    // On a network error the dialog is hidden and the screen stays open with no
                    // class info.
                    Log.d(TAG, "error = "+error.getMessage());
                    hideLoadingDialog();
                }
            });
            reqQrCodeUrl.startRequest();
        }
    }

    /**
     * [初始化班级信息]
     */
    private void initClassInfo() {
        // The server gives a relative logo path, and it is joined to BASE_URL with no separator
        // added between them.
        String classLogoUrl = ApiConstant.BASE_URL + mClassInfoBean.getLogo(); // 班级Logo的地址

        ll_join_class_confirm_container.setVisibility(View.VISIBLE); // 显示班级信息
        // R.mipmap.test_course_logo is passed as the default image for the logo view.
        ImageUtils.showNetworkImageByCustomerCache(imgView_join_class_confirm_class_logo, R.mipmap.test_course_logo, classLogoUrl, null);
        txt_join_class_confirm_class_name.setText( mClassInfoBean.getName());
        // Teacher, course and school must all be non-null in the parsed bean, or these calls
        // throw.
        txt_join_class_confirm_teacher_name.setText(mClassInfoBean.getTeacher().getName());
        txt_join_class_confirm_class_category.setText(mClassInfoBean.getCourse().getName());
        txt_join_class_confirm_school_name.setText(mClassInfoBean.getSchool().getName());
        // The count and the creation date are added to the prefix strings exactly as the server
        // sent them, with no formatting.
        txt_join_class_confirm_class_people_number.setText(getString(R.string.join_class_confirm_class_person_number_prefix_txt) + mClassInfoBean.getStudentCount());
        txt_join_class_confirm_class_create_time.setText(getString(R.string.join_class_confirm_class_create_time_prefix_txt) + mClassInfoBean.getCreationDate());
    }

    /**
     * [加入班级]
     */
    @Click(R.id.btn_join_class_confirm)
    public void joinClassConfirm(){
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
        }else {
            ReqChildJoinClass reqChildJoinClass = new ReqChildJoinClass();
            reqChildJoinClass.setChildId(mChildId);
            // The class id comes from the parsed bean, so this handler needs the preview request
            // to have succeeded first.
            reqChildJoinClass.setClassId(mClassInfoBean.get_id());
            String dataString = String.valueOf(new Date());
            Log.d(TAG, "dataString = "+ DateUtils.convertDateToFormattedString(new Date(), null));
            // The join date is the current time, formatted by DateUtils with a null format
            // argument, the same value the log line above prints.
            reqChildJoinClass.setJoinDate(DateUtils.convertDateToFormattedString(new Date(), null));
            reqChildJoinClass.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "response = "+response);;
                    try {
                        JSONObject resResult = new JSONObject(response);
                        if(resResult.getBoolean("success")){
                            // On success the local group list is synced again, the tab at
                            // tab_ids[2] is told to reload, and the screen closes.
                            DBContext.getInstance().synchronousGroupList();
                            sendTabReloadBroadcast(new String[]{tab_ids[2]});
                            finish();
                        }else if(resResult.has("error") && resResult.getJSONObject("error").has("message")){
                            Toast.makeText(JoinClassConfirmActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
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
            reqChildJoinClass.startRequest();
        }
    }

    /**
     * [检查孩子是否已经是已选班级中的成员]
     */
    private void isJoinedThisClass(){
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
        }else {
            ReqChildIsJoined reqChildIsJoined = new ReqChildIsJoined();
            reqChildIsJoined.setChildId(mChildId);
            reqChildIsJoined.setClassId(mClassInfoBean.get_id());
            reqChildIsJoined.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "ReqChildIsJoined response = "+response);
                    try {
                        JSONObject resResult = new JSONObject(response);
                        if(resResult.getBoolean("success")){
                            // A true result means the child is already in this class, so the join
                            // button gives way to the "already in" hint; both branches still fill
                            // in the class info.
                            if(resResult.getBoolean("result")){
                                ll_join_class_confirm_btn_container.setVisibility(View.GONE);
                                txt_join_class_confirm_already_in_hint.setVisibility(View.VISIBLE);
                                initClassInfo();
                            }else {
                                initClassInfo();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    // On error the class info stays hidden and only the dialog is dismissed.
                    Log.e(TAG, "error = " + error.getMessage());
                    hideLoadingDialog();
                }
            });
            reqChildIsJoined.startRequest();
        }
    }
}
