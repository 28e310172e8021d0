/*
 * Holds the last changed comment in one static LiveData, so every screen observing it is handed
 * each change and, on starting to observe, the latest one.
 */
package com.pt.leo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pt.leo.api.model.Comment;

/**
 * Shares a comment changed on one screen (e.g. liked) with the other screens showing it.
 */
public class GlobalFeedItemRepository {
    private static final MutableLiveData<Comment> sCommentLiveData = new MutableLiveData<>();

    /** Main thread only. */
    public static void setComment(Comment comment) {
        // setValue is why callers must be on the main thread.
        sCommentLiveData.setValue(comment);
    }

    /** The comment last changed. */
    public static LiveData<Comment> getCommentLiveData() {
        return sCommentLiveData;
    }
}
