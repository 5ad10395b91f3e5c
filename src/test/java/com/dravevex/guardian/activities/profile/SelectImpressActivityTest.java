/*
 * Drives the school impression flow under Robolectric. A signed-in user opens a school's detail
 * page, picks a tag in the impression picker and submits. The test then checks the toast, the
 * count shown on the school page and the tag saved on the school record. pick opens the picker
 * from the school page and returns it once it is finishing; the caller must then pass its result
 * back with StudyWorld.returnResult before the school page shows the change. Picking the same tag
 * a second time removes it from both the page and the record.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.fragments.course.StudyWorld;
import com.dravevex.guardian.activities.city.school.SchoolDetailActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(GuardianTestRunner.class)
public class SelectImpressActivityTest {

    private final AppHost host = new AppHost();

    /** From the school page, tag the school; its impressions show the new count; untagging takes it back. */
    @Test
    public void aSchoolIsTaggedWithImpressions() {
        TestUtil.signIn("13916000041");
        final Activity school = host.start(new Intent(AppHost.app(), SchoolDetailActivity_.class).putExtra("schoolId", "school-3"));
        // Gives the school page time to load first, so the check that the count is absent runs
        // against a loaded screen rather than an empty one.
        host.run(1500);
        assertFalse(AppHost.texts(school).contains("交通方便(1)"));

        final Activity select = pick(school, "交通方便");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        StudyWorld.returnResult(select, school);
        // The page refresh is asynchronous, so the test polls until the count of one appears
        // before reading the stored record.
        TestUtil.waitFor(() -> AppHost.texts(school).contains("交通方便(1)"));
        assertTrue(TestUtil.store().findJson("schools", "_id", "school-3").contains("{\"text\":\"交通方便\",\"taggerCount\":1}"));

        Activity again = pick(school, "交通方便");
        StudyWorld.returnResult(again, school);
        TestUtil.waitFor(() -> !AppHost.texts(school).contains("交通方便(1)"));
        assertFalse(TestUtil.store().findJson("schools", "_id", "school-3").contains("交通方便"));
    }

    /** Opens SelectImpressActivity from the school page, taps TAG and submits. */
    private Activity pick(Activity school, String tag) {
        school.findViewById(R.id.btn_select_impress).performClick();
        final Activity select = host.next();
        final ViewGroup tags = (ViewGroup) select.findViewById(R.id.flowlayout);
        // The tag cells arrive asynchronously; without this wait the loop below would find no cell
        // to click.
        TestUtil.waitFor(() -> tags.getChildCount() > 0);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View view = tags.getChildAt(i);
            // Every child is cast to TextView, so the layout must hold only text cells. The loop
            // does not stop at a match, so every cell with the same text is clicked.
            if (tag.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        select.findViewById(R.id.text_school_impress_submit).performClick();
        // Returns only once the picker is finishing, so the caller's returnResult sees a completed
        // result.
        TestUtil.waitFor(select::isFinishing);
        return select;
    }
}
