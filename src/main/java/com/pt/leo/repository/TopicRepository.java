package com.pt.leo.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pt.leo.api.TopicRequest;
import com.pt.leo.api.model.Topic;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide cache of hot and followed topics, exposed both as LiveData and as the raw lists.
 * Each list has its own in-flight flag, so at most one network load per list runs at a time; the
 * emitters that ask while it runs wait for its result.
 */
public class TopicRepository {
    private static final TopicRepository ourInstance = new TopicRepository();

    /**
     * Copy-on-write because the lists are rewritten on an io thread while callers may iterate
     * them, and iterators see a snapshot. getHotTopicList hands out this same live list, not a
     * copy.
     */
    private List<Topic> mHotTopicList = new CopyOnWriteArrayList<>();
    private MutableLiveData<List<Topic>> mHotTopicListLiveData = new MutableLiveData<>();
    private AtomicBoolean mRequestHotTopic = new AtomicBoolean();
    private List<ObservableEmitter<List<Topic>>> mHotTopicEmitters = new CopyOnWriteArrayList<>();

    private List<Topic> mFavTopicList = new CopyOnWriteArrayList<>();
    private MutableLiveData<List<Topic>> mFavTopicListLiveData = new MutableLiveData<>();
    private AtomicBoolean mRequestFavTopicList = new AtomicBoolean(false);
    private List<ObservableEmitter<List<Topic>>> mFavTopicEmitters = new CopyOnWriteArrayList<>();

    private TopicRequest mTopicRequest = new TopicRequest();

    private TopicRepository() {
    }

    public static TopicRepository getInstance() {
        return ourInstance;
    }

    public List<Topic> getHotTopicList() {
        return mHotTopicList;
    }

    public LiveData<List<Topic>> getHotTopicListLiveData() {
        return mHotTopicListLiveData;
    }

    public LiveData<List<Topic>> requestHotTopicList() {
        actualRequestOnlineHotTopicList(null);
        return mHotTopicListLiveData;
    }

    /**
     * Deferred, so nothing runs until subscription. Without refresh, a non-empty cache is emitted
     * directly and no request is made.
     */
    public Observable<List<Topic>> requestOnlineHotTopicList(boolean refresh) {
        return Observable.create(emitter -> {
            if (refresh || mHotTopicList.isEmpty()) {
                actualRequestOnlineHotTopicList(emitter);
            } else {
                emitter.onNext(mHotTopicList);
                emitter.onComplete();
            }
        });
    }

    private void actualRequestOnlineHotTopicList(ObservableEmitter<List<Topic>> emitter) {
        // A call made while a load is already in flight starts none. Its emitter, if any, is added
        // before the flag is tested, so it receives that load's result.
        if (emitter != null) {
            mHotTopicEmitters.add(emitter);
        }
        if (mRequestHotTopic.compareAndSet(false, true)) {
            getTopicListInOnline("/topic/hotTopic", "")
                    .subscribe(newData -> {
                        // An empty response keeps the previous cache. Observers are still
                        // notified, and the emitters receive the empty list rather than the cache.
                        if (!newData.isEmpty()) {
                            mHotTopicList.clear();
                            mHotTopicList.addAll(newData);
                        }
                        // postValue is used because this callback runs on the io thread. The
                        // unmodifiable wrapper is a view over the live list, so later changes show
                        // through it.
                        mHotTopicListLiveData.postValue(Collections.unmodifiableList(mHotTopicList));
                        // Cleared before emitting so that a subscriber reacting to onNext can
                        // start the next load.
                        mRequestHotTopic.set(false);

                        answerWaiting(mHotTopicEmitters, newData, null);
                    }, e -> {
                        MyLog.e(e, "actualRequestOnlineHotTopicList");
                        mRequestHotTopic.set(false);

                        answerWaiting(mHotTopicEmitters, null, e);
                    });
        }
    }

    /**
     * Hands a finished load to every emitter that waited for it: its error if it failed, else its
     * data.
     */
    private static void answerWaiting(List<ObservableEmitter<List<Topic>>> emitters, List<Topic> data, Throwable error) {
        for (ObservableEmitter<List<Topic>> waiting : emitters) {
            emitters.remove(waiting);
            if (error != null) {
                waiting.onError(error);
            } else {
                waiting.onNext(data);
                waiting.onComplete();
            }
        }
    }

    public List<Topic> getFavTopicList() {
        return mFavTopicList;
    }

    public LiveData<List<Topic>> getFavTopicListLiveData() {
        return mFavTopicListLiveData;
    }

    public LiveData<List<Topic>> requestFavTopicList() {
        requestOnlineFavTopicList(null);

        return mFavTopicListLiveData;
    }

    /**
     * Unlike the hot list, this always goes to the network and never serves the cache.
     */
    public Observable<List<Topic>> requestOnlineFavTopicList() {
        return Observable.create(emitter -> {
            requestOnlineFavTopicList(emitter);
        });
    }

    private void requestOnlineFavTopicList(ObservableEmitter<List<Topic>> emitter) {
        // As for the hot list, an emitter that asks during a load gets that load's result.
        if (emitter != null) {
            mFavTopicEmitters.add(emitter);
        }
        if (mRequestFavTopicList.compareAndSet(false, true)) {
            getTopicListInOnline("/user/myTopic", "")
                    .subscribe(newData -> {
                        if (!newData.isEmpty()) {
                            mFavTopicList.clear();
                            mFavTopicList.addAll(newData);
                        }
                        mFavTopicListLiveData.postValue(Collections.unmodifiableList(mFavTopicList));
                        mRequestFavTopicList.set(false);

                        answerWaiting(mFavTopicEmitters, newData, null);
                    }, e -> {
                        MyLog.e(e, "requestFavTopicList");
                        mRequestFavTopicList.set(false);

                        answerWaiting(mFavTopicEmitters, null, e);
                    });
        }
    }

    /**
     * Items are taken from the result's data. The mapping runs
     * on the io thread.
     */
    private Observable<List<Topic>> getTopicListInOnline(String uri, String params) {
        return mTopicRequest.requestTopicList(uri, params)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .map(result -> result.data.items);
    }

    /**
     * The request is tied to the given composite, so disposing it drops the result. The cache,
     * topic.followed and topic.fansNum change only on success, and any error posts false.
     */
    public LiveData<Boolean> updateTopicFollowStatus(CompositeDisposable composite, @NonNull Topic topic, boolean newStatus) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        composite.add(mTopicRequest.updateTopicFollowStatus(topic.id, newStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(followResult -> {
                    boolean success = ResponseHelper.checkSuccessAuto(followResult);
                    if (success) {
                        topic.followed = newStatus;
                        topic.fansNum += newStatus ? 1 : -1;
                        if (newStatus) {
                            addFollowedTopic(topic);
                        } else {
                            removeFollowedTopic(topic);
                        }
                    }
                    result.postValue(success);
                }, e -> {
                    result.postValue(false);
                }));
        return result;
    }

    private void addFollowedTopic(Topic topic) {
        // contains relies on Topic.equals. New follows go to the top of the list.
        if (!mFavTopicList.contains(topic)) {
            mFavTopicList.add(0, topic);
            mFavTopicListLiveData.postValue(Collections.unmodifiableList(mFavTopicList));
        }
    }

    private void removeFollowedTopic(Topic topic) {
        if (mFavTopicList.contains(topic)) {
            mFavTopicList.remove(topic);
            mFavTopicListLiveData.postValue(Collections.unmodifiableList(mFavTopicList));
        }
    }
}
