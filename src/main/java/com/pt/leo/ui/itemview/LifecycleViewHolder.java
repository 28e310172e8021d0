/*
 * Base holder that measures how long a list item is seen and reports it. Attaching the item view
 * starts the view timer and registers the holder as a lifecycle observer; ON_RESUME starts the
 * exposure span. Pause, the fragment becoming hidden, or detach closes the span through
 * exposure(), which sends an exposure event and, for spans over 1500 ms with a feed item, stores
 * and queues a feed-history record. Detach also sends a view event measured from attach.
 * Subclasses supply the feed item, stat info and history flag.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import butterknife.ButterKnife;

import com.pt.leo.analytics.O2OAgent;
import com.pt.leo.api.FeedHistoryRequest;
import com.pt.leo.api.model.DataItem;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.data.AppDatabase;
import com.pt.leo.data.FeedHistory;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.util.AndroidUtils;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ViewUtil;

import me.leo.recyclerviewadaper.ViewHolder;

public class LifecycleViewHolder extends ViewHolder implements LifecycleObserver {

    private static final String TAG = "LifecycleViewHolder";

    private long mAttachTime = 0;
    private long mCurTime = 0;
    private boolean mIsFragmentVisible = false;
    protected LifecycleOwner mLifecycleOwner;
    private boolean mHasStartedTrack = false;
    /**
     * Static, so one request object is created by the first holder and shared by all holders for
     * queued history reports.
     */
    private static FeedHistoryRequest mFeedHistoryRequest;

    public LifecycleViewHolder(final View itemView) {
        super(itemView);

        // May be null; then no lifecycle events arrive and only attach and detach drive reporting.
        mLifecycleOwner = ViewUtil.findLifecycleOwner(itemView.getContext());
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                itemViewAttachedToWindow(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                itemViewDetachedFromWindow(v);
            }
        });

        ButterKnife.bind(this, itemView);
        if (mFeedHistoryRequest == null) {
            mFeedHistoryRequest = new FeedHistoryRequest();
        }
    }

    protected void itemViewAttachedToWindow(View v) {
        mAttachTime = System.currentTimeMillis();
        if (mLifecycleOwner != null) {
            // Adding an observer to a lifecycle that is already resumed replays the events up to
            // that state, so ON_RESUME fires and tracking starts right after attach.
            mLifecycleOwner.getLifecycle().addObserver(this);
        }
    }

    protected void itemViewDetachedFromWindow(View v) {
        if (mLifecycleOwner != null) {
            mLifecycleOwner.getLifecycle().removeObserver(this);
        }
        // Observer is removed first so no later pause can report the same span again.
        exposure(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        startTrack();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Only a live span in a visible fragment is closed here; a hidden fragment has already
        // closed it in setFragmentVisible.
        if (mIsFragmentVisible && mHasStartedTrack) {
            exposure(true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    private void startTrack() {
        mHasStartedTrack = true;
        mCurTime = System.currentTimeMillis();

    }

    private void exposure(boolean isPause) {
        // Cleared up front so pause, hide and detach cannot each report one span.
        mHasStartedTrack = false;
        Context context = itemView.getContext().getApplicationContext();
        // 0 when the span never started (never resumed, or already reported)
        long duration = mCurTime > 0 ? System.currentTimeMillis() - mCurTime : 0;
        // The base getFeedItem returns null, so this branch runs only in subclasses that return an
        // item. Example: resumed at time 10000, paused at 12000 gives 2000 > 1500, so a history
        // row is written.
        if (!isHistory() && duration > 1500L && getFeedItem() != null) {
            // Database insert and report run on a pool thread, off the main thread.
            AndroidUtils.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    String userId = UserSelfRepository.getInstance().getUserId();
                    AppDatabase.getDatabase(context).feedHistoryDao().insert(new FeedHistory(getFeedItem().id, currentTimeMillis, userId, getFeedItem().getType()));
                    mFeedHistoryRequest.pendingReportFeedHistory(getFeedItem().id, currentTimeMillis, userId, getFeedItem().getType());
                }
            });
        }

        MyLog.d(TAG + " exposure " + getAdapterPosition() + " , duration: " + duration);
        // Zeroed so a second exposure without a new resume reports a duration of 0.
        mCurTime = 0;
        O2OAgent.addExposureEvent(context, getStatInfo(), duration);
        // Only detach closes the view event; pause and hide leave the attach time alone for the
        // later detach.
        if (!isPause) {
            duration = System.currentTimeMillis() - mAttachTime;
            mAttachTime = 0;
            O2OAgent.addViewEvent(context, getStatInfo(), duration);
        }
    }

    public void setFragmentVisible(boolean visible){
        mIsFragmentVisible = visible;
        // Hiding while a span is open closes it as a pause; becoming visible starts nothing until
        // the next resume.
        if (mIsFragmentVisible == false && mHasStartedTrack) {
            exposure(true);
        }
    }


    /**
     * Overridden by subclasses; a null here turns off the history write.
     */
    public FeedItem getFeedItem() {
        return null;
    }


    public DataItem.StatInfo getStatInfo() {
        return null;
    }

    public boolean isHistory() {
        return false;
    }

}
