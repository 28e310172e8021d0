/*
 * Holds the state of one detail page across configuration changes, along with the page's requests.
 * The constructor works out the player height from the item's video size. The fragment gets a
 * comment loader from getLoader, sends like, dislike, comment and delete requests through this
 * class, and observes LiveData for visibility, going back and opening the comment editor. Every
 * request is added to one CompositeDisposable, and onCleared also stops the loader, so none of
 * them outlives the page.
 */
package com.pt.leo.ui.fragment;

import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pt.leo.App;
import com.pt.leo.R;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.repository.CommentListRepository;
import com.pt.leo.repository.CommentRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.loader.FeedDetailListLoader;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * State of one detail page: the item and its comment loader, like/dislike, comment publishing,
 * and the page events (visible, go back, open the comment editor, list scrolled to top).
 */
public class FeedDetailItemViewModel extends ViewModel {
    private static final String TAG = "FeedDetailItemViewModel";

    /**
     * Id of the page's item; publishComment posts against this id, not against mFeedItem.id.
     */
    private final String mContentId;
    /**
     * Comment id handed to CommentListRepository when the loader is built.
     */
    private final String mTopComment2Id;
    /**
     * The like, dislike and comment methods change counts on this object in place, so every holder
     * of the same object sees them.
     */
    private FeedItem mFeedItem;
    private FeedDetailListLoader mLoader;
    /**
     * Starts true, as a new list shows its top.
     */
    private boolean mRecyclerViewOnTop = true;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final MutableLiveData<Boolean> mFragmentVisibleState = new MutableLiveData<>();
    private final MutableLiveData<Integer> mVideoHeight = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mGoBackLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mKeyboardLiveData = new MutableLiveData<>();

    public FeedDetailItemViewModel(String contentId, FeedItem feedItem, String topComment2Id) {
        mContentId = contentId;
        mFeedItem = feedItem;
        mTopComment2Id = topComment2Id;
        // The player takes the screen width and the video's proportion, at most 2/3 of the screen height.
        if (feedItem != null && feedItem.videoInfo != null && feedItem.videoInfo.width > 0) {
            // Skipped when there is no video or its width is 0, which also keeps the division
            // below from dividing by zero; mVideoHeight then stays unset.
            DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
            // E.g. a 1080 px wide screen and a 1920x1080 video give 1080*1080/1920 = 607; a
            // 1080x1920 video gives 1920, capped at 1560 on a 2340 px tall screen.
            int height = metrics.widthPixels * feedItem.videoInfo.height / feedItem.videoInfo.width;
            mVideoHeight.setValue(Math.min(height, metrics.heightPixels * 2 / 3));
        }
    }

    /**
     * The comment loader of the page's item, built on the first call.
     */
    public FeedDetailListLoader getLoader(FeedItem feedItem) {
        // Built once, from the item of the first call; later calls return the same loader whatever
        // item they pass.
        if (mLoader == null) {
            mLoader = new FeedDetailListLoader(new CommentListRepository(feedItem, mTopComment2Id));
        }
        return mLoader;
    }

    public String getContentId() {
        return mContentId;
    }

    public FeedItem getFeedItem() {
        return mFeedItem;
    }

    public void setFeedItem(FeedItem feedItem) {
        mFeedItem = feedItem;
    }

    public CompositeDisposable getCompositeDisposable() {
        return mCompositeDisposable;
    }

    public LiveData<Boolean> getFragmentVisibleState() {
        return mFragmentVisibleState;
    }

    public void setFragmentVisibleState(boolean visible) {
        mFragmentVisibleState.setValue(visible);
    }

    public LiveData<Integer> getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * True closes the page.
     */
    public LiveData<Boolean> getGoBackLiveData() {
        return mGoBackLiveData;
    }

    public void goBack() {
        mGoBackLiveData.setValue(true);
    }

    /**
     * True opens the comment editor (with its keyboard).
     */
    public LiveData<Boolean> getKeyboardLiveData() {
        return mKeyboardLiveData;
    }

    /**
     * A one-shot event: observers get true at once, and the value rests at false so that a later
     * observer does not open the editor again.
     */
    public void showKeyboard() {
        mKeyboardLiveData.setValue(true);
        mKeyboardLiveData.setValue(false);
    }

    public boolean isRecyclerViewOnTop() {
        return mRecyclerViewOnTop;
    }

    public void setRecyclerViewOnTop(boolean onTop) {
        mRecyclerViewOnTop = onTop;
    }

    /**
     * Likes or unlikes the item: the counts change here at once (a like drops a dislike) and the
     * server's counts replace them when it answers.
     */
    public void updateLikeStatus(boolean isLike) {
        FeedItem item = mFeedItem;
        // E.g. liking while disliked turns likeCount 10 and dislikeCount 3 into 11 and 2 before
        // the server answers.
        item.likeCount += isLike ? 1 : -1;
        item.isLike = isLike;
        if (isLike && item.isDislike) {
            item.isDislike = false;
            item.dislikeCount--;
        }
        // The callback captured item, so the reply updates that object even if setFeedItem has
        // replaced mFeedItem meanwhile.
        mCompositeDisposable.add(new FeedDetailRequest().updateLike(item.id, isLike)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> updateCounts(item, result), throwable -> MyLog.e(throwable, TAG + " like failed")));
    }

    /**
     * Dislikes or takes back a dislike, the same way; a dislike drops a like.
     */
    public void updateDislikeStatus(boolean isDislike) {
        FeedItem item = mFeedItem;
        item.dislikeCount += isDislike ? 1 : -1;
        item.isDislike = isDislike;
        if (isDislike && item.isLike) {
            item.isLike = false;
            item.likeCount--;
        }
        mCompositeDisposable.add(new FeedDetailRequest().updateDislike(item.id, isDislike)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> updateCounts(item, result), throwable -> MyLog.e(throwable, TAG + " dislike failed")));
    }

    private static void updateCounts(FeedItem item, BaseResult<FeedItem> result) {
        // The counts are replaced only by a successful result with data; after a failure or an
        // error the local counts stay as they are.
        if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
            item.isLike = result.data.isLike;
            item.likeCount = result.data.likeCount;
            item.isDislike = result.data.isDislike;
            item.dislikeCount = result.data.dislikeCount;
        }
    }

    /**
     * Publishes a comment on the item with its pictures or uploaded videos; the LiveData gets the
     * server's result (a failed one when the request fails).
     */
    public <M> LiveData<BaseResult> publishComment(String text, List<Image> images, List<M> medias) {
        // A new LiveData for each call, so each caller observes only its own comment's result.
        MutableLiveData<BaseResult> resultLiveData = new MutableLiveData<>();
        mCompositeDisposable.add(new FeedDetailRequest().addComment(mContentId, text, images, medias)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (ResponseHelper.checkSuccessAuto(result)) {
                        // The count goes up only after the server confirms, unlike likes.
                        mFeedItem.commentCount++;
                    }
                    resultLiveData.setValue(result);
                }, throwable -> {
                    MyLog.e(throwable, TAG + " publish comment failed");
                    // An empty BaseResult is posted on error, so observers get exactly one value
                    // either way.
                    resultLiveData.setValue(new BaseResult());
                }));
        return resultLiveData;
    }

    /**
     * Sends a like or unlike of a comment; the comment row has already changed its own count.
     */
    public void likeComment(boolean isLike, Comment comment) {
        // The request joins this page's disposable, so it ends with the page.
        CommentRepository.updateCommentLikeStatus(mCompositeDisposable, comment, isLike);
    }

    /**
     * Deletes one's own comment, then reloads the comments.
     */
    public void delComment(String commentId) {
        mCompositeDisposable.add(CommentRepository.deleteComment(commentId)
                .subscribe(result -> {
                    // The count goes down only on success; then, if a loader exists, the comment
                    // list is loaded again through start(true).
                    if (ResponseHelper.checkSuccessAuto(result)) {
                        mFeedItem.commentCount--;
                        ToastHelper.show(App.getContext(), R.string.comment_deleted, Toast.LENGTH_SHORT);
                        if (mLoader != null) {
                            mLoader.start(true);
                        }
                    }
                }, throwable -> ToastHelper.show(App.getContext(), R.string.empty_network_error, Toast.LENGTH_SHORT)));
    }

    @Override
    protected void onCleared() {
        // Pending requests are disposed, so their callbacks no longer touch the item or the
        // LiveData once the page is gone.
        mCompositeDisposable.clear();
        if (mLoader != null) {
            mLoader.stop();
        }
    }
}
