/*
 * Owns one shared player and the media pipeline it reads from. Static helpers build a data source
 * chain (default source, disk cache, HTTP source) that shares one bandwidth meter and one
 * LRU-evicted cache folder, and they build a player with custom buffer durations and audio-focus
 * handling. The singleton lends its single player to whichever VideoPlayerView last called
 * getExoPlayer, stopping the previous view first when that view's media source differs. start,
 * pause, isPlaying and handleBackKey then act on that current view. release tears down both the
 * view link and the player, so the next getExoPlayer call builds a fresh player.
 */
package com.pt.leo.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.util.MyLog;

import java.io.File;
import java.util.HashMap;

public class VideoPlayerManager {
    private static final String TAG = "VideoPlayerManager";
    /**
     * 512 * 1024 * 1024 = 536,870,912 bytes, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long DEFAULT_MAX_SIZE = 512 * 1024 * 1024; //Cache Size
    /**
     * Built with the app context on the first data source factory.
     */
    private static DefaultBandwidthMeter BANDWIDTH_METER;
    private static final VideoPlayerManager ourInstance = new VideoPlayerManager();
    /**
     * Kept static because SimpleCache locks its folder, and a second instance on the same folder
     * would fail.
     */
    private static SimpleCache sSimpleCache;
    /**
     * One-shot flag: each updateNetworkTrackState call lets exactly one later bandwidth sample be
     * reported, and that sample clears it again.
     */
    private static volatile boolean doNetworkTrack = false;
    /**
     * Created with the looper of the thread that first loads this class, so bandwidth callbacks
     * are delivered on that thread.
     */
    private static Handler mHandler = new Handler();
    /**
     * Shared by all views. It is non-null from the first getExoPlayer call until release.
     */
    private ExoPlayer mExoPlayer;
    private VideoPlayerView mVideoPlayerView;
    private String mVideoPlayerTag;
    /**
     * Limits the network-error toast to one until release resets it.
     */
    private boolean mShowSourceErrorToast = true;

    public static void updateNetworkTrackState() {
        doNetworkTrack = true;
    }


    private VideoPlayerManager() {

    }

    public static VideoPlayerManager getInstance() {
        return ourInstance;
    }

    /**
     * Always builds a progressive media source for the URL.
     */
    public static MediaSource createMediaSource(DataSource.Factory dataSourceFactory, String videoUrl) {
        Uri contentUri = Uri.parse(videoUrl);
        return new ProgressiveMediaSource.Factory(
                dataSourceFactory).createMediaSource(MediaItem.fromUri(contentUri));
    }

    public static DataSource.Factory createDefaultDataSourceFactory(final Context context) {
        // The meter and its analytics listener are created only on the first call, so later
        // factories reuse them and never add a second listener.
        if (BANDWIDTH_METER == null) {
            BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(context).build();
            addBandwidthTrackListener(context);
        }
        return new DefaultDataSourceFactory(
                context,
                BANDWIDTH_METER,
                getHttpDataSourceFactory(context));
    }

    private static DataSource.Factory getHttpDataSourceFactory(final Context context) {
        // The HTTP source reports transfers to the shared meter, which is how bandwidth samples
        // arise for the listener below.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, context.getApplicationInfo().name))
                .setTransferListener(BANDWIDTH_METER);
        // Reads go through the shared disk cache before the HTTP network source.
        return new CacheDataSource.Factory()
                .setCache(createVideoCache(context))
                .setUpstreamDataSourceFactory(dataSourceFactory);
    }

    /**
     * Registered once, with the meter.
     */
    private static void addBandwidthTrackListener(final Context context) {
        BANDWIDTH_METER.addEventListener(mHandler, new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
                if(doNetworkTrack) {
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("video_play_speed_calculate_bitrate", "video_play_speed_calculate_bitrate");
                    // bitrate is in bits per second. Dividing by 8 and then by 1024 gives KiB/s,
                    // so 2,097,152 bits/s is logged and sent as 256.
                    AnalyticsAgent.onEvent(context, "video_play_speed_calculate_bitrate", extras, (int)((bitrate / 8) / 1024));
                    MyLog.d(TAG, "onBandwidthSample elapsedMs " + elapsedMs + " bytes " + bytes + " bitrate " + (bitrate / 8) / 1024 + " kb/s");
                    doNetworkTrack = false;
                }
            }
        });
    }

    /**
     * 视频播放缓存管理，保留磁盘空间512M
     */
    private static SimpleCache createVideoCache(Context context) {
        // The cache folder is created once per process under the app cache directory and is reused
        // by every data source factory.
        if (sSimpleCache == null) {
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(DEFAULT_MAX_SIZE);
            sSimpleCache = new SimpleCache(new File(context.getCacheDir(), "video"), evictor, new ExoDatabaseProvider(context));
        }
        return sSimpleCache;
    }


    public static SimpleExoPlayer createSimpleExoPlayer(Context context) {
        MyLog.d(TAG + " create player");
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);

        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(new DefaultLoadControl.Builder().setBufferDurationsMs(
                        15 * 1000,
                        50 * 1000,
                        1500,
                        5000).build())
                .build();
        // Passing true lets the player manage audio focus itself.
        exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        return exoPlayer;
    }

    public Player getExoPlayer(final Context context, VideoPlayerView videoPlayerView, String videoPlayerTag) {
        // A different view asking for the player only makes the previous view give it up when
        // their media sources differ. With an equal source the previous view is neither stopped
        // nor detached.
        if(mVideoPlayerView != null && mVideoPlayerView != videoPlayerView) {//新创建了视频，若是源相同则不处理，不同则清空
            if(!TextUtils.equals(mVideoPlayerView.getMediaSource(), videoPlayerView.getMediaSource())) {
                if(mVideoPlayerView != null) {
                    mVideoPlayerView.stop(true);
                    mVideoPlayerView.setPlayer(null);
                }
                mVideoPlayerView = null;
            }
        }

        // The listener is added once per player instance and keeps the context from the call that
        // created it.
        if (mExoPlayer == null) {
            mExoPlayer = createSimpleExoPlayer(context);
            mExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Only source-type errors show the toast, and only the first one until
                    // release.
                    if(mShowSourceErrorToast && error.type == ExoPlaybackException.TYPE_SOURCE) {
                        ToastHelper.show(context, R.string.empty_network_error, Toast.LENGTH_LONG);
                        mShowSourceErrorToast = false;
                    }
                }
            });
        }
        // The caller becomes the current view whether the player was new or reused.
        mVideoPlayerView = videoPlayerView;
        mVideoPlayerTag = videoPlayerTag;
        return mExoPlayer;
    }

    public void start() {
        MyLog.d(TAG + " start ");
        if (mVideoPlayerView != null && mExoPlayer != null) {
            // Resumes only a buffering or ready player. An idle or ended player is left alone,
            // since it needs preparing or seeking first.
            if ((mExoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE && mExoPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED)) {
                mExoPlayer.setPlayWhenReady(true);
            }
        }
    }

    public void pause() {
        MyLog.d(TAG + " pause");
        if (mVideoPlayerView != null) {
            mVideoPlayerView.pause();
        }
    }

    public boolean isPlaying() {
        return mVideoPlayerView != null && mVideoPlayerView.isPlaying();
    }

    public void release() {
        MyLog.d(TAG + " release");
        // Re-arms the error toast for the next player.
        mShowSourceErrorToast = true;
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setPlayer(null);
            mVideoPlayerView = null;
        }
        if (mExoPlayer != null) {
            // After release the field is cleared, so any later getExoPlayer builds a new player
            // rather than returning a released one.
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    public void releaseVideoView(VideoPlayerView videoPlayerView) {
        // Only the view that currently holds the player can release it. Calls from views that have
        // already been replaced are ignored.
        if(mVideoPlayerView == videoPlayerView) {
            release();
        }
    }

    public boolean handleBackKey() {
        // Returns false when no view holds the player.
        return mVideoPlayerView != null && mVideoPlayerView.handleBackKey();
    }
}
