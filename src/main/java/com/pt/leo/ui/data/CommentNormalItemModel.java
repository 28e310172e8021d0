/*
 * A separate class so replies are compared apart from the header row, which also wraps a Comment.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Comment;

/**
 * One reply in the reply list.
 */
public class CommentNormalItemModel extends CommentItemModel {
    public CommentNormalItemModel(@NonNull Comment comment) {
        super(comment);
    }
}
