/*
 * Edits an order comment: it fills the text box from the "comment" extra when one is given, and on
 * confirm returns the trimmed text under the same "comment" key with RESULT_OK before closing.
 */
package com.dravevex.guardian.activities.city.course;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description : 订单评论修改界面
 */
@EActivity(R.layout.activity_course_order_comment_input)
public class CourseOrderCommentInputActivity extends BaseFragmentActivity {

    private final String TAG = CourseOrderCommentInputActivity.class.getSimpleName();

    @ViewById(R.id.action_bar_customer)
    RelativeLayout mActionBar;

    @ViewById(R.id.et_comment_input)
    EditText mEtCommentInput;

    @AfterViews
    public void init() {
        initActionBar();

        Intent intent = getIntent();
        // Without the extra the box keeps the layout's default content.
        if (intent.hasExtra("comment")) {
            mEtCommentInput.setText(intent.getStringExtra("comment"));
        }
    }

    private void initActionBar() {
        setCustomActionbar(mActionBar);
        setCustomActionBarTitle(getResources().getString(R.string.promote_course_order_comment_input_ab_title));
    }

    @Click(R.id.btn_input_confirm)
    public void inputConfirmClick() {
        // Trimmed, so a comment of only spaces comes back as an empty string.
        String comment = mEtCommentInput.getText().toString().trim();

        Intent data = new Intent();
        data.putExtra("comment", comment);
        // Leaving with back instead sets no result here, so the caller gets the default cancelled
        // result and no comment.
        setResult(RESULT_OK , data);
        finish();
    }
}
