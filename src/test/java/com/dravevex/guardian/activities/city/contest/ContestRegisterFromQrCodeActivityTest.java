/*
 * Covers registration opened from a contest link. openLink sends the link to the main screen as a
 * VIEW intent, and the main screen starts the QR-code form that the test then returns. locateAt
 * turns on GPS in the shadow location manager and feeds it a fix, so the form can set the zone
 * from where the user is. A code with a school suffix fixes the zone and locks the zone picker. A
 * bare contest code leaves the zone to location or to the parent's choice, and a guest is sent to
 * sign in first, with the form carrying on once the login result comes back.
 */
package com.dravevex.guardian.activities.city.contest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;
import com.dravevex.guardian.TestUtil;
import com.dravevex.guardian.activities.auth.LoginActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from a contest link or QR code, opened through MainActivity. */
@RunWith(GuardianTestRunner.class)
public class ContestRegisterFromQrCodeActivityTest {

    private final AppHost host = new AppHost();

    /** Opens the contest link with CODE as the system would, through the main screen. */
    private Activity openLink(String code) {
        // Location permission is granted before every open so the form may read where the user is.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The registration code travels as the code query parameter of the link.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://contest-app.example/contest/register?code=" + code))
                .setClass(AppHost.app(), MainActivity_.class));
        Activity form = host.next();
        // The main screen passes the link on by starting the form, which host.next collects.
        assertTrue(form instanceof ContestRegisterFromQrCodeActivity_);
        return form;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void locateAt(double longitude, double latitude) {
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    private static String confirmToast(Activity form) {
        ShadowToast.reset();
        form.findViewById(R.id.btn_confirm_enroll).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aDistributorsCodeSetsTheZoneAndTheChildIsRegistered() throws Exception {
        String userId = TestUtil.signIn("13913000021");
        Activity form = openLink("PIANO2035.school-1");
        // The zone is filled in after the code is resolved, so the test waits for it before
        // reading other fields.
        TestUtil.waitFor(() -> "无锡".equals(text(form, R.id.txt_contest_zone)));
        assertEquals("无锡市少儿钢琴大赛", text(form, R.id.txt_contest_name));
        // With a school code the zone comes from the code, and its picker is disabled.
        assertFalse(form.findViewById(R.id.rl_contest_zone_select).isEnabled());

        ((EditText) form.findViewById(R.id.edit_name)).setText("吴小天");
        form.findViewById(R.id.rl_sex_container).performClick();
        ContestSteps.choose("男");
        form.findViewById(R.id.rl_date_container).performClick();
        ContestSteps.pickDate(2017, 6, 18);
        form.findViewById(R.id.rl_levels).performClick();
        // Level row 0 is stored as level-1 below.
        ContestSteps.pickRow(host.next(), R.id.lv_item_select, 0, form);
        form.findViewById(R.id.img_check_status).performClick();
        form.findViewById(R.id.btn_confirm_enroll).performClick();
        ContestSteps.confirmDialog();

        Activity perfect = host.next();
        assertTrue(perfect instanceof PerfectPersonalDataActivity_);
        JSONObject contestant = new JSONObject(TestUtil.store().findJson("contestants", "guardianId", userId));
        assertEquals(contestant.getString("_id"), perfect.getIntent().getStringExtra("contestantId"));
        assertEquals("contest-1", contestant.getString("contestId"));
        assertEquals("level-1", contestant.getString("levelId"));
        // The whole code, suffix included, is kept as the contestant's entryCode.
        assertEquals("PIANO2035.school-1", contestant.getString("entryCode"));
    }

    @Test
    public void anAdmissionCodeTakesTheZoneOfTheLocatedCityOrTheOneChosen() {
        // a guest signs in first; located in 南京, where the contest is not held, the parent must choose a zone
        locateAt(118.78, 32.06);
        Activity form = openLink("PIANO2035");
        // Signed out, opening the form first starts the login screen from the application context.
        Intent login = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        TestUtil.signIn("13913000022");
        // Feeding the login result back to the form lets it continue loading, which fills the code
        // field.
        shadowOf(form).receiveResult(login, Activity.RESULT_OK, null);
        TestUtil.waitFor(() -> "PIANO2035".equals(text(form, R.id.et_contest_number)));
        // The zone stays empty because the located city has no zone for this contest.
        assertEquals("", text(form, R.id.txt_contest_zone));
        form.findViewById(R.id.img_check_status).performClick();
        // Even with the terms agreed, the zone is checked before the name.
        assertEquals("请选择赛区", confirmToast(form));
        form.findViewById(R.id.rl_contest_zone_select).performClick();
        // Picking zone row 0 sets both the zone and the contest it belongs to.
        ContestSteps.pickRow(host.next(), R.id.lv_item_select, 0, form);
        assertEquals("无锡", text(form, R.id.txt_contest_zone));
        assertEquals("无锡市少儿钢琴大赛", text(form, R.id.txt_contest_name));
        assertEquals("请填写姓名", confirmToast(form));

        // located in 无锡: its zone is set at once
        locateAt(120.31, 31.49);
        Activity second = openLink("PIANO2035");
        TestUtil.waitFor(() -> "无锡".equals(text(second, R.id.txt_contest_zone)));
        // Unlike with a school code, a zone taken from location can still be changed.
        assertTrue(second.findViewById(R.id.rl_contest_zone_select).isEnabled());
    }
}
