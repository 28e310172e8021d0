/*
 * Keeps one state object per tag in a static map, created on first use. The detail page records
 * which item is on screen and which is being closed by back. transVideoToFeed compares the
 * departing item against both and either hands the video back or pauses the shared player. The
 * container and position hooks accept calls and keep nothing.
 */
package com.pt.leo.video;

import android.content.Context;
import android.view.ViewGroup;

import com.pt.leo.api.model.FeedItem;
import com.pt.leo.util.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per video transition tag (one per feed list), the state of the video hand-over between a
 * feed card and its detail pages: the visible and the pending (closed by back) item. The video is
 * handed over through the shared player, so the detail containers and the feed position that the
 * pages report are not needed. A null tag gets a shared instance.
 */
public class VideoAnimator {
    /**
     * HashMap accepts null as a key, and entries are never removed, so each tag's instance lasts
     * as long as the process; getInstance being synchronized guards all access.
     */
    private static final Map<String, VideoAnimator> sInstances = new HashMap<>();

    private FeedItem mVisibleDetailItem;
    private FeedItem mPendingAnimationItem;

    public static synchronized VideoAnimator getInstance(String tag) {
        VideoAnimator animator = sInstances.get(tag);
        if (animator == null) {
            animator = new VideoAnimator();
            sInstances.put(tag, animator);
        }
        return animator;
    }

    public void registerDetailContainer(FeedItem item, ViewGroup container) {
    }

    public void unregisterDetailContainer(FeedItem item) {
    }

    public void setVisibleDetailItem(FeedItem item) {
        mVisibleDetailItem = item;
    }

    /**
     * Marks the item whose page is being closed by a back action, so its video goes back to the feed.
     */
    public void setPendingAnimationItem(FeedItem item) {
        mPendingAnimationItem = item;
    }

    public void setFeedPosition(int position) {
    }

    /**
     * Called when a detail page goes away. The video of the pending (backed-out) and visible item
     * keeps playing position through the shared player, so the feed card resumes it; a swipe
     * dismiss or any other item just stops its detail video.
     */
    public void transVideoToFeed(Context context, FeedItem item, boolean swipeBackDismiss) {
        // Hand-back needs all three: not a swipe dismiss, the item marked pending, and the same
        // item still recorded as visible, compared with FeedItem's equals.
        boolean handBack = !swipeBackDismiss && item != null && item.equals(mPendingAnimationItem)
                && item.equals(mVisibleDetailItem);
        MyLog.d("VideoAnimator transVideoToFeed " + (item == null ? null : item.id) + " handBack " + handBack);
        if (handBack) {
            // Only the pending mark is cleared, so one back action hands the video over at most
            // once, and the visible item stays recorded.
            mPendingAnimationItem = null;
        } else if (item != null && item.equals(mVisibleDetailItem)) {
            VideoPlayerManager.getInstance().pause();
        }
    }
}
