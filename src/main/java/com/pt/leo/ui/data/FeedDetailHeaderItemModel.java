/*
 * Wraps the FeedItem of a detail page's author row. Rows are matched by feed item id, and only the
 * same instance counts as unchanged.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.FeedItem;

/**
 * The author header row of a detail page. The loader keeps one instance per page, so only
 * that instance counts as unchanged.
 */
public class FeedDetailHeaderItemModel implements BaseItemModel {
    public final FeedItem feedItem;

    public FeedDetailHeaderItemModel(@NonNull FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // Matched by feed item id. feedItem.id must not be null, because equals is called on it.
        return other instanceof FeedDetailHeaderItemModel && feedItem.id.equals(((FeedDetailHeaderItemModel) other).feedItem.id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        // Identity only: a new instance for the same item always rebinds, even when its data is
        // equal.
        return other == this;
    }
}
