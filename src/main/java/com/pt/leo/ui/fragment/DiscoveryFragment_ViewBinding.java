/*
 * Connects DiscoveryFragment to its layout: it finds the search_icon view, stores it in mSearch,
 * and routes its clicks through a debouncing listener to onSearch. unbind reverses this and may
 * run only once, because a second call throws.
 */
package com.pt.leo.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pt.leo.R;

public class DiscoveryFragment_ViewBinding implements Unbinder {
    private DiscoveryFragment target;

    private View view7f09020f;

    @UiThread
    public DiscoveryFragment_ViewBinding(final DiscoveryFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks search_icon, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.search_icon, "field 'mSearch' and method 'onSearch'");
        target.mSearch = view;
        view7f09020f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DiscoveryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearch = null;

        view7f09020f.setOnClickListener(null);
        view7f09020f = null;
    }
}
