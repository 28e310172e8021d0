/*
 * Base for a feed tab backed by a paging list loader. onCreate reads the list path and flags from
 * the args and gives the path to a FeedListViewModel, which the card renderers share. createLoader
 * and createMultiTypeAdapter then build a FeedListLoader over the repository of that path, plus
 * the feed renderers. Changes in visibility go into the view model and trigger video autoplay
 * checks. scrollToHeader lets the home tab bring the list back to its top.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.R;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.itemview.FeedItemMainBinder;
import com.pt.leo.ui.loader.FeedListLoader;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;
import com.pt.leo.ui.loader.RecyclerListLoaderLayout;

import me.leo.ui.widget.recyclerview.AutoPlayRecyclerView;

/**
 * A feed tab: the feed cards of the list path in arg "param_url" (args also: enable_refresh,
 * need_login). Videos play on their own while the tab is shown; tapping home again scrolls up and
 * refreshes (scrollToHeader).
 */
public abstract class FeedListFragment extends RecyclerListLoaderFragment implements ScrollRefreshListener {
    /**
     * Also set as the view model's list key in onCreate.
     */
    protected String mUrl;
    /**
     * True unless the args say otherwise; applied when the loader layout is set up.
     */
    protected boolean mEnableRefresh = true;
    protected boolean mNeedLogin;
    protected AutoPlayRecyclerView mRecyclerView;
    protected FeedListViewModel mFeedListViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString("param_url");
            mEnableRefresh = args.getBoolean("enable_refresh", true);
            mNeedLogin = args.getBoolean("need_login");
        }
        // Scoped to this fragment, so each tab has its own view model.
        mFeedListViewModel = ViewModelProviders.of(this).get(FeedListViewModel.class);
        mFeedListViewModel.setListKey(mUrl);
    }

    public FeedListViewModel getViewModel() {
        return mFeedListViewModel;
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_loader_recycle_list;
    }

    /** The analytics entrance type of the list: the home tabs are 1 to 5. */
    protected int getEntranceType() {
        // No path, or any path not listed, gives 0.
        if (mUrl == null) {
            return 0;
        }
        switch (mUrl) {
            case "/content/followedContent":
                return 1;
            case "/content/recommend":
                return 2;
            case "/content/videoList":
                return 3;
            case "/content/pictureList":
                return 4;
            case "/content/articleList":
                return 5;
            default:
                return 0;
        }
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        loaderLayout.setEnableRefresh(mEnableRefresh);
        mRecyclerView = loaderLayout.findViewById(R.id.recycler_list);
        // Covers a tab that is already visible when its layout is built, so autoplay does not wait
        // for the next change in visibility.
        if (isSupportVisible()) {
            checkVideoAutoPlay();
        }
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        FeedItemMainBinder.registerFeedRenderers(adapter, getContext(), getViewLifecycleOwner(), mFeedListViewModel, getEntranceType());
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        // The repository comes from getInstance keyed by the path rather than from a new instance.
        return new FeedListLoader(FeedListRepository.getInstance(mUrl, null));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        mFeedListViewModel.setFragmentVisibleState(true);
        checkVideoAutoPlay();
    }

    @Override
    public void onSupportInvisible() {
        // The view model learns of the hiding before the base class runs, the reverse of the order
        // in onSupportVisible.
        mFeedListViewModel.setFragmentVisibleState(false);
        super.onSupportInvisible();
    }

    @Override
    public void scrollToHeader(boolean smooth) {
        // Does nothing until a loader exists and the layout is a RecyclerListLoaderLayout.
        if (mPagingLoader != null && mLoaderLayout instanceof RecyclerListLoaderLayout) {
            ((RecyclerListLoaderLayout) mLoaderLayout).scrollToHeader(smooth);
        }
    }
}
