/*
 * Shows a chat detail screen whose list rows, when tapped, offer to clear the message history of
 * one conversation. The conversation comes from the MessageBean passed in the launching intent
 * under the key "message", and its target id and conversation type are read once in init.
 * Confirming the dialog asks the RongIM client to clear those messages. On success the caller gets
 * RESULT_OK and the screen closes; on error only a toast appears.
 */
package com.dravevex.guardian.activities.conversation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.conversation.ChatDetailListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.MessageBean;
import com.dravevex.guardian.view.dialog.CommonDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 描述：聊天详情页
 */
@EActivity(R.layout.activity_chat_detail)
public class ChatDetailActivity extends BaseFragmentActivity
{
    @ViewById(R.id.lv_chat_detail_list)
    ListView lvChatDetailList;


    @ViewById(R.id.ab_actionbar)
    RelativeLayout mActionBar;

    /**
     * Created in init and bound to the list; the adapter decides which rows exist, and this class
     * only reacts to clicks on them.
     */
    private ChatDetailListAdapter mChatDetailListAdapter;

    /**
     * Runs after the annotated views are injected, so lvChatDetailList and mActionBar are non-null
     * here.
     */
    @AfterViews
    public void init()
    {
        initActionBar();
        mChatDetailListAdapter = new ChatDetailListAdapter(this);
        lvChatDetailList.setAdapter(mChatDetailListAdapter);

        final MessageBean mMessage = getIntent().getParcelableExtra("message");
        // Without a message extra the list is still shown but no click listener is set, so tapping
        // rows does nothing.
        if (mMessage != null)
        {
            // Copied into final locals so the nested anonymous listeners can capture them.
            final String targetId = mMessage.getTargetId();
            final Conversation.ConversationType finalConversationType = mMessage.getConversationType();

            // Every row position opens the same confirmation; position and id are not used.
            lvChatDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    final CommonDialog dialog = new CommonDialog(ChatDetailActivity.this);
                    dialog.setTitle(getString(R.string.common_text_dialog_title));
                    dialog.setMessage(getString(R.string.text_clear_chat_history));
                    dialog.setRightBtnLabel(getString(R.string.common_btn_dialog_confirm));
                    dialog.setRightBtnListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                            // clearMessages reports back through the callback, and the dialog
                            // stays open until a result arrives.
                            RongIM.getInstance().getRongIMClient().clearMessages(finalConversationType, targetId, new RongIMClient.ResultCallback<Boolean>()
                            {
                                @Override
                                public void onSuccess(Boolean aBoolean)
                                {
                                    Toast.makeText(ChatDetailActivity.this,"聊天记录清空成功！",Toast.LENGTH_SHORT).show();
                                    // Set before finish so the starting screen receives RESULT_OK
                                    // and can tell that history was cleared.
                                    setResult(RESULT_OK);
                                    dialog.dismiss();
                                    finish();

                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode)
                                {
                                    // On failure the dialog stays open, so the user can confirm
                                    // again or cancel.
                                    Toast.makeText(ChatDetailActivity.this,"聊天记录清空失败！",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    dialog.setLeftBtnLabel(getString(R.string.common_btn_dialog_cancle));
                    dialog.setLeftBtnListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

    }

    private void initActionBar()
    {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle("聊天详情");
    }
}
