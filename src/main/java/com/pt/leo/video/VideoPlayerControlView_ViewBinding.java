/*
 * Assigns VideoPlayerControlView's view fields from views found by id in a source view, and
 * unbind() drops them again so the control view no longer refers to those views. The one-argument
 * constructor uses the target itself as the source, so the ids must be in the control view's own
 * tree. Every lookup is required: a missing id or a view of the wrong class fails the constructor,
 * and the message carries the field name.
 */
package com.pt.leo.video;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.pt.leo.R;

/**
 * ButterKnife binding for VideoPlayerControlView: assigns its view fields from the controller layout
 * and clears them again in unbind().
 */
public class VideoPlayerControlView_ViewBinding implements Unbinder {
  private VideoPlayerControlView target;

  @UiThread
  public VideoPlayerControlView_ViewBinding(VideoPlayerControlView target) {
    this(target, target);
  }

  @UiThread
  public VideoPlayerControlView_ViewBinding(VideoPlayerControlView target, View source) {
    this.target = target;

    // These fields are assigned directly from this class, so they cannot be private in
    // VideoPlayerControlView.
    target.mEndViewStub = Utils.findRequiredViewAsType(source, R.id.end_view_stub, "field 'mEndViewStub'", ViewStub.class);
    target.mPlaybackView = Utils.findRequiredView(source, R.id.video_playback, "field 'mPlaybackView'");
    target.mEndViewBg = Utils.findRequiredView(source, R.id.end_view_bg, "field 'mEndViewBg'");
    target.mDefaultTimeBar = Utils.findRequiredViewAsType(source, R.id.exo_progress, "field 'mDefaultTimeBar'", DefaultTimeBar.class);
    target.mPlayPauseAnimView = Utils.findRequiredViewAsType(source, R.id.play_pause_anim, "field 'mPlayPauseAnimView'", LottieAnimationView.class);
    target.mFullScreenView = Utils.findRequiredViewAsType(source, R.id.exo_full_screen, "field 'mFullScreenView'", ImageView.class);
    target.mMoreButton = Utils.findRequiredView(source, R.id.video_more, "field 'mMoreButton'");
    target.mProgressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'mProgressContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerControlView target = this.target;
    // A second unbind() throws instead of clearing twice; target is nulled first so this binding
    // no longer holds the view either.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEndViewStub = null;
    target.mPlaybackView = null;
    target.mEndViewBg = null;
    target.mDefaultTimeBar = null;
    target.mPlayPauseAnimView = null;
    target.mFullScreenView = null;
    target.mMoreButton = null;
    target.mProgressContainer = null;
  }
}
