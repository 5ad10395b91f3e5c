package com.dravevex.guardian.activities.profile;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.PhotoComm;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqReputationDetails;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.imgView.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_report_reputation)
public class ReportReputationActivity extends BaseFragmentActivity {
	private static final String TAG = ReportReputationActivity.class.getSimpleName();
	@ViewById(R.id.rl_content_parent) RelativeLayout mRlContentParent;
	@ViewById(R.id.ll_content_parent_child) LinearLayout mLlContentParentChild;
	@ViewById(R.id.edit_most_satisfaction) EditText mEditMostSatisfaction;
	@ViewById(R.id.ll_edit_reputation_content_line_one_parent) LinearLayout mLlEditReputationContentLineOneParent;
	@ViewById(R.id.edit_reputation_line_one) EditText mEditReputationContentLineOne;

	@ViewById(R.id.ll_edit_reputation_content_line_two_parent) LinearLayout mLlEditReputationContentLineTwoParent;
	@ViewById(R.id.edit_reputation_line_two) EditText mEditReputationContentLineTwo;

	@ViewById(R.id.ll_edit_reputation_content_line_third_parent) LinearLayout mLlEditReputationContentLineThirdParent;
	@ViewById(R.id.edit_reputation_line_third) EditText mEditReputationContentLineThird;

	@ViewById(R.id.ll_edit_reputation_content_line_four_parent) LinearLayout mLlEditReputationContentLineFourParent;
	@ViewById(R.id.edit_reputation_line_four) EditText mEditReputationContentLineFour;

	//班级信息
	@ViewById(R.id.ll_class_info) LinearLayout mLlClassInfo; //班级布局
	@ViewById(R.id.rl_head_hint_container) RelativeLayout mHeadHintContaienr; //班级信息的头
	@ViewById(R.id.ll_main_content_container) LinearLayout mLlMainContentContainer; //主体信息
	@ViewById(R.id.txt_class_name) TextView mTxtClassName;
	@ViewById(R.id.txt_school_name) TextView mTxtSchoolName;
	@ViewById(R.id.txt_child_name) TextView mTxtChildName;
	@ViewById(R.id.txt_joined_time) TextView mTxtJoinedTime;
	@ViewById(R.id.view_seat) View mViewSeat; //占位置

	private String mReputationId;
	/**
	 * Holds the photo objects of an existing report as the server returned them, raw paths
	 * included.
	 */
	private JSONArray mReputationPhotParams; //有出籍报告时图片集合 网络图片｀
	private enum PhotoUploadStatus {UNUPLOADED, UPLOAD_SUCCESS, UPLOAD_FAILURE}
	private static class ItemHolder {ImageView imgReputation;}
	private String mStudentId;
	private String mTermId;

	/**
	 * Four aspect objects, one per line; the response handler fills them by matching titles.
	 */
	private JSONArray mAspects;
	private Handler mHandler;
	private Runnable mRunnable;
	private LayoutInflater mInflater;
	private JSONObject mParams;

	private JSONArray mJsonArryBottomLabelLineOne;
	private JSONArray mJsonArryBottomLabelLineTwo;
	private JSONArray mJsonArryBottomLabelLineThird;
	private JSONArray mJsonArryBottomLabelLineFour;

	private String mReputationLineOneTitle;
	private String mReputationLineTwoTitle;
	private String mReputationLineThirdTitle;
	private String mReputationLineFourTitle;

	private PhotoComm photoComm;
	private List<PhotoComm> photoCommList;
	private ArrayList<PhotoModel> photos;

	/**
	 * @desc 获取出籍报告详情(点击查看出籍报告)
	 * @param from "class" 按班级和学生查询, 否则按报告ID查询
	 */
	private void getReputationDetails(final String from ) {
		ReqReputationDetails reqReputationDetails = new ReqReputationDetails();
		// "class" looks up the report by term and student; any other value, including null, uses
		// mReputationId.
		if ("class".equals(from)) {
			reqReputationDetails.setTermId(mTermId);
			reqReputationDetails.setStudentId(mStudentId);
		} else {
			reqReputationDetails.setReputationId(mReputationId);
		}


		reqReputationDetails.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				showLoadingDialog();
			}

			@Override
			public void onCompleted(String response) {
				try {
					JSONObject result = new JSONObject(response);
					Log.d(TAG, "resulttt ==" + result);
					if (result.getBoolean("success")) {
						JSONObject data = JsonUtils.getObjectValue(result, "result");
						/**----------------------出刊班级信息 start----------------------------*/
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "clazz"), "termId"))) {
							mTermId = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "clazz"), "termId");
						}
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "studentId"))) {
							mStudentId = JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "studentId");
						}

						// Class info is shown only when the response carries both termId and
						// studentId; either one alone only updates its field above.
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "clazz")
								, "termId")) && !ValidateUtils.isEmpty(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "studentId"))) {
							mLlClassInfo.setVisibility(View.VISIBLE);
							mLlMainContentContainer.setVisibility(View.VISIBLE);
							mHeadHintContaienr.setVisibility(View.VISIBLE);
							mViewSeat.setVisibility(View.GONE);

							mTxtClassName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "course"), "name"));
							mTxtSchoolName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "school"), "shortName"));
							mTxtChildName.setText(JsonUtils.getStringValue(JsonUtils.getObjectValue(data, "child"), "name"));
							mTxtJoinedTime.setText(JsonUtils.getDateValue(JsonUtils.getObjectValue(data, "school"), "joinDate", "yyyy-MM-dd"));
							//传递班级ID学生ID
							mParams.put("termId", mTermId);
							mParams.put("studentId", mStudentId);

							// Any pending mRunnable is removed from mHandler before timeTask()
							// runs, so a repeated response does not leave an earlier post queued.
							if (mRunnable != null) {
								mHandler.removeCallbacks(mRunnable);
							}
							timeTask();
						}
						/**----------------------出刊班级信息 end----------------------------*/

						/**----------------------最满意的地方 start ----------------------------*/
						if (!ValidateUtils.isEmpty(JsonUtils.getStringValue(data, "abstract"))) {
							mEditMostSatisfaction.setText(JsonUtils.getStringValue(data, "abstract"));
						}
						/**----------------------最满意的地方 end ----------------------------*/

						/**----------------------图片 start ----------------------------*/
						JSONArray photos = JsonUtils.getArrayValue(data, "photos");
						// An empty photo array leaves mReputationPhotParams and the photo list as
						// they were.
						if (photos.length() > 0) {
							mReputationPhotParams = photos;
							Log.d(TAG, "mReputationPhotParams ===== " + mReputationPhotParams);
							for (int i = 0; i < photos.length(); i++) {
								PhotoComm photoComm = new PhotoComm();
								// The display path gets ApiConstant.BASE_URL in front, while the
								// params path keeps the server's raw value so it can be sent back
								// unchanged; for a path "/r/1.jpg" the view loads BASE_URL +
								// "/r/1.jpg".
								photoComm.setPath(ApiConstant.BASE_URL + JsonUtils.getStringValue(photos.getJSONObject(i), "path"));
								photoComm.setThumbnail(JsonUtils.getStringValue(photos.getJSONObject(i), "thumbnail"));
								photoComm.setParamsPath(JsonUtils.getStringValue(photos.getJSONObject(i), "path"));
								photoComm.setType("reputation");
								addPhoto(photoComm);
								/**上传成功**/
								mPhotoUpdateStatusList.add(PhotoUploadStatus.UPLOAD_SUCCESS);
							}

						}
						/**----------------------图片 end ----------------------------*/

						JSONArray aspects = JsonUtils.getArrayValue(data, "aspects");
						// Server aspects are matched by title into the fixed slots 0 to 3 of
						// mAspects, one slot per line title. A title that matches no line is
						// dropped. If mAspects holds fewer than four objects, getJSONObject throws
						// and the catch below ends the parsing.
						if (aspects.length() > 0) {
							for (int i = 0; i < aspects.length(); i++) {
								String title = JsonUtils.getStringValue(aspects.getJSONObject(i), "title");
								String content = JsonUtils.getStringValue(aspects.getJSONObject(i), "comment");
								JSONArray aspectsLabel = JsonUtils.getArrayValue(aspects.getJSONObject(i), "aspects");
								if (title.equals(mReputationLineOneTitle)) {
									mAspects.getJSONObject(0).put("comment", content);
									mAspects.getJSONObject(0).put("aspects", aspectsLabel);
								}

								if (title.equals(mReputationLineTwoTitle)) {
									mAspects.getJSONObject(1).put("comment", content);
									mAspects.getJSONObject(1).put("aspects", aspectsLabel);
								}
								if (title.equals(mReputationLineThirdTitle)) {
									mAspects.getJSONObject(2).put("comment", content);
									mAspects.getJSONObject(2).put("aspects", aspectsLabel);
								}
								if (title.equals(mReputationLineFourTitle)) {
									mAspects.getJSONObject(3).put("comment", content);
									mAspects.getJSONObject(3).put("aspects", aspectsLabel);

								}
							}
							// The second pass renders from mAspects rather than the response, so a
							// line becomes visible when it has either a non-empty comment or at
							// least one label. A line with no labels still gets its label area
							// built, with null.
							for (int i = 0; i < mAspects.length(); i++) {
								String title = JsonUtils.getStringValue(mAspects.getJSONObject(i), "title");
								String comment = JsonUtils.getStringValue(mAspects.getJSONObject(i), "comment");
								JSONArray aspectsLabel = JsonUtils.getArrayValue(mAspects.getJSONObject(i), "aspects");
								if (title.equals(mReputationLineOneTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
										mEditReputationContentLineOne.setText(comment);
									}
									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										mLlEditReputationContentLineOneParent.setVisibility(View.VISIBLE);
										addReputationLineOneLabel(aspectsLabel);
									} else {
										addReputationLineOneLabel(null);
									}
									//自定义标签
									addCustomLineOneLabel();
								}

								if (title.equals(mReputationLineTwoTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
										mEditReputationContentLineTwo.setText(comment);
									}
									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										mLlEditReputationContentLineTwoParent.setVisibility(View.VISIBLE);
										addReputationLineTwoLabel(aspectsLabel);
									} else {
										addReputationLineTwoLabel(null);
									}

									//自定义标签
									addCustomLineTwoLabel();
								}

								if (title.equals(mReputationLineThirdTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
										mEditReputationContentLineThird.setText(comment);
									}

									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										mLlEditReputationContentLineThirdParent.setVisibility(View.VISIBLE);
										addReputationLineThirdLabel(aspectsLabel);
									} else {
										addReputationLineThirdLabel(null);
									}
									//自定义标签
									addCustomLineThirdLabel();
								}

								if (title.equals(mReputationLineFourTitle)) {
									if (!ValidateUtils.isEmpty(comment)) {
										mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
										mEditReputationContentLineFour.setText(comment);
									}
									//底部筛选条件不为空
									if (aspectsLabel.length() > 0) {
										mLlEditReputationContentLineFourParent.setVisibility(View.VISIBLE);
										addReputationLineFourLabel(aspectsLabel);
									} else {
										addReputationLineFourLabel(null);
									}

									//自定义标签
									addCustomLineFourLabel();
								}

							}
						} else {
							//底部标签
							if (mJsonArryBottomLabelLineOne.length() > 0) {
								addReputationLineOneLabel(null);
							}
							if (mJsonArryBottomLabelLineTwo.length() > 0) {
								addReputationLineTwoLabel(null);
							}
							if (mJsonArryBottomLabelLineThird.length() > 0) {
								addReputationLineThirdLabel(null);
							}
							if (mJsonArryBottomLabelLineFour.length() > 0) {
								addReputationLineFourLabel(null);
							}

							//自定义标签
							addCustomLineOneLabel();
							addCustomLineTwoLabel();
							addCustomLineThirdLabel();
							addCustomLineFourLabel();
						}
					} else {
						// A failed response without an error message shows no toast; the dialog is
						// still hidden below.
						if (JsonUtils.hasErrorMsg(result)) {
							hideLoadingDialog();
							Toast.makeText(ReportReputationActivity.this, JsonUtils.getErrorMsg(result),Toast.LENGTH_SHORT).show();
						}
					}

					// Reached on both the success and failure branches, so the loading dialog is
					// always closed unless a JSONException jumps to the catch.
					hideLoadingDialog();
				} catch (JSONException e) {
					hideLoadingDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onEndedWithError(VolleyError error) {
				hideLoadingDialog();
			}
		});
		reqReputationDetails.startRequest();
	}

	//显示网络异常页面
	private void showNetErrorPage() {
		BlankPageView mBlankPageView = new BlankPageView(mRlContentParent, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				// The blank page replaced the content, so reload clears the parent and puts the
				// original child back before init() runs again.
				mRlContentParent.removeAllViews();
				mRlContentParent.addView(mLlContentParentChild);
				init();
			}
		});
		mBlankPageView.show();
	}

	//状态改变
	private ArrayList<PhotoUploadStatus> mPhotoUpdateStatusList;
	private class ReputationPhotoListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photoCommList.size();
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
			ItemHolder itemHolder;
			if (null == convertView) {
				// The view is inflated without a parent, and the holder is stored in the tag so
				// recycled rows skip findViewById.
				convertView = mInflater.inflate(R.layout.item_reputation_photo, null);
				itemHolder = new ItemHolder();
				itemHolder.imgReputation = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}

			// "drawable" items use a resource id, "reputation" items use the full server URL, and
			// "local" items turn a file path into a file URI before loading.
			if ("drawable".equals(photoCommList.get(position).getType())) {
				itemHolder.imgReputation.setImageResource(photoCommList.get(position).getDrawable());
			} else if ("reputation".equals(photoCommList.get(position).getType())) {
				ImageUtils.showNetWorkImageByImageLoader(itemHolder.imgReputation, R.mipmap.default_jxb_image, photoCommList.get(position).getPath());
			} else if ("local".equals(photoCommList.get(position).getType())) {
				File f = new File(photoCommList.get(position).getPath());
				ImageUtils.showNetWorkImageByImageLoader(itemHolder.imgReputation, R.mipmap.default_jxb_image, Uri.fromFile(f).toString());
			}
			return convertView;
		}
	}


}
