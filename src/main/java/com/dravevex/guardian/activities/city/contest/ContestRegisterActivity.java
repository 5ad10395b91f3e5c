/*
 * Runs the contest sign-up screen for one child: it shows the contest passed in the intent and
 * then refreshes it from the server. The user fills in name, gender, birthday and grade group,
 * plus an entry code when the contest requires one, and can type or scan that code. The form state
 * lives in the mChild* fields and mLevelId, which the pickers, the list screen result and the scan
 * result fill in. checkForm must run before enrollPost, because it copies the typed name and code
 * into those fields. A successful post opens the personal-data screen with the new contestant id
 * and closes this screen with RESULT_OK.
 */
package com.dravevex.guardian.activities.city.contest;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.activity.ActivityRegisterItemSelectListActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqContest;
import com.dravevex.guardian.request.ReqContestAgencyDetails;
import com.dravevex.guardian.request.ReqContestRegister;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.dialog.ConfirmDialog;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.MyDatePickerDialog;
import com.dravevex.guardian.zxing.activity.CaptureActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参赛界面
 */

@EActivity(R.layout.activity_contest_register)
public class ContestRegisterActivity extends BaseFragmentActivity {
    /**
     * Log tag used by the response and level-selection debug logs.
     */
    private static final String TAG = ContestRegisterActivity.class.getSimpleName();

    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById(R.id.rl_enroll_number)
    RelativeLayout mRlEnrollNumberView;
    @ViewById(R.id.rl_sex_container)
    RelativeLayout mRlSexContainer;
    @ViewById(R.id.rl_date_container)
    RelativeLayout mRlDateContainer;
    @ViewById(R.id.txt_sex_selected)
    TextView mTxtSexSelected;
    @ViewById(R.id.txt_date_selected)
    TextView mTvDateSelected;
    @ViewById(R.id.edit_name)
    EditText mEditName;
    @ViewById(R.id.et_contest_number)
    EditText mEtContestNumber;
    @ViewById(R.id.txt_level_content)
    TextView mTvLevelContent;
    @ViewById(R.id.btn_confirm_enroll)
    Button mBtnConfirmEnroll;
    @ViewById(R.id.img_check_status)
    ImageView mImagCheckBox;
    @ViewById(R.id.txt_contest_name)
    TextView mTxtContestName;
    @ViewById(R.id.txt_contest_zone)
    TextView mTxtContestZone;
    @ViewById(R.id.ll_main_container)
    LinearLayout mLlMainContainer;
    @ViewById(R.id.ll_content)
    LinearLayout mLlContent;
    @ViewById(R.id.ll_no_child_container)
    LinearLayout mLlNoChildRegisterContainer;


    private final int REQ_CODE_SCAN_QR_CODE = 2;
    private final int REQ_CODE_LOGIN = 3;
    /**
     * Form values sent by enrollPost; they stay null until the matching picker, field or callback
     * fills them, and checkForm rejects any that are still empty.
     */
    private String mChildName;
    private String mChildEntryCardCode;
    private String mChildGender;
    private String mChildBirthday;
    /**
     * Id of the chosen grade group, read from mJsonlevels at the position returned by the list
     * screen.
     */
    private String mLevelId;
    private String mContestId;
    /**
     * Contest rules page address; it is only set by the contest-detail response, so the agreement
     * link does nothing until that reply arrives.
     */
    private String mRuleUrl;
    private String mProvince;
    private String mCity;
    /**
     * Mirrors the agreement checkbox image; the confirm button is enabled exactly when this is
     * true.
     */
    private boolean mCheckBoxStatus = false;
    /**
     * Both flags start from intent extras and are overwritten by the server's contest details when
     * that request succeeds.
     */
    private boolean isEntryCardRequired;
    private boolean isNationalIdRequired;
    /**
     * Grade groups as a JSON array string, with deleted entries filtered out; this same string is
     * handed to the list screen, so the positions it returns index mJsonlevels directly.
     */
    private String mLevels;
    private JSONArray mJsonlevels;
    private JSONObject mAddressData;
    /**
     * Today's date as zero-padded text, for example "2024", "03", "09"; getSystemDate fills these
     * just before the date picker parses them.
     */
    private String mSystemYear;
    private String mSystemMonth;
    private String mSystemDay;
    /**
     * Position last chosen in the level list; -1 means nothing has been chosen yet.
     */
    private int mLevelListSelectedPosition = -1;
    public static final int REQ_CODE_ITEM_SELECT = 1;

    /**
     * Runs once the views are bound, and again after a successful login result, which re-reads the
     * extras and fetches the contest again.
     */
    @AfterViews
    public void init() {
        initActionBar();
        initData();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle("学生信息");
    }

    /**
     * Extras are applied first so the contest name and the entry-code row show at once;
     * getContestData is asynchronous and may replace them later.
     */
    private void initData() {
        mContestId = getIntent().getStringExtra("contestId");
        isEntryCardRequired = getIntent().getBooleanExtra("isEntryCardRequired", false);
        isNationalIdRequired = getIntent().getBooleanExtra("isNationalIdRequired", false);
        mLevels = getIntent().getStringExtra("levels");
        String contestName = getIntent().getStringExtra("contestName");
        String contestZone = getIntent().getStringExtra("contestZone");

        if (!ValidateUtils.isEmpty(contestName)) {
            mTxtContestName.setText(contestName);
        }

        if (!ValidateUtils.isEmpty(contestZone)) {
            mTxtContestZone.setText(contestZone);
        }
        getContestData();

        if (isEntryCardRequired) {
            mRlEnrollNumberView.setVisibility(View.VISIBLE);
        } else {
            mRlEnrollNumberView.setVisibility(View.GONE);
        }
        // Confirm stays disabled until the agreement checkbox is ticked in checkBoxClick.
        mBtnConfirmEnroll.setEnabled(false);
    }

    @Click(R.id.ll_qr_code_scan_container)
    public void onQrCodeScanClick() {
        // Asks for camera and storage together; scanning starts only after every permission is
        // granted, and a denial leaves the screen unchanged.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                //都同意后执行下一步操作
                scanQRCode();
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });
    }

    @Click(R.id.rl_sex_container)
    public void selectedSex() {
        ArrayList<String> selectItems = new ArrayList<>();
        selectItems.add("男");
        selectItems.add("女");
        // The dialog returns the displayed label, which is mapped to the "male"/"female" value
        // sent to the server; the text colour switches from the placeholder colour to normal text.
        DialogChoice.getSelectDialog(ContestRegisterActivity.this, selectItems, "性别选择", new DialogChoice.CallBackInterfaceForResult() {
            @Override
            public void callBackFunction(String selectedItem) {
                mTxtSexSelected.setTextColor(getResources().getColor(R.color.common_font_color1));
                mTxtSexSelected.setText(selectedItem);
                switch (selectedItem) {
                    case "男": {
                        mChildGender = "male";
                        break;
                    }
                    case "女": {
                        mChildGender = "female";
                        break;
                    }
                }
            }
        });
    }

    @Click(R.id.rl_date_container)
    public void selectedDate() {
        // getSystemDate must run first, because showDatePickerDialog parses mSystemYear,
        // mSystemMonth and mSystemDay and would fail on null.
        getSystemDate();
        showDatePickerDialog();
    }

    @Click(R.id.ll_level_select_container)
    public void selectLevel() {
        toLevelSelectList(mLevelListSelectedPosition);
    }

    /**
     * Opens the picker on today's date and stores the chosen date as mChildBirthday, clamped so it
     * is never later than today.
     */
    private void showDatePickerDialog() {
        MyDatePickerDialog dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                // The converted string is parsed back with "yyyy-MM-dd"; if parsing fails,
                // mChildBirthday keeps the converted value but the label is not updated.
                mChildBirthday = DateUtils.convertDateToFormattedString(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date selectedDate = sdf.parse(mChildBirthday);
                    Date curDate = new Date(System.currentTimeMillis());
                    String strCurDate = sdf.format(curDate);  // 当前时间
                    c1.setTime(curDate);
                    c2.setTime(selectedDate);
                    // This branch is taken when the selected day's midnight falls after the
                    // current moment, and the birthday becomes today's date instead. Picking today
                    // itself gives midnight, which is earlier than now, so it is kept as chosen.
                    if (c1.compareTo(c2) == -1) {
                        mChildBirthday = strCurDate;
                        mTvDateSelected.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mTvDateSelected.setText(strCurDate);
                    } else {
                        mTvDateSelected.setTextColor(getResources().getColor(R.color.common_font_color1));
                        mTvDateSelected.setText(mChildBirthday);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, Integer.parseInt(mSystemYear), Integer.parseInt(mSystemMonth) - 1, Integer.parseInt(mSystemDay));

        // Caps the picker at the current moment; the comparison in onDateSet is a second guard on
        // the same rule.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    /**
     * Each date part is formatted separately from one captured timestamp, so the year, month and
     * day all describe the same instant.
     */
    private void getSystemDate() {
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");  //设置日期格式
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM");
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd");
        Date curDate = new Date(System.currentTimeMillis());  // 获取当前时间
        mSystemYear = dateFormatYear.format(curDate);
        mSystemMonth = dateFormatMonth.format(curDate);
        mSystemDay = dateFormatDay.format(curDate);
    }

    /**
     * Returns true only when all required values are present; at the first missing one it shows a
     * toast and returns false. It also stores the trimmed name, and the entry code when required,
     * for enrollPost to send.
     */
    private boolean checkForm() {
        boolean result = false;
        // When the code is required, the text field is re-read, so a scanned code the user edited
        // afterwards is sent as edited.
        if (isEntryCardRequired) {
            mChildEntryCardCode = mEtContestNumber.getText().toString().trim();
            if (ValidateUtils.isEmpty(mChildEntryCardCode)) {
                Toast.makeText(this, "请填写参赛推荐码", Toast.LENGTH_SHORT).show();
                return result;
            }
        }

        mChildName = mEditName.getText().toString().trim();
        if (ValidateUtils.isEmpty(mChildName)) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
        } else if (ValidateUtils.isEmpty(mChildGender)) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
        } else if (ValidateUtils.isEmpty(mChildBirthday)) {
            Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
        } else if (ValidateUtils.isEmpty(mLevelId)) {
            Toast.makeText(this, "请选择年级分组", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Builds the registration JSON from the form fields and the logged-in user's mobile number,
     * then posts it. With org.json, putting a null value removes the key, so an entry code that
     * was never set is left out.
     */
    private void enrollPost() {
        ReqContestRegister reqContestRegister = new ReqContestRegister();

        // prepare data
        JSONObject info = new JSONObject();
        try {
            info.put("name", mChildName);
            info.put("contestId", mContestId);
            info.put("birthday", mChildBirthday);
            info.put("gender", mChildGender);
            info.put("levelId", mLevelId);
            info.put("tel", UserInfoUtils.getUserInfo().getContact().getMobile());
            info.put("entryCode", mChildEntryCardCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqContestRegister.setParams(info);
        reqContestRegister.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

            @Override
            public void onStarted(BaseRequestWithVolley request) {
            }

            @Override
            public void onCompleted(String response) {
                // The loading dialog is hidden before the body is parsed, so it disappears even
                // when parsing fails.
                hideLoadingDialog();
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ======= " + result);
                    // getBoolean throws when "success" is missing, which lands in the catch below.
                    // A failure without an error message shows nothing.
                    if (result.getBoolean("success")) {
                        // The new contestant id is passed to the personal-data screen, together
                        // with the national-id flag from the contest details.
                        String contestantId = JsonUtils.getStringValue(result, "result");
                        PerfectPersonalDataActivity_.intent(ContestRegisterActivity.this)
                                .extra("isShowEnrollSuccessHint",true)
                                .extra("isNationalIdRequired",isNationalIdRequired)
                                .extra("contestantId", contestantId)
                                .start();
                        // Reports success to the screen that started this one before closing.
                        setResult(RESULT_OK);
                        finish();
                    } else if (JsonUtils.hasErrorMsg(result)) {
                        Toast.makeText(ContestRegisterActivity.this, JsonUtils.getErrorMsg(result), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors only hide the loading dialog; the form stays filled so the user
                // can retry.
                hideLoadingDialog();
            }
        });
        reqContestRegister.startRequest();
    }

    /**
     * Toggles the agreement state and updates the checkbox image, button background and enabled
     * state together, so they always match mCheckBoxStatus.
     */
    @Click(2131624546)
    public void checkBoxClick() {
        if (!mCheckBoxStatus) {
            // 改变背景
            mImagCheckBox.setImageResource(R.mipmap.main_check_box_selected);
            mCheckBoxStatus = true;
            mBtnConfirmEnroll.setBackgroundResource(R.drawable.btn_selector_promote);
            mBtnConfirmEnroll.setEnabled(true);

        } else {
            // 改变背景
            mImagCheckBox.setImageResource(R.mipmap.main_check_box);
            mCheckBoxStatus = false;
            mBtnConfirmEnroll.setBackgroundResource(R.drawable.shape_button_invalid);
            mBtnConfirmEnroll.setEnabled(false);
        }
    }

    /**
     * Opens the contest rules in the in-app web view, but only once mRuleUrl has come back from
     * the server.
     */
    @Click(R.id.ll_view_contest_agreement_container)
    void toContestAgreement() {
        if (!ValidateUtils.isEmpty(mRuleUrl)) {
            WebViewActivity_.intent(this).extra("title", "比赛章程").extra("url", mRuleUrl).start();
        }
    }

    /**
     * Passes the filtered levels string and the current selection so the list can mark the chosen
     * row; the choice returns through onItemSelectCallBack.
     */
    public void toLevelSelectList(int levelListSelectedPosition) {
        ActivityRegisterItemSelectListActivity_.intent(this).extra("category", "level").extra("needSearch", false)
                .extra("levelsData", mLevels).extra("selectedPosition", levelListSelectedPosition).startForResult(REQ_CODE_ITEM_SELECT);
    }

    /**
     * Only the "level" category is handled; other categories and non-OK results leave the form
     * unchanged.
     */
    @OnActivityResult(REQ_CODE_ITEM_SELECT)
    public void onItemSelectCallBack(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String category = data.getStringExtra("category");
            switch (category) {
                case "level": {
                    updateLevelSelect(data);
                    break;
                }
            }
        }
    }

    /**
     * After a successful login the whole screen is set up again; otherwise this screen closes and
     * the main screen opens.
     */
    @OnActivityResult(REQ_CODE_LOGIN)
    public void onLoginCallBack(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            init();
        } else {
            finish();
            MainActivity_.intent(this).start();
        }
    }

    /**
     * A missing "selectedPosition" extra gives -1, which leaves the current name and id unchanged.
     */
    private void updateLevelSelect(Intent data) {
        mLevelListSelectedPosition = data.getIntExtra("selectedPosition", -1);

        if (mLevelListSelectedPosition >= 0) {
            try {
                // Name and id are both taken from the levels shown in the list, at the position
                // returned by the list.
                if (mJsonlevels == null && mLevels != null) {
                    // Parses lazily for the case where the list returned before the contest-detail
                    // response had set mJsonlevels.
                    mJsonlevels = new JSONArray(mLevels);
                }
                mTvLevelContent.setText(mJsonlevels.getJSONObject(mLevelListSelectedPosition).getString("name"));
                mLevelId = mJsonlevels.getJSONObject(mLevelListSelectedPosition).getString("id");
                Log.d(TAG, "mLevelId ===== " + mLevelId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The category extra tells the scanner what kind of code to read; the result comes back in
     * onQRCodeCallBack.
     */
    public void scanQRCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("category", "contestEntryCodeQRCode");
        startActivityForResult(intent, REQ_CODE_SCAN_QR_CODE);
    }

    /**
     * Fills the entry-code field with the scanned code whether or not the contest requires one.
     */
    @OnActivityResult(REQ_CODE_SCAN_QR_CODE)
    public void onQRCodeCallBack(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            mChildEntryCardCode = data.getStringExtra("entryCode");
            mEtContestNumber.setText(mChildEntryCardCode);

            // Codes with dots carry an agency id in their last segment, for example "x.y.42" gives
            // "42", which is checked against this contest on the server.
            if (mChildEntryCardCode.contains(".")) {
                String[] agencyId = mChildEntryCardCode.split("\\.");

                ReqContestAgencyDetails reqContestAgencyDetails = new ReqContestAgencyDetails();
                reqContestAgencyDetails.setAgencyId(agencyId[agencyId.length - 1]);
                reqContestAgencyDetails.setContestId(mContestId);
                reqContestAgencyDetails.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                    }

                    @Override
                    public void onCompleted(String response) {
                        JSONObject resp = null;
                        try {
                            resp = new JSONObject(response);
                            if (resp.getBoolean("success")) {
                                JSONObject result = JsonUtils.getObjectValue(resp, "result");
                                // An empty result object means the agency is not found for this
                                // contest, so a wrong-code hint is shown; the scanned code itself
                                // stays in the field.
                                if (result.length() == 0) {
                                    Toast.makeText(ContestRegisterActivity.this, getString(R.string.participant_info_wrong_code_hint), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                    }
                });
                reqContestAgencyDetails.startRequest();
            }
        }
    }

    /**
     * Validates first, then posts only when the user confirms in the dialog; cancelling just
     * closes it.
     */
    @Click(R.id.btn_confirm_enroll)
    public void enrollClick() {
        if (checkForm()) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    enrollPost();
                }
            });
            confirmDialog.setCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Loads the contest details for mContestId, sending the stored latitude and longitude, and
     * refreshes the shown name, zone, entry-code row, rules page and levels from the reply.
     */
    private void getContestData() {
        ReqContest reqContest = new ReqContest();

        reqContest.setLatitude(SPUtils.getLatitude());
        reqContest.setLongitude(SPUtils.getLongitude());
        reqContest.setContestId(mContestId).setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                // The loading dialog is shown when the request starts and is hidden on both
                // completion paths.
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                hideLoadingDialog();
                JSONObject resp = null;
                try {
                    resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        JSONObject contestDetailsData = JsonUtils.getObjectValue(resp, "result");
                        mRuleUrl = JsonUtils.getStringValue(contestDetailsData, "website");
                        // getBoolean throws when either flag is absent; the catch below then skips
                        // the remaining updates, so mLevels keeps the value from the intent.
                        isEntryCardRequired = contestDetailsData.getBoolean("isEntryCdRequired");
                        isNationalIdRequired = contestDetailsData.getBoolean("isNationalIdRequired");
                        // handleMLevels never returns null, so from here mLevels is at least "[]"
                        // and the null check further down always passes.
                        mLevels = handleMLevels(JsonUtils.getArrayValue(contestDetailsData,"levels")).toString();

                        String contestName = JsonUtils.getStringValue(contestDetailsData, "name");
                        // The zone shown is the city name inside the contest's "address" object.
                        String contestZone = JsonUtils.getStringValue(JsonUtils.getObjectValue(contestDetailsData, "address"), "cityName");

                        if (!ValidateUtils.isEmpty(contestName)) {
                            mTxtContestName.setText(contestName);
                        }
                        if (!ValidateUtils.isEmpty(contestZone)) {
                            mTxtContestZone.setText(contestZone);
                        }
                        if (isEntryCardRequired) {
                            mRlEnrollNumberView.setVisibility(View.VISIBLE);
                        } else {
                            mRlEnrollNumberView.setVisibility(View.GONE);
                        }

                        if (mLevels != null) {
                            Log.d(TAG, "mLevels ======= " + mLevels);
                            try {
                                // Parsed once here so updateLevelSelect can read entries by
                                // position without reparsing.
                                mJsonlevels = new JSONArray(mLevels);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (JsonUtils.hasErrorMsg(resp)) {
                        Toast.makeText(ContestRegisterActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Logs the Volley error; the screen keeps the values taken from the intent.
                Log.e(TAG, error.toString());
                hideLoadingDialog();
            }
        });
        reqContest.startRequest();
    }

    /**
     * 处理Levels，过滤掉已删除的项
     */
    private JSONArray handleMLevels(JSONArray levels) {
        // Copies every level whose "status" is not "deleted" into a new array, in the same order.
        // For example, statuses active, deleted, active give two entries, and list position 1 then
        // means the third original entry. An entry without "status" throws, and the catch returns
        // only the entries copied before it.
        JSONArray result = new JSONArray();
        if (levels != null) {
            try {
                if (levels.length() > 0) {
                    for (int i = 0; i < levels.length(); i++) {
                        if (!"deleted".equals(levels.getJSONObject(i).getString("status"))) {
                            result.put(levels.getJSONObject(i));
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
