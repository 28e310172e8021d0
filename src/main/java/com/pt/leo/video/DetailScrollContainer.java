/*
 * Intercepts a downward drag from the detail page's children and turns it into translationY on the
 * list and content views. onInterceptTouchEvent records the down position and decides on each move
 * whether to take the gesture. Once the gesture is taken, onTouchEvent follows the finger. On
 * release it either calls goBack or animates the views back to 0. bind must be called first:
 * without a view model the container never intercepts, and views that were never bound are skipped
 * when moving.
 */
package com.pt.leo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pt.leo.ui.fragment.FeedDetailItemViewModel;

import me.leo.ui.widget.recyclerview.AutoPlayRecyclerView;

/**
 * Gesture container of the video detail page: while the comment list is scrolled to its top, a
 * downward drag moves the list and the video content down; released past a quarter of the height it asks the view model
 * to go back, otherwise the page springs back.
 */
public class DetailScrollContainer extends FrameLayout {
    private final int mTouchSlop;
    private FeedDetailItemViewModel mViewModel;
    private ViewGroup mRecyclerView;
    private ViewGroup mContent;
    private float mDownY;
    private boolean mDragging;

    public DetailScrollContainer(Context context) {
        this(context, null);
    }

    public DetailScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance a finger may move before it counts as a drag, in pixels scaled for the device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The list and content are the views this container moves; the view model says whether the
     * list is on top and receives the go-back request.
     */
    public void bind(FeedDetailItemViewModel viewModel, AutoPlayRecyclerView recyclerView, ViewGroup content) {
        mViewModel = viewModel;
        mRecyclerView = recyclerView;
        mContent = content;
    }

    private void moveTo(float y, boolean animated) {
        // Both views move by the same amount, so the list and the content stay aligned.
        for (ViewGroup view : new ViewGroup[]{mRecyclerView, mContent}) {
            if (view != null) {
                if (animated) {
                    view.animate().translationY(y).start();
                } else {
                    view.setTranslationY(y);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mViewModel == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the distance correct while the views under the
                // finger are being translated.
                mDownY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on every move. The children keep the gesture while the list is not at
                // its top or the finger has not gone past the slop downward. The first move that
                // passes both tests returns true and takes the rest of the gesture.
                mDragging = mViewModel.isRecyclerViewOnTop() && ev.getRawY() - mDownY > mTouchSlop;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            // Touches that are not part of a drag get the normal FrameLayout handling.
            return super.onTouchEvent(ev);
        }
        // Motion above the starting point is clamped to 0, so the views never move above their
        // resting place.
        float dy = Math.max(0, ev.getRawY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(dy, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Only a real lift can trigger going back, and a cancel always springs back;
                // example: in a 2000 px tall container the finger must travel more than 500 px.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > getHeight() / 4f) {
                    mViewModel.goBack();
                } else {
                    moveTo(0, true);
                }
                break;
        }
        // Returning true keeps the rest of the drag coming to this view.
        return true;
    }
}
