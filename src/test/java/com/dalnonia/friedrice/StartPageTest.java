/*
 * Runs the splash screen against three network situations: a reachable server, no active network,
 * and a port that accepts connections but never replies. followSplash advances the paused main
 * looper until the splash starts its next activity and returns that intent; the first test then
 * builds MainActivity from it, checks the menu and taps a dish. Each test gets a fresh Backend
 * from the rule field, which the last test stops so it can hold the port itself.
 */
package com.dalnonia.friedrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.enter.MenuSecondPageActivity;
import com.dalnonia.friedrice.enter.StartPageActivity;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** The launcher path: splash, then the main menu with the stand-in's dishes. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Rule
    public Backend backend = new Backend();

    /** Runs the splash until it starts the next screen and returns that intent. */
    private static Intent followSplash(StartPageActivity splash) throws Exception {
        Backend.waitUntil(() -> {
            // Each poll moves the main looper clock 100 ms forward so delayed splash work can run;
            // peek leaves the intent queued so the final call can take it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void onlineSplashShowsLogoStoresCityAndOpensMenuWithDishes() throws Exception {
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ImageView logo = (ImageView) splash.findViewById(R.id.img_start_page_logo);
        Backend.waitUntil(() -> logo.getDrawable() != null);
        // Online, the logo arrives as a drawable and no background is set; the offline test
        // expects a background instead.
        assertNull(logo.getBackground());
        // Both preference files must hold the city under key address; offline, city_go holds "0"
        // instead.
        assertEquals("西安市", SharedPreferencesInfo.getSharePreStr(splash, "city_go", "address"));
        assertEquals("西安市", SharedPreferencesInfo.getSharePreStr(splash, "address_info", "address"));

        Intent next = followSplash(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = (ListView) main.findViewById(R.id.lv_main_menu);
        // Exactly five rows, the dish count the test data supplies; the adapter is set
        // asynchronously, hence the wait.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        TextView title = (TextView) main.findViewById(R.id.txt_main_title);
        assertEquals("11:00-14:00 配送，15:00 后预订次日午餐", title.getText().toString());
        // A ListView only creates children for rows that fit, so it is given a 1080×20000 px size
        // and laid out by hand; measure(0, 0) passes UNSPECIFIED specs. Afterwards getChildAt(0)
        // exists for the name check and the click.
        list.setLayoutParams(new android.widget.FrameLayout.LayoutParams(1080, 20000));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        TextView firstName = (TextView) list.getChildAt(0).findViewById(R.id.txt_main_name);
        assertEquals("宫保鸡丁", firstName.getText().toString());
        Backend.assertRecycledRowKeepsLatestImage(list.getAdapter(), 0, 1, R.id.img_main_image);

        // Tapping a dish opens its page with the dish name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // performItemClick calls the listener synchronously, so the started intent is already
        // recorded.
        Intent dish = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuSecondPageActivity.class.getName(), dish.getComponent().getClassName());
        assertEquals("宫保鸡丁", dish.getStringExtra("name"));
    }

    @Test
    public void offlineSplashShowsNoInternetAndStillOpensMenu() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The network is cleared before the splash is built so it starts offline; the asserts
        // follow setup() with no wait, so the offline choices are made during setup.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        StartPageActivity splash = controller.get();
        ImageView logo = (ImageView) splash.findViewById(R.id.img_start_page_logo);
        assertNotNull(logo.getBackground());
        assertEquals("0", SharedPreferencesInfo.getSharePreStr(splash, "city_go", "address"));
        assertEquals(MainActivity.class.getName(), followSplash(splash).getComponent().getClassName());
    }

    @Test
    public void splashLeftBeforeTheServerFailsToAnswerDoesNotCrash() throws Exception {
        // Stopping the rule's server frees Backend.PORT for the silent socket; binding while it is
        // still held would throw BindException.
        backend.server.stop();
        // the proxy port takes the connection but never answers until it is closed, after the splash is gone
        try (ServerSocket silent = new ServerSocket(Backend.PORT, 50, InetAddress.getLoopbackAddress())) {
            // The whole lifecycle down to destroy runs while the socket is open, so any request
            // from the splash is still unanswered when the screen is gone.
            Robolectric.buildActivity(StartPageActivity.class).setup().pause().stop().destroy();
        }
        // Once the socket closes, pending requests fail; settling and then idling the main looper
        // 3 s lets late callbacks reach the destroyed screen, and the test passes as long as
        // nothing throws.
        Backend.settle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
