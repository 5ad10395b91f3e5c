/*
 * Shows the full text of one school announcement. After the views are bound, init reads the text
 * from the "schoolAnnouncementContent" intent extra, sets the action bar title and then fills the
 * content view.
 */
package com.dravevex.guardian.activities.circle;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 校园公告详细内容Activity
 */
@Deprecated
@EActivity(R.layout.activity_announcement_content)
public class SchoolAnnouncementContentActivity extends BaseFragmentActivity {
	private static final String TAG = SchoolAnnouncementContentActivity.class.getSimpleName();
	@ViewById(R.id.action_bar_customer)
	RelativeLayout mActionBar;
	
	@ViewById(R.id.txt_school_announcement_content)
	TextView mTvSchoolAnnouncementContent;

	private String mSchoolAnnouncementContent;

	@AfterViews
	public void init(){
		// The extra must be read here, before initSchoolAnnouncementContent uses it; a caller that
		// omits it leaves the field null.
		mSchoolAnnouncementContent = getIntent().getStringExtra("schoolAnnouncementContent");
		
		initActionBar();
		initSchoolAnnouncementContent();
	}
	
	private void initActionBar(){
		setCustomActionbar(mActionBar);
		setCustomActionBarTitle("公告");
	}
	
	private void initSchoolAnnouncementContent(){
		// With no extra, the content view keeps whatever text the layout gives it.
		if (mSchoolAnnouncementContent != null) {
			mTvSchoolAnnouncementContent.setText(mSchoolAnnouncementContent);
		}
	}
	
}
