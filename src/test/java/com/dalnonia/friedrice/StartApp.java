/*
 * Walks the launcher path once and records what it shows: the splash is built and captured after
 * its logo drawable arrives, the intent it starts is used to build MainActivity, and that screen
 * is captured once its menu list has rows. show() gives the decor view an exact size, prints its
 * visible texts through the recursive print(), and draws it into a bitmap written as a PNG. The
 * Backend rule supplies the server side for the run.
 */
package com.dalnonia.friedrice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnonia.friedrice.enter.MainActivity;
import com.dalnonia.friedrice.enter.StartPageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the backend stand-in, launches the app's launcher screen under
 * Robolectric, follows it to the main menu, prints what each screen shows and saves a PNG of each
 * screen under target/screens/. Run with
 * {@code mvn -B clean test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}; not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * JUnit requires a rule field to be public; the Backend it holds wraps start() with its own
     * setup and teardown.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().visible().get();
        ImageView logo = (ImageView) splash.findViewById(R.id.img_start_page_logo);
        // Waiting for the drawable keeps the first PNG from showing an empty logo.
        Backend.waitUntil(() -> logo.getDrawable() != null);
        show("start_page", splash);

        Backend.waitUntil(() -> {
            // Each poll moves the paused main looper's clock 100 ms forward, so delayed posts such
            // as a splash timer can run; peek leaves the intent queued for the call below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity removes the intent; building MainActivity from it carries its
        // extras over.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ListView menu = (ListView) main.findViewById(R.id.lv_main_menu);
        Backend.waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        Backend.settle(1500); // the dish images
        show("main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Under the class qualifiers, 360dp at xhdpi (2×) gives 720 px wide and 640dp gives 1280
        // px high.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Nothing else lays the window out here, so EXACTLY specs at the display size are applied
        // by hand before printing and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(root, "  ");
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory; mkdirs returns false when the folder
        // already exists, which is ignored.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screen saved to " + file.getPath() + "]");
    }

    /** Prints the shown texts in screen order; a list prints every row its adapter holds. */
    private static void print(View view, String indent) {
        // INVISIBLE and GONE subtrees are both skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ListView is tested before ViewGroup because it is one; its rows are rebuilt from the
        // adapter with a null convertView, so rows off screen print too and its laid-out children
        // are not printed a second time. Row content is indented four more spaces per list level.
        if (view instanceof ListView) {
            Adapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println(indent + "- row " + (i + 1) + ":");
                print(adapter.getView(i, null, (ViewGroup) view), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
    }
}
