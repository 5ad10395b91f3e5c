/*
 * Checks the bridge the contest page reaches under the name native. Each bridge method is called
 * directly by the test, and the app's answer is read back as the last javascript URL loaded into
 * the WebView. lastScript idles the main looper first, so posted loads have run before the URL is
 * read. started takes the next activity started from the screen and checks its class. The first
 * test goes through the user, login, payment, broadcast, share, link, status and finish calls in
 * turn; the second asks for location twice before any answer.
 */
package com.dravevex.guardian.activities.city.contest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.system.PaymentActivity_;
import com.dravevex.guardian.constant.ApiConstant;
import com.dravevex.guardian.constant.AppConstant;
import com.dravevex.guardian.view.webview.JavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K5: the contest H5's calls through the "native" bridge reach the app, and the app answers the page. */
@RunWith(GuardianTestRunner.class)
public class ContestWebViewActivityTest {

    private static String lastScript(WebView page) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the most recent load is kept, so each assertion sees just the answer to the call
        // before it.
        return shadowOf(page).getLastLoadedUrl();
    }

    private static Intent started(Activity screen, Class<?> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theStagePagesCallsReachTheAppAndItsAnswersReachThePage() throws Exception {
        String userId = TestUtil.signIn("13913000051");
        // The registered contestant's id is passed in so the page opens on an existing contestant.
        String contestantId = ContestSteps.register("contest-1", "钱小果", "level-1");
        Activity screen = new AppHost().start(new Intent(AppHost.app(), ContestWebViewActivity_.class)
                .putExtra("url", ApiConstant.BASE_JXB_CONTEST_URL).putExtra("contestId", "contest-1").putExtra("contestantId", contestantId));
        WebView page = screen.findViewById(R.id.webView);
        // The bridge object is fetched by the same name the page uses to reach it.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("native");
        // another site's page opens outside, away from the bridge
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/x"));

        bridge.getUser("onUser");
        // An answer calls back the function the page named, with the user as a JSON object that
        // holds its id and mobile.
        assertTrue(lastScript(page).startsWith("javascript: onUser({"));
        assertTrue(lastScript(page).contains("\"_id\":\"" + userId + "\""));
        assertTrue(lastScript(page).contains("\"mobile\":\"13913000051\""));

        bridge.login("onLogin");
        // After a successful login result, the page gets the user through its onLogin callback.
        shadowOf(screen).receiveResult(started(screen, LoginActivity_.class), Activity.RESULT_OK, null);
        assertTrue(lastScript(page).startsWith("javascript: onLogin({"));

        // The fee arrives as the string 100 and must reach the payment screen as the int extra
        // 100, with the order type set to contest.
        bridge.pay("", "T100", "钢琴大赛报名费", "100", "onPaid");
        Intent payment = started(screen, PaymentActivity_.class);
        assertEquals("contest", payment.getStringExtra("orderType"));
        assertEquals("T100", payment.getStringExtra("tradeNo"));
        assertEquals(100, payment.getIntExtra("totalFee", 0));
        shadowOf(screen).receiveResult(payment, Activity.RESULT_OK, null);
        // A paid result calls the page's callback with no arguments.
        assertEquals("javascript: onPaid()", lastScript(page));

        // the contestant's data completed elsewhere is told to the page
        LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent(AppConstant.BROADCAST_ACTION_CONTEST_PERFECT_INFO_SUCCESS));
        // A local broadcast that the contestant's data was completed becomes a page broadcast
        // named contestant_updated.
        assertEquals("javascript: broadcast('contestant_updated')", lastScript(page));

        bridge.share("WEIXIN", "钢琴大赛", "来参加吧", "http://contest-app.example/contest");
        // Sharing to WEIXIN starts a screen in a wxapi package from the application context, not
        // from this screen.
        assertTrue(shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        bridge.go("http://contest-app.example/contest/register?code=PIANO2035");
        // go hands the link to the system as a VIEW intent started from the screen.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://contest-app.example/contest/register?code=PIANO2035", view.getDataString());

        // during a test, leaving asks first
        bridge.updateStatus("testing");
        // After the page reports the testing status, back shows a dialog instead of finishing.
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        // A finish asked for by the page ends the screen with RESULT_OK even during a test.
        bridge.finish();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void thePageMayAskForItsPlaceAgainBeforeTheFirstAnswer() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location hangzhou = new Location(LocationManager.GPS_PROVIDER);
        hangzhou.setLongitude(120.16);
        hangzhou.setLatitude(30.27);
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known fix is set, so a location is available without any update being pushed.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, hangzhou);
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(AppHost.app(), ContestWebViewActivity_.class)
                .putExtra("url", ApiConstant.BASE_JXB_CONTEST_URL).putExtra("contestId", "contest-1"));
        WebView page = screen.findViewById(R.id.webView);
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("native");

        // one answer reaches the page, and the first request's client sends no later update
        bridge.getCurrentLocation("onPlace");
        // A second request before the first answer checks that repeated requests still end in one
        // answer for the page.
        bridge.getCurrentLocation("onPlace");
        // The answer passes longitude then latitude as quoted strings; anything after them is not
        // checked.
        TestUtil.waitFor(() -> lastScript(page).startsWith("javascript: onPlace('120.16','30.27',"));
        // Five seconds of looper time plus a host run give any later update a chance to load, yet
        // the last script must still be this same place's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.run(500);
        assertTrue(lastScript(page).startsWith("javascript: onPlace('120.16','30.27',"));
    }
}
