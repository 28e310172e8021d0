/*
 * Wraps a FeedItemCommentItem for a user's comment list. Rows are matched by the comment's id, and
 * only the same instance counts as unchanged.
 */
package com.pt.leo.ui.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.FeedItemCommentItem;

/**
 * One row of a user's comment list: a comment with the content it was made on.
 */
public class FeedItemCommentItemModel implements BaseItemModel {
    public final FeedItemCommentItem feedItemCommentItem;

    public FeedItemCommentItemModel(@NonNull FeedItemCommentItem feedItemCommentItem) {
        this.feedItemCommentItem = feedItemCommentItem;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // Matched by the id of the comment, not of the content. TextUtils.equals treats two null
        // ids as equal, but comment itself must not be null.
        return other instanceof FeedItemCommentItemModel && TextUtils.equals(feedItemCommentItem.comment.id,
                ((FeedItemCommentItemModel) other).feedItemCommentItem.comment.id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        // Identity only: every newly loaded list rebinds each row, even when nothing in the row
        // changed.
        return other == this;
    }
}
