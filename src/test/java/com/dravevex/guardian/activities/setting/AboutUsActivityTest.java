/*
 * Checks the about screen's version text, update dialog and update indicator by faking the
 * installed version name. checkAs writes the version into Robolectric's package info and opens the
 * screen to trigger the update check. It then opens the screen again, and that second screen is
 * the one whose indicator is read. closeAll after each test closes the started screens so that one
 * check does not carry into the next.
 */
package com.dravevex.guardian.activities.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The version and the update check against the stand-in's latest release (1.0.0). */
@RunWith(GuardianTestRunner.class)
public class AboutUsActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void closeScreens() {
        host.closeAll();
    }

    /** Installs the app as version VERSION, checks for an update on 关于我们 and opens it again. */
    private Activity checkAs(String version) {
        // Editing the shadow package info changes the versionName the app reads, with no
        // reinstall.
        PackageInfo installed = shadowOf(AppHost.app().getPackageManager())
                .getInternalMutablePackageInfo(AppHost.app().getPackageName());
        installed.versionName = version;
        host.start(AboutUsActivity_.class).findViewById(R.id.rl_version).performClick();
        // Gives the update check a second to finish before the screen is opened again.
        host.run(1000);
        return host.start(AboutUsActivity_.class);
    }

    private static int updateMark(Activity about) {
        return about.findViewById(R.id.view_update_indicator).getVisibility();
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() {
        Activity about = checkAs("0.9.5");
        assertEquals("版本号：0.9.5", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
        // 0.9.5 is older than the latest release, so a dialog offering the newer version must be
        // the last dialog shown.
        assertEquals("发现新版本 1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, updateMark(about));
    }

    @Test
    public void theSameOrANewerVersionHasNoUpdate() {
        // An equal version and a newer version with a two-digit last part must both leave the
        // indicator invisible and show no dialog at all.
        assertEquals(View.INVISIBLE, updateMark(checkAs("1.0.0")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.INVISIBLE, updateMark(checkAs("1.0.10")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
