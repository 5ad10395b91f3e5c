package com.dravevex.guardian;

import android.os.Looper;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in's store and a wait that runs the main looper while the
 * app's requests travel to the stand-in and back.
 */
public final class TestUtil {

    public interface Condition {
        boolean met();
    }

    private TestUtil() {
    }

    public static Store store() {
        return BackendServer.start().store();
    }

    /** Runs the main looper until CONDITION holds; fails after ten seconds. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
