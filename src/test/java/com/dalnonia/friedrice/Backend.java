package com.dalnonia.friedrice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalnonia.friedrice.backend.BackendStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Shared test rule: starts the backend stand-in (stubs/server) on the proxy port that surefire gives
 * every test (http.proxyPort), fresh for each test, and stops it afterwards.
 */
public class Backend extends ExternalResource {

    public BackendStandIn server;

    @Override
    protected void before() {
        server = BackendStandIn.start(Integer.getInteger("http.proxyPort", 18080));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stores a logged-in user id the way LoginActivity does. */
    public static void login(String id) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("id", id).commit();
    }

    /** Runs the main looper until the condition holds (answers arrive on background threads), at most 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Lets background requests finish and their answers run on the main looper. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
