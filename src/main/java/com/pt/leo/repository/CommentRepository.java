/*
 * Static helpers that send comment actions to the server. The like call is fire-and-forget: it
 * subscribes itself, joins the caller's CompositeDisposable and only checks or logs the reply.
 * Reply and delete return Singles that run on io and deliver on the main thread, leaving the
 * caller to subscribe and handle the result.
 */
package com.pt.leo.repository;

import com.pt.leo.api.CommentRequest;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.Image;
import com.pt.leo.api.model.Video;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Comment actions sent to the server: like, reply and delete. The Singles answer on the main
 * thread.
 */
public class CommentRepository {
    private static final String TAG = "CommentRepository";

    /**
     * Sends a like or unlike; the caller has already changed the comment's own flag and count.
     */
    public static void updateCommentLikeStatus(CompositeDisposable disposable, Comment comment, boolean isLike) {
        // Nothing is rolled back on failure, so the caller's change to the flag and count stays; a
        // failed reply only reaches checkSuccessAuto or the log.
        disposable.add(new FeedDetailRequest().likeComment(comment.id, isLike)
                .subscribeOn(Schedulers.io())
                .subscribe(ResponseHelper::checkSuccessAuto, e -> MyLog.e(e, TAG + " like comment failed")));
    }

    public static Single<BaseResult<Comment>> reply(Comment replyTo, String topCommentId, String text,
                                                    List<Image> pictures, List<Video> videos) {
        // Sends the id of the comment being answered together with topCommentId, the text and any
        // attached pictures and videos.
        return new CommentRequest().reply(replyTo.id, topCommentId, text, pictures, videos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<BaseResult> deleteComment(String commentId) {
        return new FeedDetailRequest().deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
