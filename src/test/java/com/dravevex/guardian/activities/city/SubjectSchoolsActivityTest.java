/*
 * Walks the old subject flow: the schools of one subject in one city, a school's detail with its
 * campuses, route navigation to a campus on the map, and the courses of one of the school's
 * subjects. Each step is reached by tapping a row and taking the screen that tap started from
 * AppHost. The route screen is started by hand from the recorded intent. A second test only counts
 * the parent comments list.
 */
package com.dravevex.guardian.activities.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old citywide screens (legacy), started as the old city tab started them. */
@RunWith(GuardianTestRunner.class)
public class SubjectSchoolsActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void aSubjectsSchoolsOpenOnTheirCoursesAndRoutes() {
        final Activity schools = host.start(new Intent(AppHost.app(), SubjectSchoolsActivity_.class).putExtra("name", "钢琴")
                .putExtra("province", "11").putExtra("city", "2").putExtra("subjectId", "subject-1"));
        TestUtil.waitFor(() -> AppHost.texts(schools).contains("启明星艺术"));
        // A school without this subject is absent, which shows the list follows the subjectId
        // extra.
        assertFalse("no 钢琴 there", AppHost.texts(schools).contains("博雅英语"));

        ListView rows = (ListView) schools.findViewById(R.id.lVi_subject_schools);
        // Schools follow the list's header views, so both the child index and the position are
        // offset by getHeaderViewsCount().
        rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
        final Activity school = host.next();
        TestUtil.waitFor(() -> AppHost.texts(school).contains("无锡启明星艺术培训中心"));
        List<String> texts = AppHost.texts(school);
        assertTrue(texts.contains("梁溪校区"));
        assertTrue(texts.contains("滨湖校区"));

        ListView campuses = (ListView) school.findViewById(R.id.lVi_city_school_detail_campuses);
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on the shadow before the position icon is tapped; the tap only records an
        // intent, which is started below through host.start.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        campuses.getChildAt(0).findViewById(R.id.imgView_city_school_detail_icon_position).performClick();
        Intent route = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(RouteNaviActivity.class.getName(), route.getComponent().getClassName());
        Activity navi = host.start(route);
        AMap map = ((MapView) navi.findViewById(R.id.mv_route_navi)).getMap();
        // Before a travel mode is chosen, the first marker on the map is the campus, titled with
        // the intent's campusName extra.
        assertEquals(route.getStringExtra("campusName"), map.getMapScreenMarkers().get(0).getTitle());
        navi.findViewById(R.id.btn_route_navi_bottom).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).performClick(); // 步行模式
        // After the walking mode is tapped in the dialog, the run lets the route be drawn; the
        // first marker then becomes 起点 and the camera target lies within 0.1 of longitude 120.3.
        host.run(100);
        assertEquals("起点", map.getMapScreenMarkers().get(0).getTitle());
        assertEquals(120.3, map.getCameraPosition().target.longitude, 0.1);

        // The school detail is still alive under the navigation screen, so its course grid can be
        // tapped afterwards.
        GridView subjects = (GridView) school.findViewById(R.id.gv_city_school_detail_course_list);
        subjects.performItemClick(subjects.getChildAt(0), 0, 0);
        final Activity courses = host.next();
        TestUtil.waitFor(() -> AppHost.texts(courses).contains("少儿钢琴启蒙班"));
        // Only courses of the tapped subject are listed; a course of another subject is absent.
        assertFalse(AppHost.texts(courses).contains("创意美术小班"));
    }

    @Test
    public void whatParentsSaidIsListed() {
        Activity said = host.start(ParentSaidActivity_.class);
        ListView list = (ListView) said.findViewById(R.id.lVi_city_parent_said);
        // No wait is used, so the adapter already holds its three rows right after start.
        assertEquals(3, list.getAdapter().getCount());
    }
}
