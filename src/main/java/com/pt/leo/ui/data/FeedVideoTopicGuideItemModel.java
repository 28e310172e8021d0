/*
 * Adds nothing to FeedItemModel; only its class sets it apart from the video card without the
 * guide.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.FeedItem;

/**
 * A video feed card headed by its topic guide.
 */
public class FeedVideoTopicGuideItemModel extends FeedItemModel {
    public FeedVideoTopicGuideItemModel(@NonNull FeedItem feedItem) {
        super(feedItem);
    }
}
