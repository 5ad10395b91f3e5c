package com.dravevex.guardian.activities.profile;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the fourth row of the reputation report: a chip for each preset label, a "自定义+" chip for
 * free-form items, and an editor block for each chosen item. Text typed into each block is
 * mirrored into the "aspects" array of the fourth entry of mAspects.
 */
@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {
	private static final String TAG = ReportReputationActivity.class.getSimpleName();

	/**
	 * Maps a chip's label text, trailing "+" included, to the editor opened for it. Insertion
	 * order is kept. Only preset labels are put here; custom blocks never are.
	 */
	LinkedHashMap<String, EditText> checkView;

	/**
	 * Starts at 400 and is raised before each use, so the first custom block gets mark "401".
	 * Marks are digits only, so they cannot equal a preset key, which always ends in "+".
	 */
	private int mLineFourCustomLabelCount = 400;

	/**
	 * Index 3 must hold an object with an "aspects" array. Every handler reads and writes that
	 * array; a missing entry ends the handler in its JSONException catch.
	 */
	private JSONArray mAspects;


	/**
	 * Trimmed text length per open block. Preset blocks use the "+" label as key, cached custom
	 * blocks use the bare title, and new custom blocks use the mark.
	 */
	private Map<String, Integer> mEditedTxtCount;

	private LayoutInflater mInflater;

	@ViewById(R.id.ll_line_four_edit_with_head_parent)
	LinearLayout mLlEditReputationContentWithHeadParentLineFour;

	@ViewById(R.id.ll_line_four_label)
	LinearLayout mLlLabelLineFourParent;


	private JSONArray mJsonArryBottomLabelLineFour;

	private JSONObject mParams;

	/**
	 * Any JSONException aborts the remaining chips and cached blocks, because a single catch wraps
	 * the whole method.
	 */
	private void addReputationLineFourLabel(final JSONArray editedParams) {
		try {
			Map<String, View> labelContainer = new HashMap<>();
			Map<String, View> editContentContaienr = new HashMap<>();

			if(mJsonArryBottomLabelLineFour != null){
				for (int i = 0; i < mJsonArryBottomLabelLineFour.length(); i++) {
					// A "+" is appended for display and as the map key. Aspect entries store the
					// title with "+" removed, so each handler converts between the two forms.
					final String label = JsonUtils.getStringValue(mJsonArryBottomLabelLineFour.getJSONObject(i), "title") + "+";
					final String description = JsonUtils.getStringValue(mJsonArryBottomLabelLineFour.getJSONObject(i), "description");
					View itemView = mInflater.inflate(R.layout.item_report_reputation_label,null);
					final TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
					LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
					textView.setText(label);
					// Each chip's clickable container is stored so it can be hidden while its
					// editor is open and shown again on cancel.
					labelContainer.put(label, linearLayout);
					mLlLabelLineFourParent.addView(itemView);

					final TextView finalTextView = textView;
					if (editedParams != null) {
						for (int j = 0; j < editedParams.length(); j++) {
							// A cached entry that matches a preset label reopens that label's
							// editor. Marking it "isShow" keeps the custom-entry loop below from
							// building a second block for it. This writes into the caller's array.
							if (JsonUtils.getStringValue(editedParams.getJSONObject(j), "title").equals(label.replace("+", ""))) {
								editedParams.getJSONObject(j).put("isShow",true);
								View itemView1 = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
								final EditText editText = (EditText) itemView1.findViewById(R.id.edit_txt_content);
								final TextView editTitle = (TextView) itemView1.findViewById(R.id.txt_edit_head_title);
								final ImageView imgCancel = (ImageView) itemView1.findViewById(R.id.img_cancel);
								String labelTxt = finalTextView.getText().toString();
								// Hides the chip while its editor is open, so the same label
								// cannot be opened twice at once.
								labelContainer.get(labelTxt).setVisibility(View.GONE);
								editContentContaienr.put(labelTxt,itemView1);

								checkView.put(labelTxt, editText);
								mLlEditReputationContentWithHeadParentLineFour.addView(itemView1);
								editTitle.setText(label.replace("+", ""));
								editText.setHint(description);

								imgCancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The header shows the title without "+". Appending it
										// rebuilds the key used when the block was opened.
										String headLabelTxt = editTitle.getText().toString() + "+";
										// The block is only hidden, not removed from its parent.
										// Reopening inflates a fresh block and replaces this map
										// entry.
										editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
										labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
										checkView.remove(headLabelTxt);
										mEditedTxtCount.remove(headLabelTxt);
										reCountEditedCount();

										try {
											// Removes the first aspect whose title matches, so the
											// cancelled item is not sent.
											for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
												if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
													JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
													mParams.put("aspects",mAspects);
													break;
												}

											}
											mParams.put("aspects", mAspects);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});

								editText.addTextChangedListener(new TextWatcher() {
									@Override
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {

									}

									@Override
									public void onTextChanged(CharSequence s, int start, int before, int count) {

									}

									@Override
									public void afterTextChanged(Editable s) {
										// Counts the trimmed length. An all-blank edit records 0,
										// yet still writes an aspect entry with an empty comment.
										mEditedTxtCount.put(label, s.toString().trim().length());
										editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
										reCountEditedCount();
										try {
											// Updates the comment of an aspect with the same title
											// if one exists, otherwise appends a new one. This
											// keeps one entry per title.
											if (mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0) {
												for (int j = 0; j < mAspects.getJSONObject(3).getJSONArray("aspects").length(); j++) {
													if (mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
														mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
														mParams.put("aspects", mAspects);
														return;
													}
												}
												JSONObject labelEditData = new JSONObject();
												labelEditData.put("title", label.replace("+", ""));
												labelEditData.put("comment", s.toString().trim());
												mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
											} else {
												JSONObject labelEditData = new JSONObject();
												labelEditData.put("title", label.replace("+", ""));
												labelEditData.put("comment", s.toString().trim());
												mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
											}
											mParams.put("aspects", mAspects);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
								// Called after the watcher is attached, so the cached comment is
								// counted and written back into mAspects just like typed text.
								editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(j), "comment"));
							}
						}
					}
					// Tapping the chip opens the same editor as a cached entry would.
					linearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View itemView = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
							final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
							final TextView editTitle = (TextView) itemView.findViewById(R.id.txt_edit_head_title);
							final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);
							String labelTxt = finalTextView.getText().toString();
							labelContainer.get(labelTxt).setVisibility(View.GONE);
							editContentContaienr.put(labelTxt,itemView);

							checkView.put(labelTxt, editText);
							mLlEditReputationContentWithHeadParentLineFour.addView(itemView);
							editTitle.setText(label.replace("+", ""));
							editText.setHint(description);

							imgCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String headLabelTxt = editTitle.getText().toString() + "+";
									editContentContaienr.get(headLabelTxt).setVisibility(View.GONE);
									labelContainer.get(headLabelTxt).setVisibility(View.VISIBLE);
									checkView.remove(headLabelTxt);
									mEditedTxtCount.remove(headLabelTxt);
									reCountEditedCount();

									try {
										for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
											if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
												JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
												break;
											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							editText.addTextChangedListener(new TextWatcher() {
								int editedCount;
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {

								}

								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									editedCount = s.length();
								}

								@Override
								public void afterTextChanged(Editable s) {
									// The key is the "+" form, matching what cancel removes.
									mEditedTxtCount.put(label, s.toString().trim().length());
									editText.setBackgroundResource(R.drawable.shape_reputation_stroke_white);
									reCountEditedCount();
									try {
										if (mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0) {
											for (int j = 0; j < mAspects.getJSONObject(3).getJSONArray("aspects").length(); j++) {
												if (mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(label.replace("+", ""))) {
													mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
													return;
												}
											}
											JSONObject labelEditData = new JSONObject();
											labelEditData.put("title", label.replace("+", ""));
											labelEditData.put("comment", s.toString().trim());
											mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
										} else {
											JSONObject labelEditData = new JSONObject();
											labelEditData.put("title", label.replace("+", ""));
											labelEditData.put("comment", s.toString().trim());
											mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
				}
			}

			// 加载缓存的自定义数据
			if (editedParams != null) {
				for (int i = 0; i < editedParams.length(); i++) {
					if(!editedParams.getJSONObject(i).has("isShow")){
						editedParams.getJSONObject(i).put("isShow", true);
						View itemViewCustom = mInflater.inflate(R.layout.item_reputation_edit_with_head_title, null);
						EditText editText = (EditText) itemViewCustom.findViewById(R.id.edit_txt_content);
						final TextView editTitle = (TextView) itemViewCustom.findViewById(R.id.txt_edit_head_title);
						final ImageView imgCancel = (ImageView) itemViewCustom.findViewById(R.id.img_cancel);
						mLlEditReputationContentWithHeadParentLineFour.addView(itemViewCustom);
						final String title = JsonUtils.getStringValue(editedParams.getJSONObject(i), "title");
						// Keyed by the bare title with no "+". This is why cancel below does not
						// append one.
						editContentContaienr.put(title,itemViewCustom);
						editTitle.setText(title);
						imgCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								editContentContaienr.get(title).setVisibility(View.GONE);
								mEditedTxtCount.remove(title);
								reCountEditedCount();
								try {
									for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
										if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)){
											JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
											return;
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						editText.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								mEditedTxtCount.put(title, s.toString().trim().length());
								reCountEditedCount();
								try {
									if (mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0) {
										for (int j = 0; j < mAspects.getJSONObject(3).getJSONArray("aspects").length(); j++) {
											if (mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(title)) {
												mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment", s.toString().trim());
												return;
											}
										}
										JSONObject labelEditData = new JSONObject();
										labelEditData.put("title", title);
										labelEditData.put("comment", s.toString().trim());
										mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
									} else {
										JSONObject labelEditData = new JSONObject();
										labelEditData.put("title", title);
										labelEditData.put("comment", s.toString().trim());
										mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
									}
									mParams.put("aspects", mAspects);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						// Setting the text after the watcher is attached re-registers the cached
						// comment in mAspects and mEditedTxtCount.
						editText.setText(JsonUtils.getStringValue(editedParams.getJSONObject(i), "comment"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the "自定义+" chip. Each tap opens a new block with a user-typed title, so several custom
	 * items can coexist.
	 */
	private void addCustomLineFourLabel(){
		// Local to this chip, keyed by mark. It is not shared with the preset maps.
		final Map<String, View> editContentContaienr = new HashMap<>();
		View itemView = mInflater.inflate(R.layout.item_report_reputation_label, null);
		TextView textView = (TextView) itemView.findViewById(R.id.txt_label);
		LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_content_container);
		textView.setText("自定义+");
		mLlLabelLineFourParent.addView(itemView);

		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View itemView = mInflater.inflate(R.layout.item_custom_reputation_edit_with_head_title, null);
				final EditText editText = (EditText) itemView.findViewById(R.id.edit_txt_content);
				final EditText editTitle = (EditText) itemView.findViewById(R.id.txt_edit_head_title);
				final TextView mark = (TextView) itemView.findViewById(R.id.txt_mark);
				final ImageView imgCancel = (ImageView) itemView.findViewById(R.id.img_cancel);
				// Raised before it is shown, so every block gets a unique mark even after earlier
				// ones are cancelled.
				mLineFourCustomLabelCount++;
				editTitle.setHint("自定义内容名(2-10字)");
				editText.setHint("您可描述一项内容，或对某一项服务进行评价");
				mark.setText(String.valueOf(mLineFourCustomLabelCount));

				mLlEditReputationContentWithHeadParentLineFour.addView(itemView);
				editContentContaienr.put(mark.getText().toString(), itemView);
				imgCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String headLabelMarkTxt = mark.getText().toString();
						editContentContaienr.get(headLabelMarkTxt).setVisibility(View.GONE);
						mEditedTxtCount.remove(mark.getText().toString());
						reCountEditedCount();
						try {
							for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j ++){
								// Matches on the title as currently typed, not trimmed. A title
								// with surrounding spaces will not match the trimmed title stored
								// on write.
								if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString())){
									JsonUtils.remove(mAspects.getJSONObject(3).getJSONArray("aspects"), j);
									break;
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Focusing the content while the title is blank sends focus back to the title,
				// since aspects are keyed by title.
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (ValidateUtils.isEmpty(editTitle.getText().toString().trim())) {
								Toast.makeText(ReportReputationActivity.this, "请先填写自定义内容名(2-10字)", Toast.LENGTH_SHORT).show();
								editTitle.requestFocus();
							}
						}
					}
				});

				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Counted under the mark even when the title is empty, although no aspect
						// entry is written in that case.
						mEditedTxtCount.put(mark.getText().toString(), s.toString().trim().length());
						reCountEditedCount();
						try {
							Log.d(TAG,"editTitle.getText() ==== "+editTitle.getText().toString().trim());
							// With an empty title nothing is added to aspects, because the entry
							// would have no key to be found or removed by.
							if(!ValidateUtils.isEmpty(editTitle.getText().toString().trim())){
								if(mAspects.getJSONObject(3).getJSONArray("aspects").length() != 0){
									for(int j = 0;j < mAspects.getJSONObject(3).getJSONArray("aspects").length();j++){
										// The title is read on every change. Renaming the title
										// after typing content adds a new entry instead of
										// updating the old one.
										if(mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).getString("title").equals(editTitle.getText().toString().trim())){
											mAspects.getJSONObject(3).getJSONArray("aspects").getJSONObject(j).put("comment",s.toString().trim());
											return;
										}
									}
									JSONObject labelEditData = new JSONObject();
									labelEditData.put("title",editTitle.getText().toString().trim());
									labelEditData.put("comment",s.toString().trim());
									mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
								}else{
									JSONObject labelEditData = new JSONObject();
									labelEditData.put("title",editTitle.getText().toString().trim());
									labelEditData.put("comment",s.toString().trim());
									mAspects.getJSONObject(3).getJSONArray("aspects").put(labelEditData);
								}

							}
							mParams.put("aspects", mAspects);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

}
