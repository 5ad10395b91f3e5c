package com.dravevex.guardian;

import android.Manifest;
import android.app.Activity;

import com.dravevex.guardian.activities.startup.GuideActivity_;
import com.dravevex.guardian.activities.startup.StartupActivity_;
import com.dravevex.guardian.activities.system.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start the app"): launches the app's launcher screen against the
 * backend stand-in and does the host's part until the main tabs show, printing each screen reached
 * with its texts. A user's part is done as a user would: the location permission is granted, and
 * on the guide "跳过" is pressed. Not a test: its name keeps it out of the test run.
 */
@RunWith(GuardianTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + System.getProperty("guardian.api.host"));
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost host = new AppHost();
        Activity screen = host.start(StartupActivity_.class);
        while (!(screen instanceof MainActivity_)) {
            print(screen);
            if (screen instanceof GuideActivity_) {
                System.out.println("  (pressing 跳过)");
                screen.findViewById(R.id.btn_jump).performClick();
            }
            screen = host.next();
        }
        // the tabs fill in as the stand-in answers: run until what they show stays the same
        List<String> shown = AppHost.texts(screen);
        for (int quiet = 0, waited = 0; quiet < 10 && waited < 100; waited++) {
            host.run(100);
            List<String> now = AppHost.texts(screen);
            quiet = now.equals(shown) ? quiet + 1 : 0;
            shown = now;
        }
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println(screen.getClass().getSimpleName().replaceAll("_$", "") + ": " + AppHost.texts(screen));
    }
}
