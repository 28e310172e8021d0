/*
 * Wraps a Comment and matches rows by exact class and comment id.
 */
package com.pt.leo.ui.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Comment;

/**
 * A first-level comment row of the detail page; its subclasses are the rows of the reply list.
 */
public class CommentItemModel implements BaseItemModel {
    public final Comment mComment;

    public CommentItemModel(@NonNull Comment comment) {
        mComment = comment;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // The exact class check keeps a header and a reply with the same id apart.
        // TextUtils.equals treats two null ids as equal.
        return other.getClass() == getClass() && TextUtils.equals(mComment.id, ((CommentItemModel) other).mComment.id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        Comment that = ((CommentItemModel) other).mComment;
        // Only the like state, like count and reply count are compared, so a change in any other
        // field of the comment does not rebind the row.
        return that.isLike == mComment.isLike && that.likeCount == mComment.likeCount && that.replyCount == mComment.replyCount;
    }
}
