/*
 * Wires the message row holder to its layout: each annotated field is looked up by id, checked and
 * cast, and stored on the holder. The avatar and user-name views also get click listeners that
 * call the holder's startUserInfoActivity. unbind() undoes all of this and may be called only
 * once.
 */
package com.pt.leo.ui.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.R;
import com.pt.leo.ui.view.MessagePreviewView;

public class MessageItemViewBinder$MessageItemViewHolder_ViewBinding implements Unbinder {
  private MessageItemViewBinder.MessageItemViewHolder target;

  private View avatarView;

  private View userNameView;

  @UiThread
  public MessageItemViewBinder$MessageItemViewHolder_ViewBinding(
      final MessageItemViewBinder.MessageItemViewHolder target, View source) {
    this.target = target;

    View view;
    // Fails with a message naming the field and method if the id is absent from the layout, so a
    // layout change surfaces at bind time.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'startUserInfoActivity'");
    target.mAvatar = Utils.castView(view, R.id.avatar, "field 'mAvatar'", SimpleDraweeView.class);
    avatarView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one burst opens the user page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startUserInfoActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_name, "field 'mUserName' and method 'startUserInfoActivity'");
    target.mUserName = Utils.castView(view, R.id.user_name, "field 'mUserName'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startUserInfoActivity(p0);
      }
    });
    // These views have no click handler, so only the typed lookup and cast are needed.
    target.mLikeIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mLikeIcon'", ImageView.class);
    target.mMessageTitle = Utils.findRequiredViewAsType(source, R.id.message_tile, "field 'mMessageTitle'", TextView.class);
    target.mMessageContent = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'mMessageContent'", TextView.class);
    target.mMessageImage = Utils.findRequiredViewAsType(source, R.id.message_image, "field 'mMessageImage'", SimpleDraweeView.class);
    target.mVideoCoverImg = Utils.findRequiredViewAsType(source, R.id.video_cover_img, "field 'mVideoCoverImg'", ImageView.class);
    target.mCreateTime = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'mCreateTime'", TextView.class);
    target.mPreviewView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreviewView'", MessagePreviewView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageItemViewBinder.MessageItemViewHolder target = this.target;
    // target is cleared first, so a second unbind fails here instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mUserName = null;
    target.mLikeIcon = null;
    target.mMessageTitle = null;
    target.mMessageContent = null;
    target.mMessageImage = null;
    target.mVideoCoverImg = null;
    target.mCreateTime = null;
    target.mPreviewView = null;

    // Listener references are dropped so the views no longer point at the holder after unbind.
    avatarView.setOnClickListener(null);
    avatarView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
  }
}
