/*
 * Starts the old search screen for one city through an intent with province and city extras and
 * waits for that city's schools. The search button is then driven twice: with no input it only
 * toasts and starts nothing, and with a keyword it opens a results screen listing the matching
 * schools. Tapping the first result starts the school detail with that school's id.
 */
package com.dravevex.guardian.activities.city;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The old city search (legacy), started as the old city tab started it. */
@RunWith(GuardianTestRunner.class)
public class SearchActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void aKeywordFindsTheCitysSchoolsThatOpen() {
        final Activity search = host.start(new Intent(AppHost.app(), SearchActivity_.class)
                .putExtra("province", "11").putExtra("city", "2"));
        TestUtil.waitFor(() -> AppHost.texts(search).contains("启明星"));
        // The absent word belongs to another city's data, so its absence shows the listing follows
        // the province and city extras.
        assertFalse("南京's word", AppHost.texts(search).contains("书法"));

        search.findViewById(R.id.ll_search_ab_search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity yields null here, so the empty search stayed on this screen and
        // started nothing.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.edtTxt_search)).setText("编程");
        search.findViewById(R.id.ll_search_ab_search_btn).performClick();
        final Activity results = host.next();
        TestUtil.waitFor(() -> AppHost.texts(results).contains("小橙子编程"));
        // Only schools matching 编程 are listed; a school of the same city without it is left out.
        assertFalse(AppHost.texts(results).contains("启明星艺术"));

        ListView rows = (ListView) results.findViewById(R.id.lVi_search_result);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent school = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SubjectSchoolDetailActivity_.class.getName(), school.getComponent().getClassName());
        // The started intent names the detail screen and passes the tapped row's school as
        // schoolId.
        assertEquals("school-3", school.getStringExtra("schoolId"));
    }
}
