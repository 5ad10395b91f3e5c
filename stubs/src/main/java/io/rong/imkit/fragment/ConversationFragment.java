/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the conversation page an app declares in its conversation activity's layout. It
 * reads the conversation from the hosting activity's Uri (rong://<package>/conversation/<type>?targetId=),
 * shows the store's messages of it, oldest first, each as "<sender>：<text>" (a word for an image or
 * a voice message; the sender "我" for the user's own), and sends a typed text (an empty one is
 * not). While resumed it refreshes whenever the unread count changes (a new message has come) and
 * marks the conversation read. Its views are built in code.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

public class ConversationFragment extends Fragment implements IUnReadMessageObserver {

    private Conversation.ConversationType mType = Conversation.ConversationType.PRIVATE;
    private String mTargetId;
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(uri.getLastPathSegment())) {
                mType = type;
            }
        }
        mTargetId = uri.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout input = new LinearLayout(getActivity());
        final EditText text = new EditText(getActivity());
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.getText().toString().trim().isEmpty()) {
                    return;
                }
                Message message = Message.obtain(mTargetId, mType, TextMessage.obtain(text.getText().toString()));
                RongIM.getInstance().getRongIMClient().sendMessage(message, null, null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                refresh();
                            }

                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                refresh();
                            }
                        });
                text.setText("");
            }
        });
        input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        input.addView(send);
        root.addView(input);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, mType);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
    }

    @Override
    public void onCountChanged(int count) {
        refresh();
    }

    /** Shows the conversation's messages and marks it read when a received one is unread. */
    private void refresh() {
        RongIMClientWrapper client = RongIM.getInstance().getRongIMClient();
        List<Message> messages = client.getLatestMessages(mType, mTargetId, Integer.MAX_VALUE);
        boolean unread = false;
        mAdapter.clear();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            boolean received = message.getMessageDirection() == Message.MessageDirection.RECEIVE;
            unread |= received && !message.getReceivedStatus().isRead();
            mAdapter.add((received ? ConversationListFragment.nameOf(message.getSenderUserId()) : "我") + "："
                    + ConversationListFragment.summaryOf(message.getContent()));
        }
        if (unread) {
            client.clearMessagesUnreadStatus(mType, mTargetId);
        }
    }
}
