/*
 * Exercises UnreadSignManage, a shared instance that loads a user's unread marks, notifies
 * registered watchers and clears marks as schools are looked at. The test signs a user in and puts
 * them in a class group of two schools. It then counts updateNotify calls: one per load, one per
 * updateUnreadCommunityData and one on logout. The watcher is removed in finally so it does not
 * stay registered on the shared instance.
 */
package com.dravevex.guardian.tools;

import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.TestUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The unread marks of the tabs and lists, from the stand-in's access logs. */
@RunWith(GuardianTestRunner.class)
public class UnreadSignManageTest {

    @Test
    public void aSchoolsNewNoticesAreMarkedUntilLookedAt() throws Exception {
        final String me = TestUtil.signIn("13904000004");
        // a guardian in a class group of each school; both schools have notices to guardians
        for (String school : new String[]{"school-1", "school-2"}) {
            TestUtil.store().insertJson("rtcGroups", new JSONObject().put("name", "班级群").put("tenantId", school)
                    .put("members", new JSONArray().put(me)).toString());
        }
        // A one-element array lets the anonymous watcher count calls, since captured locals must
        // be effectively final.
        final int[] notified = new int[1];
        UnreadWatcher watcher = new UnreadWatcher() {
            @Override
            public void updateNotify() {
                notified[0]++;
            }
        };
        UnreadSignManage marks = UnreadSignManage.getInstance();
        marks.add(watcher);
        try {
            marks.loadUnreadListData(me);
            // The load answers asynchronously, so the first notification is awaited before any
            // mark is read.
            TestUtil.waitFor(() -> notified[0] == 1);
            assertTrue(marks.isMainCommunitySign());
            assertTrue(marks.isCommunityItemSign("school-1"));
            assertTrue(marks.isCommunityItemSign("school-2"));
            assertFalse(marks.isCommunityItemSign("school-3"));
            // notices are not the course tab's
            assertFalse(marks.isMainCourseSign());

            marks.updateUnreadCommunityData("school-2");
            // Marking a school as looked at notifies at once, with no wait needed.
            assertEquals(2, notified[0]);
            assertFalse(marks.isCommunityItemSign("school-2"));
            assertTrue(marks.isCommunityItemSign("school-1"));
            // The access log reaches the backend after the local mark changes, so it is polled
            // for.
            TestUtil.waitFor(() -> TestUtil.store().findJson("accessLogs", "userId", me) != null);
            assertEquals("school-2", new JSONObject(TestUtil.store().findJson("accessLogs", "userId", me)).getString("schoolId"));

            // the stand-in remembers the look
            marks.loadUnreadListData(me);
            // A fresh load must not bring back school-2's mark, so the look has to have been kept
            // on the backend and not only in this instance.
            TestUtil.waitFor(() -> notified[0] == 3);
            assertFalse(marks.isCommunityItemSign("school-2"));
            assertTrue(marks.isCommunityItemSign("school-1"));

            // logout clears the main mark and notifies one more time.
            marks.logout();
            assertFalse(marks.isMainCommunitySign());
            assertEquals(4, notified[0]);
        } finally {
            marks.remove(watcher);
        }
    }
}
