/*
 * A scrollable column of text rows, each 40 dp tall, with OFFSET blank rows above and below the
 * items so the first and last item can sit in the middle of the three visible rows. setItems
 * rebuilds the rows and colours the middle one orange and the rest grey. setSeletion scrolls to an
 * index once layout has run. When a finger lifts, a polling runnable waits until the scroll
 * position stops changing, snaps to the nearest row and reports its index and label to the
 * listener.
 */
package com.dalnonia.friedrice.clock;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of labels: three rows are visible and the middle one is selected. When a scroll
 * stops the wheel snaps to the nearest row and reports it.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int OFFSET = 1;    // blank rows above the first and below the last item
    private static final int SELECTED_COLOR = Color.parseColor("#fd8b2a");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");

    /**
     * Holds every row: OFFSET blanks, then one row per item, then OFFSET blanks, so child i shows
     * item i - OFFSET.
     */
    private final LinearLayout views;
    private final int itemHeight;
    private List<String> items = new ArrayList<String>();
    private OnWheelViewListener onWheelViewListener;
    /**
     * Scroll position seen at the previous poll; two equal readings 50 ms apart mean the scroll,
     * fling included, has stopped.
     */
    private int lastScrollY;

    // polls until the scroll (fling included) has stopped
    private final Runnable scrollStopCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // Because of the blank row on top, scroll offset y puts item y / itemHeight in the
            // middle row. For example, with itemHeight 120, y = 130 rounds to index 1 and snaps to
            // 120.
            int index = Math.round((float) lastScrollY / itemHeight);
            smoothScrollTo(0, index * itemHeight);
            showSelected(index);
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 40 dp to pixels and rounds half up by adding 0.5 before truncating; for
        // example, density 1.5 gives 60.5, which becomes 60.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setItems(List<String> list) {
        items = list;
        views.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            views.addView(createView(""));
        }
        for (String item : list) {
            views.addView(createView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            views.addView(createView(""));
        }
        showSelected(0);
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(text);
        return tv;
    }

    /** Height of the visible rows; known before layout. */
    public int getDisplayHeight() {
        // Three rows when OFFSET is 1, for example 180 px for 60 px rows; it depends only on
        // itemHeight, which is why it is valid before measuring.
        return itemHeight * (OFFSET * 2 + 1);
    }

    /** Scrolls to the item at index; an index outside the items is ignored. */
    public void setSeletion(final int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        showSelected(index);
        // after layout, when the rows have their heights
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private void showSelected(int index) {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == index + OFFSET ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Drops any pending check so only one poll loop runs per gesture, then starts polling
            // from the position at the moment of release.
            removeCallbacks(scrollStopCheck);
            lastScrollY = getScrollY();
            postDelayed(scrollStopCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
