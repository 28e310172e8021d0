/*
 * View binding for ContentFeedFragment. The constructor looks up the chart view and stores it in
 * the fragment's field. unbind clears both that field and the binding's own target.
 */
package com.pt.leo.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pt.leo.R;

/**
 * Binds ContentFeedFragment's chart button.
 */
public class ContentFeedFragment_ViewBinding implements Unbinder {
    private ContentFeedFragment target;

    @UiThread
    public ContentFeedFragment_ViewBinding(ContentFeedFragment target, View source) {
        this.target = target;
        target.mChart = Utils.findRequiredView(source, R.id.chart, "field 'mChart'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ContentFeedFragment target = this.target;
        // A second unbind throws, since the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChart = null;
    }
}
