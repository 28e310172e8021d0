/*
 * Runs each published post through two steps: upload its media (video or pictures, or none for
 * other content types) with FDSClientUtil and add the returned media as JSON to the publish
 * params, then POST them. The pending list holds every post not yet published, newest first, and
 * each change of state or progress reposts a copy to LiveData. A success drops the post from the
 * list and hands the returned FeedItem to the shared recommend list; a failure keeps the post,
 * marked failed, for retry.
 */
package com.pt.leo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pt.leo.App;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.PublishPostInfo;
import com.pt.leo.fds.FDSClientUtil;
import com.pt.leo.util.JsonHelper;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Publishes posts in the background: a queued post uploads its pictures or video through
 * FDSClientUtil, then goes to /content/publishContent. The posts not published yet (uploading or
 * failed), newest first, are kept for the recommend feed, which gets each published post at its
 * top. Called on the main thread.
 */
public class PublishPostManager {
    private static final String TAG = "PublishPostManager";
    /** wsServiceType of post media (comment media use 2). */
    private static final int UPLOAD_SERVICE_TYPE = 1;

    /**
     * Made lazily, under the class lock, by getInstance.
     */
    private static PublishPostManager sInstance;

    /**
     * Touched only on the main thread: the upload's callbacks and progress updates hop there
     * first.
     */
    private final List<PublishPostInfo> mPendPostList = new ArrayList<>();
    private final MutableLiveData<List<PublishPostInfo>> mPendPostLiveData = new MutableLiveData<>();

    public static synchronized PublishPostManager getInstance() {
        if (sInstance == null) {
            sInstance = new PublishPostManager();
        }
        return sInstance;
    }

    /** The posts not published yet, newest first. */
    public List<PublishPostInfo> getPendPostList() {
        // A copy, so callers cannot change the pending list itself.
        return new ArrayList<>(mPendPostList);
    }

    /** Posts getPendPostList() whenever a post is queued, progresses, fails or is published. */
    public LiveData<List<PublishPostInfo>> getPendPostLiveData() {
        return mPendPostLiveData;
    }

    /** Queues the post and starts its upload. */
    public void publish(PublishPostInfo post) {
        // Index 0 keeps the newest post first.
        mPendPostList.add(0, post);
        upload(post);
    }

    /** Uploads a failed post again. */
    public void retry(PublishPostInfo post) {
        // Posts that are uploading or done are ignored, so a second tap cannot start a second
        // upload of the same post.
        if (post.state == PublishPostInfo.STATE_FAILED) {
            upload(post);
        }
    }

    private void upload(PublishPostInfo post) {
        // Reset before posting, so a retried post shows 0 rather than its old percent.
        post.state = PublishPostInfo.STATE_UPLOADING;
        post.progress = 0;
        notifyPendPostChanged();
        // Heard on the upload thread: each new percent is handed to the main thread once.
        int[] reported = {0};
        FDSClientUtil.FileUploadListener listener = (loaded, total) -> {
            // Example: loaded 512 of total 2048 gives 512 * 100 / 2048 = 25; multiplying first
            // keeps the percent from being cut to 0 before scaling.
            int progress = (int) (loaded * 100 / total);
            // Only a changed percent is scheduled, so many byte callbacks yield at most one
            // main-thread update per percent.
            if (progress != reported[0]) {
                reported[0] = progress;
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    post.progress = progress;
                    notifyPendPostChanged();
                });
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_CONTENT_TYPE, String.valueOf(post.contentType));
        params.put(ApiUrl.PARAM_DESC, post.desc);
        // The topic id is sent only when a topic was picked.
        if (post.topic != null) {
            params.put(ApiUrl.PARAM_TOPIC_ID, post.topic.id);
        }
        Single<Map<String, String>> withMedia;
        if (post.contentType == ApiUrl.CONTENT_TYPE_VIDEO) {
            withMedia = FDSClientUtil.uploadVideo(App.getContext(), post.medias, UPLOAD_SERVICE_TYPE, listener)
                    .map(videos -> {
                        // Adds the uploaded media to the same params map, which flatMap then
                        // passes to the publish request.
                        params.put(ApiUrl.PARAM_VIDEOS, JsonHelper.toJson(videos));
                        return params;
                    });
        } else if (post.contentType == ApiUrl.CONTENT_TYPE_PICTURE) {
            withMedia = FDSClientUtil.uploadImages(App.getContext(), post.medias, UPLOAD_SERVICE_TYPE, listener)
                    .map(pictures -> {
                        params.put(ApiUrl.PARAM_PICTURES, JsonHelper.toJson(pictures));
                        return params;
                    });
        } else {
            // Other content types skip the upload and publish the params at once.
            withMedia = Single.just(params);
        }
        withMedia.flatMap(p -> new BaseRequest().requestSimpleResult("POST", ApiUrl.ContentUrl.URL_PUBLISH_CONTENT,
                p, FeedItem.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
                        // Added under its pending row before that goes, so the list keeps it in view.
                        post.state = PublishPostInfo.STATE_DONE;
                        // Creates the recommend list with no params if it does not exist yet;
                        // addFirst then ignores the item, as that list has not loaded.
                        FeedListRepository.getInstance(ApiUrl.ContentUrl.URL_RECOMMEND, null).addFirst(result.data);
                        mPendPostList.remove(post);
                        notifyPendPostChanged();
                    } else {
                        onFailed(post, result.code + " " + result.desc);
                    }
                }, e -> onFailed(post, e.toString()));
    }

    private void onFailed(PublishPostInfo post, String reason) {
        MyLog.e(TAG, "publish failed: " + reason);
        // The post stays in the pending list, where retry can restart it.
        post.state = PublishPostInfo.STATE_FAILED;
        notifyPendPostChanged();
    }

    private void notifyPendPostChanged() {
        mPendPostLiveData.setValue(getPendPostList());
    }
}
