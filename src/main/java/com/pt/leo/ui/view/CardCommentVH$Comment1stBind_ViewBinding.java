/*
 * Wires a CardCommentVH.Comment1stBind to its views. The constructor lets the parent binding run
 * first, then looks up the create-time, reply-count and optional god-comment views and attaches
 * debounced click listeners that call the holder's handlers. The clickable views are kept in
 * fields so that unbind can detach their listeners, null the target's view fields and then hand
 * off to the parent binding.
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

public class CardCommentVH$Comment1stBind_ViewBinding extends CommentBind_ViewBinding {
  /**
   * Non-null from construction until unbind, which sets it to null; that null is how a second
   * unbind is detected.
   */
  private CardCommentVH.Comment1stBind target;

  private View commentRootView;

  private View headerLikeLayoutView;

  private View avatarView;

  private View userNameView;

  @UiThread
  public CardCommentVH$Comment1stBind_ViewBinding(CardCommentVH.Comment1stBind target, View source) {
    super(target, source);

    this.target = target;

    target.mCreateTimeView = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'mCreateTimeView'", TextView.class);
    target.mReplyCountView = Utils.findRequiredViewAsType(source, R.id.reply_count, "field 'mReplyCountView'", TextView.class);
    // The optional lookup yields null when the layout lacks this id, matching the @Nullable field,
    // whereas the required lookups fail when their view is absent.
    target.mGoodCommentImage = Utils.findOptionalViewAsType(source, R.id.good_comment_image, "field 'mGoodCommentImage'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.comment_root, "method 'onRootClicked'");
    commentRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_like_layout, "method 'onLikeViewClicked'");
    headerLikeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikeViewClicked();
      }
    });
    // Avatar and user name both route to jumpToUserInfo, but each needs its own listener and field
    // so it can be cleared later.
    view = Utils.findRequiredView(source, R.id.avatar, "method 'jumpToUserInfo'");
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToUserInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_name, "method 'jumpToUserInfo'");
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToUserInfo();
      }
    });
  }

  @Override
  public void unbind() {
    CardCommentVH.Comment1stBind target = this.target;
    // A second call fails here instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateTimeView = null;
    target.mReplyCountView = null;
    target.mGoodCommentImage = null;

    commentRootView.setOnClickListener(null);
    commentRootView = null;
    headerLikeLayoutView.setOnClickListener(null);
    headerLikeLayoutView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;

    // The parent's bindings are cleared last, after this class has released its own views.
    super.unbind();
  }
}
