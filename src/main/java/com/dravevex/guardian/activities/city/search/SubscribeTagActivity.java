/*
 * Lets the user pick one age grade, up to three subjects and a city as subscription filters, then
 * saves the choice. On start it reads the stored city (writing a default if none is stored), the
 * cached tag lists and the previous selection through SPUtils. Any tag list that is still empty is
 * fetched from the server and cached. Each list is shown in a grid whose position 0 is an "all"
 * entry, so grid position p maps to JSON index p-1. Confirm turns the selected positions back into
 * JSON: a logged-in user's choice is sent to the server first and saved locally only on success,
 * while a guest's choice is saved directly.
 */
package com.dravevex.guardian.activities.city.search;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.city.ChangeCityActivity_;
import com.dravevex.guardian.adapter.city.CitiesLvAdapter;
import com.dravevex.guardian.adapter.city.ProvincesLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqSubjectSearch;
import com.dravevex.guardian.request.ReqTagList;
import com.dravevex.guardian.request.ReqUserPreferencesSet;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.ValidateUtils;
import com.dravevex.guardian.view.CustomGridView;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_subscribe_tag)
public class SubscribeTagActivity extends BaseFragmentActivity{
	private static final String TAG = SubscribeTagActivity.class.getSimpleName();

	@ViewById(R.id.action_bar_customer)
	RelativeLayout mActionBar;
	
	@ViewById(R.id.gv_age_grades)
	CustomGridView mGvAgeGrades;
	
	/**
	 * Built only once the age-grade list is available and null until then, which the reset and
	 * confirm handlers check before doing anything.
	 */
	private TagGvAdapter mGvAgeGradesAdapter;
	
	@ViewById(R.id.gv_subjects)
	CustomGridView mGvSubjects;
	
	private TagGvAdapter mGvSubjectsAdapter;
	
	ProvincesLvAdapter mProvinceAdapter;
	CitiesLvAdapter mCityAdapter;
	
	/**
	 * City JSON whose "name" fills the label; the city picker's result replaces it, but it is
	 * persisted only on confirm.
	 */
	private JSONObject mCityInfo;
	private JSONArray mAgeGrades; //this will load from local or remote
	private JSONArray mSubjects; //this will load from local or remote

	/**
	 * Previous selection, mapped to grid positions when each grid is built; an empty value there
	 * means "all".
	 */
	private JSONObject mSelectedAgeGrade;//this will load from local
	private JSONArray mSelectedSubjects;//this will load from local
	
	private Set<Integer> mSelectedAgeGradePositions;
	private Set<Integer> mSelectedSubjectsPositions;
	
	@ViewById(R.id.rl_selected_city_container)
	RelativeLayout mRlSelectedCityContainer;
	
	@ViewById(R.id.txt_selected_city)
	TextView mTvCityName;

	
	/**
	 * Request code passed to the city picker and matched by the annotation on onChangeCityResult.
	 */
	public final int REQ_CODE_CHANGE_CITY = 1;
	
	/**
	 * True while position 0 ("all subjects") is the only selected subject; the subject click
	 * handler uses it to keep "all" exclusive of single subjects.
	 */
	private boolean isAllSubjectsSelected;	//“全部科目”是否被选中
	
	private int mProvincePosition;
	private int mCityPosition;
	private int mLastClickedProvincePosition;
	private JSONArray mRecruitmentCities;
	
	@StringArrayRes
	String[] tab_ids;
	
	/**
	 * 未完成的网络请求，全部结束后才隐藏加载对话框
	 */
	private Stack<String> mNetReqCount;
	/**
	 * Runs after the views are injected, so mTvCityName and both grids exist when initData uses
	 * them.
	 */
	@AfterViews
	public void init() {
		initActionBar();
		initData();
	}
	
	private void initActionBar() {
		setCustomActionbar(mActionBar);
		setCustomActionBarTitle(getString(R.string.promote_subscribe_tag_ab_title));
	}
	
	private void initData(){
		mCityInfo = SPUtils.getCityInfo();
		
		// With no stored city a default is built and written back, so later reads and the confirm
		// step always find a city.
		if(mCityInfo == null){
			mCityInfo = new JSONObject();
			try {
				mCityInfo.put("city", 2);
				mCityInfo.put("name", "无锡");
				mCityInfo.put("province", 11);
				mCityInfo.put("schools", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SPUtils.saveCityInfo(mCityInfo);
		}
		updateCityName();
		mSelectedAgeGrade = SPUtils.getSubscribeAgeGrade();
		mSelectedSubjects = SPUtils.getSubscribeSubjects();
		
		mSelectedAgeGradePositions = new TreeSet<Integer>();;
		mSelectedSubjectsPositions = new TreeSet<Integer>();
		try {
			// The cache holds a JSON string; the "[]" default gives an empty array, which triggers
			// the network fetch below.
			mAgeGrades = new JSONArray((String)SPUtils.get("age_grades_tag_list", new JSONArray().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mSubjects = new JSONArray((String)SPUtils.get("subjects_tag_list", new JSONArray().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Must run before the fetches start: it pushes one entry per list that is still empty, and
		// each reply pops one.
		initNetRequestCount();
		
		// The two lists are handled independently, so a cached list is shown at once while the
		// other one is fetched.
		if(mAgeGrades == null || mAgeGrades.length() == 0)
			getAgeGradesTagList();//请求网络数据
		else
			initAgeGrades();
		if(mSubjects == null || mSubjects.length() == 0)
			getSubjectsTagList();//请求网络数据
		else
			initSubjects();
		
	}
	
	private void initNetRequestCount() {
		mNetReqCount = new Stack<String>();
		if( mAgeGrades == null || mAgeGrades.length() == 0 ){
			mNetReqCount.push("ageGrades");
		}
		if(mSubjects == null || mSubjects.length() == 0 ){
			mNetReqCount.push("subjects");
		}
	}
	
	private void getAgeGradesTagList() {
		ReqTagList mReqTagList = new ReqTagList();
		mReqTagList.setCategory("age_grade");
		mReqTagList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				// Both fetches can start together; the flag keeps the second one from opening the
				// dialog again.
				if(!isLoadingDialogShowing){
					showLoadingDialog();
					isLoadingDialogShowing = true;
				}
			}
			
			@Override
			public void onCompleted(String result) {
				// Runs before parsing, so the pending count drops even when the reply is a failure
				// or bad JSON.
				hideLoading();
				try {
					JSONObject resultJsonObj = new JSONObject(result);
					if(resultJsonObj.getBoolean("success")){
						mAgeGrades = resultJsonObj.getJSONArray("result");
						
						// Cached so the next opening of the screen builds the grid without a
						// request.
						SPUtils.put("age_grades_tag_list", mAgeGrades.toString());//本地持久化
						initAgeGrades();
					}else{
						// On success=false no grid is built and the adapter stays null, so confirm
						// and reset do nothing.
						if (JsonUtils.hasErrorMsg(resultJsonObj)) {
							Toast.makeText(SubscribeTagActivity.this, JsonUtils.getErrorMsg(resultJsonObj),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onEndedWithError(VolleyError error) {
				Log.e(TAG, error.toString());
				// An error also counts as a finished request for the dialog.
				hideLoading();
			}
		});
		mReqTagList.startRequest();
	}
	
	private void getSubjectsTagList() {
		ReqSubjectSearch mReqSubjectsTagList = new ReqSubjectSearch();
		mReqSubjectsTagList.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				if(!isLoadingDialogShowing){
					showLoadingDialog();
					isLoadingDialogShowing = true;
				}
			}
			
			@Override
			public void onCompleted(String result) {
				hideLoading();
				try {
					JSONObject resultJsonObj = new JSONObject(result);
					if(resultJsonObj.getBoolean("success")){
						mSubjects = resultJsonObj.getJSONArray("result");
						
						SPUtils.put("subjects_tag_list", mSubjects.toString());//本地持久化
						initSubjects();
					}else{
						if (JsonUtils.hasErrorMsg(resultJsonObj)) {
							Toast.makeText(SubscribeTagActivity.this, JsonUtils.getErrorMsg(resultJsonObj),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onEndedWithError(VolleyError error) {
				Log.e(TAG, error.toString());
				hideLoading();
			}
		});
		mReqSubjectsTagList.startRequest();
	}
	
	/**
	 * The stack works as a counter and does not match names: with both lists uncached it holds two
	 * entries, the first reply pops to one and the dialog stays open, and the second pops to zero
	 * and hides it.
	 */
	private void hideLoading() {
		if(mNetReqCount.size() > 0){
			mNetReqCount.pop();
			if(mNetReqCount.size() == 0){
				hideLoadingDialog();
				isLoadingDialogShowing = false;
			}
		}else{
			// Reached when nothing was pending, so the dialog is hidden directly.
			hideLoadingDialog();
			isLoadingDialogShowing = false;
		}
	}
	
	private void initAgeGrades() {
		String[] ageGradeTags = handleAgeGradesData(mAgeGrades);
		mGvAgeGradesAdapter = new TagGvAdapter(ageGradeTags);
		// The adapter's own set is still empty here, so addAll copies the restored selection into
		// it.
		mGvAgeGradesAdapter.setSelectedList(getSelectedAgeGradePosition(mAgeGrades));
		mGvAgeGrades.setAdapter(mGvAgeGradesAdapter);
		
		mGvAgeGrades.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				/**
				 * 区分单选和多选。年级是单选，科目是多选
				 */
				if(position != mAlreadySelectedAgeGradePosition){
					mAlreadySelectedAgeGradePosition = position;
					Set<Integer> selectedPositions = mGvAgeGradesAdapter.getSelectedList();
					// The adapter's own set is changed in place; setSelectedList then adds nothing
					// new and serves to redraw the grid.
					selectedPositions.clear();
					selectedPositions.add(mAlreadySelectedAgeGradePosition);
					mGvAgeGradesAdapter.setSelectedList(selectedPositions);
				}
				
			}
		});
	}
	
	private void initSubjects() {
		String[] subjectTags = handleSubjectsData(mSubjects);
		mGvSubjectsAdapter = new TagGvAdapter(subjectTags);
		mGvSubjectsAdapter.setSelectedList(getSelectedSubjectsPositions(mSubjects));
		mGvSubjects.setAdapter(mGvSubjectsAdapter);
		
		mGvSubjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//区分单选和多选。年级是单选，科目是多选
				if(position == 0){
					Set<Integer> selectedSubjects = mGvSubjectsAdapter.getSelectedList();
					selectedSubjects.clear();
					selectedSubjects.add(position);
					mGvSubjectsAdapter.setSelectedList(selectedSubjects);
					isAllSubjectsSelected = true;
				}else{
					if(isAllSubjectsSelected){
						Set<Integer> selectedSubjects = mGvSubjectsAdapter.getSelectedList();
						// Removes the Integer 0 element; Set has no remove by index.
						selectedSubjects.remove(0);
						selectedSubjects.add(position);
						mGvSubjectsAdapter.setSelectedList(selectedSubjects);
						isAllSubjectsSelected = false;
					}else{
						Set<Integer> selectedSubjects = mGvSubjectsAdapter.getSelectedList();
						if(selectedSubjects.contains(position)){
							selectedSubjects.remove(position);
							// Deselecting the last subject falls back to "all", so the set is
							// never left empty.
							if(selectedSubjects.size() == 0){
								selectedSubjects.clear();
								selectedSubjects.add(0);
								mGvSubjectsAdapter.setSelectedList(selectedSubjects);
								isAllSubjectsSelected = true;
							}else{
								mGvSubjectsAdapter.setSelectedList(selectedSubjects);
							}
						}else{
							// At most three subjects; further clicks on unselected subjects are
							// ignored without feedback.
							if(selectedSubjects.size()<3){
								selectedSubjects.add(position);
								mGvSubjectsAdapter.setSelectedList(selectedSubjects);
							}
						}
					}

				}
			}
		});
	}
	
	private int mAlreadySelectedAgeGradePosition = -1;
	private boolean isLoadingDialogShowing = false;
	
	/**
	 * Grid adapter over tag strings that highlights the positions held in mSelectedSet; callers
	 * read that set through getSelectedList and change it in place.
	 */
	private class TagGvAdapter extends BaseAdapter {
		private String[] mTags;
		private Set<Integer> mSelectedSet;
		
		public void setSelectedList(Set<Integer> selectedList){
			// Merges rather than replaces, so callers that want to deselect clear the returned set
			// first.
			mSelectedSet.addAll(selectedList);
			notifyDataSetChanged();
		}
		
		public Set<Integer> getSelectedList(){
			return mSelectedSet;
		}
		
		public TagGvAdapter(String[] tags){
			mTags = tags;
			mSelectedSet = new HashSet<Integer>();
		}
		
		@Override
		public int getCount() {
			return mTags == null ? 0 : mTags.length;
		}

		@Override
		public Object getItem(int position) {
			return mTags == null ? null : mTags[position];
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every item returns 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String tag = (String) getItem(position);
			
			ItemHolder mItemHolder;
			// Inflates a cell only when no recycled view is given; recycled cells keep their
			// ItemHolder as the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_subscribe_tag_grid_item, parent, false);
				mItemHolder = new ItemHolder();
				mItemHolder.tvTag = (TextView) convertView.findViewById(R.id.txt_tag);
				convertView.setTag(mItemHolder);
			} else {
				mItemHolder = (ItemHolder) convertView.getTag();
			}
			mItemHolder.tvTag.setText(tag);
			
			//如果有选中的
			if(mSelectedSet != null && mSelectedSet.contains(position)){
				mItemHolder.tvTag.setTextColor(getResources().getColor(R.color.common_white));
				mItemHolder.tvTag.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_pressed);
			}else{
				mItemHolder.tvTag.setTextColor(getResources().getColor(R.color.common_font_color1));
				mItemHolder.tvTag.setBackgroundResource(R.drawable.shape_promote_subscribe_tag_normal);
			}
			
			return convertView;
		}
	}
	
	private class ItemHolder {
		TextView tvTag;
	}
		
	@Click(R.id.rl_subscribe_city_container)
	public void onCityClicked(){
		// Opens the city picker; its result comes back through onChangeCityResult.
		ChangeCityActivity_.intent(this).startForResult(REQ_CODE_CHANGE_CITY);
	}
	
	private String[] handleAgeGradesData(JSONArray ageGrades) {
		// Length is n+1: four grades give five tags, with "全部年级" at 0 and grade i at i+1.
		String[] ageGradeTags = new String[ageGrades.length() + 1];
		ageGradeTags[0] = "全部年级";
		try {
			for(int index = 0; index < ageGrades.length(); index++){
				ageGradeTags[index+1] = JsonUtils.getStringValue(ageGrades.getJSONObject(index), "text");
			}
		} catch (JSONException e) {
			// A parse failure leaves the remaining slots null.
			e.printStackTrace();
		}
		return ageGradeTags;
	}
	
	private String[] handleSubjectsData(JSONArray subjects) {
		String[] subjectTags = new String[subjects.length() + 1];
		subjectTags[0] = "全部课程";
		try {
			for(int index = 0; index < subjects.length(); index++){
				subjectTags[index+1] = JsonUtils.getStringValue(subjects.getJSONObject(index), "name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subjectTags;
	}
	
	/**
	 * Maps the stored grade to a grid position by its "code": a stored code equal to that of
	 * grades[2] gives {3}. An empty stored grade, or one with no match, gives {0}.
	 */
	private Set<Integer> getSelectedAgeGradePosition(JSONArray ageGrades) {
		Set<Integer> selectedAgeGradePositions = new HashSet<Integer>();
		if(mSelectedAgeGrade == null || ValidateUtils.isEmpty(mSelectedAgeGrade.toString()) || mSelectedAgeGrade.length() == 0){
			selectedAgeGradePositions.add(0);
		}else{
			try {
				for(int index = 0; index < ageGrades.length(); index++){
					// If the stored grade lacks "code", getString throws, the exception is caught
					// below and the fallback to {0} applies.
					if(JsonUtils.getStringValue(ageGrades.getJSONObject(index), "code").equals(mSelectedAgeGrade.getString("code"))){
						selectedAgeGradePositions.add(index+1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(selectedAgeGradePositions.size() == 0){
			selectedAgeGradePositions.add(0);
		}
		return selectedAgeGradePositions;
	}
	
	/**
	 * Compares every cached subject with every stored subject by "_id"; stored subjects missing
	 * from the current list are dropped.
	 */
	private Set<Integer> getSelectedSubjectsPositions(JSONArray subjects) {
		Set<Integer> selectedSubjectsPositions = new HashSet<Integer>();
		if(mSelectedSubjects == null || ValidateUtils.isEmpty(mSelectedSubjects.toString()) || mSelectedSubjects.length() == 0){
			selectedSubjectsPositions.add(0);
			isAllSubjectsSelected = true;
		}else{
			try {
				for(int index = 0; index < subjects.length(); index++){
					for(int tempCount = 0; tempCount < mSelectedSubjects.length(); tempCount++){
						if(JsonUtils.getStringValue(subjects.getJSONObject(index), "_id").equals(mSelectedSubjects.getJSONObject(tempCount).getString("_id"))){
							selectedSubjectsPositions.add(index+1);
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// isAllSubjectsSelected is set only on the fallback paths; when matches exist it keeps its
		// earlier value.
		if(selectedSubjectsPositions.size() == 0){
			selectedSubjectsPositions.add(0);
			isAllSubjectsSelected = true;
		}
		Log.d(TAG, "selectedSubjectsPositions = " + selectedSubjectsPositions.toString());
		return selectedSubjectsPositions;
	}
	
	private void updateCityName(){
		try {
			mTvCityName.setText(mCityInfo.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Click(R.id.btn_subscribe_tag_reset)
	public void btnSubscribeTagReset(){
		// The same guard as in confirm; without both grids there is nothing to reset.
		if(mGvAgeGradesAdapter == null || mGvSubjectsAdapter == null){
			return;
		}
		Set<Integer> selectedAgeGradePosition = mGvAgeGradesAdapter.getSelectedList();
		selectedAgeGradePosition.clear();
		// Both grids go back to "all", and the confirm call saves this at once, so a reset also
		// closes the screen or sends the request.
		selectedAgeGradePosition.add(0);
		Set<Integer> selectedSubjectsPosition = mGvSubjectsAdapter.getSelectedList();
		selectedSubjectsPosition.clear();
		selectedSubjectsPosition.add(0);
		isAllSubjectsSelected = true;
		btnSubscribeTagConfirm();
	}
	
	@Click(R.id.btn_subscribe_tag_confirm)
	public void btnSubscribeTagConfirm(){
		if(mGvAgeGradesAdapter == null || mGvSubjectsAdapter == null){
			return;
		}
		Set<Integer> selectedAgeGradePosition = mGvAgeGradesAdapter.getSelectedList();
		Set<Integer> selectedSubjectsPositions = mGvSubjectsAdapter.getSelectedList();
		
		Log.d(TAG, "ageGrade:" + selectedAgeGradePosition.toString());
		Log.d(TAG, "subjects:" + selectedSubjectsPositions.toString());
		
		JSONObject selectedAgeGrade = new JSONObject();
		JSONArray selectedSubjects = new JSONArray();
		
		if(UserInfoUtils.isLogined()){
			updateUserPreference(selectedAgeGradePosition, selectedSubjectsPositions, selectedAgeGrade, selectedSubjects);
		}else{
			try{
				// The age-grade set holds one position, so the loop assigns once; for position 0
				// the empty object stays, and the next opening reads it back as "all".
				if(!selectedAgeGradePosition.contains(0)){
					for(Integer position:selectedAgeGradePosition){
						selectedAgeGrade = mAgeGrades.getJSONObject(position - 1);
					}
				}
				
				if(!selectedSubjectsPositions.contains(0)){
					// Subjects are stored in HashSet iteration order, not in click order.
					for(Integer position:selectedSubjectsPositions){
						selectedSubjects.put(mSubjects.getJSONObject(position - 1));
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			SPUtils.saveSubscribeAgeGrade(selectedAgeGrade);
			SPUtils.saveSubscribeSubjects(selectedSubjects);
			// A city chosen in the picker is persisted only here or on the logged-in success path.
			SPUtils.saveCityInfo(mCityInfo);
			
			// Asks the first tab listed in tab_ids to reload with the new filters.
			sendTabReloadBroadcast(new String[]{tab_ids[0]});
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Sends the selection as userId, ageGrade and subjectId, filling selectedAgeGrade and
	 * selectedSubjects along the way so the success handler can store them locally.
	 */
	private void updateUserPreference( Set<Integer> selectedAgeGradePosition, 
			Set<Integer> selectedSubjectsPositions, JSONObject selectedAgeGrade,
			JSONArray selectedSubjects) {
		ReqUserPreferencesSet mReqUserPreferencesSet = new ReqUserPreferencesSet();
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("userId", UserInfoUtils.getUserInfo().get_id());
			
			if(selectedAgeGradePosition.contains(0)){
				 // "_all" stands for every grade; an empty subjectId array stands for every
				 // subject.
				 params.put("ageGrade", "_all");
			}else{
				for(Integer position:selectedAgeGradePosition){
					// selectedAgeGrade is reassigned here, so the listener below reads it through
					// a final copy.
					selectedAgeGrade = mAgeGrades.getJSONObject(position - 1);
					params.put("ageGrade", selectedAgeGrade.getString("code"));
				}
			}
			
			if(selectedSubjectsPositions.contains(0)){
				params.put("subjectId", new JSONArray());
			}else{
				JSONArray subjectIds = new JSONArray();
				for(Integer position:selectedSubjectsPositions){
					selectedSubjects.put(mSubjects.getJSONObject(position - 1));
					subjectIds.put(mSubjects.getJSONObject(position - 1).getString("_id"));
				}
				params.put("subjectId", subjectIds);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(params != null){			
			mReqUserPreferencesSet.setParams(params);
		}
		final JSONObject finalSelectedAgeGrade = selectedAgeGrade;
		mReqUserPreferencesSet.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
			
			@Override
			public void onStarted(BaseRequestWithVolley request) {
				// Unlike the tag fetches, this dialog is shown and hidden directly, without
				// mNetReqCount.
				showLoadingDialog();
			}
			
			@Override
			public void onCompleted(String result) {
				hideLoadingDialog();
				  
				try {
					JSONObject resultJsonObj = new JSONObject(result);
					// Local storage is updated only after the server accepts; on failure the
					// screen stays open and the error is shown as a toast.
					if(resultJsonObj.getBoolean("success")){
						//本地持久化
						SPUtils.saveSubscribeAgeGrade(finalSelectedAgeGrade);
						SPUtils.saveSubscribeSubjects(selectedSubjects);
						SPUtils.saveCityInfo(mCityInfo);
						sendTabReloadBroadcast(new String[]{tab_ids[0]});
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						if (JsonUtils.hasErrorMsg(resultJsonObj)) {
							Toast.makeText(SubscribeTagActivity.this, JsonUtils.getErrorMsg(resultJsonObj),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onEndedWithError(VolleyError error) {
				hideLoadingDialog();
				Log.e(TAG, error.toString());
			}
		});
		mReqUserPreferencesSet.startRequest();
	}

	/**
	 * The picker returns the city as a JSON string in the "cityInfo" extra; it replaces mCityInfo
	 * and the label, and leaving without confirming discards it.
	 */
	@OnActivityResult(REQ_CODE_CHANGE_CITY)
	public void onChangeCityResult(int resultCode,Intent i){
		if(resultCode == Activity.RESULT_OK){
			String cityInfoStr = i.getStringExtra("cityInfo");
			Log.d(TAG, "cityInfoStr = " + cityInfoStr);
			try {
				mCityInfo = new JSONObject(cityInfoStr);
				updateCityName();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
