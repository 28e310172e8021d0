/*
 * Connects a Comment2ndBind holder to its views with Butter Knife. The constructor first lets the
 * base CommentBind_ViewBinding fill the inherited fields. It then looks up each id in the source
 * view, stores the view in the holder's fields and attaches debounced click listeners that call
 * the holder's methods. unbind reverses this. The four clickable views are also kept here so their
 * listeners can be detached.
 */
package com.pt.leo.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pt.leo.R;
import com.pt.leo.ui.itemview.CommentBind_ViewBinding;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageView;

public class CardComment2rdVH$Comment2ndBind_ViewBinding extends CommentBind_ViewBinding {
  private CardComment2rdVH.Comment2ndBind target;

  private View headerLikeLayout;

  private View commentRoot;

  private View avatar;

  private View userName;

  @UiThread
  public CardComment2rdVH$Comment2ndBind_ViewBinding(CardComment2rdVH.Comment2ndBind target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws, naming the field, when the id is missing or the view has the wrong
    // type. Only good_comment_image is optional, so that field may stay null.
    target.mCreateTimeView = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'mCreateTimeView'", TextView.class);
    target.mReplyCountView = Utils.findRequiredViewAsType(source, R.id.reply_count, "field 'mReplyCountView'", TextView.class);
    target.mContentTextViewReply = Utils.findRequiredViewAsType(source, R.id.article_reply, "field 'mContentTextViewReply'", TextView.class);
    target.mReplyLayout = Utils.findRequiredView(source, R.id.reply_layout, "field 'mReplyLayout'");
    target.mReplyIconView = Utils.findRequiredViewAsType(source, R.id.reply_icon, "field 'mReplyIconView'", ImageView.class);
    target.mGoodCommentImage = Utils.findOptionalViewAsType(source, R.id.good_comment_image, "field 'mGoodCommentImage'", ImageView.class);
    target.mCommentImagesReply = Utils.findRequiredViewAsType(source, R.id.comment_images_reply, "field 'mCommentImagesReply'", NineGridImageView.class);
    // The string argument only names the bound method in the error raised when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.header_like_layout, "method 'onLikeViewClicked'");
    headerLikeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikeViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_root, "method 'onRootClicked'");
    commentRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootClicked();
      }
    });
    // Avatar and user name both call the same holder method, which opens the author's user info
    // screen.
    view = Utils.findRequiredView(source, R.id.avatar, "method 'jumpToUserInfo'");
    avatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToUserInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_name, "method 'jumpToUserInfo'");
    userName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToUserInfo();
      }
    });
  }

  @Override
  public void unbind() {
    CardComment2rdVH.Comment2ndBind target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateTimeView = null;
    target.mReplyCountView = null;
    target.mContentTextViewReply = null;
    target.mReplyLayout = null;
    target.mReplyIconView = null;
    target.mGoodCommentImage = null;
    target.mCommentImagesReply = null;

    headerLikeLayout.setOnClickListener(null);
    headerLikeLayout = null;
    commentRoot.setOnClickListener(null);
    commentRoot = null;
    avatar.setOnClickListener(null);
    avatar = null;
    userName.setOnClickListener(null);
    userName = null;

    // The base binding is released last, after this class's own fields and listeners.
    super.unbind();
  }
}
