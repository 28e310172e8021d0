/*
 * Adds pending-post rows to the recommend feed. It observes PublishPostManager's pending posts
 * and, whenever they change, tells the FeedListRepository for this url to redraw. The adapter
 * gains a renderer for those rows. The loader is a FeedRecommendListLoader built from the
 * repository looked up with the same arguments.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.PublishPostManager;
import com.pt.leo.ui.itemview.PublishPostItemBinder;
import com.pt.leo.ui.loader.FeedRecommendListLoader;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;

/**
 * The recommend tab: the posts still being published head the feed (a published one is put at
 * the top of the list by PublishPostManager).
 */
public class RecommendFeedListFragment extends MainFeedListFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PublishPostManager.getInstance().getPendPostLiveData().observe(getViewLifecycleOwner(), posts -> {
            // Looked up with the same url and null arguments as in createLoader.
            FeedListRepository repository = FeedListRepository.getInstance(mUrl, null);
            // Before the first page has loaded there is no data, so the change is skipped.
            if (repository.getDataLiveData().getValue() != null) {
                repository.notifyDataSetChanged();
                // A row added or swapped at the top stays in view while the list is at its top.
                if (mRecyclerView != null
                        && ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() <= 0) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = super.createMultiTypeAdapter();
        adapter.registerRenderer(new PublishPostItemBinder(getContext()));
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        return new FeedRecommendListLoader(FeedListRepository.getInstance(mUrl, null));
    }
}
