/*
 * Tests a school's course list. Opening a listed course starts its product page. A school with
 * more courses than fit on one page loads the rest through the load-more footer. The second test
 * builds its own school and 12 courses with distinct creation times, so their listing order is
 * fixed.
 */
package com.dravevex.guardian.activities.city.school;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.view.ListViewWithLoadMore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class CoursesActivityTest {

    @Test
    public void aParentListsASchoolsCoursesAndOpensOne() {
        AppHost host = new AppHost();
        Activity courses = host.start(new Intent(AppHost.app(), CoursesActivity_.class).putExtra("schoolId", "school-2"));
        host.run(1500);
        assertTrue(AppHost.texts(courses).contains("剑桥少儿英语"));
        ListView list = courses.findViewById(R.id.list_course);
        // Footer views are part of the adapter's count, so they are subtracted to leave the course
        // rows.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Position 1 is the second course, expected to be product-4.
        list.performItemClick(null, 1, 0);
        Activity product = host.next();
        assertTrue(product instanceof ProductDetailActivity_);
        assertEquals("product-4", product.getIntent().getStringExtra("productId"));
    }

    @Test
    public void moreCoursesComePageByPage() {
        // a school of this test's own with 12 courses (no campus: they show in no city's lists)
        String school = TestUtil.store().insertJson("schools", "{\"name\":\"分页测试学校\",\"shortName\":\"分页测试\",\"status\":\"normal\",\"contact\":{\"tel\":\"0510-85559999\"}}");
        // 10 + i gives each course its own day, so course 12 is the newest and course 1 the
        // oldest.
        for (int i = 1; i <= 12; i++) {
            TestUtil.store().insertJson("products", "{\"type\":\"course\",\"status\":\"normal\",\"tenantId\":\"" + school
                    + "\",\"name\":\"分页课程" + i + "\",\"totalFee\":100,\"showPrice\":true,\"creation\":{\"timestamp\":\"2025-01-"
                    + (10 + i) + "T00:00:00.000Z\"}}");
        }
        AppHost host = new AppHost();
        Activity courses = host.start(new Intent(AppHost.app(), CoursesActivity_.class).putExtra("schoolId", school));
        host.run(1500);
        ListViewWithLoadMore list = courses.findViewById(R.id.list_course);
        // The first page holds 10 courses, newest first, so 分页课程12 is on it.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(AppHost.texts(courses).contains("分页课程12"));
        // Clicking the footer fetches the next page, which here holds the remaining 2 courses.
        list.loadMoreFooterView.performClick();
        host.run(1500);
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The oldest course closes the list at index 11.
        assertEquals("分页课程1", ((JSONObject) list.getAdapter().getItem(11)).optString("name"));
    }
}
