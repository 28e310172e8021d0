/*
 * Pages through one content item's comments on top of PagingRepository, which holds the data
 * LiveData and the loading state. Each page request sends the item's id, the optional top comment
 * id and the page number. startLoadComments turns on the flag that callers read through
 * isLoadCommentsEnabled and triggers the first load.
 */
package com.pt.leo.repository;

import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;

import io.reactivex.Single;

/**
 * The comments of one content item, page by page. They are loaded and shown only once
 * startLoadComments has been called (when the page is shown).
 */
public class CommentListRepository extends PagingRepository<Comment> {
    private final FeedItem mFeedItem;
    private final String mTopCommentId;
    private boolean mEnableLoadComments;

    /**
     * topCommentId, when set, is the comment the list is opened at (e.g. from a message).
     */
    public CommentListRepository(FeedItem feedItem, String topCommentId) {
        mFeedItem = feedItem;
        mTopCommentId = topCommentId;
    }

    public FeedItem getContentFeedItem() {
        return mFeedItem;
    }

    /**
     * Enables the comments; loads them the first time, else posts the loaded ones again.
     */
    public void startLoadComments() {
        mEnableLoadComments = true;
        // A null value means no load has finished yet, and the isLoading check keeps a second
        // refresh from starting while one runs. Otherwise the held list is posted again so that
        // fresh observers receive it.
        if (getDataLiveData().getValue() == null && !isLoading()) {
            refresh();
        } else {
            notifyDataSetChanged();
        }
    }

    public boolean isLoadCommentsEnabled() {
        return mEnableLoadComments;
    }

    /**
     * True once a load has ended (also a failed one), so an empty list means no comments.
     */
    public boolean isLoadFinished() {
        return getDataLiveData().getValue() != null && !isLoading();
    }

    @Override
    protected Single<BaseResult<DataList<Comment>>> requestList(int pageNum) {
        return new FeedDetailRequest().requestComments(mFeedItem.id, mTopCommentId, pageNum);
    }
}
