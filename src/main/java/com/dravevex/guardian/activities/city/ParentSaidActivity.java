/*
 * Shows a list of parent feedback entries built in code; no request is made. init sets the action
 * bar title, then initParentSaidList builds the data synchronously and hands it to
 * ParentSaidLvAdapter. The data is a JSON array of three objects, each with a user name, a content
 * text, an array of drawable resource ids under "parentSaidPhotos" and a relative time string.
 */
package com.dravevex.guardian.activities.city;

import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravevex.guardian.R;
import com.dravevex.guardian.adapter.city.ParentSaidLvAdapter;
import com.dravevex.guardian.base.BaseFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 学生家长反馈
 */
@EActivity(R.layout.activity_parentsaid)
public class ParentSaidActivity extends BaseFragmentActivity {
    private static final String TAG = ParentSaidActivity.class.getSimpleName();
    @ViewById
    RelativeLayout action_bar_customer;
    @ViewById
    ListView lVi_city_parent_said;

    ParentSaidLvAdapter mParentSaidLvAdapter;
    /**
     * Called after the annotated views are injected, so the ListView can be given its adapter
     * here.
     */
    @AfterViews
    public void init(){
        initActionBar();
        initParentSaidList();
    }
    /**
     * initial the action bar
     */
    private void initActionBar() {
        setCustomActionbar(action_bar_customer);
        String abTitle = getString(R.string.city_parent_said_ab_title);
        setCustomActionBarTitle(abTitle);
    }

    /**
     * @description load the list of the parent-said
     */
    private void initParentSaidList(){
        // Built on the calling thread each time the screen starts; there is no caching.
        JSONArray data = getParentSaidListData();
        mParentSaidLvAdapter = new ParentSaidLvAdapter(this,data);
        lVi_city_parent_said.setAdapter(mParentSaidLvAdapter);
    }

    /**
     * @description generate the data for the parent-said list
     */
    private JSONArray getParentSaidListData(){

        // Each entry uses the keys userName, parentSaidContent, parentSaidPhotos and time, which
        // is the shape passed to ParentSaidLvAdapter.
        JSONArray data = new JSONArray();
        JSONObject obj1 = new JSONObject();
        JSONObject obj2 = new JSONObject();
        JSONObject obj3 = new JSONObject();
        // The photo arrays hold int mipmap resource ids rather than URLs, with 3, 4 and 5 images
        // for the three entries.
        JSONArray array1 = new JSONArray();
        array1.put(R.mipmap.test_primary_school_grade2);
        array1.put(R.mipmap.test_primary_school_grade3);
        array1.put(R.mipmap.test_primary_school_grade4);
        JSONArray array2 = new JSONArray();
        array2.put(R.mipmap.test_primary_school_grade1);
        array2.put(R.mipmap.test_primary_school_grade2);
        array2.put(R.mipmap.test_primary_school_grade3);
        array2.put(R.mipmap.test_primary_school_grade4);
        JSONArray array3 = new JSONArray();
        array3.put(R.mipmap.test_primary_school_grade2);
        array3.put(R.mipmap.test_primary_school_grade3);
        array3.put(R.mipmap.test_primary_school_grade4);
        array3.put(R.mipmap.test_primary_school_grade5);
        array3.put(R.mipmap.test_primary_school_grade6);
        // If a put failed partway, the exception is only printed and the object is still appended
        // with whatever keys were set before the failure.
        try {
            obj1.put("userName","示例用户一");
            obj1.put("parentSaidContent","示例学校为孩子未来留学世界名校奠定扎实的英语基础和提供专业的成长规划，是面向3-15岁学生的高端英语学校。");
            obj1.put("parentSaidPhotos",array1);
            obj1.put("time","昨天");

            obj2.put("userName","示例用户二");
            obj2.put("parentSaidContent","示例学校为孩子未来留学世界名校奠定扎实的英语基础和提供专业的成长规划，是面向3-15岁学生的高端英语学校。");
            obj2.put("parentSaidPhotos",array2);
            obj2.put("time","三天前");

            obj3.put("userName","示例用户三");
            obj3.put("parentSaidContent","示例学校为孩子未来留学世界名校奠定扎实的英语基础和提供专业的成长规划，是面向3-15岁学生的高端英语学校。");
            obj3.put("parentSaidPhotos",array3);
            obj3.put("time","四天前");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order of these puts is the order in which the entries are shown.
        data.put(obj1);
        data.put(obj2);
        data.put(obj3);
        return data;
    }
}
