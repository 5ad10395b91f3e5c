/*
 * Renders a post's comments and replies as rich-text rows from a list of Reply beans. A Reply with
 * no content id is shown as "name:text"; any other is shown as "name回复repliedName:text". Each name
 * is coloured by a ClickableSpan whose onClick does nothing. After setting the text, getView
 * installs the link movement method and lays a NoUnderlineSpan over the whole text. setData swaps
 * the list without notifying, so callers must refresh the list themselves.
 */
package com.dravevex.guardian.adapter.circle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.circle.CircleContentListInfoBean;
import com.dravevex.guardian.view.TextViewFixTouchConsume;

import java.util.ArrayList;

public class CircleContentCommentListAdapter extends BaseAdapter {

    private final static String TAG = CircleContentCommentListAdapter.class.getSimpleName();

    /**
     * Source of the rows; getView reads it directly because getItem returns null, and a null list
     * gives a count of zero.
     */
    private ArrayList<CircleContentListInfoBean.Reply> mReplyArrayList;

    private Context mContext;

    /**
     * Leaves the list null until setData is called, so getCount reports zero rows until then.
     */
    public CircleContentCommentListAdapter(Context context) {
        this.mContext = context;
    }

    public CircleContentCommentListAdapter(Context context, ArrayList<CircleContentListInfoBean.Reply> arrayList) {
        this.mContext = context;
        this.mReplyArrayList = arrayList;
    }

    public void setData(ArrayList<CircleContentListInfoBean.Reply> commentAndReplyArrayList) {
        this.mReplyArrayList = commentAndReplyArrayList;
    }

    public ArrayList<CircleContentListInfoBean.Reply> getData() {
        return this.mReplyArrayList;
    }

    @Override
    public int getCount() {
        return mReplyArrayList == null ? 0 : mReplyArrayList.size();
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

        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();

        CircleCommentAndReplyListItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_circle_list_item_reply_lv_item, null);
            holder = new CircleCommentAndReplyListItemHolder();
            holder.txtCommentAndReply = (TextViewFixTouchConsume) convertView.findViewById(R.id.txt_circle_comment_and_replay);
            convertView.setTag(holder);
        } else {
            holder = (CircleCommentAndReplyListItemHolder) convertView.getTag();
        }

        // Rows are read by position straight from the list; a null entry is skipped and the view
        // is returned unchanged.
        CircleContentListInfoBean.Reply mReply = mReplyArrayList.get(position);
        if (mReply != null) {
            // A null content id selects the plain comment form; any non-null id selects the reply
            // form, which names the person replied to.
            if (mReply.getContentId() == null) {
                SpannableStringBuilder mCommentSpan = getClickableComment(mReply.getReplyName(), mReply.getText());
                Log.d(TAG, "circle comment list comment = " + mCommentSpan);
                holder.txtCommentAndReply.setText(mCommentSpan);

                // The movement method lets the ClickableSpans receive touches; it is set on every
                // bind because the view may be recycled.
                holder.txtCommentAndReply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                // Covers the whole text with NoUnderlineSpan so no part is drawn underlined; the
                // instanceof check guards the cast.
                if (holder.txtCommentAndReply.getText() instanceof Spannable) {  // 去除连接下划线
                    Spannable s = (Spannable)holder.txtCommentAndReply.getText();
                    s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                SpannableStringBuilder mCommentReplySpan = getClickableCommentReply(mReply.getReplyName(), mReply.getRepliedName(), mReply.getText());
                Log.d(TAG, "circle comment list commentReply = " + mCommentReplySpan);
                holder.txtCommentAndReply.setText(mCommentReplySpan);

                holder.txtCommentAndReply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                if (holder.txtCommentAndReply.getText() instanceof Spannable) {  // 去除连接下划线
                    Spannable s = (Spannable)holder.txtCommentAndReply.getText();
                    s.setSpan(mNoUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

            }
        }
        return convertView;
    }

    /**
     * Builds "name:comment" and colours only the name, from 0 to the name's length; for example,
     * name "Li" and comment "ok" give "Li:ok", with characters 0 and 1 coloured.
     */
    private SpannableStringBuilder getClickableComment(String trueNameOfReplyPeople, String strComment) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(trueNameOfReplyPeople);
        spannableStringBuilder.append(":");
        spannableStringBuilder.append(strComment);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The name colour comes from a shared colour resource, and underline and shadow
                // are cleared, so the name shows as styled text rather than a link.
                ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
                ds.setUnderlineText(false); // 去掉下划线
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
            }
        }, 0, trueNameOfReplyPeople.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Builds "name回复other:comment" and colours both names. The second span starts at the first
     * name's length plus 2, which skips the two characters of "回复": with "Ann" and "Bo", "回复" sits
     * at 3-4 and "Bo" is coloured from 5 up to 7 (end exclusive).
     */
    private SpannableStringBuilder getClickableCommentReply(String trueNameOfReplyPeople, final String strOtherTrueName, String strComment) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(trueNameOfReplyPeople);
        spannableStringBuilder.append("回复");
        spannableStringBuilder.append(strOtherTrueName);
        spannableStringBuilder.append(":");
        spannableStringBuilder.append(strComment);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
                ds.setUnderlineText(false); // 去掉下划线
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
            }
        }, 0, trueNameOfReplyPeople.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
                ds.setUnderlineText(false); // 去掉下划线
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
            }
        }, trueNameOfReplyPeople.length() + 2, trueNameOfReplyPeople.length() + 2 + strOtherTrueName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * A span that only turns underlining off; getView sets it over the full text of each row.
     */
    private class NoUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Holds the single text view so recycled rows skip findViewById.
     */
    private static class CircleCommentAndReplyListItemHolder {
        TextViewFixTouchConsume txtCommentAndReply;
    }
}
