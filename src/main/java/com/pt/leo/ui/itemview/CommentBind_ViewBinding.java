/*
 * Connects a CommentBind to the views of one inflated row and later disconnects it. The
 * constructor looks up each view by id and stores it in the matching field. Lookups for the
 * avatar, name, like and text views are required, while those for pictures and video are optional
 * and leave null when absent. unbind clears the same fields and works only once per instance.
 */
package com.pt.leo.ui.itemview;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.R;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageView;

public class CommentBind_ViewBinding implements Unbinder {
  private CommentBind target;

  @UiThread
  public CommentBind_ViewBinding(CommentBind target, View source) {
    this.target = target;

    // A required lookup throws when the id is missing or the view has another type, naming the
    // field in the message.
    target.mUserImageView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mUserImageView'", SimpleDraweeView.class);
    target.mUserNameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNameView'", TextView.class);
    target.mLikeImageView = Utils.findRequiredViewAsType(source, R.id.header_like_image, "field 'mLikeImageView'", ImageView.class);
    target.mLikeTextView = Utils.findRequiredViewAsType(source, R.id.header_like_text, "field 'mLikeTextView'", TextView.class);
    target.mContentTextView = Utils.findRequiredViewAsType(source, R.id.article_content, "field 'mContentTextView'", TextView.class);
    // Optional lookups return null instead of throwing, matching the @Nullable fields.
    target.mCommentImages = Utils.findOptionalViewAsType(source, R.id.comment_images, "field 'mCommentImages'", NineGridImageView.class);
    target.mVideoLayout = Utils.findOptionalViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", RelativeLayout.class);
    target.mVideoBgImg = Utils.findOptionalViewAsType(source, R.id.video_bg_img, "field 'mVideoBgImg'", SimpleDraweeView.class);
    target.mVideoDuration = Utils.findOptionalViewAsType(source, R.id.video_duration, "field 'mVideoDuration'", TextView.class);
    target.mVideoViewStub = Utils.findOptionalViewAsType(source, R.id.video_stub, "field 'mVideoViewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentBind target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so this binding no longer holds the CommentBind.
    this.target = null;

    target.mUserImageView = null;
    target.mUserNameView = null;
    target.mLikeImageView = null;
    target.mLikeTextView = null;
    target.mContentTextView = null;
    target.mCommentImages = null;
    target.mVideoLayout = null;
    target.mVideoBgImg = null;
    target.mVideoDuration = null;
    target.mVideoViewStub = null;
  }
}
