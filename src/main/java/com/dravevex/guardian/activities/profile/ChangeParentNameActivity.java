/*
 * Lets the user edit the parent's name, prefilling the field from the cached profile. When the
 * network is available, init sets up the action bar, a delayed keyboard pop-up and the confirm
 * handler. Confirming checks the network again, requires a trimmed name of 2 to 16 characters and
 * sends ReqChangeParentName. On success the cached user info takes the new name, and the activity
 * returns RESULT_OK with a DATA_CHANGED extra and finishes. Without a network, an error page
 * replaces the content, and its reload restores the content and rebinds the confirm handler.
 */
package com.dravevex.guardian.activities.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.request.ReqChangeParentName;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_parents_name)
public class ChangeParentNameActivity extends BaseFragmentActivity {
    private static final String TAG = ChangeParentNameActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;
    @ViewById
    EditText edttext_change_parent_name;
    @ViewById
    Button btn_change_parent_name_confirm;
    @ViewById
    RelativeLayout rl_change_parent_name_container;
    @ViewById
    LinearLayout ll_content;

    /**
     * Trimmed name from the latest confirm click; the success callback saves this field, so it
     * writes the value that was sent.
     */
    String parentName;
    /**
     * User info loaded in the success callback; when none is stored, the local update is skipped.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * The name is prefilled before the network check, so it is already in place when the error
     * page's reload restores the content. When offline, the action bar, keyboard and confirm
     * handler are not set up here.
     */
    @AfterViews
    public void init() {
        // 初始化输入框
        edttext_change_parent_name.setText(UserInfoUtils.getProfileInfo().getName());
        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            // 初始化ActionBar
            initActionBar();

            // 初始化键盘
            initKeyboard();

            // 确认按钮点击事件处理
            confirmBtnClick();
        }
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.parent_name_ab_title));
    }

    /**
     * 初始化键盘
     */
    private void initKeyboard() {
        // One-shot 500 ms timer that cancels itself and posts to the UI thread. The selection puts
        // the cursor after the last character of the prefilled name, for example at index 2 for a
        // two-character name.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                ChangeParentNameActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        edttext_change_parent_name.setFocusable(true);
                        edttext_change_parent_name.setFocusableInTouchMode(true);
                        edttext_change_parent_name.requestFocus();
                        edttext_change_parent_name.setSelection(edttext_change_parent_name.getText().length());
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(edttext_change_parent_name, 0);
                    }
                });
            }
        }, 500);
    }

    /**
     * 确认按钮点击事件处理
     */
    private void confirmBtnClick() {
        // Called from init and again from the error page's reload; each call replaces the button's
        // click listener rather than adding another one.
        btn_change_parent_name_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetAvilible()) {
                    Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    showErrorPage();
                } else {
                    parentName = edttext_change_parent_name.getText().toString().trim();
                    if ("".equals(parentName)) {
                        Toast.makeText(ChangeParentNameActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    } else if (parentName.length() < 2 || parentName.length() > 16) {
                        Toast.makeText(ChangeParentNameActivity.this, "限2～16个字符以内", Toast.LENGTH_SHORT).show();
                    } else {
                        ReqChangeParentName reqChangeParentName = new ReqChangeParentName();
                        reqChangeParentName.setName(parentName);
                        reqChangeParentName.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                            @Override
                            public void onStarted(BaseRequestWithVolley request) {
                            }

                            @Override
                            public void onCompleted(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    if (result.getBoolean("success")) {
                                        // 修改成功
                                        // 此处需要修改本地个人信息中的姓名
                                        mUserInfoBean = UserInfoUtils.getUserInfo();
                                        // Only a stored user info is updated; even when none
                                        // exists, the caller still gets RESULT_OK and the success
                                        // toast.
                                        if (mUserInfoBean != null) {
                                            mUserInfoBean.setName(parentName);
                                            UserInfoUtils.saveUserInfo(mUserInfoBean);
                                        }

                                        //传递一下数据改变过来的信号
                                        Intent intent = new Intent();
                                        intent.putExtra("DATA_CHANGED", true);
                                        ChangeParentNameActivity.this.setResult(RESULT_OK, intent);
                                        Toast.makeText(ChangeParentNameActivity.this, R.string
                                                .parent_name_success_msg, Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else if (result.has("error")) {
                                        // 返回错误信息
                                        if (result.getJSONObject("error").has("message")) {
                                            // The failure toast needs both an error object and a
                                            // message; a failure reply without them leaves the
                                            // screen unchanged and silent.
                                            Toast.makeText(ChangeParentNameActivity.this, result.getJSONObject
                                                    ("error").getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // JSON errors are only logged and leave the screen open.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onEndedWithError(VolleyError error) {
                                // A Volley error only shows a toast and keeps the form, unlike the
                                // offline check, which switches to the error page.
                                Toast.makeText(ChangeParentNameActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        reqChangeParentName.startRequest();
                    }
                }
            }
        });
    }



    // 显示提示界面
    private void showErrorPage() {
        // The blank page is built on rl_change_parent_name_container. Reload clears that
        // container, puts ll_content back and rebinds confirm, but it does not re-run
        // initActionBar or initKeyboard.
        BlankPageView mBlankPageView = new BlankPageView(rl_change_parent_name_container, true,
                BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                rl_change_parent_name_container.removeAllViews();
                rl_change_parent_name_container.addView(ll_content);
                confirmBtnClick();
            }
        });
        mBlankPageView.show();
    }

}
