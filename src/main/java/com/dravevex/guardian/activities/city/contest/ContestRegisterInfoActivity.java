/*
 * Shows one contestant's registration details as a list of label/value rows. After the views are
 * bound, the activity reads the contestant id from the launching intent, sets up the action bar,
 * attaches an empty adapter and starts a detail request. When the server reports success, the
 * returned result object is flattened into a JSONArray of objects with "title" and "value" keys
 * and handed to the adapter. The photo row always comes first; the contestant-number row is
 * dropped when any timeline entry has type "submit", and the two identity rows appear only for a
 * recognised identity type.
 */
package com.dravevex.guardian.activities.city.contest;

import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.contest.ContestRegisterInfoAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqContestContestantDetails;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.ValidateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_contest_register_info)
public class ContestRegisterInfoActivity extends BaseFragmentActivity {
    private final static String TAG = ContestRegisterInfoActivity.class.getSimpleName();

    @ViewById RelativeLayout action_bar_customer;
    @ViewById(R.id.lv_contest_register_info) ListView mLvContestRegisterInfo;

    private String mContestantId;
    private JSONObject mContestantDetailData;
    /**
     * Starts true and is only ever cleared, never set back, by getRegisterInfoArray.
     */
    private boolean isShowContestantNo = true;
    private boolean isNationalIdRequired;

    ContestRegisterInfoAdapter mContestRegisterInfoAdapter;

    /**
     * Runs once the injected views exist, so the list view is non-null when the adapter is
     * attached and the request is started.
     */
    @AfterViews
    public void init() {
        // The id is passed to the request exactly as received, including a null when the extra is
        // absent.
        mContestantId = getIntent().getStringExtra("contestantId");
        isNationalIdRequired = getIntent().getBooleanExtra("isNationalIdRequired", false);
        initActionBar();
        initInfoList();
    }

    // 初始化actionbar
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        setCustomActionBarTitle(getString(R.string.contest_child_register_info_title));
    }

    // 初始化info list
    private void initInfoList() {
        // The adapter is attached while still empty, so the list shows nothing until a successful
        // response arrives.
        mContestRegisterInfoAdapter = new ContestRegisterInfoAdapter(this);
        mLvContestRegisterInfo.setAdapter(mContestRegisterInfoAdapter);
        getContestantDetail(mContestantId);
    }

    // 获取参赛者详情
    private void getContestantDetail(String contestantId) {
        ReqContestContestantDetails reqContestContestantDetails = new ReqContestContestantDetails();
        reqContestContestantDetails.setContestantId(contestantId)
                .setOnRestListener(new BaseRequestWithVolley.OnRestListener() {
                    @Override
                    public void onStarted(BaseRequestWithVolley baseRequestWithVolley) {

                    }

                    @Override
                    public void onCompleted(String result) {
                        try {
                            // A malformed body, or a missing "success" key read through
                            // getBoolean, throws JSONException; the catch below only prints it,
                            // and the list stays empty.
                            JSONObject resp = new JSONObject(result);
                            Log.d(TAG, "resp ======== " +  resp);
                            if (resp.getBoolean("success")) {
                                mContestantDetailData = JsonUtils.getObjectValue(resp, "result");
                                showRegisterInfoList(mContestantDetailData);
                            } else if (JsonUtils.hasErrorMsg(resp)) {
                                Toast.makeText(ContestRegisterInfoActivity.this, JsonUtils.getErrorMsg(resp), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEndedWithError(VolleyError volleyError) {

                    }
                });
        reqContestContestantDetails.startRequest();
    }

    // 绑定信息列表
    private void showRegisterInfoList(JSONObject contestantDetail) {
        JSONArray registerInfos = getRegisterInfoArray(contestantDetail);
        // The adapter's data is replaced with the new array, and notifyDataSetChanged makes the
        // ListView redraw from it.
        mContestRegisterInfoAdapter.setData(registerInfos);
        mContestRegisterInfoAdapter.notifyDataSetChanged();
    }

    // 获取参赛信息
    private JSONArray getRegisterInfoArray(JSONObject contestantDetail) {
        // Created before the try block, so if a JSONException occurs partway through, the rows
        // added up to that point are still returned.
        JSONArray infos = new JSONArray();
        try {
            JSONObject contestant = JsonUtils.getObjectValue(contestantDetail, "contestant");
            JSONArray timeline = JsonUtils.getArrayValue(contestantDetail, "timeline");
            Log.d(TAG, "contestant ====== " + contestant);

            JSONObject photo = new JSONObject();
            photo.put("title", "照片");
            photo.put("value", JsonUtils.getStringValue(contestant, "photo"));
            infos.put(photo);

            // 先判断是否展示参赛号
            for (int i = 0; i < timeline.length(); i++) {
                // A single "submit" entry anywhere in the timeline hides the number. For example,
                // types ["apply", "submit"] clear the flag, while ["apply"] or entries with no
                // type leave it true.
                if (timeline.getJSONObject(i).has("type") && !ValidateUtils.isEmpty(JsonUtils.getStringValue(timeline.getJSONObject(i), "type"))) {
                    String type = JsonUtils.getStringValue(timeline.getJSONObject(i), "type");
                    if ("submit".equals(type)) {
                        isShowContestantNo = false;
                    }
                }
            }

            if (isShowContestantNo) {
                JSONObject contest_no = new JSONObject();
                contest_no.put("title", "参赛号");
                // The contestant number is read from the top-level detail object, not from the
                // nested contestant object used for the other rows.
                contest_no.put("value", JsonUtils.getStringValue(contestantDetail, "contestantNo"));
                infos.put(contest_no);
            }

            JSONObject contestant_name = new JSONObject();
            contestant_name.put("title", "选手姓名");
            contestant_name.put("value", JsonUtils.getStringValue(contestant, "name"));
            infos.put(contestant_name);

            JSONObject gender = new JSONObject();
            gender.put("title", "性别");
            gender.put("value", getGender(JsonUtils.getStringValue(contestant, "gender")));
            infos.put(gender);

            JSONObject birthday = new JSONObject();
            birthday.put("title", "出生年月");
            // JsonUtils.getDateValue formats the birthday with the "yyyy-MM-dd" pattern.
            birthday.put("value", JsonUtils.getDateValue(contestant, "birthday", "yyyy-MM-dd"));
            infos.put(birthday);

            JSONObject level = new JSONObject();
            level.put("title", "年级分组");
            // Level, school and age grade are nested objects. The rows show the "name" of level
            // and school, but the "text" of ageGrade.
            level.put("value", JsonUtils.getStringValue(JsonUtils.getObjectValue(contestant, "level"), "name"));
            infos.put(level);

            JSONObject school = new JSONObject();
            school.put("title", "就读学校");
            school.put("value", JsonUtils.getStringValue(JsonUtils.getObjectValue(contestant, "school"), "name"));
            infos.put(school);

            JSONObject age_grag = new JSONObject();
            age_grag.put("title", "就读年级");
            age_grag.put("value", JsonUtils.getStringValue(JsonUtils.getObjectValue(contestant, "ageGrade"), "text"));
            infos.put(age_grag);

            JSONObject class_name = new JSONObject();
            class_name.put("title", "就读班级");
            class_name.put("value", JsonUtils.getStringValue(contestant, "className"));
            infos.put(class_name);

            JSONObject teacher_name = new JSONObject();
            teacher_name.put("title", "指导教师");
            teacher_name.put("value", JsonUtils.getStringValue(contestant, "teacherName"));
            infos.put(teacher_name);

            // getIdentityType returns "" for any code it does not map, and then both identity rows
            // are skipped. For example, "passport" adds the rows "护照" and the code, while an
            // unlisted code such as "driver" adds neither.
            if (!ValidateUtils.isEmpty(getIdentityType(contestant))) {
                JSONObject identity_type = new JSONObject();
                identity_type.put("title", "证件类型");
                identity_type.put("value", getIdentityType(contestant));
                infos.put(identity_type);

                JSONObject identity_code = new JSONObject();
                identity_code.put("title", "证件编号");
                // The document code comes from the same nested identity object whose type was
                // mapped above.
                identity_code.put("value", JsonUtils.getStringValue(JsonUtils.getObjectValue(contestant, "identity"), "code"));
                infos.put(identity_code);
            }

            JSONObject tel = new JSONObject();
            tel.put("title", "联系电话");
            tel.put("value", JsonUtils.getStringValue(contestant, "tel"));
            infos.put(tel);

            JSONObject emergencyTel = new JSONObject();
            emergencyTel.put("title", "备用联系电话");
            emergencyTel.put("value", JsonUtils.getStringValue(contestant, "emergencyTel"));
            infos.put(emergencyTel);

            Log.d(TAG, "registerInfos: " + infos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    // 根据性别代码获取性别
    private String getGender(String genderType) {
        String gender = "";
        // Any code other than "male" or "female" yields "", and the gender row is still added with
        // that empty value.
        switch (genderType) {
            case "male":
                gender = "男";
                break;
            case "female":
                gender = "女";
                break;
        }
        return gender;
    }

    // 根据证件类型代码显示证件类型
    private String getIdentityType(JSONObject contestant) {
        String identityTypeName = "";
        String identityType = JsonUtils.getStringValue(JsonUtils.getObjectValue(contestant, "identity"), "type");
        // The type is read from the contestant's nested identity object; only the five listed
        // codes map to a display name.
        switch (identityType) {
            case "idcard":
                identityTypeName = "身份证";
                break;
            case "passport":
                identityTypeName = "护照";
                break;
            case "hongkong_pass":
                identityTypeName = "港胞证";
                break;
            case "taiwan_pass":
                identityTypeName = "台胞证";
                break;
            case "others":
                identityTypeName = "其他";
                break;
        }
        return identityTypeName;
    }
}
