/*
 * Adds nothing to FeedItemModel; only its class sets it apart from the other feed cards.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.FeedItem;

/**
 * A picture feed card.
 */
public class FeedPictureItemModel extends FeedItemModel {
    public FeedPictureItemModel(@NonNull FeedItem feedItem) {
        super(feedItem);
    }
}
