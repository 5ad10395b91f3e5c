/*
 * Settings screen with a list of rows for feedback, a service hotline call and about-us, plus
 * image-cache clearing and logout. Row taps are routed by list position, so the adapter's row
 * order must match switch cases 0 to 2. Logout first clears the unread state and sends a sign-out
 * request. Whatever the response or error, it then wipes local user data, re-initialises the
 * database, broadcasts reloads and opens the login screen. The cache size label is read once at
 * start and refreshed only after a confirmed clear.
 */
package com.dravevex.guardian.activities.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.adapter.profile.SettingInfoListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.request.ReqUserSignout;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.BadgeUtils;
import com.dravevex.guardian.tools.DialogUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.SystemInfoUtils;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.rong.RongCloudManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting) public class SettingActivity extends BaseFragmentActivity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    SettingInfoListAdapter mSettingInfoListAdapter;
    /**
     * Injected from a string-array resource; the whole array is passed to sendTabReloadBroadcast
     * during logout.
     */
    @StringArrayRes String[] tab_ids;

    @ViewById(R.id.action_bar_customer) RelativeLayout action_bar_customer;
    @ViewById Button btn_setting_logout;
    @ViewById ListView lVi_setting_info;
    @ViewById RelativeLayout rl_setting_info_clear_cache;
    @ViewById TextView txt_setting_cache_size;

    @AfterViews public void init() {
        initActionBar();
        initList();
    }

    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.setting_info_ab_title));
    }

    private void initList() {
        mSettingInfoListAdapter = new SettingInfoListAdapter(this);
        lVi_setting_info.setAdapter(mSettingInfoListAdapter);
        // Read once here; clearCache re-reads it after clearing so the label shows the size after
        // the clear.
        txt_setting_cache_size.setText(ImageUtils.getImageCacheSize());
        initSettingListClick();

        // INVISIBLE keeps the layout stable, and while the button is hidden onLogoutClick cannot
        // be reached. The check happens only when the screen is built.
        if (UserInfoUtils.isLogined()) {
            btn_setting_logout.setVisibility(View.VISIBLE);
        } else {
            btn_setting_logout.setVisibility(View.INVISIBLE);
        }
    }

    private void initSettingListClick() {
        lVi_setting_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is feedback, 1 is the hotline and 2 is about-us; any other position
                // does nothing.
                switch (position) {
                case 0:
                    // Feedback needs a logged-in user; otherwise only a short toast is shown and
                    // no screen opens.
                    if(UserInfoUtils.isLogined()){
                        FeedbackActivity_.intent(SettingActivity.this).start();
                    }else{
                        Toast.makeText(SettingActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Without loaded system info there is no hotline number to show, so the tap
                    // does nothing.
                    if (SystemInfoUtils.getSystemInfo() != null) {
                        // CALL_PHONE is requested at runtime before the dialog because ACTION_CALL
                        // dials directly and needs that permission.
                        Acp.getInstance(SettingActivity.this).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CALL_PHONE).build(), new AcpListener() {
                            @Override public void onGranted() {
                                // The number is read inside the grant callback, then used both as
                                // the dialog text and as the tel: URI.
                                final String tel = SystemInfoUtils.getSystemInfo().getServiceLine();
                                DialogUtils.showAlertDialog(SettingActivity.this, tel,
                                        new DialogUtils.OnAlertOperationCallbackListener() {
                                            @Override public void onConfirm(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_CALL);
                                                intent.setData(Uri.parse("tel:" + tel));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }

                                            @Override public void onCancel(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            }

                            // A denial leaves the screen as it is and shows nothing.
                            @Override public void onDenied(List<String> permissions) {

                            }
                        });
                    }
                    break;
                case 2:
                    AboutUsActivity_.intent(SettingActivity.this).start();
                    break;
                }
            }
        });
    }

    @Click(R.id.rl_setting_info_clear_cache) public void clearCache() {
        // Confirming clears the cache and refreshes the size label; cancelling only dismisses the
        // dialog.
        DialogUtils.showAlertDialog(this, getString(R.string.setting_dialog_txt),
                new DialogUtils.OnAlertOperationCallbackListener() {
                    @Override public void onConfirm(DialogInterface dialog, int which) {
                        ImageUtils.clearDishImageCache();
                        txt_setting_cache_size.setText(ImageUtils.getImageCacheSize());
                        dialog.dismiss();
                    }

                    @Override public void onCancel(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Click(R.id.btn_setting_logout) public void onLogoutClick() {
        showLogoutConfirmDialog();
    }

    private void showLogoutConfirmDialog() {
        // Logout always passes through this confirmation; the empty negative handler relies on
        // AlertDialog dismissing itself when a button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setMessage(getString(R.string.setting_logout_dialog_txt));
        builder.setPositiveButton(getString(R.string.setting_dialog_confirm),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        logout();
                    }
                });
        builder.setNegativeButton(getString(R.string.setting_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }

    public void logout(){
        Log.d(TAG,"退出账户");
        // The unread state is cleared before the request is sent, so it is reset even when
        // sign-out fails.
        UnreadSignManage unreadSignManage = UnreadSignManage.getInstance();
        unreadSignManage.logout();
        ReqUserSignout reqUserSignout = new ReqUserSignout();
        reqUserSignout.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
            @Override public void onStarted(BaseRequestWithVolley request) {

            }

            @Override public void onCompleted(String responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Both branches, and the JSON parse failure below, call resetUserInfo, so the
                    // local sign-out never depends on the server's answer.
                    if(jsonObject.getBoolean("success")){
                        resetUserInfo();
                    }else{
                        resetUserInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetUserInfo();
                }
            }

            @Override public void onEndedWithError(VolleyError error) {
                // A network or server error also ends in a full local reset.
                resetUserInfo();
            }
        });
        reqUserSignout.startRequest();
    }

    private void resetUserInfo(){
        // Order matters: database rows, the unpaid counter, user and profile info and the rong
        // token are cleared. Subscription defaults and an empty origin login type are restored
        // before the RongCloud session ends.
        DBContext.getInstance().removeAll();
        SPUtils.put("unpayed_num", 0);
        UserInfoUtils.clearUserInfo();
        UserInfoUtils.clearProfileInfo();
        SPUtils.remove("rong_token");
        SPUtils.saveDefaultSubscribeAgeGrade();
        SPUtils.saveDefaultSubscribeSubjects();
        SPUtils.saveOriginLoginType("");
        RongCloudManager.logout();

        // The database is set up again after removeAll, then the city list is re-synced with a
        // null argument so city data exists for the next session.
        DBContext.init(App.getCon()); // 再初始化
        DBContext.getInstance().syncCityList(null);

        // Sent after the local data is cleared, so listeners reading unread counts see the reset
        // state.
        sendLocalBroadcast(AppConstant.BROADCAST_ACTION_UNREAD_MESSAGE);

        sendTabReloadBroadcast(tab_ids); // 重新加载所有tab
        BadgeUtils.resetBadgeCount(this);
        // finish only schedules destruction, so the login screen still starts and settings does
        // not stay on the back stack.
        finish();
        LoginActivity_.intent(this).start(); // 页面转向
    }
}
