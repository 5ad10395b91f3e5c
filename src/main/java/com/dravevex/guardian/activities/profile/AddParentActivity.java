/*
 * Shows the guardians of the logged-in user's first child and lets the user add another parent,
 * either by picking a phone contact or by typing the details by hand. init builds the action bar
 * and, when a network is available, loads the list through a ReqChild request; a successful
 * response is parsed into a ChildInfoBean and handed to AddParentListAdapter. The add button opens
 * a two-item DialogChoice. The contacts path requests READ_CONTACTS and launches the system
 * picker, and onActivityResult pulls out the name and phone numbers before opening
 * AddParentConfirmActivity_. When that confirm screen returns RESULT_OK the list is loaded again.
 * Without a network a BlankPageView covers the content, and its reload button restores the layout
 * and retries.
 */
package com.dravevex.guardian.activities.profile;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.profile.AddParentListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.ChildInfoBean;
import com.dravevex.guardian.request.ReqChild;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_parent)
public class AddParentActivity extends BaseFragmentActivity {
    private static final String TAG = AddParentActivity.class.getSimpleName();

    @ViewById
    ListView lVi_profile_add_parent_list;
    @ViewById
    RelativeLayout rl_add_parent_container,action_bar_customer;
    @ViewById
    LinearLayout ll_content;

    @StringArrayRes
    String[] tab_ids;

    /**
     * The two request codes tell apart the results handled in onActivityResult: 0 for the contact
     * picker and 1 for the confirm screen.
     */
    private final int REQ_CODE_READ_CONTACTS = 0;
    private final int REQ_CODE_ADD_PARENT = 1;

    @AfterViews
    public void init(){
        initActionBar();
        // initParentList repeats this check because the error page's reload calls it directly.
        if(!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            initParentList();
        }

    }

    private void initActionBar() {
        View backButton = action_bar_customer.findViewById(R.id.ll_add_parent_ab_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        View addParentButton = action_bar_customer.findViewById(R.id.ll_add_parent_ab_add_btn);
        // The add button only gets a click listener if a network exists when the action bar is
        // built; the error page's reload calls initActionBar again, so the listener can still be
        // attached later.
        if(CommonUtils.isNetAvilible()){
            addParentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> selectItems = new ArrayList();
                    // These two labels are matched by exact string in addParent's switch, so a
                    // change here must be made there as well.
                    selectItems.add("从手机通讯录添加");
                    selectItems.add("手动输入添加");
                    DialogChoice.getSelectDialog(AddParentActivity.this, selectItems, null, new DialogChoice.CallBackInterfaceForResult() {
                        @Override
                        public void callBackFunction(String selectItem) {
                            addParent(selectItem);
                        }
                    });
                }
            });
        }
    }

    /******************************回归初始化进入页面*****************************/

    private void initParentList(){
        // Guards run in order: network, login, at least one child. Only the last branch sends a
        // request; the others show a toast and leave the list empty.
        if(!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else if (!UserInfoUtils.isLogined()) {
            Toast.makeText(this, R.string.add_parent_logout_status_msg, Toast.LENGTH_SHORT).show();
        } else if (UserInfoUtils.getProfileInfo().getChildren() == null || UserInfoUtils.getProfileInfo().getChildren().length == 0) {
            Toast.makeText(this, R.string.add_parent_no_child_status_msg, Toast.LENGTH_SHORT).show();
        } else {
            ReqChild reqChild = new ReqChild();
            // Only the first child's id is requested, so guardians of any other children are not
            // listed.
            reqChild.setChildId(UserInfoUtils.getProfileInfo().getChildren()[0].get_id());
            reqChild.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                @Override
                public void onStarted(BaseRequestWithVolley request) {
                    showLoadingDialog();
                }

                @Override
                public void onCompleted(String response) {
                    Log.d(TAG, "ReqChild response = " + response);
                    try {
                        JSONObject resResult = new JSONObject(response);
                        if(resResult.getBoolean("success")) {
                            // A successful load sets RESULT_OK with DATA_CHANGED true, so the
                            // caller receives it whenever this screen later finishes.
                            Intent intent = new Intent();
                            intent.putExtra("DATA_CHANGED", true);
                            setResult(RESULT_OK, intent);
                            ChildInfoBean childInfoBean = JsonUtils.convertJsonObjToBean(resResult.getJSONObject("result"), ChildInfoBean.class);
                            lVi_profile_add_parent_list.setAdapter(new AddParentListAdapter(AddParentActivity.this, childInfoBean.getGuardians()));
                            int len = childInfoBean.getGuardians().length;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The loading dialog is hidden after success, after success false (list
                    // unchanged) and after a parse failure alike.
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {
                    hideLoadingDialog();
                }
            });
            reqChild.startRequest();
        }
    }


    /******************************添加新家长方法*****************************/

    private void addParent(String addWayStr){
        switch (addWayStr){
            case "从手机通讯录添加":
                // Acp asks for the permission at runtime; only onGranted opens the picker, and a
                // denial does nothing.
                Acp.getInstance(AddParentActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.READ_CONTACTS).build(),new AcpListener(){
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, REQ_CODE_READ_CONTACTS);
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
                break;

            case "手动输入添加":
                // Manual entry passes null name and mobile, so the confirm form opens with empty
                // fields.
                toAddParentConfirm(null, null);
                break;
        }
    }

    /*
    * 添加新家长结果处理
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_READ_CONTACTS:
                    ContentResolver reContentResolverol = getContentResolver();
                    Uri contactData = data.getData();
                    // The picked contact URI points at one contact row, so moveToFirst lands on it
                    // and its name and _ID are read from there.
                    Cursor cursor = managedQuery(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    String username = cursor.getString(cursor.getColumnIndex("display_name"));
                    String phoneNumber = "";
                    ArrayList<String> phoneNumbers = new ArrayList<String>();
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    //得到手机号码
                    Cursor phones = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    while (phones.moveToNext()) {
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumbers.add(phoneNumber);
                    }
                    phones.close();
                    Log.d(TAG, "username:" + username + " phoneNumber:" + phoneNumber + " phoneNumbers:" + phoneNumbers.toString());
                    // Zero numbers sends just the name, one number is used directly, and two or
                    // more (for example a home and a mobile entry) open a chooser.
                    switch (phoneNumbers.size()) {
                        case 0:
                            toAddParentConfirm(username, null);
                            break;
                        case 1:
                            toAddParentConfirm(username, phoneNumbers.get(0));
                            break;
                        default:
                            DialogChoice.getSelectDialog(this, phoneNumbers, "请选择手机号", new DialogChoice.CallBackInterfaceForResult() {
                                @Override
                                public void callBackFunction(String selectItem) {
                                    toAddParentConfirm(username, selectItem);
                                }
                            });
                            break;
                    }
                    break;
                case REQ_CODE_ADD_PARENT:
                    // The confirm screen returns RESULT_OK only after a successful add, so
                    // reloading here makes the new guardian appear.
                    initParentList();
                    break;
            }
        }
    }

    private void toAddParentConfirm(String userName, String mobile) {
        // The extra keys "userName" and "userMobile" must match the keys AddParentConfirmActivity
        // reads in its init.
        AddParentConfirmActivity_.intent(AddParentActivity.this)
                .extra("userName", userName)
                .extra("userMobile", mobile)
                .startForResult(REQ_CODE_ADD_PARENT);
    }

    private void showErrorPage(){
        // The BlankPageView is shown in rl_add_parent_container, and reload puts ll_content back
        // into it.
        BlankPageView mBlankPageView = new BlankPageView(rl_add_parent_container, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Clearing the container before re-adding ll_content restores the normal layout;
                // the action bar is then rebuilt so the add button can get its listener.
                rl_add_parent_container.removeAllViews();
                rl_add_parent_container.addView(ll_content);
                initActionBar();
                initParentList();
            }
        });
        mBlankPageView.show();
    }
}
