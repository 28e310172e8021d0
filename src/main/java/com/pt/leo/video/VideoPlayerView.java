/*
 * Wraps an ExoPlayer PlayerView for feed, detail, full-screen and floating playback, drawing the
 * video into a TextureView that it creates itself. start() gets a shared player from
 * VideoPlayerManager through initPlayer(), which also attaches a new TextureView.
 * ComponentListener then prepares the media, resumes from the position saved in
 * FeedListRepository.sVideoPlayCurrentPositionMaps, and reacts to video-size, state and click
 * events. setPlayer() moves the listeners from the old player to the new one and, when given null,
 * restores the preview and frees the surface. MyVideoViewControl moves this view into full-screen
 * or floating containers and back, while onMeasure and onLayout size and centre the picture to the
 * video's aspect ratio.
 */
package com.pt.leo.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.NetworkUtil;
import com.pt.leo.util.NumberTextUtil;
import com.pt.leo.util.PrefUtils;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

/**
 * 视频播放控制view
 */
public class VideoPlayerView extends PlayerView {
    private static final String TAG = "VideoPlayerView";

    /**
     * Optional views: the inflated layout may lack them, so every use below checks for null.
     * Whether mPreviewLayout exists also decides in initViews whether the controller starts
     * disabled.
     */
    @BindView(R.id.play_count)
    @Nullable
    TextView mPlayCountView;

    @BindView(R.id.video_duration)
    @Nullable
    TextView mVideoDurationView;

    /**
     * Bound by the id PlayerView uses for its controller, so the layout must declare a
     * VideoPlayerControlView under that id for this field type to fit.
     */
    @BindView(R.id.exo_controller)
    VideoPlayerControlView mVideoPlaybackControlView;

    @BindView(R.id.preview_layout)
    @Nullable
    View mPreviewLayout;

    @BindView(R.id.back_view)
    View mBackView;

    @BindView(R.id.full_screen)
    @Nullable
    ImageView mFullScreenView;

    /**
     * PlayerView's aspect-ratio frame. addTextureView replaces its children with this class's own
     * TextureView, and onLayout repositions it to fit the video.
     */
    @BindView(R.id.exo_content_frame)
    AspectRatioFrameLayout mContentFrame;

    /**
     * The shutter slot holds a drawee that shows the cover image. onLayout gives it the same
     * bounds as the content frame so the cover lines up with the video.
     */
    @BindView(R.id.exo_shutter)
    SimpleDraweeView mCoverView;

    /**
     * Blurred copy of the cover behind the video; it is hidden in full-screen and floating modes.
     */
    @BindView(R.id.blur_background)
    SimpleDraweeView mBlurBg;

    /**
     * Thin progress bar shown only while the controller is hidden and the position is above zero.
     */
    @BindView(R.id.progress_bar)
    DefaultTimeBar mProgressBar;

    /**
     * Source video size in pixels. It stays zero until setVideoSize runs, and onMeasure and
     * onLayout skip their custom sizing while either value is zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Created in initViews, so it is null until inflation has finished.
     */
    private MyVideoViewControl mVideoViewControl;

    private ComponentListener mComponentListener = new ComponentListener();

    private boolean mIsDetail; // 是否是详情页，详情页显示Back Arrow
    /**
     * Together with mIsDetail, decides the back arrow: comment mode hides it unless the view is in
     * full screen.
     */
    private boolean mIsComment;
    private boolean mIsFullScreen; // 是否全屏
    private boolean mIsFloat; // 是否处于画中画播放模式

    /**
     * Created lazily by the first prepare() and reused for every later prepare.
     */
    private DataSource.Factory mDataSourceFactory;
    /**
     * Video url; also the key under which playback positions are saved and read in the shared
     * position map.
     */
    private String mMediaSource;

    private OnShareCallback mShareCallback; //点击分享时回调
    /**
     * Read by prepare() to skip resuming near the end. If it was never set it stays 0, and
     * prepare() then never seeks.
     */
    private long mVideoDuration = 0;

    /**
     * Reused buffer and formatter for duration text; init(), called from the constructor, creates
     * them.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Reused holders so progress updates do not allocate; updateProgress fills the window.
     */
    private final Timeline.Period period = new Timeline.Period();
    private final Timeline.Window window = new Timeline.Window();
    private String mCoverUrl;

    private VideoEventAnalytics mVideoEventAnalytics;

    /**
     * Run just before popOrFinish when the back arrow is clicked in detail mode.
     */
    Runnable mBackViewClickListener;
    /**
     * Lets updateProgress stop rescheduling itself once the view has been detached.
     */
    private boolean mIsAttachedToWindow;

    /**
     * The texture is kept after its first availability so the same Surface survives detach and
     * reattach. addTextureView and setPlayer(null) release it.
     */
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the formatter is set up here; view bindings and listeners wait for onFinishInflate.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The arrow shows in detail mode unless comment mode is on, and always shows in full screen;
     * for example, detail=true, comment=true, not full screen gives INVISIBLE. mIsComment is read
     * here but setIsComment does not refresh the arrow, so call setIsComment first.
     */
    public void setIsDetail(boolean isDetail) {
        mIsDetail = isDetail;
        mBackView.setVisibility(mIsDetail && !mIsComment || mIsFullScreen ? View.VISIBLE : View.INVISIBLE);
        if (mVideoPlaybackControlView != null) {
            mVideoPlaybackControlView.showMoreButton(mIsDetail && mVideoPlaybackControlView != null);
        }
    }

    public void setBackViewClickListener(Runnable listener) {
        mBackViewClickListener = listener;
    }

    /**
     * Passing false does not bring the share item back; only true has an effect.
     */
    public void setIsComment(boolean isComment) {
        mIsComment = isComment;
        if (mIsComment && mVideoPlaybackControlView != null) {
            mVideoPlaybackControlView.hideShareItemWhenVideoEnd();
        }
    }

    private void init() {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Immersive flags can be cleared by the system while another window has focus, so they are
     * applied again when focus returns in full screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus && mIsFullScreen) {
            setSystemUiVisibility(getFullscreenUiFlags());
        }
    }

    /**
     * Every touch goes to the gesture detector, which turns a single tap into performClick(), so
     * click handling fires on taps and not on drags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Starts the progress loop. updateProgress returns early while detached, so the loop needs
     * this call to begin.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;
        updateProgress();
    }

    /**
     * Drops any pending tick so no progress callback runs against a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttachedToWindow = false;
        removeCallbacks(updateProgressAction);
    }

    /**
     * Binding must happen before initViews, which uses the bound fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        initViews();
    }

    /**
     * The controller auto-hides after 3000 ms without interaction.
     */
    private void initViews() {
        setControllerShowTimeoutMs(3000);
        mVideoViewControl = new MyVideoViewControl(this);
        mVideoPlaybackControlView.setVideoViewControl(mVideoViewControl);
        mVideoPlaybackControlView.addTimeBarScrubListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                //不处理
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                // Saves the position where scrubbing stopped, even when the scrub was canceled, so
                // the next prepare() of this url resumes there.
                FeedListRepository.sVideoPlayCurrentPositionMaps.put(mMediaSource, position);
            }
        });

        // updateProgress hides the bar while the controller is visible, so the bar is refreshed
        // each time the controller shows or hides.
        mVideoPlaybackControlView.addVisibilityListener(visibility -> updateProgress());

        // Lets PlayerView's controller request preparation through preparePlayback() when playback
        // is asked for while the player is idle.
        setPlaybackPreparer(mComponentListener);

        // With a preview layout present, the controller stays off until onRenderedFirstFrame
        // enables it.
        if (mPreviewLayout != null) {
            mPreviewLayout.setOnClickListener(mComponentListener);
            if (mFullScreenView != null) {
                mFullScreenView.setOnClickListener(mComponentListener);
            }
            setUseController(false);
        }

        mBackView.setOnClickListener(mComponentListener);
    }

    /**
     * Called from setPlayer(null), so the preview comes back whenever the player is detached.
     */
    private void showPreviewView() {
        if (mPreviewLayout != null) {
            mPreviewLayout.setVisibility(VISIBLE);
        }
    }

    public void hidePreviewView() {
        if (mPreviewLayout != null) {
            mPreviewLayout.setVisibility(INVISIBLE);
        }
    }

    public void setShareCallback(OnShareCallback callback) {
        mShareCallback = callback;
    }

    @SuppressWarnings("unused")
    public void setVideoPlayCount(long playCount) {
        if (mPlayCountView != null) {
            // The count is shortened by NumberTextUtil before it fills the play_count string.
            mPlayCountView.setText(getResources().getString(R.string.play_count, NumberTextUtil.formatNumberText(playCount)));
        }
    }

    /**
     * Stores the duration for prepare()'s resume rule and shows it as text; for example, 125000 ms
     * is formatted by Util.getStringForTime as "2:05".
     */
    public void setVideoDuration(long durationMs) {
        mVideoDuration = durationMs;
        if (mVideoDurationView != null) {
            mVideoDurationView.setText(Util.getStringForTime(formatBuilder, formatter, durationMs));
        }
    }

    public void setCoverUrl(String url) {
        mCoverUrl = url;
        bindCover(mCoverView, mBlurBg, mCoverUrl);
    }

    public static void bindCover(SimpleDraweeView coverView, SimpleDraweeView blurView, String url) {
        // A null url becomes an empty Uri, so the request is still built and only the load fails.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url)).build();
        // Passing the old controller lets the drawee reuse it instead of starting over.
        coverView.setController(Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(coverView.getController())
                .build());

        // The blurred request is copied from the plain one with a blur postprocessor added, so
        // both views load the same source.
        request = ImageRequestBuilder.fromRequest(request)
                .setPostprocessor(new BlurPostprocessor(coverView.getContext(), 20, 6))
                .build();
        blurView.setController(Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(blurView.getController())
                .build());
    }

    /**
     * 设置视频资源
     *
     * @param source 视频地址
     */
    public void setMediaSource(String source) {
        // Setting the same url again keeps the user-paused flag, so rebinding one video does not
        // undo a manual pause.
        if (!TextUtils.equals(mMediaSource, source)) { //播放不同的视频，手动重置暂停状态
            mMediaSource = source;
            mVideoPlaybackControlView.clearUserPaused();
        }
    }

    public String getMediaSource() {
        return mMediaSource;
    }

    /**
     * Returning early on an unchanged size avoids resetting the resize mode and minimum height on
     * every callback.
     */
    public void setVideoSize(int width, int height) {
        MyLog.d("VideoPlayerView setVideoSize: " + width + "," + height);
        //宽高未发生改变
        if (mVideoWidth == width && mVideoHeight == height) {
            return;
        }

        mVideoWidth = width;
        mVideoHeight = height;

        setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        // Uses the video's pixel height as the view's minimum height.
        setMinimumHeight(mVideoHeight);

        if (mVideoViewControl != null) {
            // The ratio feeds the full-screen orientation choice; for example, 1920x1080 gives
            // 1.78, which is above 1, so full screen turns landscape.
            mVideoViewControl.setVideoAspectRatio((float) mVideoWidth / mVideoHeight);
        }
    }

    public void setVideoEventAnalytics(VideoEventAnalytics videoEventAnalytics) {
        mVideoEventAnalytics = videoEventAnalytics;
    }

    /**
     * Returns false when no player is attached.
     */
    public boolean isPlayerStateEnded() {
        Player player = getPlayer();
        if (player == null) {
            return false;
        }
        return player.getPlaybackState() == Player.STATE_ENDED;
    }

    /**
     * Does nothing without a url. Otherwise it makes sure a player is attached, prepares the
     * player when it is idle or ended, then sets playWhenReady.
     */
    public void start() {
        if (TextUtils.isEmpty(mMediaSource)) {
            MyLog.w("VideoPlayerView can't start: no media source");
            return;
        }

        initPlayer();

        Player player = getPlayer();

        int playerState = getPlayer().getPlaybackState();
        MyLog.d("VideoPlayerView :start playbackState " + playerState);
        switch (playerState) {
            case Player.STATE_IDLE:
                // IDLE covers a player that has never been prepared and one that was stopped or
                // failed; both need a new media source.
                mComponentListener.preparePlayback();
                break;
            case Player.STATE_ENDED:
                // After the end, prepare() may seek to a saved offset; the seek to C.TIME_UNSET
                // that follows wins and restarts from the window's default position.
                mComponentListener.preparePlayback();
                player.seekTo(player.getCurrentWindowIndex(), C.TIME_UNSET);
                break;
        }

        // READY and BUFFERING skip the switch and only resume.
        player.setPlayWhenReady(true); // resume play
    }

    /**
     * A player is fetched only when none is attached. setPlayer runs before the TextureView is
     * added, so the surface callback finds the player and hands it the Surface.
     */
    private void initPlayer() {
        if (getPlayer() == null) {
            MyLog.d("VideoPlayerView :initPlayer");
            setPlayer(VideoPlayerManager.getInstance().getExoPlayer(getContext().getApplicationContext(), this, mMediaSource));
            addTextureView();
        }
    }

    private void addTextureView() {
        // Old children and any kept texture and Surface are dropped, so the new TextureView gets a
        // fresh texture and the player a fresh Surface.
        mContentFrame.removeAllViews();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            mSurface.release();
        }
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                MyLog.d("VideoPlayerView onSurfaceTextureAvailable: " + (mSurfaceTexture == null));
                // On later availabilities, after a detach and reattach, the kept texture replaces
                // the new one, so the player's Surface keeps drawing into this view.
                if (mSurfaceTexture != null) {
                    mTextureView.setSurfaceTexture(mSurfaceTexture);
                } else {
                    // First availability: the texture is kept and wrapped in a Surface for the
                    // player. The player never gets a second Surface for this TextureView. The
                    // Surface is released with the texture.
                    mSurfaceTexture = surface;
                    mSurface = new Surface(mSurfaceTexture);
                    Player player = getPlayer();
                    if (player != null) {
                        player.setVideoSurface(mSurface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                MyLog.d("VideoPlayerView onSurfaceTextureSizeChanged " + width + "," + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                MyLog.d("VideoPlayerView onSurfaceTextureDestroyed: " + (mSurfaceTexture == null));
                // Returning false while a texture is kept tells TextureView not to release it, so
                // it can be restored on reattach; true is returned only when none is kept.
                return mSurfaceTexture == null;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Index 0 puts the video beneath the frame's other children.
        mContentFrame.addView(mTextureView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Builds a media source for mMediaSource and prepares the cast ExoPlayer without resetting
     * position or state, then seeks to the saved position when enough time is left.
     */
    private void prepare() {
        MyLog.d("VideoPlayerView :prepare");
        if (mDataSourceFactory == null) {
            mDataSourceFactory = VideoPlayerManager.createDefaultDataSourceFactory(getContext().getApplicationContext());
        }
        long startOffset = 0;
        // The map holds boxed positions; a missing entry leaves the offset at 0.
        if (FeedListRepository.sVideoPlayCurrentPositionMaps.get(mMediaSource) != null) {
            startOffset = FeedListRepository.sVideoPlayCurrentPositionMaps.get(mMediaSource);
        }

        MediaSource mediaSource = VideoPlayerManager.createMediaSource(mDataSourceFactory, mMediaSource);
        ExoPlayer player = (ExoPlayer) getPlayer();
        player.prepare(mediaSource, false, false);

        // Seeks only when more than 2000 ms remain after the saved position. For example, duration
        // 60000 and saved 59000 leave 1000, so there is no seek; saved 30000 leaves 30000, so it
        // seeks to 30000.
        if (mVideoDuration - startOffset > 2000) { //差2秒重新开始播放
            getPlayer().seekTo(startOffset);
        }
    }

    /**
     * Only clears playWhenReady, keeping the prepared media so start() can resume without
     * preparing again.
     */
    public void pause() {
        Player player = getPlayer();
        if (player != null) {
            MyLog.d("VideoPlayerView :pause");
            player.setPlayWhenReady(false);
        }
    }

    /**
     * playWhenReady is also true while buffering, so this counts waiting for data as playing.
     */
    public boolean isPlaying() {
        return getPlayer() != null && getPlayer().getPlayWhenReady();
    }

    /**
     * With reset true, ExoPlayer's stop also drops the media and position; with false, they are
     * kept.
     */
    public void stop(boolean reset) {
        Player player = getPlayer();
        if (player != null) {
            MyLog.d("VideoPlayerView :stop: " + reset);

            player.setPlayWhenReady(false);
            player.stop(reset);
        }
    }

    /**
     * Stops with reset, then setPlayer(null) removes the listeners and restores the preview before
     * the manager is told this view is done.
     */
    public void release() {
        MyLog.d("VideoPlayerView :release");

        if (getPlayer() != null) {
            getPlayer().setPlayWhenReady(false);
            getPlayer().stop(true);
        }
        //注册过的listener都需要remove
        setPlayer(null);
        VideoPlayerManager.getInstance().releaseVideoView(this);
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        // Read before super.setPlayer, which replaces it, so the old player's listeners can still
        // be removed.
        Player oldPlayer = getPlayer();
        super.setPlayer(player);

        // Listeners change only when the player really changes, so setting the same player twice
        // never registers them twice.
        if (oldPlayer != player) {
            if (oldPlayer != null) {
                oldPlayer.removeListener(mComponentListener);

                if (mVideoEventAnalytics != null && oldPlayer instanceof SimpleExoPlayer) {
                    ((SimpleExoPlayer) oldPlayer).removeAnalyticsListener(mVideoEventAnalytics);
                }
            }

            if (player != null) {
                player.addListener(mComponentListener);

                // Analytics are attached only to SimpleExoPlayer instances, and reset() is called
                // before they are attached to the new player.
                if (mVideoEventAnalytics != null && player instanceof SimpleExoPlayer) {
                    mVideoEventAnalytics.reset();
                    ((SimpleExoPlayer) player).addAnalyticsListener(mVideoEventAnalytics);
                }
            }
        }

        if (player != null) {
            hidePreviewView();
        } else {
            // With no player, the view goes back to preview state: screen may sleep, the buffering
            // spinner setting changed by onRenderedFirstFrame is restored, the controller is off,
            // and the texture and Surface are freed so the next initPlayer starts clean.
            setKeepScreenOn(false);
            setShowBuffering(SHOW_BUFFERING_WHEN_PLAYING);
            showPreviewView();
            setUseController(false);
            mContentFrame.removeAllViews();
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
                mSurface.release();
            }
        }
    }

    private boolean isLandscapeScreen() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public int getHeightInFeed(int widthInFeed) {
        // Height scaled to the feed width but capped at that width, so feed items are at most
        // square. For example, at width 1080 a 1920x1080 video gives 607, and 720x1280 gives 1920,
        // which is capped to 1080.
        return (int) Math.min(widthInFeed, (float) mVideoHeight / mVideoWidth * widthInFeed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Custom sizing applies only once the video size is known; otherwise the parent's specs
        // pass through.
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            boolean isLandscape = isLandscapeScreen();
            // Floating fits the video inside the given box. For example, a 400x300 box with a
            // 1080x1920 video scales to height 711, which is above 300, so the width shrinks to
            // 168 and the height stays 300; a 1920x1080 video gives 225, which becomes the height.
            if (mIsFloat) {
                int scaledHeight = (int) ((float) mVideoHeight / mVideoWidth * widthSize);
                if (scaledHeight > heightSize) {
                    widthSize *= ((float) heightSize / scaledHeight); // 按比例减少宽度
                } else {
                    heightSize = scaledHeight;
                }

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mIsDetail) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (!mIsFullScreen && !isLandscape) {
                // Portrait feed: the width is kept and the height comes from getHeightInFeed.
                int vHeight = getHeightInFeed(widthSize);

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(vHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after PlayerView's own layout so the two child layouts below override it.
        super.onLayout(changed, l, t, r, b);

        // Centres the content frame and cover at the video's ratio inside the view. For example, a
        // 1080x1920 view with a 1920x1080 video gives a height of 607 and the rect
        // (0,656,1080,1264); a 1080x600 view with a 1080x1920 video shrinks the width to 337 and
        // centres it from 371 to 709.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int width = r - l;
            int height = b - t;

            int vHeight = (int) ((float) mVideoHeight / mVideoWidth * width);
            if (vHeight > height) {
                width *= ((float) height / vHeight); // 按比例减少宽度
                vHeight = height;
            }

            int left = (r - l - width) / 2;
            int top = (b - t - vHeight) / 2;

            mContentFrame.layout(left, top, r - l - left, b - t - top);
            mCoverView.layout(left, top, r - l - left, b - t - top);
        }
    }

    /**
     * Consumes back only to leave full screen; false lets the caller handle it.
     */
    public boolean handleBackKey() {
        if (mVideoViewControl != null && mVideoViewControl.isFullScreen()) {
            mVideoViewControl.exitFullScreen();
            return true;
        }

        return false;
    }

    public boolean isFloat() {
        return mIsFloat;
    }

    /**
     * Delegates; the control ignores the request when already floating or when the player is
     * missing, idle or ended.
     */
    public void startFloat(ViewGroup container) {
        mVideoViewControl.startFloat(container);
    }

    public void exitFloat() {
        mVideoViewControl.exitFloat();
    }

    /**
     * Both full-screen buttons, the controller's and the optional preview one, show the same icon.
     * The blurred background is hidden in full screen.
     */
    public void updateFullScreenView(boolean isFullScreen) {
        if (isFullScreen) {
            mVideoPlaybackControlView.mFullScreenView.setImageResource(R.drawable.ic_video_exit_full_screen);
            if (mFullScreenView != null) {
                mFullScreenView.setImageResource(R.drawable.ic_video_exit_full_screen);
            }
            mBlurBg.setVisibility(GONE);
        } else {
            mVideoPlaybackControlView.mFullScreenView.setImageResource(R.drawable.ic_video_enter_full_screen);
            if (mFullScreenView != null) {
                mFullScreenView.setImageResource(R.drawable.ic_video_enter_full_screen);
            }
            mBlurBg.setVisibility(VISIBLE);
        }
    }

    /**
     * The controller is told about floating mode, and the blurred background is hidden while
     * floating.
     */
    public void updateFloatScreenView(boolean isFloating) {
        mVideoPlaybackControlView.setFloatingMode(isFloating);
        mBlurBg.setVisibility(isFloating ? GONE : VISIBLE);
    }

    private void updateProgress() {
        updateProgress(false);
    }

    /**
     * onDown must return true or the detector receives no further events of the gesture and taps
     * would not be detected.
     */
    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            VideoPlayerView.this.performClick();
            return true;
        }
    };

    /**
     * Field initialisers run after the super constructor, so getContext() is already valid here.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);

    /**
     * Only these scheduled ticks pass true, so only the running loop writes positions into the
     * shared map.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress(true);
        }
    };

    private void updateProgress(boolean saveProgress) {
        // Returning here also skips rescheduling, so the loop stops until attach, a controller
        // visibility change, a state or timeline change, or another call restarts it.
        if (getVisibility() != VISIBLE || !mIsAttachedToWindow) {
            return;
        }
        // The bar is hidden and the loop is not rescheduled; the controller's visibility listener
        // calls this again when it hides.
        if (mVideoPlaybackControlView.isVisible()) { // 控制器显示时隐藏progress bar
            mProgressBar.setVisibility(GONE);
            return;
        }

        Player player = getPlayer();
        long position = 0;
        long bufferedPosition = 0;
        long duration = 0;
        long windowOffsetMs = 0;
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            // An empty timeline leaves the duration at 0.
            if (!timeline.isEmpty()) {
                int currentWindowIndex = player.getCurrentWindowIndex();

                windowOffsetMs = C.usToMs(0);

                timeline.getWindow(currentWindowIndex, window);
                duration += window.durationUs;
            }
            duration = C.usToMs(duration);
            position = windowOffsetMs + player.getContentPosition();
            bufferedPosition = windowOffsetMs + player.getContentBufferedPosition();

            if (mProgressBar != null) {
                if (saveProgress) {
                    FeedListRepository.sVideoPlayCurrentPositionMaps.put(mMediaSource, position);
                }
                mProgressBar.setPosition(position);
                mProgressBar.setBufferedPosition(bufferedPosition);
                mProgressBar.setDuration(duration);
                // The bar stays hidden until playback has moved past 0.
                mProgressBar.setVisibility(position > 0 ? VISIBLE : GONE);
            }
        }

        // Removing before reposting keeps at most one tick pending.
        removeCallbacks(updateProgressAction);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Idle and ended states end the loop; onPlayerStateChanged calls this again when the state
        // changes.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            // While playing, the next tick is aimed at the next whole media-time step. At speed 1
            // the step is 1000: position 3700 gives 300 ms, and 3900 gives 100, which is below
            // 200, so 1100. At speed 0.5 the step is 500, so 3700 gives 300, scaled to 600 ms.
            // Paused or buffering gives 1000 ms.
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1f) {
                    delayMs = 1000;
                } else if (playbackSpeed <= 5f) {
                    long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                    long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (position % mediaTimeUpdatePeriodMs);
                    if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
                        mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                    }
                    if (playbackSpeed == 1) {
                        delayMs = mediaTimeDelayMs;
                    } else {
                        delayMs = (long) (mediaTimeDelayMs / playbackSpeed);
                    }
                } else {
                    delayMs = 200;
                }
            } else {
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode and lays content out beneath
     * them.
     */
    private int getFullscreenUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Receives player events, prepares playback and handles preview, full-screen and back clicks.
     * Its fields time the wait before the first start and limit retries to one.
     */
    private final class ComponentListener implements Player.Listener, PlaybackPreparer, OnClickListener {

        private long mStartTimeStamp = 0;
        private boolean mTiming = false;
        private boolean mRetried = false;

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            MyLog.d(TAG, " onVideoSizeChanged " + width + "," + height + ","
                    + unappliedRotationDegrees + "," + pixelWidthHeightRatio);

            // A pixel ratio below 0.9 makes width and height swap places; for example, (1920,
            // 1080) with ratio 0.5 calls setVideoSize(1080, 1920).
            if (pixelWidthHeightRatio < 0.9f) {
              setVideoSize(height, width);
            } else {
                setVideoSize(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // The controller becomes usable and the buffering spinner turns off once a picture is
            // on screen; setPlayer(null) restores both.
            setUseController(true);
            setShowBuffering(SHOW_BUFFERING_NEVER);
        }

        /**
         * {@link PlaybackPreparer} implementation.
         */
        @Override
        public void preparePlayback() {
            // Called by start() and by PlayerView when the user asks to play an idle player.
            prepare();
        }

        // Implementing Player.Listener.

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            // Refreshes the bar so the new timeline's duration is shown.
            updateProgress();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            MyLog.d("VideoPlayerView onPlayerStateChanged " + playWhenReady + " , " + playbackState);
            doTrack(playWhenReady, playbackState);

            // At the end, touches no longer hide the controller so its end view stays up; every
            // other state restores hide on touch.
            if (playbackState == Player.STATE_ENDED) {
                setControllerHideOnTouch(false);
            } else {
                setControllerHideOnTouch(true);
            }

            // The screen stays on only while playback is wanted and the player is ready or
            // buffering.
            if (playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)) {
                setKeepScreenOn(true);
            } else {
                setKeepScreenOn(false);
            }

            // 需要播放却处于空闲状态时重试: once until the player is ready again, so a source that
            // keeps failing is not retried without end.
            if (playWhenReady && playbackState == Player.STATE_IDLE && getPlayer() instanceof ExoPlayer && !mRetried) {
                MyLog.d("VideoPlayerView retry");
                mRetried = true;
                ((ExoPlayer) getPlayer()).retry();
            } else if (playbackState == Player.STATE_READY) {
                mRetried = false;
            }

            // Restarts the progress loop, which stops itself in idle and ended states.
            updateProgress();
        }

        /**
         * The timer starts when the player buffers while playWhenReady is false and stops at the
         * first ready-and-playing state, sending the elapsed milliseconds as the event value.
         * Buffering again while not playing restarts it, and once reported, later ready states
         * send nothing.
         */
        private void doTrack(boolean playWhenReady, int playbackState) {
            if (!playWhenReady && playbackState == Player.STATE_BUFFERING) {
                // start track
                mStartTimeStamp = System.currentTimeMillis();
                mTiming = true;
                VideoPlayerManager.updateNetworkTrackState();
            } else if (playWhenReady && playbackState == Player.STATE_READY) {
                if (mTiming) {
                    long timeDelta = System.currentTimeMillis() - mStartTimeStamp;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("video_play_speed_calculate_init_time", "video_play_speed_calculate_init_time");
                    AnalyticsAgent.onEvent(getContext(), "video_play_speed_calculate_init_time", map, (int) timeDelta);
                    MyLog.d(TAG, "do track end " + timeDelta / 1000f);
                    mTiming = false;
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.preview_layout:
                    // On the first preview tap over 4G with auto-play off, auto-play is turned on
                    // and the hint is marked shown, so the toast appears at most once.
                    if (!PrefUtils.autoPlayIn4GV2HintShown() && !PrefUtils.autoPlayIn4G() && NetworkUtil.is4GConnected()) {
                        PrefUtils.setAutoPlayVideoIn4G(true);
                        PrefUtils.setAutoPlayVideoIn4GV2HintShown();
                        Toast.makeText(getContext(), R.string.auto_play_4g_toast, Toast.LENGTH_LONG).show();
                    }
                    start();
                    break;

                case R.id.full_screen:
                    // Playback is started before entering full screen so the player is attached
                    // first.
                    start();
                    if (mVideoViewControl != null) {
                        mVideoViewControl.startFullScreen();
                    }
                    break;

                case R.id.back_view:
                    // In full screen the arrow only exits full screen. In detail mode it runs the
                    // callback and then pops or finishes, which requires the context to be a
                    // BaseActivity. Otherwise the click does nothing.
                    if (mIsFullScreen) {
                        if (mVideoViewControl != null) {
                            mVideoViewControl.exitFullScreen();
                        }
                    } else if (mIsDetail) {
                        if (mBackViewClickListener != null) {
                            mBackViewClickListener.run();
                        }
                        ((BaseActivity) getContext()).popOrFinish();
                    }
                    break;
            }
        }
    }

    /**
     * Holds what is needed to move this view out of its parent and back: the parent, the child
     * index, a placeholder, the height before full screen and the aspect ratio used to pick
     * orientation.
     */
    private final class MyVideoViewControl implements VideoViewControl {

        private PlayerView mPlayerView;

        private View mEmptyHolder;
        private ViewGroup mFloatVideoViewContainer;
        private ViewGroup mFullScreenVideoViewContainer;
        private ViewGroup mVideoViewContainer;
        private float mVideoAspectRatio;
        private int unfullScreenHeight;
        private int mVideoViewIndex;

        public MyVideoViewControl(PlayerView playerView) {
            mPlayerView = playerView;
            // PlayerView's aspect ratio updates feed the same ratio that setVideoSize sets.
            mPlayerView.setAspectRatioListener((shutterAspectRatio, pixelWidthHeightRatio, unappliedRotationDegrees) ->
                    setVideoAspectRatio(shutterAspectRatio));
        }

        public void setVideoAspectRatio(float videoAspectRatio) {
            mVideoAspectRatio = videoAspectRatio;
        }

        @Override
        public boolean isFullScreen() {
            return mIsFullScreen;
        }

        /**
         * The flag is set before fullScreen() because that method reads it to decide the back
         * arrow's visibility.
         */
        @Override
        public void startFullScreen() {
            if (mIsFullScreen) {
                return;
            }

            mIsFullScreen = true;

            fullScreen(true);
            updateFullScreenView(mIsFullScreen);
        }

        @Override
        public void exitFullScreen() {
            // The flag is cleared first so fullScreen() hides the back arrow again unless detail
            // mode keeps it.
            if (!mIsFullScreen) {
                return;
            }
            mIsFullScreen = false;

            fullScreen(false);
            updateFullScreenView(mIsFullScreen);
        }

        @Override
        public void startFloat(ViewGroup container) {
            if (mIsFloat) {
                return;
            }

            Player player = getPlayer();
            // Floating is refused without a player and when the player is idle or ended, which
            // covers errors and finished playback.
            if (player == null || player.getPlaybackState() == Player.STATE_IDLE || player.getPlaybackState() == Player.STATE_ENDED) {
                //播放出错或者播放结束，不弹出画中画窗口
                return;
            }

            MyLog.d("VideoPlayerView :startFloat");
            mFloatVideoViewContainer = container;
            mIsFloat = true;

            floatScreen(true);

            updateFloatScreenView(mIsFloat);
        }

        @Override
        public void exitFloat() {
            if (!mIsFloat) {
                return;
            }

            MyLog.d("VideoPlayerView :exitFloat");
            mIsFloat = false;

            floatScreen(false);

            updateFloatScreenView(mIsFloat);
        }

        /**
         * Routes a tapped share or more button to the matching callback by view id. Unknown ids,
         * or no callback set, are ignored.
         */
        @Override
        public void onShareViewClicked(View view) {
            if (mShareCallback == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.share_wechat:
                    mShareCallback.onShareWechat();
                    break;

                case R.id.share_moments:
                    mShareCallback.onShareMoments();
                    break;

                case R.id.share_qzone:
                    mShareCallback.onShareQZone();
                    break;

                case R.id.share_qq:
                    mShareCallback.onShareQQ();
                    break;

                case R.id.video_more:
                    mShareCallback.onChooseShare();
                    break;

                default:
                    break;
            }
        }

        /**
         * Without a given container, the activity's float_container is used; if there is none,
         * nothing moves.
         */
        private void floatScreen(boolean enterFloat) {
            Activity activity = findActivity(getContext());
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (mFloatVideoViewContainer == null) {
                mFloatVideoViewContainer = activity.findViewById(R.id.float_container);
                if (mFloatVideoViewContainer == null) {
                    return;
                }
            }

            View iconClose = mFloatVideoViewContainer.findViewById(R.id.icon_close);

            if (enterFloat) {
                // Entering records the parent and index and leaves a placeholder of the measured
                // size so the surrounding layout keeps its shape. The view then fills the float
                // container, and the close icon stops without reset and leaves floating mode.
                mVideoViewContainer = (ViewGroup) mPlayerView.getParent();

                mVideoViewIndex = mVideoViewContainer.indexOfChild(mPlayerView);
                mVideoViewContainer.removeView(mPlayerView);
                mEmptyHolder = new View(mPlayerView.getContext());
                ViewGroup.LayoutParams holderParams = new ViewGroup.LayoutParams(mPlayerView.getMeasuredWidth(), mPlayerView.getMeasuredHeight());
                mVideoViewContainer.addView(mEmptyHolder, mVideoViewIndex, holderParams);

                mFloatVideoViewContainer.addView(mPlayerView, 0, layoutParams);
                if (iconClose != null) {
                    iconClose.setOnClickListener(v -> {
                        stop(false);
                        exitFloat();
                    });
                }
                mFloatVideoViewContainer.setVisibility(VISIBLE);
            } else {
                // Leaving removes the placeholder and puts the view back at its old index with
                // MATCH_PARENT params.
                mFloatVideoViewContainer.removeView(mPlayerView);
                if (mEmptyHolder != null) {
                    mVideoViewContainer.removeView(mEmptyHolder);
                }
                mVideoViewContainer.addView(mPlayerView, mVideoViewIndex, layoutParams);
                if (iconClose != null) {
                    iconClose.setOnClickListener(null);
                }
                mFloatVideoViewContainer.setVisibility(GONE);
            }
        }

        /**
         * Entering inflates the full-screen container once and reuses it, records the current
         * height, moves the view into it and adds it to android.R.id.content with immersive flags.
         * A ratio above 1, such as 1920/1080, forces sensor landscape and FIT; otherwise the width
         * is fixed.
         */
        private void fullScreen(boolean enterFullScreen) {
            mBackView.setVisibility(mIsDetail && !mIsComment || mIsFullScreen ? View.VISIBLE : View.INVISIBLE);
            Activity activity = findActivity(getContext());
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (enterFullScreen) {
                if (mFullScreenVideoViewContainer == null) {
                    mFullScreenVideoViewContainer = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(R.layout.video_view_full_screen_layout, contentView, false);
                }
                // record original height
                unfullScreenHeight = mPlayerView.getHeight();

                mVideoViewContainer = (ViewGroup) mPlayerView.getParent();
                mVideoViewIndex = mVideoViewContainer.indexOfChild(mPlayerView);
                mVideoViewContainer.removeView(mPlayerView);

                mFullScreenVideoViewContainer.addView(mPlayerView, layoutParams);
                contentView.addView(mFullScreenVideoViewContainer, layoutParams);

                mPlayerView.setSystemUiVisibility(getFullscreenUiFlags());
                if (mVideoAspectRatio > 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //全屏时横屏
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                } else {
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                }
            } else {
                // Leaving removes the container, reinserts the view at its old index with the
                // recorded height, asks for portrait and picks the resize mode by ratio.
                contentView.removeView(mFullScreenVideoViewContainer);
                mFullScreenVideoViewContainer.removeView(mPlayerView);

                layoutParams.height = unfullScreenHeight;
                mVideoViewContainer.addView(mPlayerView, mVideoViewIndex, layoutParams);

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //退出全屏时竖屏
                mPlayerView.setSystemUiVisibility(getNormalUiFlags());
                if (mVideoAspectRatio > 1) {
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                } else {
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                }
            }
        }

        /**
         * Follows ContextWrapper base contexts recursively until an Activity is found; returns
         * null when the chain has none.
         */
        private Activity findActivity(Context context) {
            Activity activity = null;
            if (context == null) {
                return null;
            }
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                activity = findActivity(contextWrapper.getBaseContext());
            }
            return activity;
        }

        /**
         * Keeps the layout extending under the system bars while leaving the bars visible.
         */
        private int getNormalUiFlags() {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
    }

    /**
     * Implemented by the host screen to receive the share and more actions routed by
     * onShareViewClicked.
     */
    public interface OnShareCallback {
        void onShareWechat();

        void onShareMoments();

        void onShareQQ();

        void onShareQZone();

        void onChooseShare();
    }

    public AspectRatioFrameLayout getContentFrame() {
        return mContentFrame;
    }

    public SimpleDraweeView getCoverView() {
        return mCoverView;
    }

    /**
     * The end-of-video view comes from the controller.
     */
    public View getEndView() {
        return mVideoPlaybackControlView.getVideoPlayerEndView();
    }

    public SimpleDraweeView getBlurView() {
        return mBlurBg;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    /**
     * Returns false when there is no controller.
     */
    public boolean isUserPaused() {
        return mVideoPlaybackControlView != null && mVideoPlaybackControlView.isUserPaused();
    }
}
