/*
 * Shows the RongCloud conversation list to a logged-in user, or a register/login prompt when
 * nobody is logged in. init and reload check the login state first, then either inflate the prompt
 * into llContent or load conversations from RongCloudManager. refresh does the reload on the UI
 * thread: it registers the fragment as the message and connection listener, sends the local
 * unread-message broadcast, and shows either the no-data view or the list through a reused
 * adapter. Incoming messages trigger refresh only when their extra is "teacher", and
 * connection-status changes toggle the error banner. onPause clears both listeners and onResume
 * restores them through refresh.
 */
package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.auth.RegisterFirstStepActivity_;
import com.dravevex.guardian.adapter.conversation.ConversationAdapter;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.rong.RongCloudManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_conversation_list)
public class ConversationListFragment extends BaseFragment implements RongIMClient.OnReceiveMessageListener, RongIMClient.ConnectionStatusListener {

    private static final String TAG = ConversationListFragment.class.getSimpleName();
    /**
     * Outer container whose children are swapped between the not-logged-in prompt and
     * llLoginViewContent.
     */
    @ViewById(R.id.ll_content)
    LinearLayout llContent;
    @ViewById(R.id.ll_login_view_content)
    LinearLayout llLoginViewContent;
    @ViewById(R.id.lv_conversation_list)
    ListView lvConversationList;
    @ViewById(R.id.ll_no_data)
    LinearLayout llNoData;
    @ViewById(R.id.rl_error_view)
    RelativeLayout rlErrorView;
    @ViewById(R.id.tv_error_msg)
    TextView tvErrorMsg;

    /**
     * Set in init; refresh, checkNetworkConnected and the status handler dereference it, so they
     * depend on init having run first.
     */
    private Activity mActivity;
    /**
     * Replaced wholesale on every load and handed to the adapter, never edited in place.
     */
    private List<Conversation> mConversationList;
    /**
     * Stays null until the first non-empty load; refresh creates it then and afterwards only swaps
     * its data.
     */
    private ConversationAdapter mAdapter;

    @AfterViews
    public void init() {
        Log.d(TAG, "-ConversationListFragment- init start!");
        mActivity = getActivity();
        if (!UserInfoUtils.isLogined()) {
            showNotLoginView();
        } else {
            initUI();
        }
    }

    /**
     * Calls size() directly, so getConversationList must not return null here, and it builds a new
     * adapter each time the list is non-empty.
     */
    private void initUI() {
        mConversationList = RongCloudManager.getConversationList();
        if (mConversationList.size() == 0) {
            showNoDataView();
        } else {
            llNoData.setVisibility(View.GONE);
            lvConversationList.setVisibility(View.VISIBLE);
            mAdapter = new ConversationAdapter(getActivity(), mConversationList);
            lvConversationList.setAdapter(mAdapter);
        }
    }

    /**
     * showNotLoginView removes every child of llContent, including llLoginViewContent, so a
     * logged-in reload must put that container back before initUI; otherwise the list and no-data
     * views would stay detached.
     */
    @Override
    public void reload() {
        super.reload();
        if (!UserInfoUtils.isLogined()) {
            showNotLoginView();
        } else {
            llContent.removeAllViews();
            llContent.addView(llLoginViewContent);
            initUI();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces everything in llContent with a freshly inflated prompt whose buttons open the first
     * registration step or the login screen.
     */
    public void showNotLoginView() {
        llContent.removeAllViews();
        // Inflated without a parent, so its size comes only from the MATCH_PARENT params passed to
        // addView below.
        View notLoginView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_course_not_login, null);
        Button btnRegister = (Button) notLoginView.findViewById(R.id.btn_not_login_to_register);
        TextView tvNotLoginHint = (TextView)notLoginView.findViewById(R.id.tv_not_login_hint);
        tvNotLoginHint.setText("登录后，查看更多信息");
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterFirstStepActivity_.intent(getContext()).start();
            }
        });
        Button btnLogin = (Button) notLoginView.findViewById(R.id.btn_not_login_to_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, LoginActivity_.class);
                // The login screen receives tabIndex = 1 as an extra.
                intent.putExtra("tabIndex", 1);
                mActivity.startActivity(intent);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        llContent.addView(notLoginView, params);
    }

    /**
     * Builds a new no-data view on every call, with the conversation_list_no_data text.
     */
    private void showNoDataView() {
        llNoData.setVisibility(View.VISIBLE);
        lvConversationList.setVisibility(View.GONE);
        View noDataView = LayoutInflater.from(App.getCon()).inflate(R.layout.common_no_data, null);
        TextView tvNoData = (TextView) noDataView.findViewById(R.id.tv_text);
        tvNoData.setText(App.getCon().getString(R.string.conversation_list_no_data));
        // Clearing first keeps repeated calls, such as one per refresh, from stacking several
        // copies.
        llNoData.removeAllViews();
        llNoData.addView(noDataView);
    }

    /**
     * With a network it refreshes and hides the banner; without one it shows the unable-to-connect
     * message. Banner changes go through runOnUiThread.
     */
    private void checkNetworkConnected() {
        if (CommonUtils.isNetAvilible()) {
            refresh();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlErrorView.setVisibility(View.GONE);
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlErrorView.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(mActivity.getString(R.string.msg_rongcloud_unable_connect_server));
                }
            });
        }
    }

    /**
     * Registers this fragment for both incoming messages and connection-status changes, replacing
     * the nulls set in onPause.
     */
    public void setRongCloudListener() {
        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setOnReceiveMessageListener(this);

        RongIM.getInstance().getRongIMClient();
        RongIMClientWrapper.setConnectionStatusListener(this);
    }

    /**
     * synchronized covers only posting the runnable; the work itself runs later on the UI thread,
     * which lets SDK callbacks such as onReceived and onChanged call this.
     */
    public synchronized void refresh() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registering again on each refresh is how listeners cleared in onPause come back
                // after onResume.
                setRongCloudListener();

                // Sends the unread-message action locally on every refresh, before the list is
                // reloaded.
                Intent intent = new Intent();
                intent.setAction(AppConstant.BROADCAST_ACTION_UNREAD_MESSAGE);
                LocalBroadcastManager.getInstance(App.getCon()).sendBroadcast(intent);
                mConversationList = RongCloudManager.getConversationList();

                if (mConversationList.size() == 0) {
                    showNoDataView();
                } else {
                    llNoData.setVisibility(View.GONE);
                    lvConversationList.setVisibility(View.VISIBLE);

                    // The first non-empty load creates the adapter; later loads give it the new
                    // list and notify it, so the ListView keeps the same adapter.
                    if (mAdapter == null) {
                        mAdapter = new ConversationAdapter(getActivity(), mConversationList);
                        lvConversationList.setAdapter(mAdapter);
                    } else {
                        mAdapter.setConversationData(mConversationList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Compares statuses by getValue(). CONNECTING changes nothing. CONNECTED refreshes and hides
     * the banner. DISCONNECTED, NETWORK_UNAVAILABLE and KICKED_OFFLINE_BY_OTHER_CLIENT each show
     * their own message, and any other status shows the banner with empty text.
     */
    private void checkRongCloudConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING.getValue()) {
            // still connecting: leave the current view unchanged
        } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {
            refresh();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlErrorView.setVisibility(View.GONE);
                }
            });
        } else {
            // Stays empty for a status that none of the branches below matches.
            String errMsg = "";
            if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getValue()) {
                errMsg = mActivity.getString(R.string.msg_rongcloud_disconnect_server);
            } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE.getValue()) {
                errMsg = mActivity.getString(R.string.msg_rongcloud_unable_connect_server);
            } else if (connectionStatus.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue()) {
                errMsg = mActivity.getString(R.string.msg_rongcloud_account_logged_other_devices);
            }
            // Final copy so the anonymous Runnable can capture it.
            final String finalErrMsg = errMsg;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rlErrorView.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText(finalErrMsg);
                }
            });

        }
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        checkRongCloudConnectionStatus(connectionStatus);
    }

    /**
     * Reads the extra only from text, image and voice content; any other type keeps "" and is
     * deleted. For example, a TextMessage with extra "teacher" refreshes the list, while extra
     * "student" or a null extra fails the equals check and the message is deleted.
     */
    @Override
    public boolean onReceived(Message message, int count) {
        MessageContent messageContent = message.getContent();
        String extra = "";
        if (messageContent instanceof TextMessage) {
            extra = ((TextMessage) messageContent).getExtra();
        } else if (messageContent instanceof ImageMessage) {
            extra = ((ImageMessage) messageContent).getExtra();
        } else if (messageContent instanceof VoiceMessage) {
            extra = ((VoiceMessage) messageContent).getExtra();
        }
        if ("teacher".equals(extra)) {
            refresh();
        } else {
            // deleteMessages takes an array, so this message's id is wrapped in a one-element
            // array.
            int[] messageIds = {message.getMessageId()};
            RongIM.getInstance().getRongIMClient().deleteMessages(messageIds);
        }
        // Returns true whether the message was kept or deleted.
        return true;
    }

    /**
     * When the network is available, checkNetworkConnected already calls refresh, so refresh is
     * queued twice on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNetworkConnected();
        refresh();
    }

    /**
     * Clearing both listeners before super.onPause stops SDK callbacks from touching this
     * fragment's views while it is paused.
     */
    @Override
    public void onPause() {
        // Listeners are registered again by refresh on the next resume.
        RongIMClientWrapper.setOnReceiveMessageListener(null);
        RongIMClientWrapper.setConnectionStatusListener(null);
        super.onPause();
    }

}
