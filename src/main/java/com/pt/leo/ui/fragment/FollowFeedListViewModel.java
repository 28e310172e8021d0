/*
 * Holds the follow tab's recommendation lists as LiveData and fetches them with two RxJava
 * requests that run on the io scheduler and deliver on the main thread, so setValue is always
 * called on the main thread. requestRecommends guards itself with a flag, so the two requests go
 * out at most once per ViewModel. The users list is built from feed item authors by authorsOf.
 * Both subscriptions live in one CompositeDisposable that onCleared clears. The follow-changed
 * flag is plain state that callers set and read; nothing here changes it.
 */
package com.pt.leo.ui.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.TopicRequest;
import com.pt.leo.api.model.Author;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The follow tab's state: the users and topics recommended to follow while the tab is empty, and
 * whether a follow was made there (the tab then reloads when shown again).
 */
public class FollowFeedListViewModel extends ViewModel {
    private static final String TAG = "FollowFeedListViewModel";

    private final MutableLiveData<List<ProfileInfo>> mRecommendUsers = new MutableLiveData<>();
    private final MutableLiveData<List<Topic>> mRecommendTopics = new MutableLiveData<>();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Set before the requests start and never reset, so a failed load is not retried by a later
     * call on this ViewModel.
     */
    private boolean mRecommendsRequested;
    private boolean mFollowStateChanged;

    public void setFollowStateChanged(boolean changed) {
        mFollowStateChanged = changed;
    }

    public boolean isFollowStateChanged() {
        return mFollowStateChanged;
    }

    public LiveData<List<ProfileInfo>> getRecommendUsers() {
        return mRecommendUsers;
    }

    public LiveData<List<Topic>> getRecommendTopics() {
        return mRecommendTopics;
    }

    /**
     * Loads the recommendations once: the hot topics (/recommend/hotTag), and as users the other
     * authors of the recommend feed (the API has no user recommendation).
     */
    public void requestRecommends() {
        if (mRecommendsRequested) {
            return;
        }
        mRecommendsRequested = true;
        // Topics: a failed check or null data leaves the LiveData as it was, and an error is only
        // logged.
        mCompositeDisposable.add(new TopicRequest().requestTopicList(ApiUrl.ContentUrl.URL_FOLLOW_RECOMMEND, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
                        mRecommendTopics.setValue(result.data.items);
                    }
                }, e -> MyLog.e(e, TAG + " recommend topics")));
        mCompositeDisposable.add(new BaseRequest()
                .requestListResult("GET", ApiUrl.ContentUrl.URL_RECOMMEND, null, FeedItem.createListResponseBodyMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // items is checked too because authorsOf iterates it and would throw on null.
                    if (ResponseHelper.checkSuccessAuto(result) && result.data != null && result.data.items != null) {
                        mRecommendUsers.setValue(authorsOf(result.data.items));
                    }
                }, e -> MyLog.e(e, TAG + " recommend users")));
    }

    /**
     * A LinkedHashMap keyed by userId keeps first-seen order and drops duplicates: items by
     * authors A, B, A give [A, B]. Items without an author, and authors for whom isUserSelf is
     * true, are skipped. Only id, nickname and avatar are copied into each new ProfileInfo.
     */
    private static List<ProfileInfo> authorsOf(List<FeedItem> items) {
        Map<String, ProfileInfo> users = new LinkedHashMap<>();
        for (FeedItem item : items) {
            Author author = item.author;
            if (author != null && !users.containsKey(author.userId)
                    && !UserSelfRepository.getInstance().isUserSelf(author.userId)) {
                ProfileInfo profile = new ProfileInfo();
                profile.userId = author.userId;
                profile.nickname = author.authorName;
                profile.headUrl = author.authorAvatarUrl;
                users.put(author.userId, profile);
            }
        }
        return new ArrayList<>(users.values());
    }

    @Override
    protected void onCleared() {
        // Disposes the pending requests so their callbacks do not set values after the ViewModel
        // is cleared.
        mCompositeDisposable.clear();
    }
}
