/*
 * Adds nothing to FeedItemModel; only its class sets it apart from the article card without the
 * guide.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.FeedItem;

/**
 * A article feed card headed by its topic guide.
 */
public class FeedArticleTopicGuideItemModel extends FeedItemModel {
    public FeedArticleTopicGuideItemModel(@NonNull FeedItem feedItem) {
        super(feedItem);
    }
}
