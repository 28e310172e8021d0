/*
 * A separate class so the replied comment gets its own binding and is compared apart from the
 * replies.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Comment;

/**
 * The replied comment, heading the reply list.
 */
public class CommentHeaderModel extends CommentItemModel {
    public CommentHeaderModel(@NonNull Comment comment) {
        super(comment);
    }
}
