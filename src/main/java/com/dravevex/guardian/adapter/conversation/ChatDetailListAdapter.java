/*
 * Feeds a list with exactly one row, inflated from chat_detail_item, whose text view is set to the
 * clear-chat-history label. The row view and its holder are created once and reused whenever the
 * list passes back a recycled view.
 */
package com.dravevex.guardian.adapter.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevex.guardian.R;

public class ChatDetailListAdapter extends BaseAdapter {
    private Context mContext;

    public ChatDetailListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Fixed at one, so getView is only asked for position 0, and the position argument is
        // never read.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatDetailListHolder chatDetailListHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_detail_item, null);
            chatDetailListHolder = new ChatDetailListHolder();
            chatDetailListHolder.tvClearChatHistory = (TextView) convertView.findViewById(R.id.tv_clear_chat_history);
            // Keeping the holder in the view's tag means a recycled row skips findViewById.
            convertView.setTag(chatDetailListHolder);
        } else {
            chatDetailListHolder = (ChatDetailListHolder) convertView.getTag();
        }

        chatDetailListHolder.tvClearChatHistory.setText("清空聊天记录");
        return convertView;
    }

    private static class ChatDetailListHolder {
        TextView tvClearChatHistory;
    }
}
