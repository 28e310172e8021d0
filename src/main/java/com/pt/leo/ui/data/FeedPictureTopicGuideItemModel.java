/*
 * Adds nothing to FeedItemModel; only its class sets it apart from the picture card without the
 * guide.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.FeedItem;

/**
 * A picture feed card headed by its topic guide.
 */
public class FeedPictureTopicGuideItemModel extends FeedItemModel {
    public FeedPictureTopicGuideItemModel(@NonNull FeedItem feedItem) {
        super(feedItem);
    }
}
