/*
 * Signs in a guardian and puts them in a class group for each given school. It then opens the main
 * screen on the notices tab and checks each school's latest-notice row, its unread mark and the
 * school's notice list. openNotices stores the user id in a field, which the first test later uses
 * to query the access log. A new instance per test gives each test its own AppHost, and closeAll
 * after each test shuts the screens it opened.
 */
package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.circle.SchoolAnnouncementListActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.request.ReqUserAccessLogSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school notices of tab 家校 › 通知. */
@RunWith(GuardianTestRunner.class)
public class CommunityFragmentTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh host.
     */
    private final AppHost host = new AppHost();

    @After
    public void closeScreens() {
        host.closeAll();
    }

    /**
     * Set by openNotices and read afterwards to search the access log of the same user.
     */
    private String userId;

    /** Signs in a guardian of the classes of these schools and opens tab 家校 › 通知. */
    private ListView openNotices(String mobile, String... schoolIds) {
        userId = TestUtil.signIn(mobile);
        for (String schoolId : schoolIds) {
            // One group per school, whose tenant is the school and whose only member is this user,
            // ties the user to that school's notices.
            TestUtil.store().insertJson("rtcGroups", "{\"name\":\"班级\",\"tenantId\":\"" + schoolId
                    + "\",\"members\":[\"" + userId + "\"]}");
        }
        Activity main = host.start(MainActivity_.class);
        // Robolectric's TabHost keeps the tab buttons out of the TabWidget: select the tab as its click would
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Lets the tab switch settle before the inner notices button is clicked.
        host.run(500);
        main.findViewById(R.id.btn_tab2).performClick();
        host.run(1500);
        // Waits 1500 ms first so the list has its rows before the caller reads them.
        return (ListView) main.findViewById(R.id.lv_announcements_list);
    }

    /**
     * Rows are indexed among the list's current child views, so this only works once the rows are
     * laid out.
     */
    private static View unreadSign(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.txt_unread_sign);
    }

    @Test
    public void aSchoolsLatestNoticeIsUnreadUntilItsNoticesAreOpened() {
        ListView list = openNotices("13918000001", "school-1");
        assertTrue(AppHost.texts((Activity) list.getContext()).containsAll(Arrays.asList(
                "无锡启明星艺术培训中心", "2025-04-01", "4月4日至6日放假，课程顺延一周。")));
        assertEquals(View.VISIBLE, unreadSign(list, 0).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity notices = host.next();
        // Waits for the notice list screen to load its notices before reading its texts.
        host.run(1500);
        assertTrue(notices instanceof SchoolAnnouncementListActivity_);
        List<String> texts = AppHost.texts(notices);
        // the guardians' notices of the school, the newest first; the teachers' one is not there
        assertEquals(Arrays.asList("无锡启明星艺术培训中心", "清明节放假安排", "04-01", "4月4日至6日放假，课程顺延一周。",
                "春季汇报演出通知", "03-01", "4月20日下午在梁溪校区举办春季汇报演出，欢迎家长观看。"),
                texts.subList(texts.indexOf("无锡启明星艺术培训中心"), texts.size()));

        host.run(500);
        // Back on the list, the sign turns INVISIBLE rather than GONE after the school's notices
        // were opened.
        assertEquals(View.INVISIBLE, unreadSign(list, 0).getVisibility());
        ReqUserAccessLogSearch search = new ReqUserAccessLogSearch();
        search.setUserId(userId);
        // The access log search for this user gives an empty result array, so opening the notices
        // added no entry it can see.
        assertEquals(0, TestUtil.send(search).optJSONArray("result").length());
    }

    @Test
    public void aSchoolWithoutNoticesOpensNothingAndOneWithASingleNoticeListsIt() {
        // The school without notices gets a row with a placeholder text in place of a date and
        // notice text.
        ListView list = openNotices("13918000002", "school-3", "school-2");
        List<String> texts = AppHost.texts((Activity) list.getContext());
        // the school with the newest notice first
        assertEquals(Arrays.asList("无锡博雅英语学堂", "2025-03-10", "3月15日外教开放课，请提前报名。", "小橙子少儿编程", "暂无公告"),
                texts.subList(texts.indexOf("无锡博雅英语学堂"), texts.indexOf("暂无公告") + 1));

        // Clicking the row of the school without notices starts no screen, even after 500 ms.
        list.performItemClick(list.getChildAt(1), 1, 0);
        host.run(500);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // The other school's row opens a notice list that holds its single notice.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity notices = host.next();
        host.run(1500);
        assertTrue(AppHost.texts(notices).containsAll(Arrays.asList("外教开放课", "3月15日外教开放课，请提前报名。")));
    }
}
