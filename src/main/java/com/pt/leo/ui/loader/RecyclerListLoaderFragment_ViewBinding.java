/*
 * Binds the fragment's loader layout: the constructor looks up the required loader_layout view in
 * source and stores it on the target, and unbind clears it. Subclass bindings call into this class
 * so that this field is set and cleared along with their own.
 */
package com.pt.leo.ui.loader;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pt.leo.R;

/**
 * Binds RecyclerListLoaderFragment's loader layout; the list screens' bindings extend it.
 */
public class RecyclerListLoaderFragment_ViewBinding implements Unbinder {
    private RecyclerListLoaderFragment target;

    @UiThread
    public RecyclerListLoaderFragment_ViewBinding(RecyclerListLoaderFragment target, View source) {
        this.target = target;
        target.mLoaderLayout = Utils.findRequiredViewAsType(source, R.id.loader_layout, "field 'mLoaderLayout'", LoaderLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecyclerListLoaderFragment target = this.target;
        // A second unbind is rejected with an exception rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoaderLayout = null;
    }
}
