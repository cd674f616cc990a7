/*
 * Coordinates with the parent's touch interception. On every touch-down it forbids the parent to
 * intercept, and it lifts that ban once a move turns out mainly vertical or the gesture ends. The
 * ban is set in dispatchTouchEvent, before the parent can claim the moves, because a parent that
 * intercepts takes the rest of the gesture. Without a parent it acts as a plain ViewPager.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for use inside a scrolling parent: once a drag turns out horizontal the parent may
 * no longer take the touch, so the pages follow the finger; a vertical drag is left to the
 * parent.
 */
public class NestedViewPager extends ViewPager {
    /**
     * The vertical travel in pixels, scaled for the screen, that a drag must exceed before it
     * counts as vertical.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public NestedViewPager(Context context) {
        this(context, null);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Distances are measured from the down point. With a slop of 24, a move of dx
                    // 10 and dy 30 hands the drag to the parent, while dx 40 and dy 30 keeps it
                    // here.
                    if (dy > touchSlop && dy > dx) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset so the parent is free to intercept until this view's next down.
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
