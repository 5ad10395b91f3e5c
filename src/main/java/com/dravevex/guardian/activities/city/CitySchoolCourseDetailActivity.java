/*
 * Fetches and lists the courses of one school and subject from the server. When the views are
 * ready, init sets the action bar and checks the network. With no network it shows a toast and a
 * blank error page in the list's container. Otherwise getCourseDetailsData sends a request built
 * from the schoolId and subjectId intent extras and shows a loading dialog when it starts. On
 * completion the JSON "result" array goes to a new list adapter if "success" is true. Request
 * errors are only logged, and the dialog is hidden in both callbacks.
 */
package com.dravevex.guardian.activities.city;

import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.CitySchoolCourseDetailLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;
import com.dravevex.guardian.request.ReqGetCourseDetails;
import com.dravevex.guardian.request.base.BaseRequestWithVolley;
import com.dravevex.guardian.tools.CommonUtils;
import com.dravevex.guardian.view.BlankPageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 学校课程详情的显示
 */
@EActivity(R.layout.activity_city_schoolcourse_detail)
public class CitySchoolCourseDetailActivity extends BaseFragmentActivity {
    /**
     * Tag for the debug logs written by the request error callback.
     */
    private static final String TAG = CitySchoolCourseDetailActivity.class.getSimpleName();

    /**
     * Injected by AndroidAnnotations after inflation; the container holds either the course list
     * or the blank error page.
     */
    @ViewById
    RelativeLayout action_bar_customer, rl_city_school_course_detail_container;
    @ViewById
    ListView lVi_city_school_course_detail;

    CitySchoolCourseDetailLvAdapter mCitySchoolCourseDetailLvAdapter;

    /**
     * Runs only after the annotated views are injected, so the view fields are non-null here;
     * getCourseDetailsData repeats the same network check.
     */
    @AfterViews
    public void init() {
        initActionBar();

        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            getCourseDetailsData();
        }
    }

    /**
     * initial the action bar
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        String abTitle = getString(R.string.city_school_course_detail_ab_title);
        setCustomActionBarTitle(abTitle);
    }

    /**
     * @description load the list of the campus course
     */
    private void initSchoolCourseDetailList(JSONArray data) {
        // A new adapter is built on each successful load and replaces the previous one on the
        // list.
        mCitySchoolCourseDetailLvAdapter = new CitySchoolCourseDetailLvAdapter(this, data);
        lVi_city_school_course_detail.setAdapter(mCitySchoolCourseDetailLvAdapter);
    }

    /**
     * @description get the data
     */
    private void getCourseDetailsData() {

        if (!CommonUtils.isNetAvilible()) {
            Toast.makeText(App.getCon(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            showErrorPage();
        } else {
            // Both ids come from the launching screen; getStringExtra returns null for a missing
            // extra, and these values are passed on unchecked.
            String schoolId = getIntent().getStringExtra("schoolId");
            String subjectId = getIntent().getStringExtra("subjectId");

            ReqGetCourseDetails reqGetCourseDetails = new ReqGetCourseDetails();
            reqGetCourseDetails.setSchoolId(schoolId);
            reqGetCourseDetails.setSubjectId(subjectId);
            reqGetCourseDetails.setOnRestListener(new BaseRequestWithVolley.OnRestListener() {

                @Override
                public void onStarted(BaseRequestWithVolley request) { showLoadingDialog(); }

                @Override
                public void onCompleted(String response) {

                    try {
                        JSONObject result = new JSONObject(response);
                        // When "success" is false the list is left as it was and only the loading
                        // dialog is hidden.
                        if (result.getBoolean("success")) {
                            initSchoolCourseDetailList(result.getJSONArray("result"));
                        }
                    } catch (JSONException e) {
                        hideLoadingDialog();
                        e.printStackTrace();
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onEndedWithError(VolleyError error) {

                    // Logs the error message if there is one, otherwise the error's toString; the
                    // user sees no toast or error page here.
                    if (null != error) {
                        if (null != error.getMessage()) Log.d(TAG, error.getMessage());
                        else Log.d(TAG, error.toString());
                    }
                    hideLoadingDialog();
                }
            });
            reqGetCourseDetails.startRequest();
        }
    }

    /**
     * @方法描述：show the error page; reload restores the list and fetches the data again.
     */
    private void showErrorPage() {
        // The blank page is drawn inside the list's container.
        BlankPageView mBlankPageView = new BlankPageView(rl_city_school_course_detail_container, true,
                BlankPageView.BlankPageType.BlankPageTypeInvest);
        mBlankPageView.setOnReloadButtonListener(new BlankPageView.OnReloadListener() {
            @Override
            public void onReload() {
                // Clearing the container removes the blank page, and re-adding the ListView
                // restores the normal layout before the retry, so a second failure builds a fresh
                // blank page in the same place.
                rl_city_school_course_detail_container.removeAllViews();
                rl_city_school_course_detail_container.addView(lVi_city_school_course_detail);
                getCourseDetailsData();
            }
        });
        mBlankPageView.show();
    }
}
