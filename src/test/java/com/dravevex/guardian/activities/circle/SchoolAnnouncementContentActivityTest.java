/*
 * Starts the announcement content screen through AppHost with one notice in the
 * schoolAnnouncementContent extra, then checks that the page's visible texts hold both the heading
 * 公告 and that notice word for word.
 */
package com.dravevex.guardian.activities.circle;

import android.app.Activity;
import android.content.Intent;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** One notice's text (a legacy page), started by an intent as its callers would. */
@RunWith(GuardianTestRunner.class)
public class SchoolAnnouncementContentActivityTest {

    @Test
    public void theNoticeIsShown() {
        Activity page = new AppHost().start(new Intent(AppHost.app(), SchoolAnnouncementContentActivity_.class)
                .putExtra("schoolAnnouncementContent", "4月4日至6日放假，课程顺延一周。"));
        // containsAll ignores anything else the page shows and the order of texts, so only the
        // presence of these two strings is checked.
        assertTrue(AppHost.texts(page).containsAll(Arrays.asList("公告", "4月4日至6日放假，课程顺延一周。")));
    }
}
