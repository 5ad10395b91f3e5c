/*
 * Collects a parent's name and mobile number to ask for a callback, prefilling both fields from
 * the stored user info once the views are injected. On confirm it validates the two fields and,
 * only if both pass, sends a ReqRatingRate of type "callback" whose target id is the "id" intent
 * extra and whose user id comes from the stored user info. The request listener shows a loading
 * dialog when the request starts and hides it on completion or error. On success it shows a toast
 * and closes the screen; otherwise it shows the server's error message when one is present.
 */
package com.dravevex.guardian.activities.city.school;

import android.util.Log;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.request.ReqRatingRate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@EActivity(R.layout.activity_advice_call)
public class AdviceCallActivity extends BaseFragmentActivity {
    private static final String TAG = AdviceCallActivity.class.getSimpleName();
    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;
    @ViewById(R.id.edit_parent_name)
    EditText mParentName;
    @ViewById(R.id.edit_call_mobile)
    EditText mCallMobile;
    private UserInfoBean mUserInfo;
    private String mId;

    @AfterViews
    public void init() {
        initActionBar();
        // The stored user info and its contact are dereferenced here and in ratingRate, so both
        // must be present when the screen opens.
        mUserInfo = UserInfoUtils.getUserInfo();
        // Becomes the request's target id; it stays null if the launching intent has no "id"
        // extra.
        mId = getIntent().getStringExtra("id");
        mParentName.setText(mUserInfo.getName());
        mCallMobile.setText(mUserInfo.getContact().getMobile());
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        final String abTitle = getString(R.string.promote_advice_call_ab_title);
        setCustomActionBarTitle(abTitle);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: name not empty,
     * mobile not blank, then mobile in phone format.
     */
    @Click(R.id.btn_confirm)
    public void confirm() {
        if (!ValidateUtils.isStrNotEmpty(mParentName.getText().toString())) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
        }
        else if (mCallMobile.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.login_input_username_toast), Toast.LENGTH_SHORT).show();
        }
        else if (!ValidateUtils.isPhoneNumber(mCallMobile.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.login_input_right_phone_number_toast), Toast.LENGTH_SHORT).show();
        }
        else {
            ratingRate();
        }
    }

    /**
     * The request carries only the target id and the stored user id, not the text typed into the
     * two fields.
     */
    private void ratingRate() {
        ReqRatingRate reqRatingRate = new ReqRatingRate();
        reqRatingRate.setType("callback");
        reqRatingRate.setTargetId(mId);
        reqRatingRate.setUserId(mUserInfo.get_id());
        reqRatingRate.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override
            public void onStarted(BaseRequestWithVolley request) {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    Log.d(TAG, "result ===== " + result);
                    // getBoolean throws JSONException when "success" is missing, which the catch
                    // below only logs.
                    if (result.getBoolean("success")) {
                        Toast.makeText(AdviceCallActivity.this, "已将您的信息提交，稍后客服人员将会与您联系", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else if (result.has("error") && result.getJSONObject("error").has("message")) {
                        Toast.makeText(AdviceCallActivity.this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog is hidden whether or not the response
                // parses.
                hideLoadingDialog();
            }

            @Override
            public void onEndedWithError(VolleyError error) {
                // Network errors only hide the dialog; the user gets no message.
                hideLoadingDialog();
            }
        });
        reqRatingRate.startRequest();
    }
}
