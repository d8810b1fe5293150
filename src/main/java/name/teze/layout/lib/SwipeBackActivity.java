/*
 * Lets an activity be closed by dragging its content to the right. After the activity's own setup,
 * the window's content view is moved out of the decor view into a SlidingPaneLayout, placed above
 * an invisible pane. The activity acts as the panel listener and finishes once the content has
 * been slid fully out.
 */
package name.teze.layout.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnonia.friedrice.R;

/**
 * Activity whose content can be dragged to the right to close it.
 */
public class SwipeBackActivity extends Activity implements SlidingPaneLayout.PanelSlideListener {

    /** The logged-in user's id, "0" when nobody is logged in. */
    public String getUserId_2() {
        return getSharedPreferences("test", MODE_PRIVATE).getString("id", "0");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate, so the content set by subclasses already exists.
        super.onPostCreate(savedInstanceState);

        // put the content into a SlidingPaneLayout, over a transparent pane
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        // The content must be removed before it is re-added, because a view can have only one
        // parent.
        decorView.removeView(content);

        SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(this);
        slidingPaneLayout.setPanelSlideListener(this);
        slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
        slidingPaneLayout.setShadowDrawable(getResources().getDrawable(R.color.beta));
        slidingPaneLayout.setCoveredFadeColor(Color.GREEN);
        TextView pane = new TextView(this);
        // Alpha 0 hides the pane. drawChild multiplies the covered fade by this alpha, so the
        // green covered fade never shows either.
        ViewHelper.setAlpha(pane, 0);

        slidingPaneLayout.addView(pane, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so SlidingPaneLayout treats the content as its panel.
        slidingPaneLayout.addView(content);
        decorView.addView(slidingPaneLayout);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelOpened(View panel) {
        // Reached only when settle ends open, after a release past a third of the width.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {
    }
}
