/*
 * Looks up the content_layout frame of a NormalUserInfoCommentViewHolder and stores it in the
 * holder's contentFrameLayout, then sets it back to null on unbind. unbind may run only once per
 * instance.
 */
package com.pt.leo.ui.itemview;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pt.leo.R;

/**
 * Finds NormalUserInfoCommentViewHolder's content_layout, and clears it on unbind.
 */
public class UserInfoCommentListItemViewBinder$NormalUserInfoCommentViewHolder_ViewBinding implements Unbinder {
    private UserInfoCommentListItemViewBinder.NormalUserInfoCommentViewHolder target;

    @UiThread
    public UserInfoCommentListItemViewBinder$NormalUserInfoCommentViewHolder_ViewBinding(UserInfoCommentListItemViewBinder.NormalUserInfoCommentViewHolder target, View source) {
        this.target = target;

        // Throws, naming contentFrameLayout, when source lacks content_layout or that view is not
        // a FrameLayout.
        target.contentFrameLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentFrameLayout'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInfoCommentListItemViewBinder.NormalUserInfoCommentViewHolder target = this.target;
        // target is null only after an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentFrameLayout = null;
    }
}
