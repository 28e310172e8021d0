/*
 * Supplies feed items to a detail screen in one of two modes fixed at construction. One mode uses
 * a feed list repository when going back to the list; the other uses a repository for a single
 * content item. getDataListLiveData maps either source to a list of FeedItemModel. The
 * PagingCallbacks methods delegate to whichever repository was chosen.
 */
package com.pt.leo.ui.loader;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.FeedItemRepository;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.data.FeedItemModel;

import java.util.ArrayList;
import java.util.List;

import me.leo.recyclerviewadaper.PagingCallbacks;

public class FeedDetailLoader implements PagingCallbacks {

    private FeedListRepository mFeedListRepository;
    private FeedItemRepository mFeedItemRepository;

    public FeedDetailLoader(String contentId, String firstContentIdStr, boolean backToFeedList) {
        // Only one of the two fields is assigned here, and the methods below branch on which one
        // is non-null.
        if (backToFeedList) {
            // In list mode firstContentIdStr is not used.
            mFeedListRepository = FeedListRepository.getInstance(contentId, null);
        } else {
            //用新的ContentId创建FeedItemRepository
            mFeedItemRepository = FeedItemRepository.createInstance(contentId, firstContentIdStr);
        }
    }

    public LiveData<List<FeedItemModel>> getDataListLiveData() {
        if (mFeedListRepository != null) {
            return Transformations.map(
                    mFeedListRepository.getDataLiveData(),
                    feedItems -> {
                        List<FeedItemModel> feedItemModels = new ArrayList<>();
                        for (FeedItem item : feedItems) {
                            feedItemModels.add(FeedItemModel.createFeedItemViewModel(item));
                        }
                        return feedItemModels;
                    }
            );
        } else {
            // Single-item mode always yields a list holding just that one model.
            return Transformations.map(
                    mFeedItemRepository.getFeedItemLiveData(),
                    feedItem -> {
                        List<FeedItemModel> feedItemModels = new ArrayList<>();
                        feedItemModels.add(FeedItemModel.createFeedItemViewModel(feedItem));
                        return feedItemModels;
                    }
            );
        }
    }

    @Override
    public boolean isLoading() {
        if (mFeedListRepository != null) {
            return mFeedListRepository.isLoading();
        } else if (mFeedItemRepository != null) {
            return mFeedItemRepository.isLoading();
        }
        // Reports not loading when neither repository is set.
        return false;
    }

    @Override
    public void onLoadMore() {
        // Only list mode pages; in single-item mode a load-more request does nothing.
        if (mFeedListRepository != null) {
            mFeedListRepository.onLoadMore();
        }
    }

    @Override
    public boolean hasLoadedAllItems() {
        if (mFeedListRepository != null) {
            return mFeedListRepository.hasLoadedAllItems();
        } else if (mFeedItemRepository != null) {
            return mFeedItemRepository.hasLoadedAllItems();
        }
        return false;
    }
}
