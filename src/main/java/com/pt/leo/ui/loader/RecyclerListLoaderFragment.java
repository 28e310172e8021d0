/*
 * Base of the list screens. A subclass supplies a loader and an adapter, and the base wires them
 * into the bound loader layout when the page is first shown. showContent binds once per view,
 * guarded by mListView. The loader outlives the view because it is only created while
 * mPagingLoader is null. onDestroyView clears mListView so the next view binds again with a fresh
 * adapter, and hiding the page pauses any auto-playing list video.
 */
package com.pt.leo.ui.loader;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pt.leo.R;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.util.PrefUtils;

import me.leo.ui.widget.recyclerview.AutoPlayRecyclerView;

/**
 * A list screen: the layout's LoaderLayout (R.id.loader_layout, a RecyclerListLoaderLayout) shows
 * what createLoader() loads, through the renderers of createMultiTypeAdapter(). The first load
 * starts when the page is first shown (onLazyInitView); pull-to-refresh reloads it.
 */
public abstract class RecyclerListLoaderFragment extends BaseFragment {
    @BindView(R.id.loader_layout)
    protected LoaderLayout mLoaderLayout;

    /**
     * Kept across view destruction, so a recreated view rebinds the same loader and whatever it
     * has already loaded.
     */
    protected ItemModelLoader mPagingLoader;
    /**
     * Non-null exactly while the current view is bound; it is the guard that makes showContent run
     * once per view, and the target of the video calls.
     */
    private RecyclerView mListView;

    protected abstract ItemModelPagingAdapter createMultiTypeAdapter();

    protected abstract ItemModelLoader createLoader();

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_loader_recycle_list;
    }

    /** Called once per view, after the adapter is set and before the loader is bound. */
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        startLoadContentData();
    }

    /** Shows the list and loads it unless it is loaded already. */
    protected void startLoadContentData() {
        showContent();
        // Runs after showContent, so startLoad always finds the loader already bound to the
        // layout.
        mLoaderLayout.startLoad(false);
    }

    /** Creates the loader (once) and the adapter, and binds them to this view's layout. */
    protected void showContent() {
        if (mListView != null) {
            return;
        }
        if (mPagingLoader == null) {
            mPagingLoader = createLoader();
        }
        // The cast expects loader_layout to be a RecyclerListLoaderLayout; a subclass that
        // overrides getRootLayoutRes must keep that view type there or this throws
        // ClassCastException.
        mListView = ((RecyclerListLoaderLayout) mLoaderLayout).bindRecyclerView(createMultiTypeAdapter());
        onInitLoaderLayout(mLoaderLayout);
        mLoaderLayout.bind(mPagingLoader, getViewLifecycleOwner());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so the next view's showContent binds a new RecyclerView and
        // adapter instead of returning early.
        mListView = null;
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        pauseListVideo();
    }

    protected boolean supportAutoPlay() {
        return PrefUtils.isAutoPlayEnabled();
    }

    /** Lets an AutoPlayRecyclerView list play the most visible video, if supportAutoPlay(). */
    protected void checkVideoAutoPlay() {
        if (mListView instanceof AutoPlayRecyclerView) {
            ((AutoPlayRecyclerView) mListView).setAutoPlay(supportAutoPlay());
        }
    }

    protected void stopVideoPlay() {
        pauseListVideo();
    }

    /**
     * Only the list's own videos: a subclass's stopVideoPlay is not run when the page is hidden,
     * since a detail page hands its playing video on to the float player in its own onSupportInvisible.
     */
    private void pauseListVideo() {
        if (mListView instanceof AutoPlayRecyclerView) {
            ((AutoPlayRecyclerView) mListView).setAutoPlay(false);
            ((AutoPlayRecyclerView) mListView).pausePlay();
        }
    }
}
