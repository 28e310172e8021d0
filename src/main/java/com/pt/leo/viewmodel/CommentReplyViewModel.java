/*
 * Backs the reply page. The loader pages replies from a CommentReplyListRepository built on the
 * head comment, while posting, liking and deleting go through CommentRepository and are tracked in
 * one CompositeDisposable that onCleared clears. Posting takes two steps when the replied
 * comment's draft holds media: updatePublish2rdComment records the target and text, and a later
 * uploadMediaFile call uploads the media through FDSClientUtil and only then posts. Successful
 * posts and deletes adjust the head comment's replyCount, share it through
 * GlobalFeedItemRepository and reload the list.
 */
package com.pt.leo.viewmodel;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pt.leo.App;
import com.pt.leo.R;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.fds.FDSClientUtil;
import com.pt.leo.repository.CommentReplyListRepository;
import com.pt.leo.repository.CommentRepository;
import com.pt.leo.repository.GlobalFeedItemRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.comment.CommentPublishCache;
import com.pt.leo.ui.data.LocalMediaInfo;
import com.pt.leo.ui.loader.CommentReplyListLoader;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * State of the reply page of one first-level comment: its replies, posting a reply (with media
 * uploaded first), the reply drafts per replied comment, liking and deleting replies, and the
 * "open the input for this comment" event.
 */
public class CommentReplyViewModel extends ViewModel {
    private static final String TAG = "CommentReplyViewModel";
    /** The file-store service type of comment media. */
    private static final int UPLOAD_SERVICE_TYPE = 2;

    private final Comment mComment;
    private final CommentReplyListLoader mLoader;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final MutableLiveData<Comment> mKeyboardLiveData = new MutableLiveData<>();
    /**
     * Set only through setFragmentVisibleState; it holds no value until the first call.
     */
    private final MutableLiveData<Boolean> mFragmentVisibleState = new MutableLiveData<>();
    /** The reply waiting for its media upload. */
    private Comment mPendingReplyTo;
    /**
     * Text of the waiting reply, stored together with mPendingReplyTo until uploadMediaFile reads
     * it.
     */
    private String mPendingText;

    /**
     * comment heads the list; comment2TopId, when set, is the reply shown first (e.g. from a
     * message). entranceType tells where the page was opened from.
     */
    public CommentReplyViewModel(int entranceType, String comment2TopId, Comment comment) {
        MyLog.d(TAG, "entrance " + entranceType);
        mComment = comment;
        // comment2TopId is handed to the loader only; the view model keeps no other use of it.
        mLoader = new CommentReplyListLoader(new CommentReplyListRepository(comment), comment2TopId);
    }

    public ItemModelLoader getLoader() {
        return mLoader;
    }

    /** Each comment posted here opens the input to reply to it. */
    public LiveData<Comment> getKeyboardLiveData() {
        return mKeyboardLiveData;
    }

    /**
     * Uses setValue, so callers must be on the main thread; LiveData delivers every call, even the
     * same comment twice.
     */
    public void setKeyboardLiveData(Comment comment) {
        mKeyboardLiveData.setValue(comment);
    }

    public LiveData<Boolean> getFragmentVisibleState() {
        return mFragmentVisibleState;
    }

    public void setFragmentVisibleState(boolean visible) {
        mFragmentVisibleState.setValue(visible);
    }

    /** The reply draft for a comment, made empty on first use. */
    public CommentPublishCache.PublishCache getCommentCache(String commentId) {
        // Drafts are keyed by the replied comment's id, so each target in the thread keeps its own
        // text and media.
        return CommentPublishCache.obtainWithoutPublishComment(commentId);
    }

    /**
     * Posts text as a reply to replyTo (publishType RemoteRepository.TYPE_COMMENT_REPLY). When the
     * draft for replyTo holds media, the reply waits for uploadMediaFile to upload them.
     */
    public void updatePublish2rdComment(Comment replyTo, String text, int publishType) {
        MyLog.d(TAG, "publish type " + publishType + " to " + replyTo.id);
        // TextUtils.isEmpty treats null and "" alike, and either means a text-only reply posted at
        // once with no images or videos.
        if (TextUtils.isEmpty(getCommentCache(replyTo.id).mediaData)) {
            subscribePublish(replyTo, CommentRepository.reply(replyTo, mComment.id, text, null, null));
        } else {
            // Only one waiting reply is held: a second media reply before uploadMediaFile replaces
            // the first target and text.
            mPendingReplyTo = replyTo;
            mPendingText = text;
        }
    }

    /**
     * Uploads the media (LocalMediaInfo.toJson form) of the waiting reply, then posts it.
     */
    public void uploadMediaFile(String mediaData, String uploadTag) {
        // The target is taken and cleared before the upload starts, so a later call needs a new
        // updatePublish2rdComment first.
        Comment replyTo = mPendingReplyTo;
        String text = mPendingText;
        mPendingReplyTo = null;
        List<LocalMediaInfo> medias = LocalMediaInfo.fromJson(mediaData);
        MyLog.d(TAG, "upload " + medias.size() + " media " + uploadTag);
        Single<BaseResult<Comment>> publish;
        // mediaTypeOf picks one path for the whole list. Video uploads become the reply's videos
        // argument; anything else is uploaded as images and becomes its images argument.
        if (CommentPublishCache.mediaTypeOf(medias) == LocalMediaInfo.TYPE_VIDEO) {
            // The progress callback only logs loaded and total.
            publish = FDSClientUtil.uploadVideo(App.getContext(), medias, UPLOAD_SERVICE_TYPE,
                    (loaded, total) -> MyLog.d(TAG, "uploaded " + loaded + " total " + total))
                    .flatMap(videos -> CommentRepository.reply(replyTo, mComment.id, text, null, videos));
        } else {
            // Images are uploaded with no progress callback.
            publish = FDSClientUtil.uploadImages(App.getContext(), medias, UPLOAD_SERVICE_TYPE, null)
                    .flatMap(images -> CommentRepository.reply(replyTo, mComment.id, text, images, null));
        }
        // Upload and post form one Single through flatMap, so an upload failure reaches the error
        // branch in subscribePublish and no reply is posted.
        subscribePublish(replyTo, publish);
    }

    /**
     * On success the draft goes, the count rises and the list reloads; a failure toasts why.
     */
    private void subscribePublish(Comment replyTo, Single<BaseResult<Comment>> publish) {
        // Results are handled on the main thread because they show toasts and touch the loader and
        // the head comment. The subscription joins mCompositeDisposable so that onCleared disposes
        // a post still in flight.
        mCompositeDisposable.add(publish.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // checkSuccessAuto decides success from the BaseResult. Otherwise the server's desc is
            // shown, or the generic failure text when desc is empty.
            if (ResponseHelper.checkSuccessAuto(result)) {
                ToastHelper.show(App.getContext(), R.string.comment_publish_success, Toast.LENGTH_SHORT);
                // The draft for replyTo.id is cleared only on success, so a failed post leaves its
                // text and media in the draft.
                CommentPublishCache.clearWithoutPublishCommentCache(replyTo.id);
                // The count is raised locally (e.g. 5 replies become 6), and the head comment is
                // shared so other holders of it get the new count.
                mComment.replyCount++;
                GlobalFeedItemRepository.setComment(mComment);
                mLoader.start(true);
            } else {
                ToastHelper.show(App.getContext(), TextUtils.isEmpty(result.desc)
                        ? App.getContext().getString(R.string.comment_publish_failed) : result.desc, Toast.LENGTH_SHORT);
            }
        }, e -> {
            // Upload and network errors arrive here; the exception is logged and the user gets the
            // generic failure toast.
            MyLog.e(e, TAG + " publish reply failed");
            ToastHelper.show(App.getContext(), R.string.comment_publish_failed, Toast.LENGTH_SHORT);
        }));
    }

    public void likeComment(boolean isLike, Comment comment) {
        // Hands mCompositeDisposable over with the comment and new like state; nothing here
        // changes counts or reloads the list.
        CommentRepository.updateCommentLikeStatus(mCompositeDisposable, comment, isLike);
    }

    /**
     * Deletes one's own reply, then reloads the list.
     */
    public void deleteComment2rd(String commentId) {
        // On success the head comment's replyCount drops (e.g. 6 to 5), is shared and the list
        // reloads. A refusal toasts the server's desc, and a thrown error toasts the network-error
        // text.
        mCompositeDisposable.add(CommentRepository.deleteComment(commentId).subscribe(result -> {
            if (ResponseHelper.checkSuccessAuto(result)) {
                ToastHelper.show(App.getContext(), R.string.comment_deleted, Toast.LENGTH_SHORT);
                mComment.replyCount--;
                GlobalFeedItemRepository.setComment(mComment);
                mLoader.start(true);
            } else {
                ToastHelper.show(App.getContext(), result.desc, Toast.LENGTH_SHORT);
            }
        }, e -> ToastHelper.show(App.getContext(), R.string.empty_network_error, Toast.LENGTH_SHORT)));
    }

    @Override
    protected void onCleared() {
        // clear() disposes every pending post, upload and delete before the loader is stopped.
        mCompositeDisposable.clear();
        mLoader.stop();
    }
}
