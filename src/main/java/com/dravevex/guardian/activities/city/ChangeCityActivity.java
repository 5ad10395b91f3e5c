/*
 * Lets the user pick a city and returns it to the caller as a JSON string in the "cityInfo" extra
 * with RESULT_OK, then finishes. Cities come from the local DBContext store and fill an indexed
 * list that a side letter bar can jump through. Typing in the search box queries the same store. A
 * one-shot AMap fix is turned into a city by a ReqRegionLocate request, and its reply updates the
 * list adapter. Search picks and the located city both produce an object with "province", "city"
 * and "name" keys. When the store holds no cities, init starts a sync and, on success, rebuilds
 * location, data and view.
 */
package com.dravevex.guardian.activities.city;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.AllCitiesLvAdapter;
import com.dravevex.guardian.adapter.city.CityListAdapter;
import com.dravevex.guardian.adapter.city.ResultListAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.bean.city.City;
import com.dravevex.guardian.database.DBContext;
import com.dravevex.guardian.database.interfaces.ISyncCityInfoCallbackListener;
import com.dravevex.guardian.request.ReqRegionLocate;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.view.SideLetterBar;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
@EActivity(R.layout.activity_change_city)
public class ChangeCityActivity extends BaseFragmentActivity {
	private static final String TAG = ChangeCityActivity.class.getSimpleName();
	@ViewById
	RelativeLayout action_bar_customer;

	@ViewById(R.id.lv_all_cities)
	ListView mListView;

	@ViewById(R.id.lv_search_result)
	ListView mResultListView;

	@ViewById(R.id.side_letter_bar)
	SideLetterBar mLetterBar;

	@ViewById(R.id.et_search)
	EditText searchBox;

	@ViewById(R.id.iv_search_clear)
	ImageView clearBtn;

	@ViewById(R.id.empty_view)
	ViewGroup emptyView;
	
	
	AllCitiesLvAdapter mAllCitiesLvAdapter;
	
	
	/** 当前城市信息 */
	private JSONObject mCityInfo;

	/**
	 * Coordinates of the last successful fix, kept as text and also saved through SPUtils.
	 */
	private String mLongitude;

	private String mLatitude;

	private CityListAdapter mCityAdapter;

	private ResultListAdapter mResultAdapter;

	private LocateStatus mLocateStatus;

	private AMapLocationClient mLocationClient;

	private AMapLocationClientOption mLocationOption;

	private AMapLocationListener mLocationListener;

	/**
	 * Set once handleNoData's sync ends, whatever the outcome; init checks it before starting a
	 * sync.
	 */
	private boolean isNoDataHandled = false;

	private List<City> mAllCities;

	// 初始化
	@AfterViews
	public void init() {
		initActionBar();
		// The location callback and the region request listener both call mCityAdapter, which
		// initData creates, so that adapter must be in place by the time a location result is
		// delivered.
		initLocation();
		initData();
		initView();
		// A null or empty list from the store starts a sync through handleNoData, unless one has
		// already finished.
		if (mAllCities == null || mAllCities.isEmpty()) {
			if (!isNoDataHandled) {
				handleNoData();
			}
		} 
	}
	
	

	/**
	 * 初始化actionBar
	 */
	private void initActionBar() {
		setCustomActionbar(action_bar_customer);
		String abTitle = getString(R.string.city_change_city_ab_title);
		setCustomActionBarTitle(abTitle);
	}

	/**
	 * 初始化定位
	 */
	public void initLocation() {
		// Each call resets the status to LOCATING and builds a fresh client, option and listener.
		mLocateStatus = LocateStatus.LOCATING;
		mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// The option asks for a single fix, so the client is stopped as soon as any
				// result, good or bad, arrives.
				mLocationClient.stopLocation();
				// Error code 0 marks a usable fix. Any other code logs the error info and passes
				// 666 to the adapter, the same value every failure path in this activity uses.
				if (aMapLocation.getErrorCode() == 0) {
					mLocateStatus = LocateStatus.SUCCEEDED;
					// String.valueOf turns a null ad code or district into the text "null", which
					// is then stored and sent.
					String adCode = String.valueOf(aMapLocation.getAdCode());
					String district = String.valueOf(aMapLocation.getDistrict());
					String longitude = String.valueOf(aMapLocation
							.getLongitude());
					String latitude = String
							.valueOf(aMapLocation.getLatitude());
					mLongitude = longitude;
					mLatitude = latitude;
					Log.i(TAG, "区域code = " + adCode);
					Log.i(TAG, "区域名称 = " + district);
					Log.i(TAG, "经度 = " + longitude);
					Log.i(TAG, "纬度 = " + latitude);
					// Ad code, district and coordinates are saved before the region request, so
					// they persist even if that request fails.
					SPUtils.saveLocationAdCode(adCode);
					SPUtils.saveLocationDistrict(district);
					SPUtils.saveLatitude(mLatitude);
					SPUtils.saveLongitude(mLongitude);
					// 调用获取当前位置城市信息的接口REQ
					ReqRegionLocate req = new ReqRegionLocate();
					req.setCode(adCode);
					req.setName(district);
					req.setLongitude(longitude);
					req.setLatitude(latitude);
					req.setOnRestListener(new OnReqRegionLocateListener());
					req.startRequest();
				} else {
					Log.e(TAG, "location Error, ErrorCode：" + aMapLocation.getErrorCode() + ", errorInfo:"
							+ aMapLocation.getErrorInfo());
					mLocateStatus = LocateStatus.FAILED;
					mCityAdapter.updateLocateState(666, null);
				}
			}
		};
		// Uses high-accuracy mode with address lookup, one fix per start, active Wi-Fi scanning,
		// mock locations disabled and a 2000 ms interval.
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
		mLocationClient.setLocationOption(mLocationOption);
		// The locate button calls startLocation again later, reusing this client.
		mLocationClient.startLocation();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mAllCities = new ArrayList<City>();
		// The saved current city from SPUtils is handed to the adapter before any new fix arrives.
		mCityInfo = SPUtils.getCityInfo();
		mAllCities = DBContext.getInstance().loadAllCities();
		
		mCityAdapter = new CityListAdapter(this, mAllCities, mCityInfo);
		mCityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
			@Override
			public void onLocateClick() {
				// Passes 111 with no city to the adapter, then restarts the one-shot location.
				mCityAdapter.updateLocateState(111, null);
				mLocationClient.startLocation();
			}

			// This String overload does nothing; only the JSONObject overload returns a result.
			@Override
			public void onCityClick(String city) {
				
			}
			
			/**
			 * 选中城市
			 */
			@Override
			public void onCityClick(JSONObject cityInfo) {
				Intent data = new Intent();
				// The adapter's city object is returned as it is, serialized into a string extra.
				data.putExtra("cityInfo", cityInfo.toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		mResultAdapter = new ResultListAdapter(this, null);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// set listview adapter
		mListView.setAdapter(mCityAdapter);

		// side letter bar
		TextView overlay = (TextView) findViewById(R.id.tv_letter_overlay);
		mLetterBar.setOverlay(overlay);
		mLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {

			@Override
			public void onLetterChanged(String letter) {
				Log.d(TAG, "mLetterBar : letter=" + letter);
				// getLetterPosition maps the touched letter to a list position, and setSelection
				// jumps the list there.
				int position = mCityAdapter.getLetterPosition(letter);
				mListView.setSelection(position);

			}
		});
		searchBox.addTextChangedListener(new TextWatcher() {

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
				// Runs after every edit, so each keystroke queries the store again.
				String keyword = s.toString();
				if (TextUtils.isEmpty(keyword)) {
					clearBtn.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					mResultListView.setVisibility(View.GONE);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					mResultListView.setVisibility(View.VISIBLE);
					List<City> result = DBContext.getInstance()
							.searchCityByKeyword(keyword);
					// A null or empty result shows the empty view in place of the result list;
					// otherwise the list stays visible and its adapter gets the new rows.
					if (result == null || result.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						mResultListView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						mResultAdapter.changeData(result);
					}
				}
			}
		});
		emptyView = (ViewGroup) findViewById(R.id.empty_view);
		mResultListView.setAdapter(mResultAdapter);
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds the same three keys that the region reply produces, so callers read one
				// shape whether the city was located or searched.
				City city = mResultAdapter.getItem(position);
				Intent data = new Intent();
				JSONObject cityInfo = new JSONObject();
                try {
					cityInfo.put("province", city.getProvince());
					cityInfo.put("city", city.getCity());
					cityInfo.put("name", city.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.putExtra("cityInfo", cityInfo.toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		clearBtn = (ImageView) findViewById(R.id.iv_search_clear);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty keyword, which already
				// hides these views.
				searchBox.setText("");
				clearBtn.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				mResultListView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 处理无数据
	 */
	private void handleNoData() {
		DBContext.getInstance().syncCityList(new ISyncCityInfoCallbackListener() {

			@Override
			public void onSyncStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onSyncSuccess() {
				hideLoadingDialog();
				// The running client is stopped and destroyed before initLocation replaces it, so
				// only one client keeps locating.
				if (mLocationClient != null) {
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
				}
				initLocation();
				// With the store now filled, initData reloads the cities and builds new adapters,
				// which initView then attaches.
				initData();
				initView();
				isNoDataHandled = true;
			}

			@Override
			public void onSyncFailed() {
				hideLoadingDialog();
				// Failure and error both end with a toast, and the list keeps whatever the store
				// held.
				showBlankToast();
				isNoDataHandled = true;
			}

			@Override
			public void onSyncError() {
				hideLoadingDialog();
				showBlankToast();
				isNoDataHandled = true;
			}
		});
	}
	
	/**
	 * 返回空的城市数据
	 */
	private JSONArray getAllCitiesData() {
		return new JSONArray();
	}

	/**
	 * 显示空Toast
	 */
	private void showBlankToast() {
		Toast.makeText(this, "获取城市失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示空提示列表
	 */
	private void showBlankList() {
		TextView txtNoDataDescription = (TextView) LayoutInflater.from(this).inflate(R.layout.common_no_data, null).findViewById(R.id.tv_text);
		txtNoDataDescription.setText(getString(R.string.city_change_city_list_no_data_txt));
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and destroys the client and drops its option and listener; the null check skips
		// this when no client exists.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
			mLocationOption = null;
			mLocationListener = null;
		}
	}

	/**
	 * 定位状态
	 */
	private enum LocateStatus {
		/**
		 * LOCATING is set on each initLocation call, and the location callback moves it to
		 * SUCCEEDED or FAILED.
		 */
		LOCATING, FAILED, SUCCEEDED
	}

	/**
	 * 获取当前位置城市信息接口的Listener
	 */
	private class OnReqRegionLocateListener implements BaseRequestWithVolley.OnRestListener {
		@Override
		public void onStarted(BaseRequestWithVolley request) {
		}
		@Override
		public void onEndedWithError(VolleyError error) {
			// Only a non-null message is logged; the adapter gets 666 either way.
			if (error.getMessage() != null) {
				Log.e(TAG, error.getMessage());
			}
			mCityAdapter.updateLocateState(666, null);
		}
		@Override
		public void onCompleted(String response) {
			try {
				JSONObject resResult = new JSONObject(response);
				if (resResult.getBoolean("success")) {
					Log.d(TAG, "ReqRegionCity response = " + response);
					// A successful reply without "result" changes nothing: no city is set and the
					// adapter is not updated.
					if (resResult.has("result")) {
						JSONObject result = resResult.getJSONObject("result");
						mCityInfo = new JSONObject();
						mCityInfo.put("city", result.getString("city"));
						mCityInfo.put("name", result.getString("cityName"));
						// The reply's cityName is stored under "name" alongside city and province.
						// The new object also replaces mCityInfo and is passed to the adapter with
						// 888.
						mCityInfo.put("province", result.getString("province"));						mCityAdapter.updateLocateState(888, mCityInfo);
					}
				} else {
					// When the reply carries an error message, it is shown from error.message
					// before the adapter gets 666.
					if (JsonUtils.hasErrorMsg(resResult)) {
						Toast.makeText(ChangeCityActivity.this, resResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
					}
					mCityAdapter.updateLocateState(666, null);
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing field ends the same way as a failed request.
				e.printStackTrace();
				mCityAdapter.updateLocateState(666, null);
			}
		}
	}
}
