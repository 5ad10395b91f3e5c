package com.dravevex.guardian.adapter.conversation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.conversation.ChatActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.bean.MessageBean;
import com.dravevex.guardian.bean.UserInfoBean;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.database.GroupInfos;
import com.dravevex.guardian.database.GroupUserInfos;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SmileUtils;
import com.dravevex.guardian.tools.UserInfoUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Date;
import java.util.List;

/**
 * List rows for the conversation list, one per Rong IM Conversation in the list passed in.
 */
public class ConversationAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Conversation> mConversationDatas;

    public ConversationAdapter(Context context,List<Conversation> datas) {
        this.mContext = context;
        this.mConversationDatas = datas;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mConversationDatas.size();
    }

    @Override
    public Conversation getItem(int position) {
        return mConversationDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and looks up its views again. convertView is not used.
        ViewHolder holder = new ViewHolder();

        final Conversation conversation = this.getItem(position);
        //获取消息体类型
        final String messageTypeName = conversation.getObjectName();

        final Conversation.ConversationType conversationType = conversation.getConversationType();
        //获取最后一条消息
        MessageContent latestMessage = conversation.getLatestMessage();

        //获取未读消息数
        int unreadMessageCount = conversation.getUnreadMessageCount();
        //获取会话目标id
        final String targetId = conversation.getTargetId();


        View convertView1 = creatConvertView(1);


        holder.iv_avatar = (ImageView) convertView1.findViewById(R.id.iv_avatar);
        holder.tv_name = (TextView) convertView1.findViewById(R.id.tv_name);
        holder.tv_unread = (TextView) convertView1.findViewById(R.id.tv_unread);
        holder.tv_content = (TextView) convertView1.findViewById(R.id.tv_content);
        holder.tv_time = (TextView) convertView1.findViewById(R.id.tv_time);
        holder.msgState =  (ImageView) convertView1.findViewById(R.id.msg_state);

        //设置用户头像和用户
        String avatar = null;
        // Types are compared by value. Anything other than PRIVATE is looked up as a group.
        if (Conversation.ConversationType.PRIVATE.getValue() == conversationType.getValue()){
            GroupUserInfos infos = DBContext.getInstance().searcheGroupUserInfosById(conversation.getTargetId());
            // With no local record, the name and avatar keep their layout defaults. The chat name
            // captured below is then whatever tv_name holds.
            if (infos != null){
                avatar = infos.getAvatarThumb();
                holder.tv_name.setText(infos.getUserName());
            }
        }else {
            GroupInfos infos = DBContext.getInstance().searcheGroupInfosById(targetId);
            if (infos != null){
                avatar = infos.getGroupLogoThumb();
                holder.tv_name.setText(infos.getGroupName());
            }
        }

        //显示头像
        if (avatar != null){
            // The stored avatar is a path appended to BASE_URL. The default adult avatar is the
            // placeholder.
            ImageUtils.showNetworkImageByCustomerCache(holder.iv_avatar, R.mipmap.default_adult_avatar, ApiConstant.BASE_URL + avatar, ImageView.ScaleType.FIT_XY);
        }

        //显示未读消息数
        if (unreadMessageCount > 0) {
            String number = String.valueOf(unreadMessageCount);
            // Counts above 99 show "..." instead, e.g. 42 shows "42" and 100 shows "...".
            if (unreadMessageCount > 99){
                number = "...";
            }
            holder.tv_unread.setText(number);
            holder.tv_unread.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift.
            holder.tv_unread.setVisibility(View.INVISIBLE);
        }

        //判断发送状态
        if (conversation.getSentStatus() == Message.SentStatus.FAILED) {
            // The state icon appears only when the last send failed.
            holder.msgState.setVisibility(View.VISIBLE);
        } else {
            holder.msgState.setVisibility(View.GONE);
        }


        final RelativeLayout rl_parent = (RelativeLayout) convertView1.findViewById(R.id.rl_parent);
        // Read after the name is set above, and captured for the click handler.
        final String mChatName = String.valueOf(holder.tv_name.getText());
        final UserInfoBean userBean = UserInfoUtils.getUserInfo();
        //设置Item的点击事件，启动会话详情页面
        rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断当前是否是自己，自己不可以和自己聊天
                if (userBean != null && userBean.get_id().equals(targetId)){
                    Toast.makeText(mContext,"不能和自己聊天...",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(mContext, ChatActivity_.class);
                    MessageBean conversation = new MessageBean();
                    conversation.setTargetId(targetId);
                    conversation.setConversationType(conversationType);
                    conversation.setChatName(mChatName);
                    // The chat screen receives a MessageBean under the key "message".
                    intent.putExtra("message", conversation);
                    mContext.startActivity(intent);
                }
            }
        });


        //删除对话记录的Dialog
        final String dialogTitle = String.valueOf(holder.tv_name.getText());
        rl_parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showConfirmDialog(dialogTitle,conversation);
                // Returning false leaves the long press unconsumed, so the click listener can
                // still run on release.
                return false;
            }
        });

        //显示最后一条消息的时间
        holder.tv_time.setText(DateUtils.getTimestampString(new Date(conversation.getSentTime())));
        //根据定义的消息类型,显示内容
        switch (messageTypeName){
            //语音消息
            case "RC:VcMsg":
                holder.tv_content.setText("[语音]");
                break;
            //文本消息
            case "RC:TxtMsg":
                if (latestMessage != null) {
                    MessageContent messageItem = latestMessage;
                    // The cast relies on the object name "RC:TxtMsg" marking a TextMessage.
                    Spannable span = SmileUtils.getInstance().getSmiledText(this.mContext, ((TextMessage) messageItem).getContent());
                    // 设置内容
                    holder.tv_content.setText(span, TextView.BufferType.SPANNABLE);
                }else {
                    holder.tv_content.setText("暂无消息");
                }
                break;
            //图片消息
            case "RC:ImgMsg":
                holder.tv_content.setText("[图片]");
                break;

            //其他消息类型
            default:
                // Unknown types also clear the time.
                holder.tv_time.setText("");
                holder.tv_content.setText("暂无消息");
                break;
        }

        return convertView1;
    }

    public void setConversationData(List<Conversation> data) {
        // This only swaps the reference. Callers must call notifyDataSetChanged for the list to
        // redraw.
        this.mConversationDatas = data;
    }


    /**
     * 加载列表项布局
     */
    private View creatConvertView(int size) {

        return mInflater.inflate(R.layout.fragment_conversation_list_item_single, null, false);
    }



    /**
     * 删除单个聊天的Dialog
     */
    private void showConfirmDialog(String title,Conversation conversation){

        final Conversation conversationfinal = conversation;
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        // show() must come first. The dialog builds its own content when shown, which would
        // replace a layout set earlier.
        dlg.show();
        Window window = dlg.getWindow();

        window.setContentView(R.layout.fragment_conversation_list_dialog);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("删除该聊天");
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the conversation through the Rong IM client by type and target id.
                RongIM.getInstance().getRongIMClient().removeConversation(conversationfinal.getConversationType(),
                        conversationfinal.getTargetId());

                //重新刷新消息列表
                String[] tab_ids = mContext.getResources().getStringArray(R.array.tab_ids);
                ((MainActivity_)mContext).reloadFragment(tab_ids[1]);

                dlg.cancel();
            }
        });



    }


    /**
     * 列表项中的控件
     */
    private static class ViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_unread;
        TextView tv_content;
        TextView tv_time;
        ImageView msgState;
    }


}
