/*
 * Renders each entry of a JSON comment array as one line of styled text in a list. getView reads
 * the comment text, its author's name under creation.user, and the author of the referenced
 * comment under referenceComment.creation.user, then picks one of two layouts: "author：text" or
 * "author回复target：text". The name portions are covered by ClickableSpans drawn in a resource
 * colour without underline or shadow, and the TextView's link movement method lets those spans
 * receive touches. setData swaps the array without notifying, so the list only redraws with it
 * once notifyDataSetChanged runs.
 */
package com.dravevex.guardian.adapter.course;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.view.TextViewFixTouchConsume;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseEvaluationTeacherCommentReplyLvAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mEvaluationCommentList;

	private static final String TAG = CourseEvaluationTeacherCommentReplyLvAdapter.class.getSimpleName();

	public CourseEvaluationTeacherCommentReplyLvAdapter(Context context, JSONArray evaluationCommentList) {
		mContext = context;
		mEvaluationCommentList = evaluationCommentList;
	}

	public void setData(JSONArray data) {
		mEvaluationCommentList = data;
	}

	public JSONArray getData() {
		return mEvaluationCommentList;
	}

	@Override
	public int getCount() {
		return mEvaluationCommentList == null ? 0 : mEvaluationCommentList.length();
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
		EvaluationCommentListItemHolder holder;
		if (convertView == null) {
			// Inflates through the application context with a null parent, so layout params
			// declared on the item layout's root are not applied.
			convertView = LayoutInflater.from(App.getCon()).inflate(R.layout.fragment_course_evaluation_list_item_comment_lv_item, null);
			holder = new EvaluationCommentListItemHolder();

			// The holder caches this view so recycled rows skip the lookup.
			holder.txtCommentAndReply = (TextViewFixTouchConsume) convertView.findViewById(R.id.txt_course_evaluation_comment_and_replay);

			convertView.setTag(holder);
		} else {
			holder = (EvaluationCommentListItemHolder) convertView.getTag();
		}
		if (mEvaluationCommentList != null) {
			JSONObject commentData = JsonUtils.getObjectValue(mEvaluationCommentList, position);
			JSONObject commentCreation = JsonUtils.getObjectValue(commentData, "creation");
			JSONObject commentUser = JsonUtils.getObjectValue(commentCreation, "user");
			JSONObject commentReference = JsonUtils.getObjectValue(commentData, "referenceComment");
			JSONObject refCommentCreation = JsonUtils.getObjectValue(commentReference, "creation");
			JSONObject refCommentUser = JsonUtils.getObjectValue(refCommentCreation, "user");
			// Entries whose referenced comment has no user "_id" are drawn as plain comments;
			// entries with one get the reply layout naming that referenced user.
			if (!refCommentUser.has("_id")) {
				SpannableStringBuilder comment = getClickableComment(JsonUtils.getStringValue(commentUser, "name"), JsonUtils.getStringValue(commentData, "text"));
				Log.d(TAG, "comment list comment = " + comment);
				holder.txtCommentAndReply.setText(comment);
				// A ClickableSpan only reacts to taps when the TextView has a link movement
				// method, so each branch sets it after the text.
				holder.txtCommentAndReply.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			} else {
				SpannableStringBuilder commentReply = getClickableCommentReply(JsonUtils.getStringValue(commentUser, "name"), JsonUtils.getStringValue(refCommentUser, "name"), JsonUtils.getStringValue(commentData, "text"));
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
	 * Builds "author：text" and spans only the author name, from index 0 to the name's length.
	 */
	private SpannableStringBuilder getClickableComment(String authorText, String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(authorText);
		ssb.append("：");
		ssb.append(text);

		//作者部分的点击事件
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}

			//去掉下划线
			@Override
			public void updateDrawState(TextPaint ds) {
				// The base call applies the default link colour and underline first; the lines
				// after it override both for the name.
				super.updateDrawState(ds);
				ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}

		}, 0, authorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	/**
	 * Builds "author回复target：text" with two spans: one over the author name and one over the
	 * replied-to name, whose tap shows that name in a Toast.
	 */
	private SpannableStringBuilder getClickableCommentReply(String authorText, String replyToUserName, String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(authorText);
		// The reply word is two characters long, which is why the target-name span starts at
		// authorText.length() + 2; for author "ab" and target "cde" the target name covers indices
		// 4 to 7.
		ssb.append("回复");
		ssb.append(replyToUserName);
		ssb.append("：");
		ssb.append(text);

		//作者部分的点击事件
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}

			//去掉下划线
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}

		}, 0, authorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		//被回复部分的点击事件
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// replyToUserName is captured from the enclosing method, so each span shows the
				// name it was built with.
				Toast.makeText(mContext, replyToUserName, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(mContext.getResources().getColor(R.color.course_detail_praise_and_comment_name_txt_color));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		}, authorText.length() + 2, authorText.length() + 2 + replyToUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssb;
	}
}
