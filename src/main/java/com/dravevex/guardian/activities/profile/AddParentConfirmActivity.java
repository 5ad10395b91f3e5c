/*
 * A form that takes a new parent's name, mobile number and relationship, then submits the number
 * and role with ReqGuardianAdd. init reads optional name and mobile extras, formats an 11-digit
 * mobile as three groups (3-4-4) split by spaces, and attaches text watchers. phoneNumberWatcher
 * keeps those spaces while typing and enables the confirm button only at 13 characters (11 digits
 * plus two spaces). addParentConfirm strips the spaces, validates, sends the request, and on
 * success sets RESULT_OK and finishes so the caller reloads. mRole starts as father and changes
 * only through the relation dialog; mInitialized decides whether the error page's reload reruns
 * init or resubmits.
 */
package com.dravevex.guardian.activities.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqGuardianAdd;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.DialogChoice;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_parent_confirm)
public class AddParentConfirmActivity extends BaseFragmentActivity {
    private static final String TAG = AddParentConfirmActivity.class.getSimpleName();

    @ViewById
    EditText edtTxt_profile_add_parent_confirm_parent_name, edtTxt_profile_add_parent_confirm_phone_number;
    @ViewById
    Button btn_profile_add_parent_confirm;
    @ViewById
    ImageView imgView_add_parent_name_clear, imgView_add_parent_phone_clear;
    @ViewById
    RelativeLayout action_bar_customer,rl_add_parent_confirm_container;
    @ViewById(R.id.txt_add_parent_relation)
    TextView mTxtParentRelation;
    @ViewById
    LinearLayout ll_content;


    /**
     * The two display labels also serve as case constants in changeRelationDialog's switch, and
     * the two role strings are what the request sends.
     */
    private final String RELATION_FATHER_IN_CHINESE = "父亲";
    private final String RELATION_MOTHER_IN_CHINESE = "母亲";
    private final String ROLE_FATHER = "father";
    private final String ROLE_MOTHER = "mother";
    /**
     * Defaults to father, matching the label init sets on mTxtParentRelation.
     */
    String mRole = ROLE_FATHER;
    /**
     * Set only at the end of init's network branch.
     */
    private boolean mInitialized = false;

    @AfterViews
    public void init() {
        if(!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        }else {
            String userName = this.getIntent().getStringExtra("userName");
            String userMobile = this.getIntent().getStringExtra("userMobile");
            // Watchers are attached before the prefill setText calls, so a prefilled name already
            // shows its clear icon.
            edtTxt_profile_add_parent_confirm_phone_number.addTextChangedListener(phoneNumberWatcher);
            edtTxt_profile_add_parent_confirm_parent_name.addTextChangedListener(nameWatcher);

            if (!ValidateUtils.isEmpty(userName)) {
                edtTxt_profile_add_parent_confirm_parent_name.setText(userName);
            }
            if (!ValidateUtils.isEmpty(userMobile)) {
                // Example: "138-1234 5678" becomes "13812345678" (11 chars), and the loop inserts
                // a space before index 3 and index 7, giving "138 1234 5678". A number that is not
                // 11 digits after stripping is shown stripped but without spaces.
                userMobile = userMobile.replace(" ", "").replace("-", "");
                if (userMobile.length() == 11) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < userMobile.length(); i++) {
                        if (i == 3 || i == 7) {
                            sb.append(" ");
                        }
                        sb.append(userMobile.charAt(i));
                    }

                    userMobile = sb.toString();
                }
                edtTxt_profile_add_parent_confirm_phone_number.setText(userMobile);
            }


            mTxtParentRelation.setText(RELATION_FATHER_IN_CHINESE);


            String parentPhoneNumber = edtTxt_profile_add_parent_confirm_phone_number.getText().toString();
            // With no prefilled number the button starts disabled and grey; phoneNumberWatcher
            // enables it once the text reaches 13 characters.
            if ("".equals(parentPhoneNumber)) {
                btn_profile_add_parent_confirm.setBackgroundResource(R.drawable.shape_button_invalid);
                btn_profile_add_parent_confirm.setEnabled(false);
            }
            initActionBar();
            mInitialized = true;
        }

    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.add_parent_confirm_ab_title));
    }

    @Click(R.id.btn_profile_add_parent_confirm)
    public void addParentConfirm() {
        if(!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        }else {
            // Spaces are removed, so "138 1234 5678" is validated and sent as "13812345678".
            // Checks run in order: empty mobile, empty name, phone format, and only the first
            // failure is reported.
            String mobile = edtTxt_profile_add_parent_confirm_phone_number.getText().toString().trim().replace(" ", "");
            String parentName = edtTxt_profile_add_parent_confirm_parent_name.getText().toString().trim();
            if (ValidateUtils.isEmpty(mobile)) {
                Toast.makeText(this, R.string.add_parent_confirm_phone_empty_msg, Toast.LENGTH_SHORT).show();
            } else if (ValidateUtils.isEmpty(parentName)) {
                Toast.makeText(this, R.string.add_parent_confirm_name_empty_msg, Toast.LENGTH_SHORT).show();
            } else if (!ValidateUtils.isPhoneNumber(mobile)) {
                Toast.makeText(this, R.string.add_parent_confirm_right_phone_check_msg, Toast.LENGTH_SHORT).show();
            } else {
                ReqGuardianAdd request = new ReqGuardianAdd();
                request.setMobile(mobile);
                request.setRole(mRole);
                request.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley request) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onCompleted(String response) {
                        // If success is false and there is no error message, the dialog closes
                        // with no feedback.
                        hideLoadingDialog();
                        try {
                            JSONObject resResult = new JSONObject(response);
                            if (resResult.getBoolean("success")) {
                                Toast.makeText(AddParentConfirmActivity.this, getString(R.string.add_parent_success_message_txt), Toast.LENGTH_SHORT).show();
                                // RESULT_OK makes AddParentActivity reload its guardian list.
                                setResult(RESULT_OK);
                                finish();
                            } else if (JsonUtils.hasErrorMsg(resResult)) {
                                Toast.makeText(AddParentConfirmActivity.this, JsonUtils.getErrorMsg(resResult), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError error) {
                        hideLoadingDialog();
                        Log.e(TAG, error.toString());
                        Toast.makeText(AddParentConfirmActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
                request.startRequest();
            }
        }
    }

    private void showErrorPage(){
        BlankPageView mBlankPageView = new BlankPageView(rl_add_parent_confirm_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rl_add_parent_confirm_container.removeAllViews();
                rl_add_parent_confirm_container.addView(ll_content);
                // Reload runs init if it has not completed yet; otherwise it submits again.
                if (mInitialized) {
                    addParentConfirm();
                } else {
                    init();
                }
            }
        });
        mBlankPageView.show();
    }

    private final TextWatcher phoneNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // count == 1 means one character was typed. Example: typing "1","3","8" gives length
            // 3, so a space is appended to make "138 " with the cursor at the end. The setText
            // re-enters this watcher with a larger count, so no branch runs again.
            int len = s.toString().length();
            if (count == 1) {
                if (len == 3 || len == 8) {
                    edtTxt_profile_add_parent_confirm_phone_number.setText(s + " ");
                    edtTxt_profile_add_parent_confirm_phone_number.setSelection(edtTxt_profile_add_parent_confirm_phone_number.getText().toString().length());
                } else if ((len == 4 || len == 9) && s.charAt(len - 1) != ' ') {
                    edtTxt_profile_add_parent_confirm_phone_number.setText(s.subSequence(0, len - 1) + " " + s.charAt(len - 1));
                    edtTxt_profile_add_parent_confirm_phone_number.setSelection(edtTxt_profile_add_parent_confirm_phone_number.getText().toString().length());
                } else if (len == 13) {
                    btn_profile_add_parent_confirm.setEnabled(true);
                    btn_profile_add_parent_confirm.setBackgroundResource(R.drawable.btn_selector);
                }
            } else if (count == 0) {
                if (len == 4 || len == 9) {
                    CharSequence temp = s.subSequence(0, len - 1);
                    edtTxt_profile_add_parent_confirm_phone_number.setText(temp);
                    edtTxt_profile_add_parent_confirm_phone_number.setSelection(temp.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.toString().length();

            if (!ValidateUtils.isEmpty(edtTxt_profile_add_parent_confirm_phone_number.getText().toString().trim())) {
                imgView_add_parent_phone_clear.setVisibility(View.VISIBLE);
            } else {
                imgView_add_parent_phone_clear.setVisibility(View.GONE);
            }

            // Any length other than 13 disables the button, so together with onTextChanged it is
            // enabled only at exactly 13 characters.
            if (len != 13) {
                btn_profile_add_parent_confirm.setBackgroundResource(R.drawable.shape_button_invalid);
                btn_profile_add_parent_confirm.setEnabled(false);
            }
        }
    };

    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!ValidateUtils.isEmpty(edtTxt_profile_add_parent_confirm_parent_name.getText().toString().trim())) {
                imgView_add_parent_name_clear.setVisibility(View.VISIBLE);
            } else {
                imgView_add_parent_name_clear.setVisibility(View.GONE);
            }
        }
    };

    @Click(R.id.imgView_add_parent_phone_clear)
    public void clearPhoneNumber() {
        // Clearing the text goes through phoneNumberWatcher, which hides the clear icon and
        // disables the button.
        edtTxt_profile_add_parent_confirm_phone_number.setText("");
    }

    @Click(R.id.imgView_add_parent_name_clear)
    public void clearName(){
        edtTxt_profile_add_parent_confirm_parent_name.setText("");
    }

    @Click(R.id.txt_add_parent_relationship_info)
    public void chooseRelationship(){
        changeRelationDialog();
    }

    /*
    *
    * 关系修改
    * */
    private void changeRelationDialog() {
            // The labels offered here must match the case constants below, so the chosen label
            // maps to a role.
            ArrayList<String> selectItems = new ArrayList();
            selectItems.add(RELATION_FATHER_IN_CHINESE);
            selectItems.add(RELATION_MOTHER_IN_CHINESE);
            DialogChoice.getSelectDialog(this, selectItems, "关系选择", new DialogChoice.CallBackInterfaceForResult() {
                @Override
                public void callBackFunction(String selectItem) {
                    // Only these two labels can arrive from the dialog; any other value would
                    // leave mRole and the label unchanged.
                    switch (selectItem){
                        case RELATION_FATHER_IN_CHINESE:
                            mRole = ROLE_FATHER;
                            mTxtParentRelation.setText(RELATION_FATHER_IN_CHINESE);
                            break;
                        case RELATION_MOTHER_IN_CHINESE:
                            mRole = ROLE_MOTHER;
                            mTxtParentRelation.setText(RELATION_MOTHER_IN_CHINESE);
                            break;
                    }
                }
            });

    }
}
