/*
 * Tests how the launch screen behaves on different kinds of start. A first run goes through the
 * guide into the main tabs with the stored city's courses. A later run of the same version goes
 * straight to the tabs and offers to switch to the located city. A version change signs the stored
 * user out. A splash ad cached on an earlier Wi-Fi start is shown before the tabs.
 * markStartedBefore and currentVersion set up which kind of start the launch sees, and productName
 * reads the expected course names from the test store.
 */
package com.dravevex.guardian.activities.startup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.city.contest.ContestWebViewActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.request.ReqProfileInfo;
import com.dravevex.guardian.tools.ImageUtils;
import com.dravevex.guardian.tools.SPUtils;
import com.dravevex.guardian.tools.UserInfoUtils;
import com.dravevex.guardian.tools.cache.AsyncImageLoader;
import com.dravevex.guardian.view.dialog.CommonDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app, and opening the splash advertisement. */
@RunWith(GuardianTestRunner.class)
public class StartupActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void grantLocation() {
        // Location permission is granted before every test, so the launch can read the last known
        // position.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void theFirstStartGoesThroughTheGuideToTheCoursesOfTheStoredCity() throws Exception {
        // With no first-start flag stored, the launch opens the guide instead of the tabs.
        host.start(StartupActivity_.class);
        Activity guide = host.next();
        assertTrue(guide instanceof GuideActivity_);
        guide.findViewById(R.id.btn_jump).performClick();
        final Activity main = host.next();
        assertTrue(main instanceof MainActivity_);

        assertEquals("无锡", SPUtils.getCityInfo().getString("name"));
        final String wuxiCourse = productName("product-1");
        TestUtil.waitFor(() -> AppHost.texts(main).contains(wuxiCourse));
        List<String> texts = AppHost.texts(main);
        // Products 2, 3 and 5 must show for the stored city and product 6 must not; product 6 is
        // the course that appears after switching city in the next test.
        for (String name : new String[]{productName("product-2"), productName("product-3"), productName("product-5")}) {
            assertTrue(name, texts.contains(name));
        }
        assertFalse(texts.contains(productName("product-6")));
        assertTrue(texts.containsAll(Arrays.asList("首页", "上课", "家校", "我的")));
        // The start also stores an age-grade tag list, which must hold 10 entries.
        assertEquals(10, new JSONArray((String) SPUtils.get("age_grades_tag_list", "[]")).length());
    }

    @Test
    public void aLaterStartGoesStraightToTheMainTabsAndOffersTheLocatedCity() throws Exception {
        // Recording a start with the current version makes this a later start of the same version,
        // with no guide and no sign-out.
        markStartedBefore(currentVersion());
        Location nanjing = new Location(LocationManager.GPS_PROVIDER);
        nanjing.setLongitude(118.796877);
        nanjing.setLatitude(32.060255);
        nanjing.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // A recent GPS fix is set as the last known location, and that is where the city prompt
        // takes its city from.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, nanjing);

        host.start(StartupActivity_.class);
        final Activity main = host.next();
        assertTrue(main instanceof MainActivity_);
        // the tab's loading dialog may come after the prompt; the stored city's first page must
        // be in before the switch, as a page that lands after it is added to the new city's list
        final String wuxiCourse = productName("product-1");
        // Polled as one condition, because the prompt and the first page can arrive in either
        // order.
        TestUtil.waitFor(() -> locatedCityPrompt() != null && AppHost.texts(main).contains(wuxiCourse));
        CommonDialog dialog = locatedCityPrompt();
        assertEquals("系统检测到您在南京，是否切换到南京？",
                ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());

        // The right button accepts the switch, after which the stored city code is 1.
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("1", SPUtils.getCityInfo().getString("city"));
        final String nanjingCourse = productName("product-6");
        TestUtil.waitFor(() -> AppHost.texts(main).contains(nanjingCourse));
        assertTrue(AppHost.texts(main).contains("南京"));
        // The old city's course must be gone, which shows the list was replaced and not appended
        // to.
        assertFalse(AppHost.texts(main).contains(wuxiCourse));
    }

    @Test
    public void aStoredAndCachedSplashAdShowsBeforeTheMainTabs() {
        Activity ad = startWithTheSplashAdOfTheLastStart();
        // The cast to BitmapDrawable only works once the cached image has been decoded into the
        // view.
        assertTrue(((BitmapDrawable) ((ImageView) ad.findViewById(R.id.img_ad)).getDrawable()).getBitmap() != null);
        String countdown = ((TextView) ad.findViewById(R.id.txt_count_down)).getText().toString();
        // Either 2 or 1 is accepted, depending on how far the clock has already moved.
        assertTrue(countdown, countdown.matches("跳过 [12]"));
        // Back does not leave the ad; its three seconds do
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        // Advances the main looper by three seconds, so the countdown ends without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(host.next() instanceof MainActivity_);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aTapOnTheSplashAdOpensItsPageOverTheMainTabs() {
        Activity ad = startWithTheSplashAdOfTheLastStart();
        ad.findViewById(R.id.img_ad).performClick();
        // the screens started last come first: the page, then the main tabs beneath it
        Activity page = host.next();
        assertTrue(page instanceof ContestWebViewActivity_);
        // The page address is built from the base URL and the ad's activity id.
        assertEquals(ApiConstant.BASE_URL + "/promote/#/activityDetails?id=activity-1", page.getIntent().getStringExtra("url"));
        assertTrue(host.next() instanceof MainActivity_);
        assertTrue(ad.isFinishing());
        // the countdown no longer opens the main tabs a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Nothing further is started once the tap has handled the ad.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void aNewVersionSignsOutAndWipesTheStoredUser() throws Exception {
        TestUtil.signIn("13907000001");
        String user = (String) SPUtils.get("user_info", "");
        // An older stored version makes this a start after an upgrade.
        markStartedBefore("0.9.0");

        host.start(StartupActivity_.class);
        assertTrue(host.next() instanceof GuideActivity_);
        assertNull(UserInfoUtils.getUserInfo());
        assertNull(UserInfoUtils.getProfileInfo());
        // The stored version is updated to the installed one, so the next start is no longer
        // treated as an upgrade.
        assertEquals(currentVersion(), SPUtils.getAppVersion());

        host.run(500);
        UserInfoUtils.saveUserInfoByJsonString(user);
        // Once the sign-out requests have had time to run, the saved user string is restored. The
        // server then rejects its token, so the sign-out reached the server too.
        assertFalse(TestUtil.send(new ReqProfileInfo()).getBoolean("success"));
    }

    /**
     * A start on Wi-Fi fetches the city's splash ad and caches its image; the next start shows it.
     */
    private Activity startWithTheSplashAdOfTheLastStart() {
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to a connected Wi-Fi type before the first start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.start(StartupActivity_.class);
        // The first start still goes through the guide, and the ad is fetched while it is shown.
        assertTrue(host.next() instanceof GuideActivity_);
        final String image = ApiConstant.BASE_URL + "/images/ad-splash-wuxi.png";
        // Waits until the image is in the startup-ad cache, since the second start is expected to
        // show the ad from that cache.
        TestUtil.waitFor(() -> ImageUtils.hasCache(image, AsyncImageLoader.CacheType.STARTUP_AD));

        host.start(StartupActivity_.class);
        Activity ad = host.next();
        assertTrue(ad instanceof AdvertisementSplashActivity_);
        return ad;
    }

    private static void markStartedBefore(String version) {
        // The first-start flag is what lets the launch skip the guide, and the version then
        // decides whether the user is signed out.
        SPUtils.setFirstStartup();
        SPUtils.setAppVersion(version);
    }

    private static String currentVersion() throws Exception {
        // Reads the installed version name from the package manager, flag 0 meaning no extra
        // package details.
        return AppHost.app().getPackageManager().getPackageInfo(AppHost.app().getPackageName(), 0).versionName;
    }

    private static String productName(String id) throws Exception {
        return new JSONObject(TestUtil.store().findJson("products", "_id", id)).getString("name");
    }

    private static CommonDialog locatedCityPrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a CommonDialog that is still showing counts, and the first match is returned.
            // The null returned when none is found makes the waitFor above keep polling.
            if (dialog instanceof CommonDialog && dialog.isShowing()) {
                return (CommonDialog) dialog;
            }
        }
        return null;
    }
}
