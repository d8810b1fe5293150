package com.dalnonia.friedrice;

import android.app.Activity;

/**
 * Base of the screens that size their rows from the screen width.
 */
public class BaseActivity extends Activity {

    /** Screen width in pixels. */
    public int getDispalyWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
