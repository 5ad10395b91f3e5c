/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the list of the store's conversations of the types named in its Uri's query
 * (rong://<package>/conversationlist?private=false), newest first, each with the other side's
 * name, the latest message and the unread count. A tap opens the conversation (startPrivateChat), a
 * long press offers to delete it.
 * It refreshes when resumed and whenever the unread count changes. Its views are built in code.
 */
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements IUnReadMessageObserver {

    private Uri mUri;
    private final List<Conversation> mConversations = new ArrayList<>();
    private BaseAdapter mAdapter;

    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView list = new ListView(getActivity());
        TextView empty = new TextView(getActivity());
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        mAdapter = new ConversationAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = mConversations.get(position);
                // Every tapped conversation opens as a private chat with its target id in this
                // stub, whatever its type, while the SDK's own conversation list opens each
                // conversation in its own type.
                RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(),
                        nameOf(conversation.getTargetId()));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Conversation conversation = mConversations.get(position);
                new AlertDialog.Builder(getActivity()).setTitle(nameOf(conversation.getTargetId()))
                        .setItems(new String[]{"删除会话"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RongIM.getInstance().getRongIMClient().removeConversation(
                                        conversation.getConversationType(), conversation.getTargetId());
                            }
                        }).show();
                return true;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().addUnReadMessageCountChangedObserver(this, types());
        }
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        }
    }

    @Override
    public void onCountChanged(int count) {
        refresh();
    }

    private void refresh() {
        mConversations.clear();
        if (RongIM.getInstance().getRongIMClient() != null) {
            mConversations.addAll(RongIM.getInstance().getRongIMClient().getConversationList(types()));
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** The conversation types named in the Uri's query; private ones when it names none. */
    private Conversation.ConversationType[] types() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (mUri != null && mUri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        if (types.isEmpty()) {
            types.add(Conversation.ConversationType.PRIVATE);
        }
        return types.toArray(new Conversation.ConversationType[types.size()]);
    }

    static String nameOf(String userId) {
        UserInfo userInfo = RongIM.getInstance().getUserInfo(userId);
        return userInfo == null ? userId : userInfo.getName();
    }

    static String summaryOf(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        }
        return "";
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Conversation conversation = mConversations.get(position);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(parent.getContext());
            int unread = conversation.getUnreadMessageCount();
            name.setText(nameOf(conversation.getTargetId()) + (unread > 0 ? "（" + unread + "条未读）" : ""));
            TextView latest = new TextView(parent.getContext());
            latest.setText(summaryOf(conversation.getLatestMessage()));
            row.addView(name);
            row.addView(latest);
            return row;
        }
    }
}
