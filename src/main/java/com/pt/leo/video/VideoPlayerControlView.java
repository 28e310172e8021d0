/*
 * Customizes ExoPlayer's playback controller for a single video. It acts as its own control
 * dispatcher, handling play, pause, seek, repeat, shuffle and stop itself and passing prepare,
 * previous, next, rewind, fast-forward and speed changes to a default dispatcher. A listener added
 * in setPlayer records each playback state, swaps the playback control for a lazily inflated end
 * screen when playback ends, and resets a Lottie play/pause icon. Clicks on the full-screen, more,
 * replay and share buttons reach onClick, which either forwards them to the VideoViewControl set
 * by the host or acts on the player directly.
 */
package com.pt.leo.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.pt.leo.R;

public class VideoPlayerControlView extends PlayerControlView implements ControlDispatcher, View.OnClickListener {
    @BindView(R.id.end_view_stub)
    ViewStub mEndViewStub;
    @BindView(R.id.video_playback)
    View mPlaybackView;
    @BindView(R.id.end_view_bg)
    View mEndViewBg;
    @BindView(R.id.exo_progress)
    DefaultTimeBar mDefaultTimeBar;
    @BindView(R.id.play_pause_anim)
    LottieAnimationView mPlayPauseAnimView;
    @BindView(R.id.exo_full_screen)
    ImageView mFullScreenView;
    @BindView(R.id.video_more)
    View mMoreButton;
    @BindView(R.id.progress_container)
    View mProgressContainer;
    /**
     * Null until playback first ends, because the end screen is only inflated from its stub by
     * showEndView.
     */
    VideoPlayerEndView mVideoPlayerEndView;
    VideoViewControl mVideoViewControl;
    /**
     * When true, the progress container is hidden and the end screen is shown without its extra
     * share view.
     */
    boolean mIsFloatingMode;
    /**
     * Read only when the end screen is first inflated, so it must be set before playback first
     * ends to have any effect.
     */
    boolean mHideShareItemWhenEnd = false;
    /**
     * Last state reported by the player listener. It starts idle, so setFloatingMode called before
     * playback hides the end screen rather than showing it.
     */
    private int mPlaybackState = ExoPlayer.STATE_IDLE;
    /**
     * True only after a dispatched pause of a playing player. The next play/pause dispatch or
     * clearUserPaused resets it.
     */
    private boolean mUserPaused;

    public VideoPlayerControlView(Context context) {
        this(context, null);
    }

    public VideoPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering itself means every play/pause and seek from the controller's own buttons
        // goes through the dispatch methods below, which also drive the Lottie icon.
        setControlDispatcher(this);
    }

    public void hideShareItemWhenVideoEnd() {
        mHideShareItemWhenEnd = true;
    }

    public void showMoreButton(boolean show) {
        mMoreButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The annotated fields are children of this layout, so they stay null until binding runs
        // here after inflation.
        ButterKnife.bind(this);
        // Progress 1 is the paused/idle frame and progress 0 is the playing frame, as
        // updatePlayPauseAnimView sets them.
        mPlayPauseAnimView.setProgress(1f);
        mPlayPauseAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // After any toggle animation ends, the icon snaps to the frame for the player's
                // actual state, or to the paused frame when no player is attached.
                if(getPlayer() == null) {
                    updatePlayPauseAnimView(false, ExoPlayer.STATE_IDLE);

                } else {
                    updatePlayPauseAnimView(getPlayer().getPlayWhenReady(), getPlayer().getPlaybackState());
                }
            }
        });
        mFullScreenView.setOnClickListener(this);
        mMoreButton.setOnClickListener(this);
    }

    public void addTimeBarScrubListener(TimeBar.OnScrubListener listener) {
        // Guards calls made before onFinishInflate has bound the time bar.
        if (mDefaultTimeBar != null) {
            mDefaultTimeBar.addListener(listener);
        }
    }

    private void initEndView() {
        // The stub's layout must be chosen before inflate, and a ViewStub inflates only once, so
        // this choice is fixed after the first end of playback.
        if(mHideShareItemWhenEnd) {
            mEndViewStub.setLayoutResource(R.layout.exo_player_end_view_without_share);
        } else {
            mEndViewStub.setLayoutResource(R.layout.exo_player_end_view);
        }
        // The cast assumes each of the two end layouts has a VideoPlayerEndView as its root. Its
        // buttons report to onClick, which is how the replay and share ids arrive there.
        mVideoPlayerEndView = (VideoPlayerEndView) mEndViewStub.inflate();
        mVideoPlayerEndView.setViewsClickListener(this);
    }

    private void showEndView() {
        if (mVideoPlayerEndView == null) {
            initEndView();
        }
        boolean isShowMoreShareView = false;
        // The extra share view is shown only outside floating mode.
        if(!mIsFloatingMode) {
            isShowMoreShareView = true;
        }
        mVideoPlayerEndView.show(isShowMoreShareView);
        mEndViewBg.setVisibility(View.VISIBLE);
    }

    private void hideEndView() {
        // Nothing to hide if the end screen was never inflated, so no inflation happens just to
        // hide it.
        if (mVideoPlayerEndView == null) {
            return;
        }
        mVideoPlayerEndView.hide();
        mEndViewBg.setVisibility(View.GONE);
    }

    public VideoPlayerEndView getVideoPlayerEndView() {
        return mVideoPlayerEndView;
    }

    private void updatePlayPauseAnimView(boolean playWhenReady, int playbackState) {
        // The paused frame is used for idle, ended or not-play-when-ready; only a ready or
        // buffering player that wants to play gets the playing frame. For example, (true,
        // STATE_BUFFERING) gives 0, and (true, STATE_ENDED) gives 1.
        if (ExoPlayer.STATE_IDLE == playbackState || ExoPlayer.STATE_ENDED == playbackState || !playWhenReady) {
            mPlayPauseAnimView.setProgress(1f);

        } else {
            mPlayPauseAnimView.setProgress(0f);
        }
    }

    public void setVideoViewControl(VideoViewControl videoViewControl) {
        mVideoViewControl = videoViewControl;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exo_full_screen:
                if (mVideoViewControl != null) {
                    if (mVideoViewControl.isFullScreen()) {
                        mVideoViewControl.exitFullScreen();
                    } else {
                        mVideoViewControl.startFullScreen();
                    }
                }
                break;
            case R.id.reply_view:
                // Replay from the end screen: hide the controller, seek to the default position of
                // the current window (C.TIME_UNSET), then play.
                Player player = getPlayer();
                if (player == null) {
                    return;
                }
                hide();
                dispatchSeekTo(player, player.getCurrentWindowIndex(), C.TIME_UNSET);
                // This sets the player directly rather than via dispatchSetPlayWhenReady, so
                // mUserPaused and the icon animation are untouched here. The listener resets the
                // icon when the state changes.
                player.setPlayWhenReady(true);
                break;
            // The four share buttons and the more button are all handed to the host with the
            // clicked view, which tells them apart.
            case R.id.share_qq:
            case R.id.share_wechat:
            case R.id.share_moments:
            case R.id.share_qzone:
                if (mVideoViewControl != null) {
                    mVideoViewControl.onShareViewClicked(view);
                }
                break;
            case R.id.video_more:
                if (mVideoViewControl != null) {
                    mVideoViewControl.onShareViewClicked(view);
                }
                break;
        }

    }

    private Player.Listener mPlayerEventListener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Saved so that setFloatingMode can later redraw the end screen for the current state.
            mPlaybackState = playbackState;
            if(playbackState == ExoPlayer.STATE_ENDED) {
                // On end, the playback control is hidden and the end screen takes its place. Any
                // other state restores the control and hides the end screen.
                mPlaybackView.setVisibility(INVISIBLE);
                showEndView();
            } else {
                mPlaybackView.setVisibility(VISIBLE);
                hideEndView();
            }
            updatePlayPauseAnimView(playWhenReady, playbackState);
        }
    };

    @Override
    public void setPlayer(Player player) {
        // Returning early for the same player avoids adding the listener twice.
        if (getPlayer() == player) {
            return;
        }
        // The listener is moved from the old player to the new one before the superclass rebinds,
        // so a detached player no longer drives this view.
        if (getPlayer() != null) {
            getPlayer().removeListener(mPlayerEventListener);
        }
        if (player != null) {
            player.addListener(mPlayerEventListener);
        }
        super.setPlayer(player);
    }

    @Override
    public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
        final boolean isPlaying = player.getPlayWhenReady();
        // Only a playing-to-paused request counts as a user pause. For example, playing with a
        // pause request gives true, and a play request, or a pause while already paused, gives
        // false.
        mUserPaused = isPlaying && !playWhenReady;
        player.setPlayWhenReady(playWhenReady);
        if (isPlaying != playWhenReady) {
            // A negative speed runs the icon animation backwards toward frame 0 (playing). A
            // positive speed runs it forward toward frame 1 (paused). No animation runs when the
            // requested state is unchanged.
            mPlayPauseAnimView.setSpeed(playWhenReady ? -1f : 1f);
            mPlayPauseAnimView.playAnimation();
        }
        return true;
    }

    public void clearUserPaused() {
        mUserPaused = false;
    }

    public boolean isUserPaused() {
        return mUserPaused;
    }

    @Override
    public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
        // Also used by the end screen's replay button in onClick.
        player.seekTo(windowIndex, positionMs);
        return true;
    }

    @Override
    public boolean dispatchSetRepeatMode(Player player, int repeatMode) {
        player.setRepeatMode(repeatMode);
        return true;

    }

    @Override
    public boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled) {
        player.setShuffleModeEnabled(shuffleModeEnabled);
        return true;
    }

    @Override
    public boolean dispatchStop(Player player, boolean reset) {
        player.stop(reset);
        return true;
    }

    // The other actions keep ExoPlayer's default behaviour.
    private final ControlDispatcher mDefaultDispatcher = new DefaultControlDispatcher();

    @Override
    public boolean dispatchPrepare(Player player) {
        return mDefaultDispatcher.dispatchPrepare(player);
    }

    @Override
    public boolean dispatchPrevious(Player player) {
        return mDefaultDispatcher.dispatchPrevious(player);
    }

    @Override
    public boolean dispatchNext(Player player) {
        return mDefaultDispatcher.dispatchNext(player);
    }

    @Override
    public boolean dispatchRewind(Player player) {
        return mDefaultDispatcher.dispatchRewind(player);
    }

    @Override
    public boolean dispatchFastForward(Player player) {
        return mDefaultDispatcher.dispatchFastForward(player);
    }

    @Override
    public boolean dispatchSetPlaybackParameters(Player player, PlaybackParameters playbackParameters) {
        return mDefaultDispatcher.dispatchSetPlaybackParameters(player, playbackParameters);
    }

    @Override
    public boolean isRewindEnabled() {
        return mDefaultDispatcher.isRewindEnabled();
    }

    @Override
    public boolean isFastForwardEnabled() {
        return mDefaultDispatcher.isFastForwardEnabled();
    }

    /**
     * Shows or hides the progress container, then redraws the end screen, because showEndView
     * reads mIsFloatingMode to decide whether to show the share view.
     */
    public void setFloatingMode(boolean isFloatingMode) {
        mIsFloatingMode = isFloatingMode;
        if(isFloatingMode) {
            mProgressContainer.setVisibility(GONE);
        } else {
            mProgressContainer.setVisibility(VISIBLE);
        }
        if(mPlaybackState == ExoPlayer.STATE_ENDED) {
            showEndView();
        } else {
            hideEndView();
        }
    }

}
