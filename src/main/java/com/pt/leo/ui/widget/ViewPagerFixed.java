/*
 * Wraps ViewPager's touch handling in two ways. dispatchTouchEvent tells an optional listener when
 * a gesture begins and ends, before the pager sees the event. The touch and intercept handlers
 * turn an IllegalArgumentException from ViewPager into a logged warning and a false return.
 */
package com.pt.leo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.pt.leo.util.MyLog;

/**
 * ViewPager that reports touch down and up to a listener, and drops the "pointerIndex out of range"
 * errors ViewPager throws during multi-touch gestures instead of crashing.
 */
public class ViewPagerFixed extends ViewPager {
    private OnViewPagerTouchListener mTouchListener;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewPagerTouchListener(OnViewPagerTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is called before super.dispatchTouchEvent, so it runs whatever the pager or
        // a child then does with the event; CANCEL counts as up, so every down gets a matching up.
        if (mTouchListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mTouchListener.onTouchDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchListener.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            MyLog.w("ViewPagerFixed onTouchEvent: " + e);
            // False reports this event as unhandled by the pager.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            MyLog.w("ViewPagerFixed onInterceptTouchEvent: " + e);
            // False lets the event go on to the child, so the pager does not take the gesture over
            // on this event.
            return false;
        }
    }

    public interface OnViewPagerTouchListener {
        void onTouchDown();

        void onTouchUp();
    }
}
