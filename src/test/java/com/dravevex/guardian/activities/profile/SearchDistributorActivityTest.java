/*
 * Checks the distributor shop screen. The first test reaches it from the profile tab's tools grid
 * without signing in. It checks which of the city's distributors are listed and which are not,
 * opens the nearest one's detail, and taps the banner page in view. The second test starts the
 * screen with no active network and checks the offline page. It then restores the saved
 * NetworkInfo and checks that reload brings the list back.
 */
package com.dravevex.guardian.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class SearchDistributorActivityTest {

    private final AppHost host = new AppHost();

    @Test
    public void theShopFromProfileListsTheCitysPublicDistributorsThatOpen() {
        final Activity main = host.start(MainActivity_.class);
        // Robolectric's TabHost keeps no tab buttons to tap: choose the tab as a tap on 我的 does
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The tools grid exists only once the profile tab's content has been created.
        TestUtil.waitFor(() -> main.findViewById(R.id.grid_general_tools) != null);
        GridView tools = (GridView) main.findViewById(R.id.grid_general_tools);
        host.run(100);
        tools.performItemClick(tools.getChildAt(2), 2, 0); // 邦币商城, no sign-in asked
        final Activity shop = host.next();
        TestUtil.waitFor(() -> AppHost.texts(shop).contains("悦读书店（万达店）"));
        List<String> texts = AppHost.texts(shop);
        assertTrue(texts.contains("书香文具（中山路店）"));
        // The assertion messages give why each one is left out: one is not public, and one is in
        // 南京, not in the user's city.
        assertFalse("not public", texts.contains("积木教育体验中心"));
        assertFalse("南京", texts.contains("金陵文化用品"));

        ListView rows = (ListView) shop.findViewById(R.id.list_distributor);
        // The list counts header views as positions, so the first distributor row is at
        // getHeaderViewsCount().
        int row = rows.getHeaderViewsCount(); // the nearest, 悦读书店
        rows.performItemClick(rows.getChildAt(row), row, 0);
        final Activity detail = host.next();
        TestUtil.waitFor(() -> AppHost.texts(detail).contains("梁溪路35号万达广场2楼"));
        // The detail shows the landline and the mobile number on one line, separated by two
        // spaces.
        assertTrue(AppHost.texts(detail).contains("0510-82220002  13800000002"));
        assertTrue(AppHost.texts(detail).contains("童书与亲子阅读空间。"));

        // the first banner is a distributor's
        ViewPager banner = (ViewPager) shop.findViewById(R.id.vp_advertising);
        // The ViewPager can hold neighbouring pages as children, and the page whose left edge
        // equals the pager's scroll offset is the one in view.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        // The banner starts its screen through the application, so the intent is read from the
        // application's shadow.
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(DistributorDetailActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals("distributor-1", opened.getStringExtra("distributorId"));
    }

    @Test
    public void offlineTheShopShowsABlankPageWhoseReloadLoadsIt() {
        ConnectivityManager network = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The current NetworkInfo is saved so that the same one can be restored; null makes the
        // device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        final Activity shop = host.start(SearchDistributorActivity_.class);
        assertTrue(AppHost.texts(shop).contains("网络不给力，请检查网络后重试"));

        shadowOf(network).setActiveNetworkInfo(online);
        // Reload is tapped only after the network has been restored, so it can load the list.
        shop.findViewById(R.id.btn_reload).performClick();
        TestUtil.waitFor(() -> AppHost.texts(shop).contains("悦读书店（万达店）"));
        // After reloading, the distributor list is visible again in place of the offline page.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.list_distributor).getVisibility());
    }
}
