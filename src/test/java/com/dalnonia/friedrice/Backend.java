package com.dalnonia.friedrice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.PopupWindow;

import com.dalnonia.friedrice.backend.BackendStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Shared test rule: starts the backend stand-in (stubs/server) on the proxy port that surefire gives
 * every test (http.proxyPort), fresh for each test, and stops it afterwards; it also puts back the
 * default time zone, which tests that need a given wall-clock hour set.
 */
public class Backend extends ExternalResource {

    public BackendStandIn server;
    private TimeZone zone;

    @Override
    protected void before() {
        zone = TimeZone.getDefault();
        server = BackendStandIn.start(Integer.getInteger("http.proxyPort", 18080));
    }

    @Override
    protected void after() {
        server.stop();
        TimeZone.setDefault(zone);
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

    /** The popup window shown last. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until the latest toast says the text. */
    public static void waitToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Set-up: a form POST straight to the stand-in (no proxy), as another client of the backend would send it. */
    public static String post(String servlet, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        URLConnection c = new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort", 18080)
                + "/wantfriedrice/servlet/" + servlet).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
