/*
 * Hosts a RongIM conversation screen opened through a Uri whose query parameters give the target
 * id, the title and an isFromPush flag. onCreate reads the Uri, calls RongCloudManager.connect and
 * sets up the action bar. Leaving by the action-bar back button or the hardware back key finishes
 * the screen. When it was opened from a push, both ways out also start the main activity on tab
 * index 2.
 */
package com.dravevex.guardian.activities.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.rong.RongCloudManager;

public class ConversationActivity extends FragmentActivity
{

    private String TAG = ConversationActivity.class.getSimpleName();
    /**
     * 判断是否是 push 消息
     */
    private boolean isFromPush = false;
    /**
     * 聊天人的 id
     */
    private String mTargetId;
    /**
     * title
     */
    private String mTitle;
    protected Context mContext;
    View mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        mContext = this;
        initData();
        initUI();
    }


    /**
     * <p/>
     * 展示如何从 Intent 中得到 融云会话页面传递的 Uri
     */
    private void initData()
    {
        Intent intent = getIntent();

        // The activity must be launched with a data Uri, because getData() is dereferenced here
        // without a null check.
        mTargetId = intent.getData().getQueryParameter("targetId");
        mTitle = intent.getData().getQueryParameter("title");


        // 判断是否是 push 消息，是的话需要跳转到主页面
        isPushMessage(intent);

        RongCloudManager.connect(null);
    }

    private void initUI()
    {
        initActionBar();
    }

    private void initActionBar()
    {
        mActionBar = findViewById(R.id.ab_actionbar);
        mActionBar.findViewById(R.id.ll_common_ab_back_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ConversationActivity.this.finish();
                if (isFromPush)
                {
                    UserInfoUtils.setTabIndex(2);
                    // The tab is both stored through UserInfoUtils and passed as the string extra
                    // "2", and the back-key path below does the same.
                    MainActivity_.intent(mContext).extra("tabIndex", "2").start();
                }
            }
        });
        final TextView tvActionBarTitle = (TextView) mActionBar.findViewById(R.id.txt_common_ab_title);
        tvActionBarTitle.setText(mTitle);
    }

    /**
     * 判断是否是 push 消息，是的话需要跳转到主页面
     *
     * @param intent 带跳转页面消息的 intent
     */
    private void isPushMessage(Intent intent)
    {
        if (intent == null || intent.getData() == null)
        {
            return;
        }

        // Only the rong scheme is considered, and isFromPush becomes true only for the exact
        // string "true"; a missing parameter or any other value leaves it false.
        if (intent.getData().getScheme().equals("rong"))
        {
            //push
            if (intent.getData().getQueryParameter("isFromPush") != null)
            {

                //通过intent.getData().getQueryParameter("isFromPush") 为true，判断是否是push消息
                if (intent.getData().getQueryParameter("isFromPush").equals("true"))
                {

                    isFromPush = true;
                    return;
                }
            }
        }

        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled entirely here and returns true, so the default back handling never runs;
        // any exception while finishing or navigating is caught and ignored, and the key still
        // counts as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            try
            {
                finish();
                if (isFromPush)
                {
                    UserInfoUtils.setTabIndex(2);
                    MainActivity_.intent(mContext).extra("tabIndex", "2").start();
                }
            }
            catch (Exception e)
            {
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


}
