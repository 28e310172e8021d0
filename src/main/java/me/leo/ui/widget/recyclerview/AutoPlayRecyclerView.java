/*
 * Auto-plays at most one child ViewHolder that implements AutoPlayControl. When scrolling comes to
 * rest, it picks the holder whose player view is most visible and stops players that are mostly
 * hidden. A child that detaches is stopped. When the list itself detaches, the visible holders are
 * stopped, while pausePlay only pauses them. The visible-range logic works only with a
 * LinearLayoutManager; any other layout manager just produces a warning log.
 */
package me.leo.ui.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * the auto play recyclerview
 * how() : listen child view attach status to request stop play state of the holder
 * when detach from window stop play all the children 
 *
 */

public class AutoPlayRecyclerView extends RecyclerView {
    private static final String TAG = "AutoPlayRecyclerView";

    /**
     * False until setAutoPlay(true) is called. While false, autoPlay still stops mostly hidden
     * players but never starts one.
     */
    private boolean mEnableAutoPlay = false;

    public AutoPlayRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutoPlayRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoPlayRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

        //listen child view attach status, when child view detached from window to stop holder play
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A view outside this list yields null, and instanceof is false for null, so
                // nothing is stopped.
                ViewHolder viewHolder = findContainingViewHolder(view);
                if (viewHolder instanceof AutoPlayControl) {
                    ((AutoPlayControl) viewHolder).stopPlay();
                }
            }
        });

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // autoPlay ignores every state except SCROLL_STATE_IDLE, so picking a player
                // happens only once the scroll settles.
                autoPlay(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Uses stopPlay rather than pausePlay because the list is leaving the window.
        autoStopPlay(true);
    }

    public void setAutoPlay(boolean enable) {
        Log.d(TAG, "setAutoPlay: " + enable);
        this.mEnableAutoPlay = enable;
        if (mEnableAutoPlay) {
            // Passing the idle state evaluates the visible children at once, without waiting for a
            // scroll to end.
            autoPlay(SCROLL_STATE_IDLE);
        }
    }

    /**
     * 暂停播放，外部手动调用
     */
    public void pausePlay() {
        autoStopPlay(false);
    }

    private void autoStopPlay(boolean stopAndReleaseResource) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                ViewHolder viewHolder = findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof AutoPlayControl) {
                    // Holders without a player view are skipped entirely.
                    View containerView = ((AutoPlayControl) viewHolder).getPlayerView();
                    if (containerView != null) {
                        if (stopAndReleaseResource) {
                            ((AutoPlayControl) viewHolder).stopPlay();
                        } else {
                            ((AutoPlayControl) viewHolder).pausePlay();
                        }
                    }
                }
            }
        } else {
            Log.w(TAG, " autoPlay not support: " + getLayoutManager());
        }

    }

    private void autoPlay(int newState) {
        if (newState == SCROLL_STATE_IDLE) {
            if (getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                float playTargetVisibleRatio = 0;
                AutoPlayControl playTarget = null;
                boolean tempDisableAutoPlay = false;
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    ViewHolder viewHolder = findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof AutoPlayControl) {
                        AutoPlayControl viewPlayControl = (AutoPlayControl) viewHolder;
                        View containerView = viewPlayControl.getPlayerView();
                        // The flag is read from every AutoPlayControl holder scanned, including
                        // ones that do not support auto play. A single true blocks playing this
                        // pass.
                        if (viewPlayControl.tempDisableAutoPlay()) {
                            tempDisableAutoPlay = true;
                        }

                        if (containerView != null && viewPlayControl.supportAutoPlay()) {
                            Rect localVisibleRect = new Rect();
                            boolean visible = containerView.getLocalVisibleRect(localVisibleRect);

                            // Ratio of visible to full height. For example, 300 of 400 px gives
                            // 0.75 and qualifies, while 250 of 400 gives 0.625, which leads to
                            // stopPlay. A player reported as not visible is stopped whatever its
                            // ratio.
                            float containerViewVisibleRatio = localVisibleRect.height() / (float) containerView.getHeight();
                            if (visible && containerViewVisibleRatio > 0.7f) {
                                // Because the comparison is strictly greater, a tie keeps the
                                // earlier holder.
                                if (containerViewVisibleRatio > playTargetVisibleRatio) {
                                    // A fully visible player ends the scan at once, so later
                                    // holders are neither stopped nor checked for
                                    // tempDisableAutoPlay in this pass.
                                    if (containerViewVisibleRatio == 1) {
                                        playTarget = viewPlayControl;
                                        break;
                                    }
                                    playTargetVisibleRatio = containerViewVisibleRatio;
                                    playTarget = viewPlayControl;
                                }
                            } else {
                                viewPlayControl.stopPlay();
                            }
                        }
                    }
                }
                // Only the winner is told to play. Other holders above 0.7 that lost are not
                // stopped here.
                if (playTarget != null) {
                    if (mEnableAutoPlay && !tempDisableAutoPlay) {
                        playTarget.play();
                    }
                }
            } else {
                Log.w(TAG, "autoPlay not support: " + getLayoutManager());
            }
        }
    }
}
