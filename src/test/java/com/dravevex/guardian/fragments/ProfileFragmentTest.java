/*
 * Opens the main screen on the profile tab and clicks each entry of the account row and of the
 * three grids, checking which screen each one starts. For a signed-in user without children, every
 * entry opens its own screen except the related-member one, which shows a toast. For a guest, most
 * entries lead to login, but a few open directly. openProfileTab clears earlier intents, so
 * assertStarted only ever sees the intent from the last click.
 */
package com.dravevex.guardian.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.profile.AccountInfoActivity_;
import com.dravevex.guardian.activities.profile.ActivityRegistrationListActivity_;
import com.dravevex.guardian.activities.profile.ChildListActivity_;
import com.dravevex.guardian.activities.profile.ClassHourDetailActivity_;
import com.dravevex.guardian.activities.profile.FavoriteActivity_;
import com.dravevex.guardian.activities.profile.InviteActivity_;
import com.dravevex.guardian.activities.profile.MatchRegistrationListActivity_;
import com.dravevex.guardian.activities.profile.MyReputationListActivity_;
import com.dravevex.guardian.activities.profile.MyWalletActivity_;
import com.dravevex.guardian.activities.profile.OrderListActivity_;
import com.dravevex.guardian.activities.profile.RecommendToFriendActivity_;
import com.dravevex.guardian.activities.profile.SearchDistributorActivity_;
import com.dravevex.guardian.activities.setting.SettingActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class ProfileFragmentTest {

    private final AppHost host = new AppHost();

    @Test
    public void theProfileTabShowsMyAccountAndOpensEachEntry() {
        TestUtil.signIn("13914000001");
        Activity main = openProfileTab();
        List<String> texts = AppHost.texts(main);
        // The texts list is the failure message, so a missing name or number shows everything that
        // was on screen.
        assertTrue(texts.toString(), texts.contains("家长0001") && texts.contains("13914000001"));

        click(main, R.id.lv_user_info, 0);
        assertStarted(AccountInfoActivity_.class);
        // Each array holds the screens expected at grid positions 0 up, so array index and grid
        // position line up.
        Class<?>[] business = {ClassHourDetailActivity_.class, OrderListActivity_.class,
                MatchRegistrationListActivity_.class, ActivityRegistrationListActivity_.class};
        Class<?>[] tools = {MyReputationListActivity_.class, MyWalletActivity_.class,
                SearchDistributorActivity_.class, FavoriteActivity_.class};
        Class<?>[] more = {InviteActivity_.class, RecommendToFriendActivity_.class, SettingActivity_.class};
        // The business and tools grids both have four entries, so one loop checks both.
        for (int i = 0; i < 4; i++) {
            click(main, R.id.grid_my_business, i);
            assertStarted(business[i]);
            click(main, R.id.grid_general_tools, i);
            assertStarted(tools[i]);
        }
        for (int i = 0; i < 3; i++) {
            click(main, R.id.grid_more, i);
            assertStarted(more[i]);
        }
        // The guardian entry opens the child list even without children, while the related-member
        // entry below only shows a toast.
        main.findViewById(R.id.rl_user_center_add_guardian_parent).performClick();
        assertStarted(ChildListActivity_.class);
        main.findViewById(R.id.rl_cognate_member_parent).performClick();
        assertEquals("请先添加孩子", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestIsSentToLoginExceptForTheShopRecommendAndSettings() {
        Activity main = openProfileTab();
        assertTrue(AppHost.texts(main).contains("登录/注册"));

        click(main, R.id.lv_user_info, 0);
        Intent login = assertStarted(LoginActivity_.class);
        // The login intent carries tabIndex 3, the index openProfileTab selects; -1 as the default
        // tells a missing extra apart.
        assertEquals(3, login.getIntExtra("tabIndex", -1));
        click(main, R.id.grid_my_business, 1);
        assertStarted(LoginActivity_.class);
        click(main, R.id.grid_general_tools, 3);
        assertStarted(LoginActivity_.class);
        click(main, R.id.grid_more, 0);
        assertStarted(LoginActivity_.class);
        main.findViewById(R.id.rl_cognate_member_parent).performClick();
        assertStarted(LoginActivity_.class);
        // Tools position 2 and more position 2 open their screens without login.
        click(main, R.id.grid_general_tools, 2);
        assertStarted(SearchDistributorActivity_.class);
        click(main, R.id.grid_more, 2);
        assertStarted(SettingActivity_.class);
    }

    private Activity openProfileTab() {
        Activity main = host.start(MainActivity_.class);
        // the tab click (Robolectric's TabHost keeps no tab views to click)
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        host.run(1000);
        // Drops the intents started while the main screen opened, so the first assertStarted sees
        // only the click's intent.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        return main;
    }

    /**
     * Passes only the position and a null row view; the screen to open is chosen by position.
     */
    private static void click(Activity main, int listId, int position) {
        ((AdapterView<?>) main.findViewById(listId)).performItemClick(null, position, 0);
    }

    /**
     * Pops the next started intent and checks its target class; if nothing was started, the null
     * intent fails the test.
     */
    private static Intent assertStarted(Class<?> screen) {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
