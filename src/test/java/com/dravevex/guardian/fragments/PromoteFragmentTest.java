package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.activity.ActivityDetailActivity_;
import com.dravevex.guardian.activities.city.contest.ContestDetailActivity_;
import com.dravevex.guardian.activities.city.school.ProductDetailActivity_;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.activities.system.MainActivity;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.request.ReqProductSearch;
import com.dravevex.guardian.tools.JsonUtils;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class PromoteFragmentTest {

    private final AppHost host = new AppHost();

    @Test
    public void theCourseTabListsTheCitysCoursesSortsThemAndOpensThem() {
        PromoteFragment promote = startHome();
        final Fragment courses = promote.promoteMainCourseListFragment;
        waitForText(courses, "剑桥少儿英语");
        List<String> texts = AppHost.texts(courses.getView());
        assertEquals("无锡", JsonUtils.getStringValue(SPUtils.getCityInfo(), "name"));
        assertTrue("from the default point", texts.contains("4.8km"));
        assertFalse("南京's course is not listed in 无锡", texts.contains("少儿硬笔书法"));
        assertTrue(texts.indexOf("少儿钢琴启蒙班") < texts.indexOf("Scratch编程入门"));

        courses.getView().findViewById(R.id.txt_promote_bangbi_type).performClick();
        TestUtil.waitFor(() -> {
            List<String> now = AppHost.texts(courses.getView());
            return now.indexOf("Scratch编程入门") < now.indexOf("少儿钢琴启蒙班");
        });

        clickRow(courses, 0);
        Intent row = started();
        assertEquals(ProductDetailActivity_.class.getName(), row.getComponent().getClassName());
        assertEquals("product-3", row.getStringExtra("productId"));

        clickBanner(courses);
        assertEquals("product-1", started().getStringExtra("productId"));
    }

    @Test
    public void theActivityTabListsTheCitysActivitiesSortsThemAndOpensThem() {
        MainActivity main = host.start(MainActivity_.class);
        main.findViewById(R.id.txt_activity_tab_title).performClick();
        final Fragment activities = promote(main).promoteMainActivityListFragment;
        waitForText(activities, "春季钢琴演奏会");
        assertFalse("南京's", AppHost.texts(activities.getView()).contains("书法体验公开课"));
        // sorting by distance asks only for open and suspended ones
        activities.getView().findViewById(R.id.txt_order_distance).performClick();
        TestUtil.waitFor(() -> !AppHost.texts(activities.getView()).contains("春季钢琴演奏会"));

        clickRow(activities, 0); // the nearest
        Intent activity = started();
        assertEquals(ActivityDetailActivity_.class.getName(), activity.getComponent().getClassName());
        assertEquals("activity-2", activity.getStringExtra("activityId"));
        clickBanner(activities);
        assertEquals("activity-2", started().getStringExtra("activityId"));
    }

    @Test
    public void theContestTabListsTheCitysContestsLatestFirstAndOpensThem() {
        MainActivity main = host.start(MainActivity_.class);
        main.findViewById(R.id.txt_match_tab_title).performClick();
        Fragment contests = promote(main).promoteMainContestListFragment;
        waitForText(contests, "无锡市少儿钢琴大赛");
        clickRow(contests, 0);
        Intent contest = started();
        assertEquals(ContestDetailActivity_.class.getName(), contest.getComponent().getClassName());
        assertEquals("contest-2", contest.getStringExtra("contestId"));
        clickBanner(contests);
        assertEquals("contest-1", started().getStringExtra("contestId"));
    }

    @Test
    public void theSchoolTabListsTheCitysSchoolsSortsThemAndOpensThem() {
        MainActivity main = host.start(MainActivity_.class);
        main.findViewById(R.id.txt_school_tab_title).performClick();
        final Fragment schools = promote(main).promoteMainSchoolListFragment;
        waitForText(schools, "启明星艺术");
        assertFalse("南京's", AppHost.texts(schools.getView()).contains("金陵书画"));
        schools.getView().findViewById(R.id.txt_school_promote_reputation_type).performClick();
        TestUtil.waitFor(() -> {
            List<String> now = AppHost.texts(schools.getView());
            return now.indexOf("博雅英语") < now.indexOf("启明星艺术") && now.indexOf("启明星艺术") < now.indexOf("小橙子编程");
        });
        clickRow(schools, 0);
        Intent school = started();
        assertEquals(SchoolDetailActivity_.class.getName(), school.getComponent().getClassName());
        assertEquals("school-2", school.getStringExtra("schoolId"));
    }

    /** A course search sends the voucher ceiling set on it, so no course above it comes back. */
    @Test
    public void aCourseSearchKeepsToTheVoucherCeilingSetOnIt() throws Exception {
        ReqProductSearch search = new ReqProductSearch();
        search.setBvTo("40");
        String found = TestUtil.send(search).getJSONArray("result").toString();
        assertTrue(found, found.contains("Scratch编程入门") && !found.contains("创意美术小班") && !found.contains("剑桥少儿英语"));
    }

    @Test
    public void theCourseListPagesUntilTheStandInHasNoMore() throws Exception {
        twelveCoursesInHuangshan();
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"13\",\"city\":\"10\",\"name\":\"黄山\"}"));
        final Fragment courses = startHome().promoteMainCourseListFragment;
        TestUtil.waitFor(() -> courseRows(courses) == 10);
        assertTrue(AppHost.texts(courses.getView()).contains("正在加载..."));

        final ScrollView scroll = (ScrollView) courses.getView().findViewById(R.id.scl_promote_list);
        scroll.scrollTo(0, 100000);
        TestUtil.waitFor(() -> courseRows(courses) == 12);
        assertFalse(AppHost.texts(courses.getView()).contains("正在加载..."));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        host.run(1500);
        assertEquals(12, courseRows(courses));
    }

    @Test
    public void aPullDownReloadsTheList() throws Exception {
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"13\",\"city\":\"9\",\"name\":\"芜湖\"}"));
        final Fragment courses = startHome().promoteMainCourseListFragment;
        waitForText(courses, "暂无数据");
        String school = insert("schools", "{'name':'芜湖江城书院','shortName':'江城书院','status':'normal',"
                + "'contact':{'tel':'0553-1'},'subjects':['subject-4'],'ageGrades':['primary_school_1']}");
        String campus = insert("campuses", "{'schoolId':'" + school + "','name':'镜湖校区','contact':{'tel':'0553-1'},"
                + "'address':{'province':'13','city':'9','cityName':'芜湖','details':'中山路1号','location':[118.38,31.33]}}");
        insert("products", "{'type':'course','status':'normal','tenantId':'" + school + "','campusId':'" + campus
                + "','subject':'subject-4','name':'芜湖书法课','ageGrades':['primary_school_1'],'scheduleMode':'weekly','schedule':[]}");

        // The spinner tells its listener once its animation has been drawn, which Robolectric
        // never does: tell it as the finished pull would.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) courses.getView().findViewById(R.id.srl_promote_list_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitForText(courses, "芜湖书法课");
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void offlineTheHomeShowsABlankPageWhoseReloadLoadsTheLists() {
        ConnectivityManager network = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = host.start(MainActivity_.class);
        host.run(300);
        assertTrue(AppHost.texts(main).contains("网络不给力，请检查网络后重试"));

        shadowOf(network).setActiveNetworkInfo(online);
        main.findViewById(R.id.btn_reload).performClick();
        waitForText(promote(main).promoteMainCourseListFragment, "剑桥少儿英语");
        assertFalse(AppHost.texts(main).contains("网络不给力，请检查网络后重试"));
    }

    @Test
    public void aCityChosenIsSavedAndTheListsReloadForIt() {
        MainActivity main = host.start(MainActivity_.class);
        PromoteFragment promote = promote(main);
        waitForText(promote.promoteMainCourseListFragment, "剑桥少儿英语");

        main.findViewById(R.id.ll_city_select).performClick();
        final Activity cities = host.next();
        TestUtil.waitFor(() -> ((ListView) cities.findViewById(R.id.lv_all_cities)).getAdapter().getCount() > 10);
        ((EditText) cities.findViewById(R.id.et_search)).setText("南京");
        ListView found = (ListView) cities.findViewById(R.id.lv_search_result);
        host.run(100);
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(cities.isFinishing());
        AppHost.returnResult(main, cities);

        waitForText(promote.promoteMainCourseListFragment, "少儿硬笔书法");
        assertFalse(AppHost.texts(promote.promoteMainCourseListFragment.getView()).contains("剑桥少儿英语"));
        main.findViewById(R.id.txt_activity_tab_title).performClick();
        waitForText(promote.promoteMainActivityListFragment, "书法体验公开课");
        assertEquals("南京", ((TextView) main.findViewById(R.id.txt_city_name)).getText().toString());
        assertEquals("1", JsonUtils.getStringValue(SPUtils.getCityInfo(), "city"));
    }

    // ---------------------------------------------------------------------------------------------

    private PromoteFragment startHome() {
        return promote(host.start(MainActivity_.class));
    }

    private static PromoteFragment promote(MainActivity main) {
        return (PromoteFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
    }

    private static void waitForText(final Fragment fragment, final String text) {
        TestUtil.waitFor(() -> fragment.getView() != null && AppHost.texts(fragment.getView()).contains(text));
    }

    private static void clickRow(Fragment list, int position) {
        drainStarted();
        ListView rows = (ListView) list.getView().findViewById(R.id.lv_promote_main);
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    /** Taps the banner page on show. */
    private static void clickBanner(Fragment list) {
        drainStarted();
        ViewPager pager = (ViewPager) list.getView().findViewById(R.id.vp_advertising);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("no banner page on show");
    }

    private static int courseRows(Fragment courses) {
        int rows = 0;
        for (String text : AppHost.texts(courses.getView())) {
            rows += text.startsWith("黄山课程") ? 1 : 0;
        }
        return rows;
    }

    /** A school in 黄山 with twelve courses, made once for the JVM. */
    private static synchronized void twelveCoursesInHuangshan() {
        if (TestUtil.store().findJson("schools", "name", "黄山翰墨学堂") != null) {
            return;
        }
        String school = insert("schools", "{'name':'黄山翰墨学堂','shortName':'翰墨学堂','status':'normal',"
                + "'contact':{'tel':'0559-2500001'},'subjects':['subject-4'],'ageGrades':['primary_school_1']}");
        String campus = insert("campuses", "{'schoolId':'" + school + "','name':'屯溪校区','contact':{'tel':'0559-2500001'},"
                + "'address':{'province':'13','city':'10','cityName':'黄山','countyName':'屯溪区','details':'老街1号',"
                + "'location':[118.3,29.7]}}");
        for (int i = 1; i <= 12; i++) {
            insert("products", "{'type':'course','status':'normal','tenantId':'" + school + "','campusId':'" + campus
                    + "','subject':'subject-4','name':'黄山课程" + (i < 10 ? "0" : "") + i + "','ageGrades':['primary_school_1'],"
                    + "'bookingFeeByVouchers':0,'scheduleMode':'weekly','schedule':[]}");
        }
    }

    private static String insert(String collection, String json) {
        return TestUtil.store().insertJson(collection, json.replace('\'', '"'));
    }

    private static void drainStarted() {
        ShadowApplication app = shadowOf(AppHost.app());
        while (app.getNextStartedActivity() != null) {
        }
    }

    /** The next screen the app asks for, not started. */
    private static Intent started() {
        final ShadowApplication app = shadowOf(AppHost.app());
        final Intent[] intent = new Intent[1];
        TestUtil.waitFor(() -> (intent[0] = app.getNextStartedActivity()) != null);
        return intent[0];
    }
}
