/*
 * Binds the detail-screen views of FeedDetailItemFragment on top of the bindings its parent class
 * sets up. Required views must be present in the layout. Optional ones (top bar, gesture
 * container, content view) are left null when absent, so the fragment has to null-check them. The
 * comment text view gets a debounced click handler that calls onPublishCommentEdit. unbind clears
 * every field before the parent unbinds.
 */
package com.pt.leo.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pt.leo.R;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment_ViewBinding;
import com.pt.leo.video.DetailScrollContainer;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedDetailItemFragment_ViewBinding extends RecyclerListLoaderFragment_ViewBinding {
    private FeedDetailItemFragment target;

    private View view7f0901d3;

    @UiThread
    public FeedDetailItemFragment_ViewBinding(final FeedDetailItemFragment target, View source) {
        // The parent's fields are bound first, so its views are ready before these.
        super(target, source);
        this.target = target;

        View view;
        target.mTopBar = Utils.findOptionalViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.mFloatContainer = Utils.findRequiredViewAsType(source, R.id.float_container, "field 'mFloatContainer'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.publish_comment_text, "field 'mPublishCommentText' and method 'onPublishCommentEdit'");
        // The view is found once untyped and then cast, so the same reference can be kept for
        // removing the listener in unbind.
        target.mPublishCommentText = Utils.castView(view, R.id.publish_comment_text, "field 'mPublishCommentText'", TextView.class);
        view7f0901d3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPublishCommentEdit();
            }
        });
        target.mFeedDetailBottomLayout = Utils.findRequiredViewAsType(source, R.id.publish_comment_layout, "field 'mFeedDetailBottomLayout'", LinearLayout.class);
        target.mGestureContainer = Utils.findOptionalViewAsType(source, R.id.gesture_container, "field 'mGestureContainer'", DetailScrollContainer.class);
        target.mFeedDetailContentView = Utils.findOptionalViewAsType(source, R.id.feed_detail_content, "field 'mFeedDetailContentView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        FeedDetailItemFragment target = this.target;
        // A second unbind fails here, before any field or the parent binding is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.mFloatContainer = null;
        target.mPublishCommentText = null;
        target.mFeedDetailBottomLayout = null;
        target.mGestureContainer = null;
        target.mFeedDetailContentView = null;

        view7f0901d3.setOnClickListener(null);
        view7f0901d3 = null;

        // The parent unbinding runs last, after this class's own references are dropped.
        super.unbind();
    }
}
