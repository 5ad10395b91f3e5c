/*
 * Lists the comments on an evaluation, one text row per EvaluationBean.Comment. A comment with no
 * reply target is shown as "author：text", and a reply as "author回复target：text". Each name is a
 * clickable span in the name colour without underline, and tapping it shows that name in a Toast.
 * Rows are inflated through App.getCon(), while spans and Toasts use the constructor's context.
 * setData only swaps the list, so the caller must call notifyDataSetChanged before the list view
 * shows the change.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.bean.EvaluationBean;
import com.dravevex.guardian.view.TextViewFixTouchConsume;

import java.util.ArrayList;

/**
 *@功效 课程评估老师评论回复ListView Adapter
 */

public class CourseEvaluationListTeacherCommentReplyLvAdapter extends BaseAdapter {

    private static final String TAG = CourseEvaluationListTeacherCommentReplyLvAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * This may be null; getCount then returns 0 and no row is bound.
     */
    private ArrayList<EvaluationBean.Comment> mEvaluationCommentList;

    public CourseEvaluationListTeacherCommentReplyLvAdapter(Context context, ArrayList<EvaluationBean.Comment> commentList) {
        mContext = context;
        mEvaluationCommentList = commentList;
    }

    /**
     * Replaces the reference only; the adapter sends no change notification itself.
     */
    public void setData(ArrayList<EvaluationBean.Comment> datas) {
        mEvaluationCommentList = datas;
    }

    /**
     * Returns the list instance the adapter is drawing from, so a caller's edits to it show on the
     * next redraw.
     */
    public ArrayList<EvaluationBean.Comment> getData() {
        return mEvaluationCommentList;
    }

    @Override
    public int getCount() {
        return mEvaluationCommentList == null ? 0 : mEvaluationCommentList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EvaluationCommentListItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getCon())
                    .inflate(R.layout.fragment_course_evaluation_list_item_comment_lv_item, null);
            holder = new EvaluationCommentListItemHolder();

            holder.txtCommentAndReply = (TextViewFixTouchConsume)
                    convertView.findViewById(R.id.txt_course_evaluation_comment_and_replay);

            convertView.setTag(holder);
        } else {
            holder = (EvaluationCommentListItemHolder) convertView.getTag();
        }

        if (mEvaluationCommentList != null) {

            EvaluationBean.Comment data = mEvaluationCommentList.get(position);

            // A null reply-target id selects the plain form; any non-null id selects the reply
            // form, which takes the name from getReplyToUserName.
            if (mEvaluationCommentList.get(position).getReplyToUserId() == null) {

                SpannableStringBuilder comment =
                        getClickableComment(data.getCreaterName(), data.getText());

                Log.d(TAG, "comment list comment = " + comment);

                holder.txtCommentAndReply.setText(comment);
                // The link movement method is what delivers taps to the ClickableSpans. It is set
                // in both branches because either kind of row may be recycled into the other.
                holder.txtCommentAndReply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            } else {

                SpannableStringBuilder commentReply =
                        getClickableCommentReply(data.getCreaterName(), data.getReplyToUserName(), data.getText());

                Log.d(TAG, "comment list commentReply = " + commentReply);

                holder.txtCommentAndReply.setText(commentReply);
                holder.txtCommentAndReply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            }

        }

        return convertView;
    }

    private static class EvaluationCommentListItemHolder {
        TextViewFixTouchConsume txtCommentAndReply;
    }

    /**
     * Builds "author：content" and makes only the author clickable. A 3-character author gets the
     * span [0, 3), which leaves the full-width colon and the content plain. author must be
     * non-null, because its length bounds the span.
     */
    private SpannableStringBuilder getClickableComment(final String author, String content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(author);
        spannableStringBuilder.append("：");
        spannableStringBuilder.append(content);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(mContext, author, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link colour and underline first; the next lines
                // override both and remove any shadow.
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
                ds.setUnderlineText(false); // 去掉下划线
                ds.clearShadowLayer();
            }
        }, 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Builds "author回复target：content" with two clickable names. For a 3-character author and a
     * 2-character target, the text is A A A 回 复 B B ：…, so the spans are [0, 3) and [5, 7).
     */
    private SpannableStringBuilder getClickableCommentReply(final String author, final String replyToUserName, String content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(author);
        spannableStringBuilder.append("回复");
        spannableStringBuilder.append(replyToUserName);
        spannableStringBuilder.append("：");
        spannableStringBuilder.append(content);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(mContext, author, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
                ds.setUnderlineText(false); // 去掉下划线
                ds.clearShadowLayer();
            }
        }, 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span starts at author.length() + 2 because the connector "回复" is two
        // characters; changing the connector means changing this offset to match.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This span's Toast shows the reply target's name, not the author's.
                Toast.makeText(mContext, replyToUserName, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
                ds.setUnderlineText(false); // 去掉下划线
                ds.clearShadowLayer();
            }
        }, author.length() + 2, author.length() + 2 + replyToUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }
}
