/*
 * Exercises the school page for a signed-in parent and for a guest. The open helper starts the
 * page for school-1 and lets it load. The test then checks the shown texts and goes through
 * favorite, un-favorite, call, gallery, map and share, asserting the intents or clipboard each one
 * produces. The rated helper queries the favorite state for the user and school through a
 * ReqCheckUserRate request sent with TestUtil.send.
 */
package com.dravevex.guardian.activities.city.school;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.profile.LocationMapActivity;
import com.dravevex.guardian.activities.system.ImagePagerActivity;
import com.dravevex.guardian.request.ReqCheckUserRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class SchoolDetailActivityTest {

    @Test
    public void aParentViewsASchoolFavoritesItAndContactsIt() throws Exception {
        // The returned user id is what rated uses to ask about this user's favorite.
        String userId = TestUtil.signIn("13910000001");
        AppHost host = new AppHost();
        Activity school = open(host);
        List<String> texts = AppHost.texts(school);
        assertTrue(texts.contains("启明星艺术"));
        assertTrue(texts.contains("梁溪区 中山路288号3楼"));
        assertTrue(texts.contains("少儿钢琴启蒙班"));
        assertTrue(texts.contains("老师耐心(8)"));
        assertTrue(texts.contains("2校区"));
        assertTrue(texts.contains("滨湖校区"));

        // favorite, then un-favorite: the stand-in keeps the rating, then drops it
        school.findViewById(R.id.img_favorite_icon).performClick();
        TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // After favoriting, the rate check returns a response.
        assertNotNull(rated(userId));
        school.findViewById(R.id.img_favorite_icon).performClick();
        TestUtil.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // After un-favoriting, the response's result field is JSON null; isNull is also true if
        // the field is absent.
        assertTrue(rated(userId).isNull("result"));

        // call: pick the number, the permission is granted, the dialer is asked to call it
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The phone icon opens a picker listing the school's numbers.
        school.findViewById(R.id.img_school_tel_icon).performClick();
        // Index 0 is the first number. With CALL_PHONE granted, an ACTION_CALL intent for it is
        // started directly.
        OrderSteps.pick(ShadowDialog.getLatestDialog(), 0);
        Intent call = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0510-85550101", call.getDataString());

        // the gallery opens at the photo tapped; the address opens the map
        ((ViewGroup) school.findViewById(R.id.ll_school_picture_container)).getChildAt(1)
                .findViewById(R.id.img_school_picture).performClick();
        // The second thumbnail was tapped, so the pager opens at index 1 of the school's three
        // image urls.
        Activity pager = host.next();
        assertTrue(pager instanceof ImagePagerActivity);
        assertEquals(1, pager.getIntent().getIntExtra("image_index", -1));
        assertEquals(3, pager.getIntent().getStringArrayListExtra("image_urls").size());
        // The GPS provider is turned on before the address is tapped, and the map screen then
        // opens with the school's longitude.
        shadowOf((LocationManager) school.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        school.findViewById(R.id.rl_school_address).performClick();
        Activity map = host.next();
        assertTrue(map instanceof LocationMapActivity);
        assertEquals(120.3035, map.getIntent().getDoubleExtra("Longitude", 0), 1e-6);

        // share: the sheet's copy-link entry puts the school's page link on the clipboard
        school.findViewById(R.id.img_share_icon).performClick();
        // Entry 3 of the share sheet is the copy-link one, checked by the link's ending only.
        OrderSteps.pick(ShadowDialog.getLatestDialog(), 3);
        ClipboardManager clipboard = (ClipboardManager) school.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("schoolDetail?id=school-1"));
    }

    @Test
    public void aGuestIsAskedToLogInToFavoriteOrCall() {
        AppHost host = new AppHost();
        Activity school = open(host);
        school.findViewById(R.id.img_favorite_icon).performClick();
        // A guest tapping favorite is sent straight to the login screen.
        assertTrue(host.next() instanceof LoginActivity_);
        school.findViewById(R.id.img_school_tel_icon).performClick();
        // A guest tapping the phone icon gets a login dialog in place of the number picker.
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("一键登录后自动拨打", ((TextView) login.findViewById(R.id.txt_dialog_middle)).getText().toString());
        login.findViewById(R.id.txt_other_login).performClick();
        assertTrue(host.next() instanceof OtherLoginWayActivity_);
    }

    /**
     * Opens school-1 and runs the host for 2000 so the page has loaded before the test reads it.
     */
    private static Activity open(AppHost host) {
        Activity school = host.start(new Intent(AppHost.app(), SchoolDetailActivity_.class).putExtra("schoolId", "school-1"));
        host.run(2000);
        return school;
    }

    /**
     * Builds a favorite check for school-1 and returns the JSON response sent back for it.
     */
    private static org.json.JSONObject rated(String userId) {
        ReqCheckUserRate check = new ReqCheckUserRate();
        check.setUserId(userId);
        check.setType("favorite");
        check.setTargetId("school-1");
        return TestUtil.send(check);
    }
}
