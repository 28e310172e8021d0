/*
 * Looks up the four views of a recommended-user card by id and stores them in the holder's fields,
 * then clears those fields on unbind. One instance serves exactly one bind and unbind cycle.
 */
package com.pt.leo.ui.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.R;
import com.pt.leo.ui.widget.LoadingButton;

/**
 * Binds the views of a recommended-user card.
 */
public class FollowRecommendUserVIewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. unbind sets it to null, which is how a second unbind is detected.
     */
    private FollowRecommendUserVIewHolder target;

    @UiThread
    public FollowRecommendUserVIewHolder_ViewBinding(FollowRecommendUserVIewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType throws, naming the quoted field, when source has no view with
        // this id or the view is not of the given class.
        target.mIconView = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'mIconView'", SimpleDraweeView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mNickId = Utils.findRequiredViewAsType(source, R.id.nick_id, "field 'mNickId'", TextView.class);
        target.mFollowBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'mFollowBtn'", LoadingButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowRecommendUserVIewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind throws instead of clearing them again.
        this.target = null;

        target.mIconView = null;
        target.mUserName = null;
        target.mNickId = null;
        target.mFollowBtn = null;
    }
}
