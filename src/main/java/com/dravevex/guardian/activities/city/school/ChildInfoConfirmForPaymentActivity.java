/*
 * Confirms which child a purchase or coupon booking is for, then submits the order to the server.
 * On start, the cached profile sets the mode: no children shows an input form, one child is shown
 * read-only, and two or more show a selectable list of the first two. The commit button either
 * creates the child first and chains into the order request from that request's success callback,
 * or submits the order at once with the known child id. A successful order clears the locally
 * saved coupon selection and opens the payment screen unless in coupon-booking mode. It then
 * broadcasts success and finishes with RESULT_OK.
 */
package com.dravevex.guardian.activities.city.school;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.adapter.city.PromoteChildInfoConfirmLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ProfileInfoBean;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqAccountOrderSubmit;
import com.dravevex.guardian.request.ReqAddChild;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomListView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.MyDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孩子信息确认界面。
 * 此Activity共有两个入口
 * 1. 首次订单，需要创建孩子
 * 2. 有孩子，订单
 *
 * 但共用同一个界面，通过 mChildrenCount 进行区分
 *
 */
@Deprecated
@EActivity(R.layout.activity_child_info_confirm_for_payment)
public class ChildInfoConfirmForPaymentActivity extends BaseFragmentActivity {

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.ll_child_info_input_container)
    LinearLayout mLlChildInfoInputContainer;

    @ViewById(R.id.et_child_name_input)
    EditText mEtChildNameInput;

    @ViewById(R.id.txt_child_gender_input)
    TextView mTvChildGenderInput;

    @ViewById(R.id.txt_child_birthday_input)
    TextView mTvChildBirthdayInput;

    @ViewById(R.id.txt_relationship_input)
    TextView mTvRelationshipInput;

    @ViewById(R.id.clv_children_info)
    CustomListView mClvChildInfo;

    @ViewById(R.id.txt_parent_name)
    TextView mTvParentName;

    @ViewById(R.id.txt_parent_mobile)
    TextView mTvParentMobile;

    @ViewById(R.id.txt_title_hint)
    TextView mTvChildInfoTitleHint;

    @ViewById(R.id.ll_one_child_info_container)
    LinearLayout mLlOneChildInfoContainer;

    @ViewById(R.id.txt_one_child_name)
    TextView mTvOneChildName;

    @ViewById(R.id.txt_one_child_gender)
    TextView mTvOneChildGender;

    @ViewById(R.id.txt_one_child_birthday)
    TextView mTvOneChildBirthday;


    private static final String TAG = ChildInfoConfirmForPaymentActivity.class.getSimpleName();

    /**
     * Injected by AndroidAnnotations from the string-array resource of the same name, and passed
     * unchanged to sendTabReloadBroadcast after a child is created.
     */
    @StringArrayRes
    String[] tab_ids;

    /**
     * Form values for the new-child path. Gender and relationship hold the values sent to the
     * server (male/female, father/mother) set by the choice dialogs, not the displayed labels. The
     * birthday is the yyyy-MM-dd string from the date picker.
     */
    private String mChildGender, mChildName, mChildBirthday, mChildRelationship;
    /**
     * mChildId stays null until a child is chosen or created. Once it is set on the no-children
     * path, a later commit skips child creation.
     */
    private String mProductId, mPackageId, mChildId, mType;
    /**
     * Zero-padded strings written by getSystemDate and parsed back to ints only to seed the date
     * picker's initial date.
     */
    private String mSystemYear, mSystemMonth, mSystemDay;
    PromoteChildInfoConfirmLvAdapter mPromoteChildInfoConfirmLvAdapter;
    private ProfileInfoBean mProfileInfo;// 个人信息
    /**
     * Holds -1 when no profile is cached. No branch in initView or confirm matches that value, so
     * the screen keeps its layout defaults and commit has no effect.
     */
    private int mChildrenCount;// 0 表示没有孩子， 1 表示有一个孩子， 2 有两个孩子
    private int mSelectedChildPosition;// 选中孩子的索引
    private ProfileInfoBean.Children[] mChildrenArray;// 存放孩子的数组，最多有两个孩子

    /**
     * Order matters: initData must run first, because initView branches on mChildrenCount and
     * reads mChildrenArray, both of which initData sets.
     */
    @AfterViews
    public void init(){
        initActionBar();
        initData();
        initView();
    }


    private void initActionBar(){
        setCustomActionbar(mActionBar);
        String abTitle = getString(R.string.promote_child_info_confirm_for_payment_ab_title);
        setCustomActionBarTitle(abTitle);
    }


    /**
     * Calculate the children count.
     */
    private void initData() {

        // type and packageId are optional extras and stay null when absent; createOrder tests both
        // for null. productId is read unconditionally.
        if (getIntent().hasExtra("type")) {
            mType = getIntent().getStringExtra("type");
        }

        if (getIntent().hasExtra("packageId")) {
            mPackageId = getIntent().getStringExtra("packageId");
        }

        mProductId = getIntent().getStringExtra("productId");

        mProfileInfo = UserInfoUtils.getProfileInfo();

        // 如果没有个人信息就设为 -1
        if (mProfileInfo != null) {

            // 没有孩子信息
            if (mProfileInfo.getChildren() == null || mProfileInfo.getChildren().length == 0) {

                mChildrenCount = 0;

            } else
            // 有一个孩子
            if (mProfileInfo.getChildren().length == 1) {

                mChildrenCount = 1;
                mChildrenArray = mProfileInfo.getChildren();    // 孩子信息放入数组

            } else
            // 有两个或以上孩子，只需要前两个孩子
            if (mProfileInfo.getChildren().length > 1) {

                mChildrenCount = 2;
                ProfileInfoBean.Children[] allChildren = mProfileInfo.getChildren();
                // With three children, only indices 0 and 1 are kept, so the list adapter and
                // mSelectedChildPosition never see a third entry.
                mChildrenArray = new ProfileInfoBean.Children[]{          // 只放入前两个孩子
                        allChildren[0],
                        allChildren[1]};
                mSelectedChildPosition = 0;    // 默认选中第一个孩子，如果用户选择第二个孩子则在initTwoChildrenInfo中更新
            }

        } else {

            mChildrenCount = -1;

        }

    }


    /**
     * Shows one of three child sections per mode, and fills the parent name and mobile from the
     * same profile that set the mode.
     */
    private void initView() {
        // 填入家长信息
        if (mProfileInfo != null) {
            mTvParentName.setText(mProfileInfo.getName());
            mTvParentMobile.setText(mProfileInfo.getMobile());
        }

        // 根据孩子数量进行处理
        switch (mChildrenCount) {
            case 0: {
                mLlChildInfoInputContainer.setVisibility(View.VISIBLE);
                mLlOneChildInfoContainer.setVisibility(View.GONE);
                mClvChildInfo.setVisibility(View.GONE);
                mTvChildInfoTitleHint.setText(getString(R.string.promote_child_info_confirm_for_payment_no_child_title_hint));
                initAddChildForm();
                break;
            }

            case 1: {
                mLlChildInfoInputContainer.setVisibility(View.GONE);
                mLlOneChildInfoContainer.setVisibility(View.VISIBLE);
                mClvChildInfo.setVisibility(View.GONE);
                mTvChildInfoTitleHint.setText(getString(R.string.promote_child_info_confirm_for_payment_one_child_title_hint));
                initOneChildInfo();
                break;
            }

            case 2: {
                mLlChildInfoInputContainer.setVisibility(View.GONE);
                mLlOneChildInfoContainer.setVisibility(View.GONE);
                mClvChildInfo.setVisibility(View.VISIBLE);
                mTvChildInfoTitleHint.setText(getString(R.string.promote_child_info_confirm_for_payment_two_child_title_hint));
                initTwoChildrenInfo();
                break;
            }

            default:
                break;
        }
    }


    private void initAddChildForm() {

    }


    /**
     * The dialog offers Chinese labels. The chosen label is copied into the text view, while
     * mChildGender gets the English value that createChild sends; any other string leaves the
     * field unchanged.
     */
    @Click(R.id.txt_child_gender_input)
    public void chooseChildGender(){
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("男");
        selectItems.add("女");

        DialogChoice.getSelectDialog(ChildInfoConfirmForPaymentActivity.this, selectItems, "请选择孩子性别", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String selectedItem) {
                mTvChildGenderInput.setText(selectedItem);
                switch (selectedItem) {
                    case "男": {
                        ChildInfoConfirmForPaymentActivity.this.mChildGender = "male";
                        break;
                    }
                    case "女": {
                        ChildInfoConfirmForPaymentActivity.this.mChildGender = "female";
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }


    /**
     * getSystemDate must run before showDatePickerDialog, which parses the three fields it fills.
     */
    @Click(R.id.txt_child_birthday_input)
    public void chooseChildBirthday(){
        getSystemDate();// 获取系统当前时间
        showDatePickerDialog();
    }


    @Click(R.id.txt_relationship_input)
    public void chooseChildRelationship(){
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("爸爸");
        selectItems.add("妈妈");

        DialogChoice.getSelectDialog(ChildInfoConfirmForPaymentActivity.this, selectItems, "请选择子女关系", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String selectedItem) {
                // Same pattern as gender: the field gets father or mother, which createChild uses
                // as the guardian's role.
                mTvRelationshipInput.setText(selectedItem);
                switch (selectedItem) {
                    case "爸爸": {
                        ChildInfoConfirmForPaymentActivity.this.mChildRelationship = "father";
                        break;
                    }
                    case "妈妈": {
                        ChildInfoConfirmForPaymentActivity.this.mChildRelationship = "mother";
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Each field is zero-padded, e.g. a month of "03", and is read back with Integer.parseInt,
     * which accepts the leading zero.
     */
    private void getSystemDate() {
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM");
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());
        mSystemYear = dateFormatYear.format(curDate);
        mSystemMonth = dateFormatMonth.format(curDate);
        mSystemDay = dateFormatDay.format(curDate);
    }

    /**
     * DatePicker months are zero-based, so a month of "03" is passed as 2. Two limits keep the
     * birthday out of the future: setMaxDate caps the picker itself, and the listener replaces any
     * later day with today's string.
     */
    private void showDatePickerDialog() {
        MyDatePickerDialog dialog =
        new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();

                // The result must match yyyy-MM-dd for the parse below. If parsing fails,
                // mChildBirthday keeps this value but the label is not updated.
                mChildBirthday = DateUtils.convertDateToFormattedString(year, monthOfYear, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date selectedDate = sdf.parse(mChildBirthday);// 用户选择日期
                    Date curDate = new Date(System.currentTimeMillis());// 系统当前日期
                    String strCurDate = sdf.format(curDate);

                    c1.setTime(curDate);
                    c2.setTime(selectedDate);

                    // 如果选中日期比当前系统时间晚，则重新设置生日为当前系统日期，以保证生日不会选错
                    // 使用Calendar的compareTo方法，方法返回值如下，类比compare(a,b)方法
                    // -1 a < b
                    // 0  a == b
                    // 1  a > b
                    if (c1.compareTo(c2) == -1) {
                        // The picked date parses to midnight while now carries the current time.
                        // Picking today therefore gives c1 > c2 and keeps the pick, and only a
                        // later day such as tomorrow gives c1 < c2 and is replaced by today.
                        mChildBirthday =  strCurDate;
                        mTvChildBirthdayInput.setText(strCurDate);
                    }else
                        {
                            mTvChildBirthdayInput.setText(mChildBirthday);
                        }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, Integer.parseInt(mSystemYear), Integer.parseInt(mSystemMonth) - 1,
        Integer.parseInt(mSystemDay));

        // Caps the picker at the current moment so a future day cannot be chosen in the first
        // place.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance()
                .getTimeInMillis());
        dialog.show();
    }

    /**
     * 有一个孩子时，只需要显示孩子信息即可
     */
    private void initOneChildInfo() {
        // Relies on initData having filled mChildrenArray for the one-child case.
        ProfileInfoBean.Children child = mChildrenArray[0];
        mTvOneChildName.setText(child.getName());

        // 此处使用了 String 的 switch
        switch (child.getGender()){
            // Gender must not be null, because switching on a null String throws
            // NullPointerException. Values other than these four leave the gender view unchanged.
            case "male": mTvOneChildGender.setText(getString(R.string.child_info_sex_male)); break;
            case "female": mTvOneChildGender.setText(getString(R.string.child_info_sex_female)); break;
            case "unknown": mTvOneChildGender.setText("未设置"); break;
            case "": mTvOneChildGender.setText("未设置"); break;
            default: break;
        }
        mTvOneChildBirthday.setText(child.getBirthday().toString());
    }


    /**
     * 有两个孩子时，需要用户选择一个孩子
     */
    private void initTwoChildrenInfo() {
        mClvChildInfo.setFocusable(false);

        mPromoteChildInfoConfirmLvAdapter = new PromoteChildInfoConfirmLvAdapter(this, mChildrenArray);
        mClvChildInfo.setAdapter(mPromoteChildInfoConfirmLvAdapter);
        mClvChildInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicking the already selected row does nothing. Otherwise the old row's
                // indicator switches to the unchecked image, the clicked row's switches to the
                // checked one, and the index that confirm reads is updated.
                if (mSelectedChildPosition != position) {

                    // 改变选中标志
                    ImageView previousRadio = (ImageView) parent.getChildAt(mSelectedChildPosition).findViewById(R.id.img_child_select_indicator);
                    previousRadio.setImageResource(R.mipmap.radio);

                    ImageView currentRadio = (ImageView) view.findViewById(R.id.img_child_select_indicator);
                    currentRadio.setImageResource(R.mipmap.radio_checked);

                    mSelectedChildPosition = position;
                }

            }
        });
    }


    /**
     * Validates and dispatches per mode. Every matched path reaches createOrder, either directly
     * or, for a new child, from createChild's success callback.
     */
    @Click(R.id.btn_commit)
    public void confirm() {

        switch (mChildrenCount) {

            // 如果没有孩子，需要先添加孩子，再生成支付订单
            case 0:{

                // Checks stop at the first missing value and show a toast for it; for example, an
                // empty name is reported even if the gender is also missing.
                mChildName = mEtChildNameInput.getText().toString().trim();
                if (ValidateUtils.isEmpty(mChildName)) {
                    Toast.makeText(ChildInfoConfirmForPaymentActivity.this, "请输入孩子姓名", Toast.LENGTH_SHORT).show();
                } else if (ValidateUtils.isEmpty(mChildGender)) {
                    Toast.makeText(ChildInfoConfirmForPaymentActivity.this, "请选择孩子性别", Toast.LENGTH_SHORT).show();
                } else if (ValidateUtils.isEmpty(mChildBirthday)) {
                    Toast.makeText(ChildInfoConfirmForPaymentActivity.this, "请选择孩子生日", Toast.LENGTH_SHORT).show();
                } else if (ValidateUtils.isEmpty(mChildRelationship)) {
                    Toast.makeText(ChildInfoConfirmForPaymentActivity.this, "请选择子女关系", Toast.LENGTH_SHORT).show();
                } else if (mChildId != null) {
                    // 孩子已创建，直接生成支付订单
                    showLoadingDialog();
                    // The loading dialog is shown explicitly here because createOrder's onStarted
                    // skips it while mChildrenCount is 0. mChildId is non-null only after an
                    // earlier createChild succeeded, so a retry after a failed order does not
                    // create the child twice.
                    createOrder();
                } else {
                    createChild();
                }

                break;
            }

            // 如果已经有一个孩子，则直接生成支付订单
            case 1:{

                // Reads the id at commit time so the order goes to the only child.
                mChildId = mChildrenArray[0].get_id();
                createOrder();

                break;
            }

            // 如果已经有两个孩子，则需要用户选择其中一个生成支付订单
            case 2:{

                // mSelectedChildPosition is 0 unless the user tapped the second row.
                mChildId = mChildrenArray[mSelectedChildPosition].get_id();
                createOrder();

                break;
            }

            default:
                break;

        }
    }


    /**
     * Builds the add-child payload with the current user as the only guardian, in the chosen role;
     * the avatar is sent empty.
     */
    private void createChild() {
        ReqAddChild reqAddChild = new ReqAddChild();
        // 请求参数
        JSONObject params = new JSONObject();
        try {
            JSONObject guardian = new JSONObject();
            JSONArray guardians = new JSONArray();
            guardian.put("_id", UserInfoUtils.getUserInfo().get_id());
            guardian.put("role", mChildRelationship);
            guardians.put(guardian);

            params.put("avatar", "");
            params.put("name", mChildName);
            params.put("gender", mChildGender);
            params.put("birthday", mChildBirthday);
            params.put("guardians", guardians);
        } catch (JSONException e) {
            // A JSON error is only printed; the request is still sent with whatever fields were
            // put before it.
            e.printStackTrace();
        }
        reqAddChild.setParams(params);
        reqAddChild.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // This dialog stays up across the chained createOrder call, whose completion hides
                // it.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        if (resp.has("result")) {
                            // The returned id is kept in mChildId before the order is created,
                            // which is what lets confirm skip creation on a retry.
                            mChildId = JsonUtils.getStringValue(JsonUtils.getObjectValue(resp, "result"),"_id");

                            // 添加孩子成功之后,发送广播要求更新孩子信息
                            sendTabReloadBroadcast(tab_ids);

                            // 使用添加孩子返回的孩子 id 加上购买的课程 id 创建订单
                            createOrder();
                        }
                    } else {
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ChildInfoConfirmForPaymentActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                        // Only failure paths hide the dialog here; on success it stays open for
                        // createOrder.
                        hideLoadingDialog();
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });

        reqAddChild.startRequest();

    }


    /**
     * Sends one item, the product, with packageId added only when it was passed in. The item is
     * addressed to the child in mChildId, together with a voucher list.
     */
    private void createOrder() {
        ReqAccountOrderSubmit reqAccountOrderSubmit = new ReqAccountOrderSubmit();

        JSONObject params = new JSONObject();
        JSONObject consignee = new JSONObject();
        JSONArray items = new JSONArray();
        JSONObject payments = new JSONObject();
        try {
            consignee.put("_id", mChildId);
            consignee.put("type", "child");

            JSONObject item = new JSONObject();
            item.put("_id", mProductId);
            item.put("type", "product");
            if (mPackageId != null){
                item.put("packageId", mPackageId);
            }

            items.put(item);

            // Booking mode takes the voucher ids from the intent's selectedCouponIds JSON string.
            // Any other mode reads the ids saved under selected_coupon_ids, defaulting to an empty
            // array "[]" when nothing is saved.
            if (mType != null && "bookClassByCoupons".equals(mType)){// 一件预定模式

                JSONArray couponIds = new JSONArray(getIntent().getStringExtra("selectedCouponIds"));
                payments.put("vouchers", couponIds);
            } else {// 代金券选择模式
                // 取得本地保存的已选代金券 id 列表
                JSONArray  couponIds = new JSONArray(
                        (String)SPUtils.get( "selected_coupon_ids", new JSONArray().toString()));

                payments.put("vouchers", couponIds);
            }

            params.put("consignee", consignee);
            params.put("items", items);
            params.put("payments", payments);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqAccountOrderSubmit.setParams(params);
        reqAccountOrderSubmit.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // mChildrenCount = 0 表示第一次添加孩子，此时已经在前面调用showLoadingDialog(),所以不需要再调用
                if (mChildrenCount != 0){
                    showLoadingDialog();
                }
            }

            @Override
            public void onCompleted(String response) {

                // Hidden before parsing, so the dialog closes whatever the response holds.
                hideLoadingDialog();

                try {
                    JSONObject resp = new JSONObject(response);
                    Log.d(TAG, "resp ====== " + resp);
                    if (resp.getBoolean("success")) {
                        // 清空本地保存的代金券选择状态
                        SPUtils.remove("selected_coupon_ids");
                        SPUtils.remove("selected_coupon_sum");

                        // Without a result, the screen stays open even though the order succeeded
                        // and the coupon keys are already cleared.
                        if (resp.has("result")) {
                            JSONObject result = resp.getJSONObject("result");

                            // 根据提交的订单类型进行操作
                            if (mType != null && "bookClassByCoupons".equals(mType)){// 一件预定模式
                                // Booking mode only confirms with a toast. The other mode opens
                                // payment with the commodity name and totalFee from this screen's
                                // intent (0 if absent) and the tradeNo the server returned.
                                Toast.makeText(ChildInfoConfirmForPaymentActivity.this, "预订成功", Toast.LENGTH_SHORT).show();
                            } else {// 课程购买模式

                                // 打开订单支付界面
                                PaymentActivity_
                                        .intent(ChildInfoConfirmForPaymentActivity.this)
                                        .extra("commodityName", getIntent().getStringExtra("commodityName"))
                                        .extra("totalFee", getIntent().getIntExtra("totalFee",0))
                                        .extra("tradeNo",result.getString("tradeNo"))
                                        .start();
                            }

                            // The result, broadcast and finish run in both modes, after the
                            // payment screen has been started in purchase mode.
                            setResult(RESULT_OK);

                            // 发送订单成功广播
                            Intent intent = new Intent();
                            intent.setAction(AppConstant.BROADCAST_ACTION_ORDER_SUCCESS);
                            LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                            ChildInfoConfirmForPaymentActivity.this.finish();
                        }

                    } else {
                        // Server-side failures show the error message if present and leave the
                        // activity open, so the user can commit again.
                        if (JsonUtils.hasErrorMsg(resp)) {
                            Toast.makeText(ChildInfoConfirmForPaymentActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors only log and hide the dialog; mChildId keeps any child created
                // earlier.
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });

        reqAccountOrderSubmit.startRequest();

    }



}
