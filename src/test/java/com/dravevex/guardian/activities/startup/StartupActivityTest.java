package com.dravevex.guardian.activities.startup;

import android.Manifest;
import android.app.Activity;

import com.dravevex.guardian.AppHost;
import com.dravevex.guardian.GuardianTestRunner;
import com.dravevex.guardian.activities.system.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GuardianTestRunner.class)
public class StartupActivityTest {

    @Test
    public void theFirstStartGoesThroughTheGuideToTheMainTabs() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost host = new AppHost();
        host.start(StartupActivity_.class);
        Activity guide = host.next();
        assertTrue(guide instanceof GuideActivity_);
        System.out.println("GUIDE " + AppHost.texts(guide));
        guide.findViewById(com.dravevex.guardian.R.id.btn_jump).performClick();
        Activity main = host.next();
        assertTrue(main instanceof MainActivity_);
        host.run(3000);
        System.out.println("MAIN " + AppHost.texts(main));
    }
}
