package com.dravevex.guardian;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric with the backend stand-in: started once for the JVM before the app's classes load,
 * and kept outside the sandbox so that every test class talks to the same store.
 */
public class GuardianTestRunner extends RobolectricTestRunner {

    public GuardianTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        BackendServer.start();
    }

    /**
     * The support library's LocalBroadcastManager outlives a test in the sandbox, and with it the
     * receivers of the last test's screens: each test starts without it, as a new process would.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        Field instance = loader.loadClass("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // What the last test's threads posted to the main looper after it ended (an image or an
        // answer arriving for a screen now gone) would run while the next test is set up, before
        // any Application exists: it is dropped. (Before the first test there is no main looper.)
        Class<?> looper = loader.loadClass("android.os.Looper");
        Object mainLooper = looper.getMethod("getMainLooper").invoke(null);
        if (mainLooper != null) {
            Object queue = looper.getMethod("getQueue").invoke(mainLooper);
            Object shadowQueue = loader.loadClass("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, queue);
            shadowQueue.getClass().getMethod("reset").invoke(shadowQueue);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .build();
    }
}
