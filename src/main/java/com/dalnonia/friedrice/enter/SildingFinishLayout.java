package com.dalnonia.friedrice.enter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Layout that slides out to the right when swiped right past a third of its width, then calls
 * its OnSildingFinishListener (the screens finish there). Swipes are caught on the views given to
 * setTouchView and on the layout's own children.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private OnSildingFinishListener onSildingFinishListener;
    private final int touchSlop;
    private long downTime = -1;
    private float downX, downY;
    private boolean sliding;        // consuming a horizontal swipe
    private boolean intercepted;    // this layout took the gesture from its child

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        onSildingFinishListener = listener;
    }

    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // the cancel a child gets when this layout intercepts is not the end of the swipe
        return !intercepted && track(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        intercepted = track(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    // Raw coordinates, so moving the content does not shift them. Returns true while sliding.
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (ev.getDownTime() != downTime) {
                    downTime = ev.getDownTime();
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    sliding = false;
                    intercepted = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                if (!sliding && dx > touchSlop && dx > Math.abs(ev.getRawY() - downY)) {
                    sliding = true;
                }
                if (sliding) {
                    contentView().scrollTo(-(int) Math.max(0, dx), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && -contentView().getScrollX() > getWidth() / 3;
                    slideTo(finish ? -getWidth() : 0, finish);
                    return true;
                }
                break;
        }
        return sliding;
    }

    // The parent is scrolled so that this whole layout, background included, moves.
    private View contentView() {
        return (View) getParent();
    }

    private void slideTo(int scrollX, final boolean finish) {
        ValueAnimator animator = ValueAnimator.ofInt(contentView().getScrollX(), scrollX);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                contentView().scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish && onSildingFinishListener != null) {
                    onSildingFinishListener.onSildingFinish();
                }
            }
        });
        animator.start();
    }
}
