/*
 * Pages through the replies of one comment on top of PagingRepository. Each page request sends
 * that comment's id and the page number to the replies call, and getComment returns the parent
 * comment.
 */
package com.pt.leo.repository;

import com.pt.leo.api.CommentRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataList;

import io.reactivex.Single;

/**
 * The replies under one first-level comment, page by page.
 */
public class CommentReplyListRepository extends PagingRepository<Comment> {
    private final Comment mComment;

    public CommentReplyListRepository(Comment comment) {
        mComment = comment;
    }

    public Comment getComment() {
        return mComment;
    }

    @Override
    protected Single<BaseResult<DataList<Comment>>> requestList(int pageNum) {
        return new CommentRequest().requestReplies(mComment.id, pageNum);
    }
}
