/*
 * Stacks every child full-size at the origin and moves only the last one, the panel, by
 * translationX. Each touch event first passes through track, which starts a drag on a rightward,
 * mostly horizontal move; from then on, interception takes the gesture and onTouchEvent makes the
 * panel follow the finger. On release or cancel, settle animates the panel to 0 or to the full
 * width and then reports closed or opened. Every offset change goes through setPanelOffset, which
 * notifies the listener and redraws. drawChild draws colour fades and a shadow from that same
 * offset.
 */
package name.teze.layout.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the first is the pane revealed when the second (the sliding panel) is dragged to
 * the right. Released past a third of the width the panel slides out and the pane counts as
 * opened; otherwise it slides back.
 */
public class SlidingPaneLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    /**
     * Must be set before the first drag, because setPanelOffset and settle call it without a null
     * check.
     */
    private PanelSlideListener panelSlideListener;
    private int sliderFadeColor;
    private int coveredFadeColor;
    private Drawable shadowDrawable;
    /**
     * 8 dp converted to pixels, e.g. 16 px at density 2.
     */
    private final int shadowWidth;
    /**
     * The system touch slop in pixels; a drag starts only after the finger travels further than
     * this.
     */
    private final int touchSlop;
    /**
     * Reused for every fade rectangle; its colour is set again before each draw.
     */
    private final Paint fadePaint = new Paint();
    private float downX, downY;
    private boolean dragging;

    public SlidingPaneLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadowWidth = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /** Colour laid over the sliding panel, growing as it slides out. */
    public void setSliderFadeColor(int color) {
        sliderFadeColor = color;
    }

    /** Colour laid over the covered pane, fading as it is revealed. */
    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
    }

    /** Drawn along the left edge of the sliding panel. */
    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
    }

    /**
     * The panel is the last child added; SwipeBackActivity adds the content last, so the content
     * is what slides.
     */
    private View getPanel() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child gets exactly the layout's size, whatever it asks for.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Layout positions never change and sliding uses translationX alone, so a relayout
            // keeps the panel's current offset.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true only after track has seen a qualifying move, so taps and vertical scrolls
        // still reach the children.
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (dragging) {
            // The offset is the finger's travel since ACTION_DOWN, clamped at 0; for example, down
            // at 50 and now at 20 gives 0.
            setPanelOffset(Math.max(0, ev.getX() - downX));
        }
        int action = ev.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            // Opens only on ACTION_UP past a third of the width: with a width of 1080, an offset
            // of 361 opens and 360 does not. ACTION_CANCEL always slides the panel back.
            settle(action == MotionEvent.ACTION_UP && getPanel().getTranslationX() > getWidth() / 3f);
        }
        // Returning true keeps the rest of the gesture coming here even when no drag has started.
        return true;
    }

    // Starts a drag once the finger moves right by more than the touch slop, mostly horizontally.
    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = ev.getX() - downX;
            // dx > touchSlop ignores jitter, and dx > |dy| rules out vertical and leftward moves.
            // Once true, dragging stays true until the next ACTION_DOWN.
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
    }

    private void setPanelOffset(float offset) {
        View panel = getPanel();
        panel.setTranslationX(offset);
        invalidate();
        // Reports the offset as a fraction of the width, e.g. 270 / 1080 = 0.25.
        panelSlideListener.onPanelSlide(panel, offset / getWidth());
    }

    private void settle(final boolean open) {
        // Starts from the current translation, so a release midway animates only the remaining
        // distance; the end point is either the full width or 0.
        ValueAnimator animator = ValueAnimator.ofFloat(getPanel().getTranslationX(), open ? getWidth() : 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPanelOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // open is fixed when settle is called; the listener learns the outcome only after
                // the animation has finished.
                if (open) {
                    panelSlideListener.onPanelOpened(getPanel());
                } else {
                    panelSlideListener.onPanelClosed(getPanel());
                }
            }
        });
        animator.start();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // 0 when closed, 1 when fully out. It is taken from the panel for every child, so both
        // fades use the same value.
        float fraction = getPanel().getTranslationX() / getWidth();
        // The child's on-screen left edge including its translation; the covered pane is never
        // translated, so its left edge stays at 0.
        int left = (int) (child.getLeft() + child.getTranslationX());
        if (child == getPanel()) {
            fade(canvas, sliderFadeColor, fraction, left);
            if (shadowDrawable != null) {
                // The shadow fills the shadowWidth strip just left of the panel's edge, over the
                // pane being revealed.
                shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
                shadowDrawable.draw(canvas);
            }
        } else {
            // the covered pane's own alpha applies to its fade too
            fade(canvas, coveredFadeColor, (1 - fraction) * child.getAlpha(), left);
        }
        return result;
    }

    private void fade(Canvas canvas, int color, float amount, int left) {
        // Scales the colour's own alpha, e.g. alpha 255 at amount 0.5 gives 127. Nothing is drawn
        // at 0, so a transparent colour never paints.
        int alpha = (int) (Color.alpha(color) * amount);
        if (alpha > 0) {
            // Rebuilds the ARGB value with the new alpha in the top byte and the original RGB in
            // the low 24 bits.
            fadePaint.setColor((alpha << 24) | (color & 0xffffff));
            // The rectangle spans one layout width from left, so it moves with the panel.
            canvas.drawRect(left, 0, left + getWidth(), getHeight(), fadePaint);
        }
    }
}
