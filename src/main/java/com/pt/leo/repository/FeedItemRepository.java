/*
 * Wraps one content item's server calls. Each instance is made through createInstance with a
 * detail path and an id. getFeedItemLiveData starts the detail fetch on first use and posts the
 * result, and mLoading and mLoaded stop repeat fetches. Deleting posts the id to a process-wide
 * LiveData shared by all instances, so any list can drop the item. The favourite and share helpers
 * are static and take the item and the caller's CompositeDisposable.
 */
package com.pt.leo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One content item on the server: its detail from a detail path (getVideoInfo, getPictureInfo,
 * getArticleInfo), its deletion, favourite state and share count.
 */
public class FeedItemRepository {
    private static final String TAG = "FeedItemRepository";
    /**
     * Static, so observers see deletions made through any instance. It holds only the latest id,
     * and a new observer receives the last value posted.
     */
    private static final MutableLiveData<String> sDeletedContentLiveData = new MutableLiveData<>();

    private final String mPath;
    private final String mContentId;
    private final MutableLiveData<FeedItem> mFeedItemLiveData = new MutableLiveData<>();
    /**
     * mLoading is true from the request until either callback runs; mLoaded turns true only on a
     * successful reply with data.
     */
    private boolean mLoading;
    private boolean mLoaded;

    private FeedItemRepository(String path, String contentId) {
        mPath = path;
        mContentId = contentId;
    }

    public static FeedItemRepository createInstance(String path, String contentId) {
        return new FeedItemRepository(path, contentId);
    }

    /**
     * The first call fetches the item from the detail path.
     */
    public LiveData<FeedItem> getFeedItemLiveData() {
        // After a failed fetch both flags are false again, so the next call retries the request.
        if (!mLoading && !mLoaded) {
            mLoading = true;
            // The subscription is not kept anywhere. postValue is needed because the result
            // arrives on the io scheduler.
            new FeedDetailRequest().requestFeedItem(mPath, mContentId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        mLoading = false;
                        // A failed or empty reply posts nothing, so observers receive no value.
                        if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
                            mLoaded = true;
                            mFeedItemLiveData.postValue(result.data);
                        }
                    }, throwable -> {
                        mLoading = false;
                        MyLog.e(throwable, TAG + " request detail failed " + mContentId);
                    });
        }
        return mFeedItemLiveData;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * A single item has nothing more to load once it is fetched.
     */
    public boolean hasLoadedAllItems() {
        return mLoaded;
    }

    /**
     * The author deletes the content; type is its content type. Once deleted, its id is posted
     * to getDeletedContentLiveData().
     */
    public Single<BaseResult> deleteContent(int type) {
        // No scheduler is set here, so the call runs wherever the caller subscribes. Only
        // CODE_SUCCESS posts the id, and postValue allows that from any thread.
        return new FeedDetailRequest().deleteContent(mContentId, type).doOnSuccess(result -> {
            if (result.code == BaseResult.CODE_SUCCESS) {
                sDeletedContentLiveData.postValue(mContentId);
            }
        });
    }

    /**
     * The id of the content last deleted, for the lists that still hold it.
     */
    public static LiveData<String> getDeletedContentLiveData() {
        return sDeletedContentLiveData;
    }

    /**
     * Adds the item to, or removes it from, the user's favourites on the server.
     */
    public static void updateFeedItemFavoriteStatus(boolean isAdd, CompositeDisposable disposable, FeedItem item) {
        // Fire-and-forget: the reply is only checked or logged, and the item itself is not changed
        // here.
        disposable.add(new FeedDetailRequest().updateFavorite(item.id, isAdd)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> ResponseHelper.checkSuccessAuto(result),
                        throwable -> MyLog.e(throwable, TAG + " favorite failed " + item.id)));
    }

    /**
     * Counts one share of the item here at once and on the server, whose count then replaces ours.
     */
    public static void requestShareAddCount(CompositeDisposable disposable, FeedItem item) {
        // Raised at once on the calling thread so the new count shows before the server answers.
        // For example, 4 becomes 5; the server's value then replaces it on success, and on failure
        // the local 5 stays.
        item.shareCount++;
        disposable.add(new FeedDetailRequest().incrShareCount(item.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
                        // Written on the main thread, since the result is observed there.
                        item.shareCount = result.data.shareCount;
                    }
                }, throwable -> MyLog.e(throwable, TAG + " share count failed " + item.id)));
    }
}
