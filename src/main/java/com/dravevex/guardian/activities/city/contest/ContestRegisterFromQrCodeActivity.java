/*
 * Registers a child for a contest from a link that carries an entry code. It requires login first,
 * then loads either one fixed contest zone or a list of zones, lets the user fill in name, gender,
 * birthday and grade group, and posts the registration. A code containing "." takes the
 * distributor path: one admission-details request supplies the zone directly, and zone selection
 * is locked. Any other code starts location, resolves the city with a region request, then fetches
 * the zone list for the code and picks the zone whose address city matches. Both paths end in
 * updateContestZone, which fills mSelectedContestDetail; checkForm and enrollPost then read the
 * fields that the pickers and result callbacks set.
 */
package com.dravevex.guardian.activities.city.contest;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.city.activity.ActivityRegisterItemSelectListActivity_;
import com.dravevex.guardian.activities.system.WebViewActivity_;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqContestAdmissionDetails;
import com.dravevex.guardian.request.ReqContestList;
import com.dravevex.guardian.request.ReqContestRegister;
import com.dravevex.guardian.request.ReqRegionLocate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.tools.DateUtils;
import com.dravevex.guardian.tools.DialogUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.BlankPageView;
import com.dravevex.guardian.view.dialog.ConfirmDialog;
import com.dravevex.guardian.view.dialog.DialogChoice;
import com.dravevex.guardian.view.dialog.MyDatePickerDialog;
import com.dravevex.guardian.zxing.activity.CaptureActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dravevex.guardian.tools.JsonUtils.getArrayValue;
import static com.dravevex.guardian.tools.JsonUtils.getErrorMsg;
import static com.dravevex.guardian.tools.JsonUtils.getObjectValue;
import static com.dravevex.guardian.tools.JsonUtils.getStringValue;
import static com.dravevex.guardian.tools.JsonUtils.hasErrorMsg;

/**
 * Des：赛事报名（报名入口为二维码）
 */
@EActivity(R.layout.activity_contest_register)
public class ContestRegisterFromQrCodeActivity extends BaseFragmentActivity {
	private static final String TAG = ContestRegisterFromQrCodeActivity.class.getSimpleName();
	/**
	 * Shared by the zone picker and the grade picker; onItemSelectCallBack tells the two results
	 * apart by the "category" extra echoed back.
	 */
	public static final int REQ_CODE_ITEM_SELECT = 1;
	private final int REQ_CODE_SCAN_QR_CODE = 2;
	private final int REQ_CODE_LOGIN = 3;

	@ViewById
	RelativeLayout action_bar_customer;
	@ViewById(R.id.ll_main_container)
	LinearLayout mLlMainContainer;
	@ViewById(R.id.ll_content)
	LinearLayout mLlContent;
	@ViewById(R.id.img_check_status)
	ImageView mImagCheckBox;

	@ViewById(R.id.btn_confirm_enroll)
	Button mBtnConfirmEnroll;
	// 二维码扫描二维码
	@ViewById(R.id.img_contest_register_scan_qrcode)
	ImageView mImgConetstRegisterScanQrcode;
	// 姓名
	@ViewById(R.id.edit_name)
	EditText mEditName;
	// 赛区选择
	@ViewById(R.id.rl_contest_zone_select)
	RelativeLayout mRlContestZoneSelect;
	// 赛区-选中的赛区
	@ViewById(R.id.txt_contest_zone)
	TextView mTxtContestZone;
	// 赛区-右边向右图标显示，判断赛区是否可点击
	@ViewById(R.id.img_contest_zone_right_indicator)
	ImageView mImgContestZoneRightIndicator;
	// 报名号输入区域
	@ViewById(R.id.rl_enroll_number)
	RelativeLayout mRlEnrollNumberView;
	// 赛区-报名号
	@ViewById(R.id.et_contest_number)
	EditText mEtContestNumber;
	// 性别选择
	@ViewById(R.id.rl_sex_container)
	RelativeLayout mRlSexContainer;
	// 选中的性别
	@ViewById(R.id.txt_sex_selected)
	TextView mTxtSexSelected;
	// 生日选择
	@ViewById(R.id.rl_date_container)
	RelativeLayout mRlDateContainer;
	// 生日选择-日期
	@ViewById(R.id.txt_date_selected)
	TextView mTvDateSelected;
	// 年级分组选择
	@ViewById(R.id.txt_level_content)
	TextView mTvLevelContent;
	// 赛事名称
	@ViewById(R.id.txt_contest_name)
	TextView mTxtContestName;

	// 没有孩子的报名
	@ViewById(R.id.ll_no_child_container)
	LinearLayout mLlNoChildRegisterContainer;

	@StringArrayRes
	String[] tab_ids;
	// 系统日期
	private String mSystemYear, mSystemMonth, mSystemDay;

	/**
	 * Parsed from mLevels, so an index returned by the grade picker points at the same entry that
	 * was listed there.
	 */
	private JSONArray mJsonlevels;
	private String mChildGender, mChildRelationship;
	private String mChildBirthday, mChildName, mLevels;
	/**
	 * Cleared whenever a new zone is chosen, because grade groups belong to a zone; checkForm
	 * rejects an empty value.
	 */
	private String mLevelId;
	/**
	 * Filled only by a successful location fix; on failure they stay as they were, and
	 * getContestListData sends them unchanged.
	 */
	private String mLongitude, mLatitude; // 经度、纬度
	private String mContestId; // 赛事ID
	/**
	 * Starts as the "code" query parameter of the link, is replaced by a scanned code, and is
	 * overwritten by the typed field in checkForm when the zone requires an entry card.
	 */
	private String mContestEntryCode; //赛事推荐码

	private boolean mCheckBoxStatus = false;
	/**
	 * isEntryCardRequired and isNationalIdRequired come from the selected zone in
	 * initRegisteredContestData.
	 */
	private boolean isLocateSuccess, isEntryCardRequired, isNationalIdRequired;
	// 选中赛区列表项的下标
	private int mContestZoneListSelectedPosition = -1;
	// 是否包含分销商码
	private boolean mIsAdmissionCodeContainsDistributor = false;
	// 是否是第一次进入界面
	private boolean mIsFirstEnter = true;

	private Uri uri;

	/**
	 * Created in initLocation and released in onDestroy.
	 */
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	private AMapLocationListener mLocationListener;
	/**
	 * Set from the region response; stays null when location or the region request fails, and then
	 * no city matching is attempted.
	 */
	private JSONObject mCityInfo;// 城市详情JSON对象（一条数据）
	/**
	 * The single source of the zone used by checkForm, enrollPost, toContestAgreement and
	 * updateContestZone.
	 */
	JSONObject mSelectedContestDetail;// 选中的赛区的详情
	/**
	 * Set only on the zone-list path; toContestAgreement reads the template website from it when
	 * no distributor code is present.
	 */
	JSONObject mContestResultData; // 赛事结果JSON
	/**
	 * Set only on the zone-list path; it is passed to the zone picker as a string, and the
	 * returned index is looked up in it.
	 */
	JSONArray mContestList; // 赛区列表JSONArray
	private int mLevelListSelectedPosition = -1;//选中年级列表项的下标

	@AfterViews
	public void init() {
		initActionBar();
		// 编辑赛区信息可见
		mImgContestZoneRightIndicator.setVisibility(View.VISIBLE);
        // The enroll button stays disabled until checkBoxClick ticks the agreement box.
        mBtnConfirmEnroll.setEnabled(false);
		initData();
	}

	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		setCustomActionBarTitle(getString(R.string.participant_info_ab_title));
		setActionBarBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// When the user is not logged in, the login screen opens for a result; onLoginCallBack
		// reruns init on success, so this method starts over with a user logged in.
		if (!UserInfoUtils.isLogined()) {
			LoginActivity_.intent(this).startForResult(REQ_CODE_LOGIN);
		} else {
			// With no link data or no "code" parameter, no request is made and the form stays
			// without a zone.
			uri = getIntent().getData();
			if (uri != null) {
				Log.d(TAG, "uri:" + uri.toString());
				mContestEntryCode = uri.getQueryParameter("code");
				// 校验推荐码
				if (mContestEntryCode != null) {

					if (mContestEntryCode.contains(".")) { //存在"."说明是分销商的编码，不需要定位
						mIsAdmissionCodeContainsDistributor = true;
						ReqContestAdmissionDetails reqContestDetails = new ReqContestAdmissionDetails();
						reqContestDetails.setCode(mContestEntryCode);
						reqContestDetails.setOnRestListener(new OnReqContestDetailCBListener());
						reqContestDetails.startRequest();
					} else { //不是分销商码（赛事管理员编码），需要定位
						mIsAdmissionCodeContainsDistributor = false;
						// This loading dialog is hidden by the callbacks of getContestListData,
						// which every branch of the location flow reaches.
						showLoadingDialog();
						// Location starts whether the permission is granted or denied; a result
						// that is not a success falls back to the list request without new
						// coordinates.
						Acp.getInstance(this).request(new AcpOptions.Builder()
								.setPermissions(
										android.Manifest.permission.ACCESS_FINE_LOCATION
								).build(), new AcpListener() {
							@Override
							public void onGranted() {
								initLocation();
							}

							@Override
							public void onDenied(List<String> permissions) {
								initLocation();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 根据赛事配置，判断报名号输入框是否可见
	 */
	private void initView() {
        // 显示孩子的信息填写区域
        mLlNoChildRegisterContainer.setVisibility(View.VISIBLE);

        // 是赛事卡的配置，是否显示赛事卡输入框
        if (!isEntryCardRequired) {
            // 报名号编号选框
            mRlEnrollNumberView.setVisibility(View.GONE);
        } else {
            // 报名号编号选框
            mRlEnrollNumberView.setVisibility(View.VISIBLE);
        }
	}

	// 扫描二维码
	@Click(R.id.img_contest_register_scan_qrcode)
	public void onQrCodeScanClick() {
		// Scanning runs only once both permissions are granted.
		Acp.getInstance(this).request(new AcpOptions.Builder()
						.setPermissions(
								android.Manifest.permission.CAMERA,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE
						).build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						scanQRCode();
					}

					@Override
					public void onDenied(List<String> permissions) {

					}
				});

	}

	/**
	 * 性别选择
	 */
	@Click(R.id.rl_sex_container)
	public void selectedSex() {
		// The dialog shows the displayed labels, and the callback maps them to the values "male"
		// and "female" that the request sends.
		ArrayList<String> selectItems = new ArrayList<>();
		selectItems.add("男");
		selectItems.add("女");
		DialogChoice.getSelectDialog(this, selectItems, "性别选择", new DialogChoice.CallBackInterfaceForResult() {
			@Override
			public void callBackFunction(String str) {
				// 选中某个性别，更改颜色，代表选中
				mTxtSexSelected.setTextColor(getResources().getColor(R.color.common_font_color1));
				mTxtSexSelected.setText(str);
				// A string other than the two labels leaves mChildGender unchanged, even though
				// the label text has already been updated.
				switch (str) {
					case "男":
						mChildGender = "male";
						break;
					case "女":
						mChildGender = "female";
						break;
				}
			}
		});
	}

	@Click(R.id.rl_date_container)
	public void selectedDate() {
		// 获取系统日期
		getSystemDate();
		showDatePickerDialog();
	}

	/**
	 * 选择年级
	 */
	@Click(R.id.rl_levels)
	public void selectLevel() {
		toLevelSelectList(mLevelListSelectedPosition);
	}

	/**
	 * 选择日期dialog
	 */
	private void showDatePickerDialog() {
		MyDatePickerDialog dialog;
		dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
			                      int dayOfMonth) {
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				// 每次点击设置时间 都会更新日期
				mChildBirthday = DateUtils.convertDateToFormattedString(year, monthOfYear, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				//判断所选日期是否在系统日期之后，之后则改为系统日期
				try {
					// If the string fails to parse, the exception is printed and the label is not
					// updated, although mChildBirthday already holds the new value.
					Date selectedDate = sdf.parse(mChildBirthday);
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					String strCurDate = sdf.format(curDate);
					c1.setTime(curDate);
					c2.setTime(selectedDate);
					// Calendar.compareTo gives -1 when today is earlier than the chosen day. For
					// example, a day two days ahead gives -1, so today's date replaces it; today
					// itself gives 0 and is kept.
					if (c1.compareTo(c2) == -1) {
						mChildBirthday = strCurDate;
						mTvDateSelected.setTextColor(getResources().getColor(R.color.common_font_color1));
						mTvDateSelected.setText(strCurDate);
					} else {
						mTvDateSelected.setTextColor(getResources().getColor(R.color.common_font_color1));
						mTvDateSelected.setText(mChildBirthday);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, Integer.parseInt(mSystemYear), Integer.parseInt(mSystemMonth) - 1, Integer.parseInt(mSystemDay));

		// Caps the picker at the present moment, so future days cannot normally be chosen at all.
		dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
		dialog.show();
	}

	/**
	 * 获取系统日期
	 */
	private void getSystemDate() {
		// Each part is formatted on its own as a zero-padded string and parsed back to int in
		// showDatePickerDialog.
		SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM");
		SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		mSystemYear = dateFormatYear.format(curDate);
		mSystemMonth = dateFormatMonth.format(curDate);
		mSystemDay = dateFormatDay.format(curDate);
	}

	/**
	 * 初始化定位
	 */
	public void initLocation() {
		// 初始化定位回调监听器
		mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					// 定位成功回调信息，设置相关消息
					Log.i(TAG, "location success");
					// The option keeps locating every 2000 ms, so the client is stopped after the
					// first fix to keep the listener from firing again.
					mLocationClient.stopLocation();
					String adCode = String.valueOf(aMapLocation.getAdCode());
					String district = String.valueOf(aMapLocation.getDistrict());
					mLongitude = String.valueOf(aMapLocation.getLongitude());
					mLatitude = String.valueOf(aMapLocation.getLatitude());
					Log.i(TAG, "区域code = " + adCode);
					Log.i(TAG, "区域名称 = " + district);
					Log.i(TAG, "经度 = " + mLongitude);
					Log.i(TAG, "纬度 = " + mLatitude);
					// 请求定位区域
					requestCityInfo(adCode, district, mLongitude, mLatitude);
					isLocateSuccess = true;
				} else {
					//定位异常
					Log.e(TAG, "location Error, ErrorCode："
							+ aMapLocation.getErrorCode() + ", errorInfo:"
							+ aMapLocation.getErrorInfo());
					// Failure also stops the client, then requests the zone list with whatever
					// coordinates are already stored, and tells the user to pick a zone by hand.
					mLocationClient.stopLocation();
					isLocateSuccess = false;
					// 本次请求赛事列表
					getContestListData(mContestEntryCode);
					showLocateFailedDialog();
				}
			}
		};

		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息（默认返回地址信息）
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次,默认为false
		mLocationOption.setOnceLocation(false);
		//设置是否强制刷新WIFI，默认为true，强制刷新。
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置,默认为false，不允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒,默认为2000ms
		mLocationOption.setInterval(2000);
		// Uses the application context so the client does not hold this activity; onDestroy
		// releases it.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	/**
	 * 根据定位信息，获取 区信息
	 *
	 * @param code
	 * @param name
	 * @param longitude
	 * @param latitude
	 */
	private void requestCityInfo(String code, String name, String longitude, String latitude) {
		// Its listener calls getContestListData whether the region lookup succeeds, fails or
		// errors.
		ReqRegionLocate reqRegionLocate = new ReqRegionLocate();
		reqRegionLocate.setCode(code);
		reqRegionLocate.setName(name);
		reqRegionLocate.setLongitude(longitude);
		reqRegionLocate.setLatitude(latitude);
		reqRegionLocate.setOnRestListener(new OnReqRegionLocateListener());
		reqRegionLocate.startRequest();
	}

	/**
	 * 根据定位数据，找到赛区列表与之对应的位置对象
	 */
	private void findLocateContestZone() {
		// With no city info, matching is skipped, but updateContestZone still runs and reports no
		// zone.
		if (mCityInfo != null) {
			String cityName = getStringValue(mCityInfo, "cityName");
			if (!ValidateUtils.isEmpty(cityName)) {
				// Every zone is checked, so when several share the city name, the last match wins.
				for (int i = 0; i < mContestList.length(); i++) {
					// Compares the located cityName with each zone's address.cityName by exact
					// string equality.
					if (cityName.equals(getStringValue(getObjectValue(getObjectValue(mContestList, i), "address"), "cityName"))) {
						mSelectedContestDetail = getObjectValue(mContestList, i);
					}
				}
			}
		}
		// 更新界面赛区数据
		updateContestZone();
	}

	/**
	 * 更新赛区数据，当没有扫码赛区进入，选定位到的赛区数据
	 */
	private void updateContestZone() {
		// A zone found by city, by the picker or by the distributor request loads its flags and
		// grade groups here.
		if (mSelectedContestDetail != null) {
			mTxtContestZone.setText(getStringValue(
					getObjectValue(mSelectedContestDetail, "address"), "cityName"));
			// 刷新data加载界面数据
			initRegisteredContestData(mSelectedContestDetail);
		} else {
			// 没有找到对应赛区的弹框提示
			if (mCityInfo != null)
				DialogUtils.showOneButtonCommonAlertDialog(ContestRegisterFromQrCodeActivity.this, "提示",
						"您所在的城市（" + getStringValue(mCityInfo, "cityName") + "）尚未举办本赛试，请选择其他赛区", "我知道了");
			// Clears the zone label so no previous zone stays shown.
			mTxtContestZone.setText("");
		}

		// A distributor code fixes the zone: the notice shows once on first entry, then the zone
		// row is disabled and its arrow hidden.
		if (mIsAdmissionCodeContainsDistributor) {
			if (mIsFirstEnter) {
				DialogUtils.showOneButtonCommonAlertDialog(ContestRegisterFromQrCodeActivity.this, "提示",
						"已根据您的参赛码自动设定为" + getStringValue(getObjectValue(mSelectedContestDetail, "address"), "cityName")
								+ "赛区", "我知道了");
				mIsFirstEnter = false;
			}
			// 存在分销商编码，禁止使用定位，设置不可点击
			mRlContestZoneSelect.setEnabled(false);
			mImgContestZoneRightIndicator.setVisibility(View.GONE);
		} else {
			// The location notice shows only when a zone was found, but mIsFirstEnter is cleared
			// either way, so later manual choices show no notice.
			if (mIsFirstEnter) {
				if (mSelectedContestDetail != null)
				DialogUtils.showOneButtonCommonAlertDialog(ContestRegisterFromQrCodeActivity.this, "提示",
						"已根据您的当前位置自动设定为"
								+ getStringValue(getObjectValue(mSelectedContestDetail, "address"), "cityName")
								+ "赛区（可手动修改）", "我知道了");
				mIsFirstEnter = false;
			}

			// 选择赛区点击事件
			mRlContestZoneSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityRegisterItemSelectListActivity_.
							intent(ContestRegisterFromQrCodeActivity.this)
							.extra("category", "contestZone")
							.extra("contestZoneData", mContestList.toString())
							.extra("needSearch", false)
							.extra("selectedPosition", mContestZoneListSelectedPosition)
							.startForResult(REQ_CODE_ITEM_SELECT);
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location runs only on the non-distributor path, so the client may be null here.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
			mLocationListener = null;
		}
	}

	/**
	 * 性别和年级必选 由于性别和年级默认为空，判断合法性即可
	 *
	 * @return
	 */
	private boolean checkForm() {
		// Checks run in order and stop at the first failure, each showing its own toast; only a
		// complete form returns true.
		boolean result = false;

		if (mSelectedContestDetail == null) {
			Toast.makeText(this, "请选择赛区", Toast.LENGTH_SHORT).show();
			return result;
		}
		if (isEntryCardRequired) {
			// When an entry card is required, the typed field replaces any code taken from the
			// link or a scan, so the user's edit is what gets sent.
			mContestEntryCode = mEtContestNumber.getText().toString().trim();
			if (ValidateUtils.isEmpty(mContestEntryCode)) {
				Toast.makeText(this, "请填写参赛推荐码", Toast.LENGTH_SHORT).show();
				return result;
			}
		}

		mChildName = mEditName.getText().toString().trim();
		if (ValidateUtils.isEmpty(mChildName)) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtils.isEmpty(mChildGender)) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtils.isEmpty(mChildBirthday)) {
			Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtils.isEmpty(mLevelId)) {
			Toast.makeText(this, "请选择年级分组", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 赛事报名
	 */
	private void enrollPost() {

		ReqContestRegister reqRegisterContest = new ReqContestRegister();
		JSONObject info = new JSONObject();
		// The contest id sent is the "_id" of the selected zone object, not a separate contest
		// record.
		mContestId = getStringValue(mSelectedContestDetail, "_id");

		try {
			info.put("name", mChildName);
			info.put("contestId", mContestId);
			info.put("birthday", mChildBirthday);
			info.put("gender", mChildGender);
			info.put("levelId", mLevelId);
			// The phone number comes from the logged-in user's contact info rather than from the
			// form.
			info.put("tel", UserInfoUtils.getUserInfo().getContact().getMobile());
			info.put("entryCode", mContestEntryCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reqRegisterContest.setParams(info);
		reqRegisterContest.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			@Override
			public void onStarted(BaseRequestWithVolley request) {

			}

			@Override
			public void onCompleted(String response) {
				hideLoadingDialog();

				try {
					JSONObject result = new JSONObject(response);
					Log.d(TAG, "result ======= " + result);
					// On success, the returned contestant id and the national-id flag are passed
					// to the profile screen, and this screen closes.
					if (result.getBoolean("success")) {
						// 获取result里的内容，即参赛者ID
						String contestantId = getStringValue(result, "result");
						PerfectPersonalDataActivity_.intent(ContestRegisterFromQrCodeActivity.this)
								.extra("isShowEnrollSuccessHint", true)
								.extra("isNationalIdRequired", isNationalIdRequired)
								.extra("contestantId", contestantId)
								.start();
						finish();
					} else {
						// A failure without an error message shows nothing.
						if (hasErrorMsg(result)) {
							String errorMsg = getErrorMsg(result);
							Toast.makeText(ContestRegisterFromQrCodeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						}

					}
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
		reqRegisterContest.startRequest();
	}

	// 点击同意协议
	@Click(R.id.img_check_status)
	public void checkBoxClick() {
		// Toggles both the icon and the enroll button, so the button is enabled exactly when the
		// box is ticked.
		if (!mCheckBoxStatus) {
			mImagCheckBox.setImageResource(R.mipmap.main_check_box_selected);
			mCheckBoxStatus = true;
			mBtnConfirmEnroll.setBackgroundResource(R.drawable.btn_selector_promote);
			mBtnConfirmEnroll.setEnabled(true);
		} else {
			mImagCheckBox.setImageResource(R.mipmap.main_check_box);
			mCheckBoxStatus = false;
			mBtnConfirmEnroll.setBackgroundResource(R.drawable.shape_button_invalid);
			mBtnConfirmEnroll.setEnabled(false);
		}
	}

	// 点击参赛协议--打开赛事报名协议页面
	@Click(R.id.txt_agreement)
	void toContestAgreement() {
		String websiteUrl;

		// A distributor zone carries its own website; on the list path the URL comes from
		// result.template.website of the list response.
		if (mIsAdmissionCodeContainsDistributor) {
			websiteUrl = getStringValue(mSelectedContestDetail, "website");
		} else {
			websiteUrl = getStringValue(getObjectValue(mContestResultData, "template"), "website");
		}

		WebViewActivity_.intent(this).extra("url", websiteUrl).start();
	}

	/**
	 * 跳转到选择年级界面
	 *
	 * @param levelListSelectedPosition
	 */
	public void toLevelSelectList(int levelListSelectedPosition) {
		// mLevels is the filtered grade list as a string; the last index is passed so the picker
		// can mark the previous choice.
		ActivityRegisterItemSelectListActivity_.
				intent(ContestRegisterFromQrCodeActivity.this)
				.extra("category", "level")
				.extra("needSearch", false)
				.extra("levelsData", mLevels)
				.extra("selectedPosition", levelListSelectedPosition)
				.startForResult(REQ_CODE_ITEM_SELECT);
	}

	/**
	 * 赛区、年级选择返回逻辑
	 *
	 * @param resultCode
	 * @param data
	 */
	@OnActivityResult(REQ_CODE_ITEM_SELECT)
	public void onItemSelectCallBack(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The picker echoes the category it was opened with; any other value is ignored.
			String selectCategory = data.getStringExtra("category");
			// category是对应的哪个类目选择
			switch (selectCategory) {
				case "contestZone":
					// 赛区选择后，将年级置空
					mTvLevelContent.setText("");
					// The grade id is cleared so checkForm forces a new grade choice from the new
					// zone's groups.
					mLevelId = "";
					updateContestZoneSelect(data);
					break;
				case "level":
					updateLevelSelect(data);
					break;
			}
		}
	}

	/**
	 * 登录返回成功
	 */
	@OnActivityResult(REQ_CODE_LOGIN)
	public void onLoginCallBack(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// init sets up the action bar again and reads the link in initData, now with the user
			// logged in.
			init();
		} else {
			finish();
		}
	}
	/**
	 * 更新赛区选择
	 *
	 * @param data
	 */
	private void updateContestZoneSelect(Intent data) {
		// -1 means nothing was chosen, and the current zone is then kept.
		mContestZoneListSelectedPosition = data.getIntExtra("selectedPosition", -1);
		if (mContestZoneListSelectedPosition >= 0) {
			try {
				// The index refers to mContestList in the order it was sent to the picker;
				// updateContestZone then reloads the flags and grade groups.
				mSelectedContestDetail = mContestList.getJSONObject(mContestZoneListSelectedPosition);
				updateContestZone();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新年级列表信息
	 *
	 * @param data
	 */
	private void updateLevelSelect(Intent data) {
		mLevelListSelectedPosition = data.getIntExtra("selectedPosition", -1);
		if (mLevelListSelectedPosition >= 0) {
			try {
				// The name is shown and the id kept for the request; a missing key skips both
				// through the exception.
				mTvLevelContent.setText(mJsonlevels.getJSONObject(mLevelListSelectedPosition).getString("name"));
				mLevelId = mJsonlevels.getJSONObject(mLevelListSelectedPosition).getString("id");
				Log.d(TAG, "mLevelId ===== " + mLevelId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 扫二维码
	 */
	public void scanQRCode() {
		Intent intent = new Intent(this, CaptureActivity.class);
		// The category tells the capture screen what kind of code is scanned; it returns the code
		// in the "entryCode" extra.
		intent.putExtra("category", "contestEntryCodeQRCode");
		startActivityForResult(intent, REQ_CODE_SCAN_QR_CODE);
	}

	/**
	 * 二维码扫描结果回调
	 *
	 * @param resultCode
	 * @param data
	 */
	@OnActivityResult(REQ_CODE_SCAN_QR_CODE)
	public void onQRCodeCallBack(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The scanned code also fills the entry-code field, which checkForm reads back when a
			// card is required.
			mContestEntryCode = data.getStringExtra("entryCode");
			mEtContestNumber.setText(mContestEntryCode);
		}
	}

    @Click(R.id.btn_confirm_enroll)
    public void enrollClick() {
        // Validation runs before the confirm dialog, and the request is sent only when the user
        // confirms.
        if (checkForm()) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    enrollPost();
                }
            });
            confirmDialog.setCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }

	/**
	 * 根据经纬度以及参赛码，获取最近的赛区
	 *
	 * @param admissionCode 赛事参赛码，即 赛事管理员code
	 */
	private void getContestListData(String admissionCode) {
		ReqContestList reqContestList = new ReqContestList();
		// The coordinates are whatever location stored, possibly none, and the server picks the
		// zones for the admission code.
		reqContestList.setAdmissionCode(admissionCode)
				.setLongitude(mLongitude)
				.setLatitude(mLatitude)
				.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
					@Override
					public void onStarted(BaseRequestWithVolley request) {

					}

					@Override
					public void onCompleted(String response) {
						hideLoadingDialog();
						try {
							JSONObject resp = new JSONObject(response);
							if (resp.getBoolean("success")) {
								JSONObject result = getObjectValue(resp, "result");
								// 赛事结果数据
								mContestResultData = result;
								// Zones are read from result.contests; findLocateContestZone then
								// matches them against the located city.
								mContestList = getArrayValue(result, "contests");
								// Shows the link's code in the entry field, so a required card
								// field starts filled in.
								mEtContestNumber.setText(mContestEntryCode);
								// 将赛区列表数据解析
								findLocateContestZone();
							} else {
								if (hasErrorMsg(resp)) {
									Toast.makeText(ContestRegisterFromQrCodeActivity.this, getErrorMsg(resp), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onEndedWithError(VolleyError error) {
						Log.e(TAG, error.toString());
						hideLoadingDialog();
					}
				});
		reqContestList.startRequest();
	}

	/**
	 * 定位失败，提示弹框
	 */
	private void showLocateFailedDialog() {
		DialogUtils.showOneButtonCommonAlertDialog(ContestRegisterFromQrCodeActivity.this, "提示", "定位失败，请手动选择赛区", "我知道了");
	}

	/**
	 * 初始化注册赛事界面,根据扫码进入的赛事详情进行数据渲染
	 *
	 * @param contestDetailsData
	 */
	private void initRegisteredContestData(JSONObject contestDetailsData) {
		// 赛事信息
		try {
			// Both flags are read in one try block: if the first key is missing, the second is not
			// read and keeps its previous value.
			isEntryCardRequired = contestDetailsData.getBoolean("isEntryCdRequired"); // 是否需要赛事卡
			isNationalIdRequired = contestDetailsData.getBoolean("isNationalIdRequired"); // 是否需要身份证号
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 年级分组列表
		mLevels = handleMLevels(getArrayValue(contestDetailsData, "levels")).toString();
		// 赛事名称
		String contestName = getStringValue(contestDetailsData, "name");

		// 设置赛事名称--可以没有
		if (!ValidateUtils.isEmpty(contestName)) {
			// Without a name, the previous label text stays.
			mTxtContestName.setText(contestName);
		}
		// 年级列表
		if (mLevels != null) {
			Log.d(TAG, "mLevels ======= " + mLevels);
			try {
				// Rebuilt from the same filtered string the picker gets, so indices line up
				// between the two.
				mJsonlevels = new JSONArray(mLevels);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Applies isEntryCardRequired to the entry-number row and shows the child form.
		initView();
	}

	/**
	 * 数据过滤，过滤掉[标识删除]的年级分组
	 *
	 * @param levels
	 * @return
	 */
	private JSONArray handleMLevels(JSONArray levels) {
		// Keeps order and drops only entries whose status is "deleted". For example, statuses
		// active, deleted, active give two entries at indices 0 and 1.
		JSONArray result = new JSONArray();
		if (levels != null) {
			try {
				if (levels.length() > 0) {
					for (int i = 0; i < levels.length(); i++) {
						// An entry with no status is kept, since "deleted".equals of a missing
						// value is false.
						if (!"deleted".equals(getStringValue(levels.getJSONObject(i), "status"))) {
							// 不是deleted
							result.put(levels.getJSONObject(i));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	//----------------------------白屏处理-------------------------------------------

	/**
	 * 显示超时页面--赛事列表
	 */
	private void showErrorPage() {
		// Shows a blank page with a reload button over mLlMainContainer; the reload handler can
		// put mLlContent back into the container.
		BlankPageView mBlankPageView = new BlankPageView(mLlMainContainer, true, BlankPageView.BlankPageType.BlankPageTypeInvest);
		mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
			@Override
			public void onReload() {
				if (CommonUtils.isNetAvilible()) {
				} else {
					mLlMainContainer.removeAllViews();
					mLlMainContainer.addView(mLlContent);
				}
			}
		});
		mBlankPageView.show();
	}

	//---------------------Listener-----------------------------------------------

	/**
	 * 通过定位请求所在区域接口，回调
	 */
	private class OnReqRegionLocateListener implements BaseRequestWithVolley.OnRestListener {

		@Override
		public void onStarted(BaseRequestWithVolley request) {

		}

		@Override
		public void onCompleted(String response) {

			try {
				// Success stores the result object as mCityInfo; a response without "result"
				// leaves it unchanged.
				JSONObject resResult = new JSONObject(response);
				if (resResult.getBoolean("success")) {
					Log.d(TAG, "ReqRegionCity response = " + response);
					if (resResult.has("result")) {
						mCityInfo = resResult.getJSONObject("result");
					}
				} else {
					if (hasErrorMsg(resResult)) {
						// The message is read from error.message of the response.
						Toast.makeText(ContestRegisterFromQrCodeActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
					}
					showLocateFailedDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 本次请求赛事列表
			getContestListData(mContestEntryCode);
		}

		@Override
		public void onEndedWithError(VolleyError error) {
			// A network error still requests the zone list, so the user can pick a zone by hand.
			Log.e(TAG, error.toString());
			// 本次请求赛事列表
			getContestListData(mContestEntryCode);
			showLocateFailedDialog();
		}
	}

	/**
	 * 根据扫码二维码，返回赛事详情接口，回调
	 */
	private class OnReqContestDetailCBListener implements BaseRequestWithVolley.OnRestListener {

		@Override
		public void onStarted(BaseRequestWithVolley request) {
			// The loading dialog shows when the request starts and is hidden on completion or on
			// error.
			showLoadingDialog();
		}

		@Override
		public void onCompleted(String response) {
			hideLoadingDialog();
			try {
				JSONObject resp = new JSONObject(response);
				if (resp.getBoolean("success")) {
					JSONObject result = getObjectValue(resp, "result");
					// 赛事数据存储
					mSelectedContestDetail = getObjectValue(result, "contest");
					mEtContestNumber.setText(mContestEntryCode);
					// Renders the fixed zone; since mIsAdmissionCodeContainsDistributor is set,
					// the zone row is locked there.
					updateContestZone();
				} else {
					if (hasErrorMsg(resp)) {
						Toast.makeText(ContestRegisterFromQrCodeActivity.this, getErrorMsg(resp), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEndedWithError(VolleyError error) {
			hideLoadingDialog();
			Log.e(TAG, "onEndedWithError: " + error);
		}
	}
}
