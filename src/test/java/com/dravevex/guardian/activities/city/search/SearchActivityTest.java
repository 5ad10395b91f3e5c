package com.dravevex.guardian.activities.city.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old promote search (legacy B11), started as its callers started it. */
@RunWith(GuardianTestRunner.class)
public class SearchActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void aHotKeywordSearchesTheCategoryChosenAndSchoolsOpen() throws Exception {
        SPUtils.saveCityInfo(new JSONObject("{\"province\":\"11\",\"city\":\"2\",\"name\":\"无锡\"}"));
        final Activity search = host.start(SearchActivity_.class);
        TestUtil.waitFor(() -> AppHost.texts(search).contains("编程"));
        assertTrue(AppHost.texts(search).containsAll(java.util.Arrays.asList("无锡", "全部年级", "全部课程")));

        ListView hot = (ListView) search.findViewById(R.id.lv_search_hot_words);
        int position = AppHost.texts(hot).indexOf("编程");
        hot.performItemClick(hot.getChildAt(position), position, 0);
        final Activity results = host.next();
        TestUtil.waitFor(() -> AppHost.texts(results).contains("Scratch编程入门"));
        assertFalse(AppHost.texts(results).contains("少儿钢琴启蒙班"));

        // the same keyword among schools
        results.findViewById(R.id.ll_search_category).performClick();
        ListView categories = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_search_category);
        host.run(50);
        categories.performItemClick(categories.getChildAt(2), 2, 0);
        TestUtil.waitFor(() -> AppHost.texts(results).contains("小橙子编程"));
        List<String> texts = AppHost.texts(results);
        assertFalse(texts.contains("Scratch编程入门"));
        assertFalse(texts.contains("启明星艺术"));

        ListView rows = (ListView) results.findViewById(R.id.lv_search_result);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent school = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SchoolDetailActivity_.class.getName(), school.getComponent().getClassName());
        assertEquals("school-3", school.getStringExtra("schoolId"));
    }
}
