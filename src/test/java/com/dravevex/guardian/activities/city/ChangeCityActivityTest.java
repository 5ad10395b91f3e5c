/*
 * Drives the city picker through AppHost and Robolectric shadows. One test lets locating fail,
 * then grants the location permission, plants a GPS fix and taps the failed row to locate again
 * and pick that city. The other touches the side letter bar and types pinyin keywords. Both tests
 * start from startWithCities, which waits until the all-cities list is filled. Each test reads the
 * chosen city back as a JSON string from the result intent's cityInfo extra. clickText and find
 * locate a row by the text it shows rather than by its position.
 */
package com.dravevex.guardian.activities.city;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class ChangeCityActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void theLocatedCityIsOfferedAfterARetryAndChosen() throws Exception {
        final Activity screen = startWithCities();
        // Before the permission below is granted, locating ends in the retry text; reaching this
        // state first makes the later tap a true retry rather than a race with the first attempt.
        TestUtil.waitFor(() -> "定位失败，点击重试".equals(locateRow(screen).getText().toString()));

        // a fix in 杭州 comes once the app may locate; tapping the failed row locates again
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location hangzhou = new Location(LocationManager.GPS_PROVIDER);
        hangzhou.setLongitude(120.16);
        hangzhou.setLatitude(30.27);
        hangzhou.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider has to report enabled and also hold a last known fix, so both are set
        // on the location manager's shadow before the retry.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, hangzhou);
        clickText(screen, "定位失败，点击重试");
        TestUtil.waitFor(() -> "杭州".equals(locateRow(screen).getText().toString()));
        // The located longitude is also saved through SPUtils, where it reads back as the string
        // 120.16.
        assertEquals("120.16", SPUtils.getLongitude());

        // Tapping the located row ends the pick; the result carries province, city and name as
        // JSON under cityInfo.
        clickText(screen, "杭州");
        JSONObject city = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("cityInfo"));
        assertEquals("12", city.getString("province"));
        assertEquals("5", city.getString("city"));
        assertEquals("杭州", city.getString("name"));
    }

    @Test
    public void theLetterBarJumpsToItsCitiesAndTheKeywordFindsByPinyin() throws Exception {
        final Activity screen = startWithCities();
        View letters = screen.findViewById(R.id.side_letter_bar);
        // The bar is split into 28 equal slots: 定位, 热门 and the 26 letters. H is the eighth letter,
        // so its slot index is 2 + 7 = 9, and the extra 0.5 aims at the slot's middle; a 560 pixel
        // bar gives 560 × 9.5 / 28 = 190.
        float y = letters.getHeight() * (9 + 0.5f) / 28; // "H" of 定位, 热门, A to Z
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to select the letter and show the overlay; no move or up
        // event is sent.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, letters.getWidth() / 2f, y, 0));
        assertEquals("H", ((TextView) screen.findViewById(R.id.tv_letter_overlay)).getText().toString());
        // Running the looper lets the queued jump of the all-cities list happen before its first
        // visible item is read.
        host.run(100);
        ListView all = (ListView) screen.findViewById(R.id.lv_all_cities);
        // The section header for H is an adapter item whose value is the letter itself, so it
        // compares equal to "H".
        assertEquals("H", all.getAdapter().getItem(all.getFirstVisiblePosition()));

        EditText search = (EditText) screen.findViewById(R.id.et_search);
        // zz matches no city, so the empty view shows; su matches one city by pinyin and hides the
        // empty view again.
        search.setText("zz");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        search.setText("su");
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        // The run lets the result list lay out its rows, since getChildAt(0) below needs a
        // laid-out child.
        host.run(100);
        ListView found = (ListView) screen.findViewById(R.id.lv_search_result);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        JSONObject city = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("cityInfo"));
        assertEquals("苏州", city.getString("name"));
        assertEquals("3", city.getString("city"));
    }

    /** The city picker once it has copied the stand-in's cities into the local database. */
    private Activity startWithCities() {
        final Activity screen = host.start(ChangeCityActivity_.class);
        // More than ten rows marks the city data as loaded; the extra run then lets the rows lay
        // out so their children can be read.
        TestUtil.waitFor(() -> ((ListView) screen.findViewById(R.id.lv_all_cities)).getAdapter().getCount() > 10);
        host.run(100);
        return screen;
    }

    private static TextView locateRow(Activity screen) {
        // The located city sits in the list's child at index 1, in its txt_city_name view;
        // getChildAt counts laid-out children, so this holds only while the list is scrolled to
        // its top.
        return (TextView) ((ListView) screen.findViewById(R.id.lv_all_cities)).getChildAt(1).findViewById(R.id.txt_city_name);
    }

    /** Taps the row showing TEXT, as a finger on it would. */
    private static void clickText(Activity screen, String text) {
        // The matching TextView may carry no listener itself, so the loop climbs its parents until
        // one that handles clicks, usually the row.
        View view = find(screen.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first from VIEW: returns the first TextView, in child order, whose text equals TEXT
     * exactly, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the loop condition ends the walk at views that cannot have
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
