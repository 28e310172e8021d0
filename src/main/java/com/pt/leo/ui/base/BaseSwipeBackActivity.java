/*
 * Wraps a BaseActivity in a SwipeBackLayout that a swipe from the left edge closes; the layout is
 * made in onCreate and handed to subclasses through getSwipeBackLayout so they can adjust it.
 */
package com.pt.leo.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.SwipeBackLayout;

/**
 * A BaseActivity that a swipe from the left edge closes.
 */
public class BaseSwipeBackActivity extends BaseActivity {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached here rather than in onCreate because this runs after every onCreate, the
        // subclass's included, so the content view set there already exists.
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
