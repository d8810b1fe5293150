package name.teze.layout.lib;

import android.view.View;

/**
 * View property helper of the swipe-back library.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
