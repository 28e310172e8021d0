/*
 * Shows loaded item models in a vertical RecyclerView inside a LoaderLayout, with a shimmer
 * skeleton while loading and a scroll-to-top-then-refresh gesture. Callers call bindRecyclerView
 * with the paging adapter, then bind the loader. After that, showContentView and hideContentView
 * override the base class's content hooks to fill or empty the list. scrollToHeader, startRefresh
 * and updateState share the mScrollingToHeader flag, which blocks new scroll-to-top requests until
 * a failed autoRefresh or updateState(2) clears it.
 */
package com.pt.leo.ui.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.pt.leo.R;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.widget.EmptyView;
import com.pt.leo.util.MyLog;

import java.util.Collections;
import java.util.List;

public class RecyclerListLoaderLayout extends LoaderLayout {
    private ItemModelPagingAdapter mPagingMultiTypeAdapter;
    protected RecyclerView mRecyclerView;
    private SkeletonScreen mSkeletonScreen;
    private int mSkeletonLayout;
    /**
     * Set while a scroll-to-top is pending. Only startRefresh, when autoRefresh returns false, and
     * updateState(2) clear it; while it is set, scrollToHeader returns at once.
     */
    private boolean mScrollingToHeader = false;

    public RecyclerListLoaderLayout(@NonNull Context context) {
        super(context);
    }

    public RecyclerListLoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerListLoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.recycler_list);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.hide();
    }

    /**
     * Stores the placeholder row layout, then turns skeletons on and tries to show one. This class
     * draws nothing until bindRecyclerView has supplied the adapter.
     */
    public void setSkeletonScreenLayout(int skeletonLayout) {
        mSkeletonLayout = skeletonLayout;
        enableSkeletonScreen(true);
        showSkeletonScreen();
    }

    @Override
    public void showSkeletonScreen() {
        super.showSkeletonScreen();

        // Skipped when a skeleton already exists or no adapter is bound. Otherwise it binds three
        // frozen shimmer rows of mSkeletonLayout (angle 20, 2000 ms cycle) to the list and hands
        // it the paging adapter.
        if (mSkeletonScreen == null && mPagingMultiTypeAdapter != null) {
            mSkeletonScreen = Skeleton.bind(mRecyclerView)
                    .shimmer(true)
                    .angle(20)
                    .frozen(true)
                    .color(R.color.skeleton_shimmer_color)
                    .duration(2 * 1000)
                    .count(3)
                    .load(mSkeletonLayout)
                    .adapter(mPagingMultiTypeAdapter)
                    .show();

            // Pull-to-refresh stays off while placeholders are up; hideSkeletonScreen turns it
            // back on and nulls the screen, so the next show builds a fresh one.
            setEnableRefresh(false);
        }
    }

    @Override
    public void hideSkeletonScreen() {
        super.hideSkeletonScreen();

        if(mSkeletonScreen != null){
            mSkeletonScreen.hide();
            mSkeletonScreen = null;
            setEnableRefresh(true);
        }
    }

    /**
     * Must run before showContentView or scrollToHeader, which use the adapter unchecked and cast
     * the layout manager to LinearLayoutManager. With no item animator, setItems changes appear
     * without change animations.
     */
    public RecyclerView bindRecyclerView(ItemModelPagingAdapter adapter) {
        mPagingMultiTypeAdapter = adapter;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mPagingMultiTypeAdapter);
        return mRecyclerView;
    }

    public void bind(ItemModelLoader loader, LifecycleOwner lifecycleOwner) {
        super.bind(loader, lifecycleOwner);
    }

    protected void hideContentView() {
        super.hideContentView();

        if (mPagingMultiTypeAdapter != null) {
            mPagingMultiTypeAdapter.setItems(Collections.emptyList());
        }

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs bindRecyclerView and bind to have run, since the adapter and mLoader are used without
     * checks. The loader is reattached as the paging callback on every call, and the load-more
     * footer shows only while hasLoadedAllItems is false.
     */
    protected void showContentView(List<BaseItemModel> items) {
        super.showContentView(items);
        mPagingMultiTypeAdapter.setItems(items);
        mPagingMultiTypeAdapter.setPagingCallbacks(mLoader);

        if (mLoader.hasLoadedAllItems()) {
            mPagingMultiTypeAdapter.hideLoadMore();
        } else {
            mPagingMultiTypeAdapter.showLoadMore();
        }
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    public void scrollToHeader(boolean refresh) {
        if (isLayoutInRefreshing() || mScrollingToHeader) return;

        MyLog.d("LoaderLayout", "scrollToHeader: " + refresh);
        mScrollingToHeader = true;

        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            // With no adapter, no items, or the first item already visible, there is nothing to
            // scroll, so the refresh starts at once.
            if (adapter == null || adapter.getItemCount() == 0 || layoutManager.findFirstVisibleItemPosition() == 0) {
                startRefresh(refresh);
            } else {
                // This listener fires once: at the first idle state, which comes when the smooth
                // scroll below ends, it removes itself and then starts the refresh.
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            recyclerView.removeOnScrollListener(this);
                            RecyclerListLoaderLayout.this.startRefresh(refresh);
                        }

                    }
                });
                // Example: if item 20 is the first visible, the list jumps to item 1 and only the
                // step from 1 to 0 is animated; at item 1 no jump is needed.
                if (layoutManager.findFirstVisibleItemPosition() > 1) {
                    // 只让滑出屏幕一个的距离
                    mRecyclerView.scrollToPosition(1);
                }
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * When autoRefresh returns false, no refresh will run. The flag is cleared before
     * updateState(2), so that call skips its scroll back.
     */
    public void startRefresh(boolean refresh) {
        if (refresh) {
            if (!autoRefresh()) {
                mScrollingToHeader = false;
                updateState(2);
            }
        } else {
            startLoad(false);
        }
    }

    public void updateState(int state) {
        super.updateState(state);
        // Only state 2 with a pending scroll-to-top clears the flag and animates back to item 0;
        // every other state just goes to the base class.
        if (state == 2) {
            // 滑动到Header时，如果刷新取消，则回滚到第一个item
            if (mScrollingToHeader) {
                mScrollingToHeader = false;
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    public void addOnScrollListener(@NonNull RecyclerView.OnScrollListener listener) {
        this.mRecyclerView.addOnScrollListener(listener);
    }
}
