/*
 * Fills a VideoPlayerView's view fields from the children of a source view and nulls them again on
 * unbind.
 */
package com.pt.leo.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.pt.leo.R;

public class VideoPlayerView_ViewBinding implements Unbinder {
  private VideoPlayerView target;

  @UiThread
  public VideoPlayerView_ViewBinding(VideoPlayerView target) {
    // Uses the target itself as the view to search, because VideoPlayerView is a view.
    this(target, target);
  }

  @UiThread
  public VideoPlayerView_ViewBinding(VideoPlayerView target, View source) {
    this.target = target;

    // Required lookups throw IllegalStateException naming the field when the id is missing or has
    // another type, so the layout must contain these views.
    target.mBlurBg = Utils.findRequiredViewAsType(source, R.id.blur_background, "field 'mBlurBg'", SimpleDraweeView.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.exo_shutter, "field 'mCoverView'", SimpleDraweeView.class);
    target.mVideoPlaybackControlView = Utils.findRequiredViewAsType(source, R.id.exo_controller, "field 'mVideoPlaybackControlView'", VideoPlayerControlView.class);
    target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.exo_content_frame, "field 'mContentFrame'", AspectRatioFrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", DefaultTimeBar.class);
    // A plain lookup, so this field is null when the layout lacks the preview layout.
    target.mPreviewLayout = source.findViewById(R.id.preview_layout);
    // Optional lookups leave these three fields null when the layout has no view with the id.
    target.mPlayCountView = Utils.findOptionalViewAsType(source, R.id.play_count, "field 'mPlayCountView'", TextView.class);
    target.mVideoDurationView = Utils.findOptionalViewAsType(source, R.id.video_duration, "field 'mVideoDurationView'", TextView.class);
    target.mFullScreenView = Utils.findOptionalViewAsType(source, R.id.full_screen, "field 'mFullScreenView'", ImageView.class);
    target.mBackView = Utils.findRequiredView(source, R.id.back_view, "field 'mBackView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerView target = this.target;
    // Unbinding twice throws. Clearing target first makes any later call fail fast, before the
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlurBg = null;
    target.mCoverView = null;
    target.mVideoPlaybackControlView = null;
    target.mContentFrame = null;
    target.mProgressBar = null;
    target.mPreviewLayout = null;
    target.mPlayCountView = null;
    target.mVideoDurationView = null;
    target.mFullScreenView = null;
    target.mBackView = null;
  }
}
