package com.dravevex.guardian.fragments.common;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.fragments.CourseFragment_;
import com.dravevex.guardian.fragments.PromoteFragment_;
import com.dravevex.guardian.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main tabs as MainActivity hosts them: switched by index, found and reloaded by tab id. */
@RunWith(GuardianTestRunner.class)
public class CommonFragmentTabHostTest {

    private final AppHost host = new AppHost();

    @Test
    public void tabsSwitchAndReloadByTheirIds() throws Exception {
        final MainActivity_ main = host.start(MainActivity_.class);
        CommonFragmentTabHost tabs = (CommonFragmentTabHost) main.findViewById(android.R.id.tabhost);
        final String wuxiCourse = productName("product-1");
        final String nanjingCourse = productName("product-6");
        TestUtil.waitFor(() -> AppHost.texts(main).contains(wuxiCourse));
        assertTrue(tabs.getFragment("tab_promote") instanceof PromoteFragment_);
        assertNull(tabs.getFragment("tab_course"));
        assertNull(tabs.getFragment("no_such_tab"));

        // a shown tab reloads at once, as the app's tab reload broadcast asks
        SPUtils.saveCityInfo(new JSONObject().put("province", "11").put("city", "1").put("name", "南京"));
        main.sendTabReloadBroadcast("tab_promote");
        TestUtil.waitFor(() -> AppHost.texts(main).contains(nanjingCourse));
        assertFalse(AppHost.texts(main).contains(wuxiCourse));

        tabs.setCurrentTab(1);
        TestUtil.waitFor(() -> tabs.getFragment("tab_course") instanceof CourseFragment_);
        assertEquals("上课", tabs.getCurrentTabTag());
        assertFalse(AppHost.texts(main).contains(nanjingCourse));

        // a hidden tab is not reloaded, and shows the new data when shown again
        SPUtils.saveCityInfo(new JSONObject().put("province", "11").put("city", "2").put("name", "无锡"));
        main.sendTabReloadBroadcast(new String[]{"tab_promote", "no_such_tab"});
        tabs.setCurrentTab(0);
        TestUtil.waitFor(() -> AppHost.texts(main).contains(wuxiCourse));
        assertFalse(AppHost.texts(main).contains(nanjingCourse));
    }

    private static String productName(String id) throws Exception {
        return new JSONObject(TestUtil.store().findJson("products", "_id", id)).getString("name");
    }
}
