package com.dravevex.guardian.fragments.message;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.auth.RegisterFirstStepActivity_;
import com.dravevex.guardian.base.BaseFragment;
import com.dravevex.guardian.fragments.CommunityFragment;
import com.dravevex.guardian.fragments.CommunityFragment_;
import com.dravevex.guardian.tools.UnreadSignManage;
import com.dravevex.guardian.tools.UnreadWatcher;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.rong.RongCloudManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 该界面包含融云会话列表和社区界面
 */
@EFragment(R.layout.fragment_message)
public class MessageFragment extends BaseFragment implements IUnReadMessageObserver, UnreadWatcher {
    private static final String TAG = MessageFragment.class.getSimpleName();

    private static final int PAGE_MESSAGE_TAB = 0;
    private static final int PAGE_CONTACTS_TAB = 1;
    @ViewById(R.id.action_bar)
    View mActionBar;
    @ViewById(R.id.btn_tab1)
    Button mBtnMessageTab;
    @ViewById(R.id.btn_tab2)
    Button mBtnContactsTab;
    @ViewById(R.id.ll_user_not_login)
    LinearLayout mLlUserNotLogin;
    @ViewById(R.id.fl_fragment_container)
    FrameLayout mFlFragmentContainer;
    @ViewById(R.id.tv_unread_conversation_msg_count)
    TextView mTvUnreadConversationMsgCount;
    @ViewById(R.id.tv_unread_msg_num)
    TextView mTvUnreadMsg;

    CommunityFragment mCommunityFragment;

    private int mSelectedPageIndex = 0;
    private ConversationListFragment mConversationListFragment = null;
    private Conversation.ConversationType[] mConversationsTypes = null;

    @AfterViews
    public void init() {
        initActionBar();
        initTabFragment(mSelectedPageIndex);

        initRongCloud();
    }

    private void initActionBar() {
        UnreadSignManage.getInstance().add(this);

        mBtnMessageTab.setText("消息");
        mBtnContactsTab.setText("通知");

        mBtnMessageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnMessageTab.setBackgroundResource(R.drawable.btn_schedule_select);
                mBtnMessageTab.setTextColor(ContextCompat.getColor(getContext(), R.color.common_white));
                mBtnContactsTab.setBackgroundResource(R.drawable.btn_homeworks);
                mBtnContactsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.common_color_app_main));
                mTvUnreadConversationMsgCount.setVisibility(View.INVISIBLE);

                updateAnnouncementUnreadLabel();

                mSelectedPageIndex = PAGE_MESSAGE_TAB;
                if (!UserInfoUtils.isLogined()) {
                    showNotLoginView();
                } else {
                    mFlFragmentContainer.setVisibility(View.VISIBLE);
                    mLlUserNotLogin.setVisibility(View.GONE);

                    changeTab(mSelectedPageIndex);
                }
            }
        });

        mBtnContactsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnMessageTab.setBackgroundResource(R.drawable.btn_schedule);
                mBtnMessageTab.setTextColor(ContextCompat.getColor(getContext(), R.color.common_color_app_main));
                mBtnContactsTab.setBackgroundResource(R.drawable.btn_homeworks_select);
                mBtnContactsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.common_white));
                updateConversationUnreadLabel();

                mTvUnreadMsg.setVisibility(View.INVISIBLE);

                mSelectedPageIndex = PAGE_CONTACTS_TAB;
                if (!UserInfoUtils.isLogined()) {
                    showNotLoginView();
                } else {
                    mFlFragmentContainer.setVisibility(View.VISIBLE);
                    mLlUserNotLogin.setVisibility(View.GONE);

                    changeTab(mSelectedPageIndex);
                }
            }
        });

        // 初始化未读红点信息
        updateConversationUnreadLabel();
        updateAnnouncementUnreadLabel();
    }

    private void initTabFragment(int index) {
        if (!UserInfoUtils.isLogined()) {
            showNotLoginView();
        } else {
            mFlFragmentContainer.setVisibility(View.VISIBLE);
            mLlUserNotLogin.setVisibility(View.GONE);

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // 创建两个fragment对象,并添加到Activity中
            if (mConversationListFragment == null) {
                mConversationListFragment = (ConversationListFragment) initConversationListFragment();
                transaction.add(R.id.fl_fragment_container, mConversationListFragment);
            }

            if (mCommunityFragment == null) {
                mCommunityFragment = new CommunityFragment_();
                transaction.add(R.id.fl_fragment_container, mCommunityFragment);
            }

            // 显示选中的fragment,隐藏另一个
            switch (index) {
                case PAGE_MESSAGE_TAB:
                    transaction.show(mConversationListFragment);
                    transaction.hide(mCommunityFragment);
                    break;
                case PAGE_CONTACTS_TAB:
                    transaction.hide(mConversationListFragment);
                    transaction.show(mCommunityFragment);
                    break;
            }

            transaction.commitAllowingStateLoss();
        }
    }

    private void changeTab(int index) {
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case PAGE_MESSAGE_TAB:
                transaction.show(mConversationListFragment);
                transaction.hide(mCommunityFragment);
                break;
            case PAGE_CONTACTS_TAB:
                transaction.hide(mConversationListFragment);
                transaction.show(mCommunityFragment);
                break;
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void reload() {
        init();
    }

    /**
     * 创建融云私聊会话列表界面
     */
    private Fragment initConversationListFragment() {
        ConversationListFragment fragment;

        if (mConversationListFragment == null) {
            fragment = new ConversationListFragment();
            Uri uri = Uri.parse("rong://" + getContext().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .build();

            mConversationsTypes = new Conversation.ConversationType[]{
                    Conversation.ConversationType.PRIVATE
            };
            fragment.setUri(uri);

            mConversationListFragment = fragment;
        } else {
            fragment = mConversationListFragment;
        }

        return fragment;
    }

    public void showNotLoginView() {
        mLlUserNotLogin.removeAllViews();

        View notLoginView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_course_not_login, null);
        Button btnRegister = (Button) notLoginView.findViewById(R.id.btn_not_login_to_register);
        TextView tvNotLoginHint = (TextView) notLoginView.findViewById(R.id.tv_not_login_hint);
        tvNotLoginHint.setText("您还没有登录，登录后可以查看家校信息");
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
                Intent intent = new Intent(getActivity(), LoginActivity_.class);
                intent.putExtra("tabIndex", 2);
                startActivity(intent);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mLlUserNotLogin.addView(notLoginView, params);
        mLlUserNotLogin.setVisibility(View.VISIBLE);
        mFlFragmentContainer.setVisibility(View.GONE);
    }

    private void initRongCloud() {
        RongCloudManager.connect(null);
        Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE
        };
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, conversationTypes);
    }

    @Override
    public void onCountChanged(int count) {
        updateConversationUnreadLabel();
    }

    private void updateConversationUnreadLabel() {
        if (!UserInfoUtils.isLogined()) {
            mTvUnreadConversationMsgCount.setVisibility(View.INVISIBLE);
            return;
        }
        int unreadMsgCount = RongCloudManager.getUnreadAddressCountTotal();
        if (unreadMsgCount > 0) {
            String unreadCount = String.valueOf(unreadMsgCount);
            if (unreadMsgCount > 99) {
                unreadCount = getString(R.string.no_read_message);
            }
            mTvUnreadConversationMsgCount.setVisibility(View.VISIBLE);
            mTvUnreadConversationMsgCount.setText(unreadCount);
        } else {
            mTvUnreadConversationMsgCount.setVisibility(View.INVISIBLE);
        }
    }

    private void updateAnnouncementUnreadLabel() {
        UnreadSignManage ureadSignManage = UnreadSignManage.getInstance();

        // 更新"社区"
        if (ureadSignManage.isMainCommunitySign()) {
            mTvUnreadMsg.setVisibility(View.VISIBLE);
        } else {
            mTvUnreadMsg.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void updateNotify() {
        updateAnnouncementUnreadLabel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UnreadSignManage.getInstance().remove(this);
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
    }
}
