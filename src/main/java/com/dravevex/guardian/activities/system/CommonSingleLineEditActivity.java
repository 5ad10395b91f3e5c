/*
 * Provides a one-field text editor that hands its trimmed input back to the caller as an activity
 * result. The "category" extra picks the title and hint, and for nicknames also shows the count
 * hint and caps input at 16 characters. An unknown or missing category leaves the title and hint
 * empty. A "defaultStr" extra prefills the field, and a text watcher shows the clear icon only
 * while the trimmed text is non-empty.
 */
package com.dravevex.guardian.activities.system;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_common_single_line_edit)
public class CommonSingleLineEditActivity extends BaseFragmentActivity {
	private static final String TAG = CommonSingleLineEditActivity.class
			.getSimpleName();

	@ViewById(R.id.action_bar_customer)
	RelativeLayout mActionBar;

	@ViewById(R.id.et_input)
	EditText mEtInput;
	@ViewById(R.id.txt_count_hint)
	TextView mTxtCountHint;
	@ViewById(R.id.img_clear)
	ImageView mImgClear;

	private String mDefaultStr;
	private String mCategory;

	/**
	 * initData must run first, because initActionBar and initView both switch on mCategory, which
	 * it sets.
	 */
	@AfterViews
	void init() {
		initData();
		initActionBar();
		initView();
	}

	private void initData() {
		mCategory = getIntent().getStringExtra("category");
		// A switch on a null String throws NullPointerException, so a missing category becomes ""
		// and falls through both switches.
		if (ValidateUtils.isEmpty(mCategory)) {
			mCategory = "";
		}

		mDefaultStr = getIntent().getStringExtra("defaultStr");

		// setFilters replaces any existing filters, and LengthFilter(16) drops typed or pasted
		// characters beyond the sixteenth.
		if (mCategory.equals(EditCategory.NICKNAME)) {
			mTxtCountHint.setVisibility(View.VISIBLE);
			mEtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					16) });
		}
	}

	private void initActionBar() {
		setCustomActionbar(mActionBar);

		String title = "";
		switch (mCategory) {
		case EditCategory.NAME:
			title = "修改姓名";
			break;
		case EditCategory.NICKNAME:
			title = "修改昵称";
			break;
		}

		setCustomActionBarTitle(title);
	}

	private void initView() {
		String hint = "";
		switch (mCategory) {
		case EditCategory.NAME:
			hint = getResources().getString(
					R.string.add_child_info_list_name_input_hint);
			break;
		case EditCategory.NICKNAME:
			hint = getResources().getString(
					R.string.add_child_info_list_nickname_hint);
			break;
		}
		mEtInput.setHint(hint);

		// 如果缺省值不为空
		if (!ValidateUtils.isEmpty(mDefaultStr)) {
			mEtInput.setText(mDefaultStr);
			mImgClear.setVisibility(View.VISIBLE);
		}
		// Puts the cursor after any prefilled text, or at 0 when the field is empty.
		mEtInput.setSelection(mEtInput.getText().length());
		mEtInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trims before checking, so input of only spaces, such as "   ", hides the clear
				// icon.
				if (!ValidateUtils.isEmpty(mEtInput.getText().toString()
						.trim())) {
					// 显示清除按钮
					mImgClear.setVisibility(View.VISIBLE);
				} else {
					mImgClear.setVisibility(View.GONE);
				}
			}
		});
	}

	@Click(R.id.btn_save)
	public void onSaveButtonClick() {
		Intent data = new Intent();
		// Returns trimmed text, so " Tom " comes back as "Tom"; leaving by Back sets no result
		// here.
		data.putExtra("resultStr", mEtInput.getText().toString().trim());
		setResult(RESULT_OK, data);
		finish();
	}

	@Click(R.id.img_clear)
	public void clearInput() {
		// Setting empty text fires afterTextChanged, which hides the clear icon.
		mEtInput.setText("");
	}

	/**
	 * Holds the values compared with the "category" extra; as constants they can serve as switch
	 * case labels.
	 */
	public interface EditCategory {
		String NAME = "name";
		String NICKNAME = "nickName";
	}
}
