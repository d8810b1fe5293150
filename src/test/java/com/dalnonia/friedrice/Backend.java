package com.dalnonia.friedrice;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalnonia.friedrice.backend.BackendStandIn;
import com.nostra13.universalimageloader.core.ImageLoader;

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

    /** The proxy port that surefire gives every test; the stand-in listens on it. */
    public static final int PORT = Integer.getInteger("http.proxyPort", 18080);

    public BackendStandIn server;
    private TimeZone zone;

    @Override
    protected void before() {
        zone = TimeZone.getDefault();
        server = BackendStandIn.start(PORT);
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

    /**
     * A list row bound to item b, then recycled for item a (image not in memory) and at once for b again (image in
     * memory, shown at once): once a's image has loaded, the row still shows b's.
     */
    public static void assertRecycledRowKeepsLatestImage(Adapter rows, int a, int b, int imageId) throws Exception {
        settle(500);
        ImageLoader.getInstance().clearMemoryCache();
        View row = rows.getView(b, null, null);
        ImageView image = (ImageView) row.findViewById(imageId);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        Object imageOfB = ((BitmapDrawable) image.getDrawable()).getBitmap();
        rows.getView(a, row, null);
        rows.getView(b, row, null);
        waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().size() == 2);
        settle(200);
        assertSame(imageOfB, ((BitmapDrawable) image.getDrawable()).getBitmap());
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
        URLConnection c = new URL("http://127.0.0.1:" + PORT + "/wantfriedrice/servlet/" + servlet).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
