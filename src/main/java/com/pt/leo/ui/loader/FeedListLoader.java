/*
 * Turns each list of feed items from a FeedListRepository into view models, with optional header
 * models first and footer models last. Subclasses supply these through onCreateHeaders and
 * onCreateFooters, which are called again on every emission.
 */
package com.pt.leo.ui.loader;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.FeedItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * create feed item view models, with optional headers and footers,
 * for feed list api
 */
public class FeedListLoader extends ItemModelLoader<FeedItem> {

    protected FeedListRepository mFeedListRepository;

    /**
     * Returns null by default, meaning no headers; subclasses override to add some. The footer
     * hook below works the same way.
     */
    protected List<BaseItemModel> onCreateHeaders() {
        return null;
    }

    protected List<BaseItemModel> onCreateFooters() {
        return null;
    }

    public FeedListLoader(@NonNull FeedListRepository feedListRepository) {
        super(feedListRepository);
        mFeedListRepository = feedListRepository;
    }

    @Override
    public LiveData<List<BaseItemModel>> getDataLiveData() {
        // The mapping runs for each new value of the repository's list, so the whole output is
        // rebuilt every time.
        return Transformations.map(mFeedListRepository.getDataLiveData(), this::transformFunction);
    }

    @Override
    protected List<BaseItemModel> transformFunction(List<FeedItem> input) {

        final int dataCount = input.size();
        final List<BaseItemModel> header = onCreateHeaders();
        final int headerSize = header != null ? header.size() : 0;
        final List<BaseItemModel> footer = onCreateFooters();
        final int footerSize = footer != null ? footer.size() : 0;
        // Capacity is counted before filtering. For example, 2 headers, 10 items with one skipped
        // and no footer give 11 models in a list sized for 12.
        List<BaseItemModel> output = new ArrayList<>(dataCount + headerSize + footerSize);

        if (headerSize > 0) {
            output.addAll(header);
        }

        for (FeedItem feedItem : input) {
            // status 2 items are skipped
            if (feedItem.status != 2) {
                output.add(FeedItemModel.createFeedItemViewModel(feedItem));
            }
        }

        if (footerSize > 0) {
            output.addAll(footer);
        }

        return output;
    }

    /**
     * Forwards to the repository.
     */
    public void notifyDataSetChanged() {
        mFeedListRepository.notifyDataSetChanged();
    }
}
