/*
 * Looks up the views a UserInfoCommentBind needs inside the given source view and wires two click
 * targets to the bind's methods. The parent binding handles the views of the base class. The
 * constructor runs super first, stores the target, assigns each field and attaches click
 * listeners. unbind undoes this in the same shape and then hands off to the parent.
 */
package com.pt.leo.ui.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pt.leo.R;

public class UserInfoCommentListItemViewBinder$UserInfoCommentBind_ViewBinding extends CommentBind_ViewBinding {
    private UserInfoCommentListItemViewBinder.UserInfoCommentBind target;

    private View view7f090183;

    private View view7f09009c;

    @UiThread
    public UserInfoCommentListItemViewBinder$UserInfoCommentBind_ViewBinding(UserInfoCommentListItemViewBinder.UserInfoCommentBind target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup is required: a missing id or a view of the wrong class makes the call throw,
        // with the field name in the message.
        target.createTimeTV = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'createTimeTV'", TextView.class);
        target.mCommentCountText = Utils.findRequiredViewAsType(source, R.id.comment_count_text, "field 'mCommentCountText'", TextView.class);
        target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", RelativeLayout.class);
        target.mVideoBgImg = Utils.findRequiredViewAsType(source, R.id.video_bg_img, "field 'mVideoBgImg'", ImageView.class);
        target.mVideoDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'mVideoDuration'", TextView.class);
        target.mLikeImageView = Utils.findRequiredViewAsType(source, R.id.header_like_image, "field 'mLikeImageView'", LottieAnimationView.class);
        // The like layout and the user info area are kept as fields only so unbind can detach
        // their listeners later.
        view7f090183 = Utils.findRequiredView(source, R.id.like_layout, "method 'onLikeViewClicked'");
        // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run
        // the handler twice.
        view7f090183.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLikeViewClicked();
            }
        });
        view7f09009c = Utils.findRequiredView(source, R.id.comment_user_info, "method 'jumpToCommentDetailActivity'");
        view7f09009c.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToCommentDetailActivity();
            }
        });
    }

    @Override
    public void unbind() {
        UserInfoCommentListItemViewBinder.UserInfoCommentBind target = this.target;
        // A second unbind fails here. The target is set to null before any other step, so this
        // check catches every later call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.createTimeTV = null;
        target.mCommentCountText = null;
        target.mVideoLayout = null;
        target.mVideoBgImg = null;
        target.mVideoDuration = null;
        target.mLikeImageView = null;

        // Listeners are removed before the view references are dropped, so the views can no longer
        // call back into the bind.
        view7f090183.setOnClickListener(null);
        view7f090183 = null;
        view7f09009c.setOnClickListener(null);
        view7f09009c = null;

        super.unbind();
    }
}
