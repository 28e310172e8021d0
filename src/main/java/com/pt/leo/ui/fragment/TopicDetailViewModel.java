/*
 * Holds one topic's details and its feed-list loader across configuration changes.
 * requestTopicDetail starts a fetch on the IO scheduler and handles the result on the main thread.
 * That result is published through the same LiveData that getTopicDetail returns. Follow and
 * unfollow pass the cached topic to TopicRepository and republish it on success. Every
 * subscription shares one CompositeDisposable, which is cleared in onCleared.
 */
package com.pt.leo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.pt.leo.api.TopicRequest;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.TopicRepository;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.TopicDetailListLoader;
import com.pt.leo.util.MyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailViewModel extends ViewModel {
    private static final String TAG = "TopicDetailViewModel";
    /**
     * Shared by the detail fetch and the repository's follow updates, so clearing it cancels all
     * of this model's pending work at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private TopicRequest mTopicRequest = new TopicRequest();
    private MutableLiveData<Topic> mTopicLiveData = new MutableLiveData<>();
    private ItemModelLoader mPagingLoader;
    /**
     * Last topic from a successful fetch, and the object that follow and unfollow operate on. It
     * is null until a fetch returns data.
     */
    private Topic mTopic;

    public MutableLiveData<Topic> getTopicDetail() {
        return mTopicLiveData;
    }

    public MutableLiveData<Topic> requestTopicDetail(@NonNull String topicId) {
        loadTopicDetail(topicId);
        return mTopicLiveData;
    }

    private void loadTopicDetail(@NonNull String topicId) {
        mCompositeDisposable.add(mTopicRequest.requestTopicDetail(topicId).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                    // A response without data posts nothing and keeps any earlier topic.
                    if (result.data != null) {
                        mTopic = result.data;
                        mTopicLiveData.postValue(mTopic);
                    }
                }, e -> {
                    MyLog.e(e, "loadTopicDetail");
                    // Null is posted only when nothing has loaded yet, so observers can show a
                    // failure. After one success, a later error leaves the shown topic in place.
                    if (mTopic == null) {
                        mTopicLiveData.postValue(null);
                    }
                }
        ));
    }

    public LiveData<Boolean> followTopic() {
        // The repository's boolean result passes through unchanged, and on true the cached topic
        // is posted again so observers of the detail run again.
        return Transformations.map(TopicRepository.getInstance().updateTopicFollowStatus(mCompositeDisposable, mTopic, true),
                success -> {
                    if (success) {
                        mTopicLiveData.postValue(mTopic);
                    }
                    return success;
                });
    }

    public LiveData<Boolean> cancelFollowedTopic() {
        return Transformations.map(TopicRepository.getInstance().updateTopicFollowStatus(mCompositeDisposable, mTopic, false),
                success -> {
                    // Same flow as followTopic but with false, so observers also refresh after a
                    // successful unfollow.
                    if (success) {
                        mTopicLiveData.postValue(mTopic);
                    }
                    return success;
                });
    }

    @Override
    protected void onCleared() {
        // Disposes every pending fetch and follow update tied to this model.
        mCompositeDisposable.clear();
        super.onCleared();
    }

    public ItemModelLoader getLoader(@NonNull Topic topic, @NonNull String tabType) {
        createFeedListLoader(topic, tabType);
        return mPagingLoader;
    }

    private void createFeedListLoader(@NonNull Topic topic, @NonNull String tabType) {
        // The loader is built only once, so later calls with a different topic or tab get the
        // first loader unchanged.
        if (mPagingLoader == null) {
            Map<String, String> params = new HashMap<>();
            params.put("topicId", topic.id);
            // For example, topic id "42" with tab "recommended" gives params topicId=42 and
            // recType=2. Any other tab sends only topicId.
            if ("recommended".equals(tabType)) {
                params.put("recType", "2");
            }
            mPagingLoader = new TopicDetailListLoader(topic, new FeedListRepository("GET", "/content/contentByTopic", params));
        }
    }
}
