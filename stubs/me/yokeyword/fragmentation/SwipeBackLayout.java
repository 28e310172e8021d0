// Stand-in for Fragmentation's SwipeBackLayout (me.yokeyword.fragmentation), which no registry
// serves: wraps an activity's content so that a swipe from the left edge closes the activity.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike Fragmentation's layout, this one draws no edge shadow or dimming scrim, and a quick fling
 * does not close the activity by speed alone; only a release past 30% of the width closes it.
 */
public class SwipeBackLayout extends FrameLayout {
    /** How far from the left edge a swipe may start: 20dp, half the width, or anywhere. */
    public enum EdgeLevel {
        MAX, MIN, MED
    }

    private static final float CLOSE_THRESHOLD = 0.3f;

    private final int mTouchSlop;
    private EdgeLevel mEdgeLevel = EdgeLevel.MIN;
    private Activity mActivity;
    private View mContentView;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeLevel(EdgeLevel edgeLevel) {
        mEdgeLevel = edgeLevel;
    }

    /**
     * How far the page below follows the swipe (0 = not at all). Only a fragment swipe has a page
     * below it, so an activity swipe does not use the value.
     */
    public void setParallaxOffset(float offset) {
    }

    /** Moves the activity's content into this layout, which takes its place in the decor view. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        mContentView = content;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int getEdgeSize() {
        int width = getWidth();
        switch (mEdgeLevel) {
            case MAX:
                return width;
            case MED:
                return width / 2;
            default:
                return (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackSwipeStart(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipeStart(ev);
        if (!mDragging) {
            // keeps the events of a touch that starts at the edge, so that it can become a swipe
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDownX <= getEdgeSize();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mContentView.getTranslationX() > getWidth() * CLOSE_THRESHOLD) {
                    mContentView.animate().translationX(getWidth()).setDuration(150)
                            .withEndAction(() -> {
                                mActivity.finish();
                                mActivity.overridePendingTransition(0, 0);
                            });
                } else {
                    mContentView.animate().translationX(0).setDuration(150);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** A swipe starts at the edge and moves right, mostly sideways, past the touch slop. */
    private void trackSwipeStart(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && mContentView != null) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            mDragging = mDownX <= getEdgeSize() && dx > mTouchSlop && dx > Math.abs(dy) * 2;
        }
    }
}
