/*
 * Lets a header scroll away under a nested-scrolling child before that child scrolls itself, with
 * the layout's own scrollY as the only scroll state. onMeasure makes the layout taller than its
 * parent by the header height minus the tag height. That extra height is exactly the room
 * getMaxScroll() allows. onNestedPreScroll takes upward drags first and moves the layout;
 * onNestedScroll takes the downward drags the child left over and moves it back. Every move goes
 * through scrollTo, which clamps scrollY to 0..getMaxScroll() and fires the callback only when the
 * fully hidden state changes.
 */
package com.pt.leo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

/**
 * Vertical layout of a header (first child), a nav strip (the middle children) and the content
 * (last child). As the nested list scrolls up, the header scrolls away until only the tag height
 * (the top bar over it) is left; it comes back once the list is scrolled back to its top.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent2 {

    /**
     * show() runs when the header has scrolled out of sight, hide() when it comes back.
     */
    public interface HideCallback {
        void show();

        void hide();
    }

    private int mTagHeight;
    /**
     * Last reported hidden state; scrollTo compares against it so the callback fires once per
     * change, not on every scroll step.
     */
    private boolean mHeaderHidden;
    private HideCallback mHideCallback;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHideCallback(HideCallback hideCallback) {
        mHideCallback = hideCallback;
    }

    /**
     * The height kept on screen above the nav strip when the header is scrolled away.
     */
    public void setTagHeight(int tagHeight) {
        mTagHeight = tagHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // With fewer than two children there is no separate content child to resize, so the plain
        // LinearLayout measure stands.
        if (count < 2) {
            return;
        }
        int navHeight = 0;
        // Children between the first and the last form the nav strip; with exactly two children
        // the loop runs zero times and navHeight stays 0.
        for (int i = 1; i < count - 1; i++) {
            navHeight += getChildAt(i).getMeasuredHeight();
        }
        // The content fills the screen below the nav strip once the header is gone.
        int contentHeight = Math.max(0, getMeasuredHeight() - mTagHeight - navHeight);
        // Example: a measured height of 2000, tag 150 and nav 100 give a content height of 1750,
        // which replaces the height LinearLayout gave the last child.
        getChildAt(count - 1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        // The layout ends up taller than its parent by header minus tag, which is the distance
        // getMaxScroll() lets it scroll.
        setMeasuredDimension(getMeasuredWidth(), getChildAt(0).getMeasuredHeight() + navHeight + contentHeight);
    }

    private int getMaxScroll() {
        // Example: header 600 and tag 150 give 450; a header shorter than the tag gives 0, so
        // nothing scrolls and the header never counts as hidden.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - mTagHeight);
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxScroll = getMaxScroll();
        // Clamping here covers every caller, including scrollBy, which goes through scrollTo.
        y = Math.max(0, Math.min(y, maxScroll));
        super.scrollTo(x, y);
        // The maxScroll > 0 test keeps a layout with nothing to scroll from reporting hidden while
        // at y 0.
        boolean hidden = maxScroll > 0 && y >= maxScroll;
        if (hidden != mHeaderHidden) {
            mHeaderHidden = hidden;
            if (mHideCallback != null) {
                if (hidden) {
                    mHideCallback.show();
                } else {
                    mHideCallback.hide();
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are joined; horizontal ones stay with the child.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
    }

    /**
     * Scrolling up first hides the header, then scrolls the list.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        int scrollY = getScrollY();
        // Only upward list motion (dy > 0) is taken, and only while part of the header still
        // shows; everything else goes to the list.
        if (dy > 0 && scrollY < getMaxScroll()) {
            // Example: dy 80 with 30 px of header left moves the layout 30 and reports 30
            // consumed, so the list scrolls the other 50.
            int delta = Math.min(dy, getMaxScroll() - scrollY);
            scrollBy(0, delta);
            consumed[1] = delta;
        }
    }

    /**
     * What the list could not scroll down (it is at its top) brings the header back.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (dyUnconsumed < 0) {
            // Capped at -scrollY so the layout never scrolls above 0; example: 40 unconsumed px
            // with scrollY 25 moves the layout back 25.
            scrollBy(0, Math.max(dyUnconsumed, -getScrollY()));
        }
    }
}
