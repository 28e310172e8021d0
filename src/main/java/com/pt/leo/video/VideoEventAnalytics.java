/*
 * Listens to ExoPlayer analytics callbacks. State changes count rebuffering after the first READY.
 * On ENDED the count goes to AnalyticsAgent and the counters reset, while each player error sends
 * its type. Every event passes through onEvent, which wraps the event id in a one-entry map.
 */
package com.pt.leo.video;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.pt.leo.analytics.AnalyticsAgent;

import java.util.HashMap;

/**
 * Playback analytics for the player it is attached to: the number of buffering stalls after the
 * first READY, reported when playback ends, and the type of each player error.
 */
public class VideoEventAnalytics implements AnalyticsListener {
    private final Context mContext;
    private boolean mReady;
    private int mBufferingCount;

    public VideoEventAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public void reset() {
        mReady = false;
        mBufferingCount = 0;
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        if (state == Player.STATE_READY) {
            mReady = true;
        } else if (state == Player.STATE_BUFFERING && mReady) {
            mBufferingCount++;
        } else if (state == Player.STATE_ENDED) {
            onEvent("video_play_end_buffering_count", mBufferingCount);
            // Resetting lets a replay on the same player count from zero again.
            reset();
        }
    }

    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        onEvent("video_play_error", error.type);
    }

    private void onEvent(String eventId, int value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(eventId, eventId);
        AnalyticsAgent.onEvent(mContext, eventId, map, value);
    }
}
