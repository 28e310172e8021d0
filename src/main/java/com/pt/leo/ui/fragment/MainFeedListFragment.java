/*
 * A feed list tab that reads and writes the activity-wide MainActivityViewModel. When it becomes
 * visible it logs an exposure event and publishes itself as the current top-tab fragment. While
 * visible, and only for entrance types 1 to 5, it reports the last visible item position as the
 * user scrolls. Autoplay is blocked while the shared dialog flag is true and is switched back on
 * when the flag becomes false.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderLayout;

public class MainFeedListFragment extends FeedListFragment {

    private static final String TAG = "MainFeedListFragment";

    private MainActivityViewModel mMainFeedViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity gives every fragment in it the same instance, so the values set
        // here reach the other tabs.
        mMainFeedViewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The entrance type is sent as a string parameter of the event.
        AnalyticsAgent.onEvent(mContext,"main_feed_list_exposure", String.valueOf(getEntranceType()));
        mMainFeedViewModel.setTopTabFragmentLiveData(this);
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        RecyclerListLoaderLayout recyclerListLoaderLayout = (RecyclerListLoaderLayout) loaderLayout;
        recyclerListLoaderLayout.setSkeletonScreenLayout(R.layout.skeleton_feed);
        // Position updates come only from the visible tab, so a hidden tab never overwrites the
        // shared position.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && isIndexFeedList() && isSupportVisible()) {
                    mFeedListViewModel.setCurrentItemPositionLiveData(layoutManager.findLastVisibleItemPosition());
                }
            }

        });
        // Because the flag starts false, observing it turns autoplay on right away. A true value
        // does nothing here, since supportAutoPlay already blocks autoplay in that case.
        mMainFeedViewModel.getShowingDialogLiveData().observe(this, showingDialog -> {
            if (!showingDialog) {
                mRecyclerView.setAutoPlay(true);
            }
        });
    }

    @Override
    public void onSupportInvisible() {
        // Null-checked because the inherited view model may not exist yet; the visible state is
        // cleared before delegating to the parent.
        if (mFeedListViewModel != null) {
            mFeedListViewModel.setFragmentVisibleState(false);
        }
        super.onSupportInvisible();
    }

    private boolean isIndexFeedList() {
        // Only types 1 through 5 count; for example, 0 or 6 returns false and scroll positions are
        // not reported.
        return getEntranceType() == 1 || getEntranceType() == 2 || getEntranceType() == 3 || getEntranceType() == 4 || getEntranceType() == 5;
    }

    @Override
    protected boolean supportAutoPlay() {
        // When a dialog is showing this returns false whatever the parent says; without the view
        // model the parent alone decides.
        if (mMainFeedViewModel != null)
            return !mMainFeedViewModel.getShowingDialogLiveData().getValue() && super.supportAutoPlay();
        else
            return super.supportAutoPlay();
    }
}
