/*
 * Shows the signed-in user's invitation page: a personal invite link that can be copied by long
 * press or shared to WeChat friends or Moments through the Umeng social SDK, plus an award amount
 * and invitation records fetched from the server. After the views are bound, init reads the stored
 * user, builds the link from the user id, sets up the copy dialog and then calls getInviteRecord.
 * That request fills the amount text and hands the invitations JSON array to the inner adapter,
 * whose rows show each invitee's mobile number and status. For a pending invitee not yet reminded,
 * the row's hint sends a remind request; on success the adapter marks that record reminded in the
 * same array and redraws.
 */
package com.dravevex.guardian.activities.profile;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.conversation.FunctionListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.request.ReqInviteeRemind;
import com.dravevex.guardian.request.ReqInviteeSearch;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.view.CustomListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_invite)
public class InviteActivity extends BaseFragmentActivity
{
    /**
     * Container handed to the base class as the custom action bar, which then receives the invite
     * title.
     */
    @ViewById(R.id.action_bar_customer)
    RelativeLayout action_bar_customer;

    @ViewById(R.id.txt_long_click)
    TextView mTxtLongClick;

    // get award amount and invitation record list
    @ViewById(R.id.txt_award_amount)
    TextView mAwardAmount;
    /**
     * Made visible in place of the list when the response has no result, no invitations, or an
     * empty invitations array; a failed response does not show it.
     */
    @ViewById(R.id.txt_login_hint)
    TextView mLoginHint;
    /**
     * Made visible only when the invitations array holds at least one record.
     */
    @ViewById(R.id.list_invitation)
    CustomListView mListInvitation;
    /**
     * Built again on each successful, non-empty response and bound to the invitation list.
     */
    private InvitationRecordListAdapter mInvitationRecordListAdapter;

    private static final String TAG = InviteActivity.class.getSimpleName();
    /**
     * Read once in init; its id goes into the copied link, both share target URLs and the invitee
     * search, so all of those depend on init having run first.
     */
    private UserInfoBean mUserInfo;

    @AfterViews
    public void init()
    {
        initActionBar();

        mUserInfo = UserInfoUtils.getUserInfo();
        // This text is exactly what the copy action writes to the clipboard, because the copy
        // handler reads it back from this view rather than rebuilding the link.
        mTxtLongClick.setText(ApiConstant.BASE_JXB_PROMOTE_URL + "forInvite?uid=" + mUserInfo.get_id());
        // 长按事件
        mTxtLongClick.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Log.d(TAG, "longClick response");
                // Reuses the chat message function popup layout, but fills its list with a single
                // copy entry.
                AlertDialog.Builder builder = new AlertDialog.Builder(InviteActivity.this, R.style.ThemeHoloLightDialogAlert);
                final View copyView = LayoutInflater.from(InviteActivity.this).inflate(R.layout.layout_chat_message_function_popup, null);
                builder.setView(copyView);
                final ListView lvFunctions = (ListView) copyView.findViewById(R.id.lv_functions);
                String[] data = {getString(R.string.chat_copy)};
                // With one entry in the list, any item click is the copy action, so the click
                // handler never checks the position.
                FunctionListAdapter functionListAdapter = new FunctionListAdapter(InviteActivity.this, data);
                lvFunctions.setAdapter(functionListAdapter);
                final AlertDialog aDialog = builder.create();
                aDialog.show();
                // Tapping outside the dialog closes it without copying.
                aDialog.setCanceledOnTouchOutside(true);
                lvFunctions.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The toast is queued before the clipboard write, but both run inside the
                        // same click.
                        Toast.makeText(InviteActivity.this, getString(R.string.textCopy), Toast.LENGTH_SHORT).show();
                        // 复制已选信息
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(mTxtLongClick.getText());
                        // Dismisses through the captured dialog reference, so every copy closes
                        // the popup.
                        aDialog.dismiss();
                    }
                });
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // still receive it.
                return false;
            }
        });

        // Runs after the long-press setup; the request shows the loading dialog itself through its
        // start callback.
        getInviteRecord();
    }

    private void initActionBar()
    {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.invite_title));
    }

    @Click(R.id.txt_btn_weixin)
    public void weixinClick()
    {
        Log.d(TAG, "weixinClick response");
        shareByWx();
    }

    /**
     * Tap handler for the WeChat Moments button.
     */
    @Click(R.id.txt_btn_timeline)
    public void timelineClick()
    {
        Log.d(TAG, "timelineClick response");
        shareByPy();
    }

    /**
     * Loads the amount and invitation records for the current user. A successful response sets the
     * amount text if present and then picks the list or the hint; for example
     * {"success":true,"result":{"amount":"20","invitations":[]}} shows "20" and, because the array
     * is empty, makes the hint visible while the list stays untouched. Every completion path,
     * including a JSON parse error and a network error, hides the loading dialog.
     */
    private void getInviteRecord()
    {
        ReqInviteeSearch reqInviteeSearch = new ReqInviteeSearch();
        reqInviteeSearch.setInviterId(mUserInfo.get_id());
        reqInviteeSearch.setOnRestListener(new BaseRequestWithVolley.OnRestListener()
        {
            @Override
            public void onStarted(BaseRequestWithVolley request)
            {
                showLoadingDialog();
            }

            @Override
            public void onCompleted(String response)
            {
                try
                {
                    JSONObject inviteRecordResult = new JSONObject(response);
                    Log.d(TAG, "inviteRecordResult ===== " + inviteRecordResult);
                    // getBoolean throws if "success" is missing, which lands in the catch below
                    // and only hides the dialog.
                    if (inviteRecordResult.getBoolean("success"))
                    {
                        // 判断返回抓到的信息
                        if (JsonUtils.hasValue(inviteRecordResult, "result"))
                        {
                            // 取出奖励金额
                            if (JsonUtils.hasValue(inviteRecordResult.getJSONObject("result"), "amount"))
                                mAwardAmount.setText(inviteRecordResult.getJSONObject("result").getString("amount"));
                            // 取出邀请记录
                            if (JsonUtils.hasValue(inviteRecordResult.getJSONObject("result"), "invitations"))
                            {
                                // An empty array counts the same as a missing one: the hint is
                                // shown instead of the list.
                                if (inviteRecordResult.getJSONObject("result").getJSONArray("invitations").length() != 0)
                                {
                                    mListInvitation.setVisibility(View.VISIBLE);
                                    // 显示邀请记录列表
                                    mInvitationRecordListAdapter = new InvitationRecordListAdapter(inviteRecordResult.getJSONObject("result").getJSONArray("invitations"));
                                    mListInvitation.setAdapter(mInvitationRecordListAdapter);
                                }
                                else
                                {
                                    mLoginHint.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                                mLoginHint.setVisibility(View.VISIBLE);
                        }
                        else
                            mLoginHint.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // On a failed response nothing changes on screen; a toast appears only if
                        // the body carries an error message.
                        if (JsonUtils.hasErrorMsg(inviteRecordResult))
                            Toast.makeText(InviteActivity.this, JsonUtils.getErrorMsg(inviteRecordResult), Toast.LENGTH_SHORT).show();
                    }
                    hideLoadingDialog();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onEndedWithError(VolleyError error)
            {
                hideLoadingDialog();
            }
        });
        reqInviteeSearch.startRequest();
    }

    /**
     * Shares the invite link to a WeChat friends chat. A WeChat handler is registered with the app
     * id and secret on each call, the installed-client check runs next, and only if the client is
     * present is content built and posted. The target URL is the same link shown for copying, and
     * the share result code is only logged.
     */
    private void shareByWx()
    {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Created on each tap, so repeated taps register a new handler each time.
        UMWXHandler wxHandler = new UMWXHandler(this, AppConstant.WECHAT_APP_ID, AppConstant.WECHAT_APP_SECRET);
        wxHandler.addToSocialSDK();
        // 10086: request code of the WeChat SSO handler
        if (!mController.getConfig().getSsoHandler(10086).isClientInstalled())
            Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_SHORT).show();
        else
        {
            // 设置微信好友分享内容
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setShareContent("选好课程，问家校邦，赶紧体验！！");
            weixinContent.setTitle("【发个福利】家校邦现在送新人邦学币");
            weixinContent.setTargetUrl(ApiConstant.BASE_JXB_PROMOTE_URL + "forInvite?uid=" + mUserInfo.get_id());
            weixinContent.setShareImage(new UMImage(this, "http://static.example/files/share/app_logo.png"));
            mController.setShareMedia(weixinContent);
            // onStart is left empty; only onComplete logs the result code.
            mController.postShare(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener()
            {
                @Override
                public void onStart()
                {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity)
                {
                    Log.d(TAG, "onComplete ======= " + eCode);
                }
            });
        }
    }

    /**
     * Same flow as the friends share, but the handler is switched to Moments and the post targets
     * WEIXIN_CIRCLE with circle share content.
     */
    private void shareByPy()
    {
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        UMWXHandler wxCircleHandler = new UMWXHandler(this, AppConstant.WECHAT_APP_ID, AppConstant.WECHAT_APP_SECRET);
        // Must be set before addToSocialSDK so that the registered handler targets Moments rather
        // than a friends chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 10085: request code of the WeChat Moments SSO handler
        if (!mController.getConfig().getSsoHandler(10085).isClientInstalled())
            Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_SHORT).show();
        else
        {
            // 设置微信朋友圈分享内容
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent("选好课程，问家校邦，赶紧体验！！");
            circleMedia.setTitle("【发个福利】家校邦现在送新人邦学币");
            circleMedia.setTargetUrl(ApiConstant.BASE_JXB_PROMOTE_URL + "forInvite?uid=" + mUserInfo.get_id());
            circleMedia.setShareImage(new UMImage(this, "http://static.example/files/share/app_logo.png"));
            mController.setShareMedia(circleMedia);
            mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener()
            {
                @Override
                public void onStart()
                {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity)
                {
                    Log.d(TAG, "onComplete ======= " + eCode);
                }
            });
        }
    }

    /**
     * Adapter that reads rows straight from the invitations JSONArray by position. The remind
     * callback writes "reminded" into this same array and calls notifyDataSetChanged, so the row
     * redraws from local data without fetching again.
     */
    private class InvitationRecordListAdapter extends BaseAdapter
    {
        private JSONArray result;

        public InvitationRecordListAdapter(JSONArray result)
        {
            this.result = result;
            Log.d(TAG, "result ===== " + result);
        }

        /**
         * Swaps the backing array without notifying the list; a caller must call
         * notifyDataSetChanged afterwards for the change to appear.
         */
        public void setResult(JSONArray result)
        {
            this.result = result;
        }

        @Override
        public int getCount()
        {
            // One row per array element, with no filtering, so the row count always equals the
            // number of invitations returned.
            return result.length();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Standard view-holder reuse: a new row is inflated and its four text views are cached in
         * the tag, and a recycled row takes the cached holder. The row is then filled from the
         * JSON record at this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            InvitationRecordListHolder invitationRecordListHolder;

            if (convertView == null)
            {
                invitationRecordListHolder = new InvitationRecordListHolder();
                convertView = mInflater.inflate(R.layout.common_invitation_record_item, null);
                invitationRecordListHolder.txtTel = (TextView) convertView.findViewById(R.id.txt_tel);
                invitationRecordListHolder.txtHint1 = (TextView) convertView.findViewById(R.id.txt_hint_1);
                invitationRecordListHolder.txtHint2 = (TextView) convertView.findViewById(R.id.txt_hint_2);
                invitationRecordListHolder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
                convertView.setTag(invitationRecordListHolder);
            }
            else
                invitationRecordListHolder = (InvitationRecordListHolder) convertView.getTag();
            try
            {
                // 填充手机号
                if (JsonUtils.hasValue(result.getJSONObject(position), "mobile"))
                    invitationRecordListHolder.txtTel.setText(result.getJSONObject(position).getString("mobile"));
                // 填充注册情况
                if (JsonUtils.hasValue(result.getJSONObject(position), "status"))
                {
                    // Only "pending", "normal" and "expired" set the status text, colour and hint
                    // visibility; any other status value sets none of them.
                    switch (result.getJSONObject(position).getString("status"))
                    {
                        // For pending rows, hint1 is the remind action and hint2 the
                        // already-reminded note; when "reminded" is present, exactly one of them
                        // is shown.
                        case "pending":
                            // 注册情况为未注册
                            invitationRecordListHolder.txtStatus.setTextColor(getResources().getColor(R.color.intitee_bottom_txt_color));
                            if (JsonUtils.hasValue(result.getJSONObject(position), "reminded"))
                            {
                                if (result.getJSONObject(position).getBoolean("reminded"))
                                {
                                    invitationRecordListHolder.txtHint1.setVisibility(View.GONE);
                                    invitationRecordListHolder.txtHint2.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    invitationRecordListHolder.txtHint1.setVisibility(View.VISIBLE);
                                    invitationRecordListHolder.txtHint2.setVisibility(View.GONE);
                                    // The listener captures the final position and looks the
                                    // record up again at click time to read its "_id".
                                    invitationRecordListHolder.txtHint1.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            Log.d(TAG, "Click response");
                                            ReqInviteeRemind reqInviteeRemind = new ReqInviteeRemind();
                                            try
                                            {
                                                reqInviteeRemind.setInvitationId(result.getJSONObject(position).getString("_id"));
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            reqInviteeRemind.setOnRestListener(new BaseRequestWithVolley.OnRestListener()
                                            {
                                                @Override
                                                public void onStarted(BaseRequestWithVolley request)
                                                {
                                                    // Uses the loading dialog variant that takes its own
                                                    // message text.
                                                    showLoadingDialog("提醒中...");
                                                }

                                                @Override
                                                public void onCompleted(String response)
                                                {
                                                    try
                                                    {
                                                        JSONObject inviteRemindResult = new JSONObject(response);
                                                        Log.d(TAG, "inviteRemindResult ===== " + inviteRemindResult);
                                                        if (inviteRemindResult.getBoolean("success"))
                                                        {
                                                            // Flipping "reminded" locally makes the next getView
                                                            // take the reminded branch, hiding hint1 and showing
                                                            // hint2.
                                                            result.getJSONObject(position).put("reminded", true);
                                                            InvitationRecordListAdapter.this.notifyDataSetChanged();
                                                            Toast.makeText(InviteActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
                                                        }
                                                        else
                                                        {
                                                            if (JsonUtils.hasErrorMsg(inviteRemindResult))
                                                                Toast.makeText(InviteActivity.this, JsonUtils.getErrorMsg(inviteRemindResult), Toast.LENGTH_SHORT).show();
                                                        }
                                                        hideLoadingDialog();
                                                    }
                                                    catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                        hideLoadingDialog();
                                                    }
                                                }

                                                @Override
                                                public void onEndedWithError(VolleyError error)
                                                {
                                                    hideLoadingDialog();
                                                }
                                            });
                                            reqInviteeRemind.startRequest();
                                        }
                                    });
                                }
                            }
                            // The pending status text is the same whether or not the invitee has
                            // been reminded.
                            invitationRecordListHolder.txtStatus.setText("未登录");
                            break;
                        case "normal":
                            // 注册情况为已注册
                            invitationRecordListHolder.txtStatus.setTextColor(Color.GREEN);
                            invitationRecordListHolder.txtHint1.setVisibility(View.GONE);
                            // INVISIBLE keeps hint2's space in the layout while GONE removes
                            // hint1, so normal and expired rows keep the same height.
                            invitationRecordListHolder.txtHint2.setVisibility(View.INVISIBLE);
                            invitationRecordListHolder.txtStatus.setText("已登录");
                            break;
                        case "expired":
                            invitationRecordListHolder.txtStatus.setTextColor(getResources().getColor(R.color.intitee_bottom_txt_color));
                            invitationRecordListHolder.txtHint1.setVisibility(View.GONE);
                            invitationRecordListHolder.txtHint2.setVisibility(View.INVISIBLE);
                            invitationRecordListHolder.txtStatus.setText("已过期");
                            break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Static so the holder keeps no reference to the activity; it only caches the row's four text
     * views.
     */
    private static class InvitationRecordListHolder
    {
        TextView txtTel;
        TextView txtHint1;
        TextView txtHint2;
        TextView txtStatus;
    }
}
