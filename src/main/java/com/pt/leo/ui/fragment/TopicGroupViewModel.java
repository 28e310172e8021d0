/*
 * Holds the group list, the selected group and one lazily made topic loader. The same mGroupParams
 * map is handed to the loader's repository. selectTab writes the group id into it and posts the
 * group. refresh writes the id and restarts the loader. onCleared disposes pending group requests
 * and stops the loader if one was made.
 */
package com.pt.leo.ui.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.TopicRequest;
import com.pt.leo.api.model.TopicGroup;
import com.pt.leo.repository.TopicListRepository;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.TopicListLoader;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity-scoped state of the topic square: the topic groups, the selected group tab and the
 * loader of the selected group's topics.
 */
public class TopicGroupViewModel extends ViewModel {
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final MutableLiveData<List<TopicGroup>> mTopicGroupsLiveData = new MutableLiveData<>();
    private final MutableLiveData<TopicGroup> mTabSelectLiveData = new MutableLiveData<>();
    /**
     * Holds only the group id key; each selection or refresh overwrites it.
     */
    private final Map<String, String> mGroupParams = new HashMap<>();
    private ItemModelLoader mLoader;

    /** Loads /topic/topicGroup; a failed load posts an empty list. */
    public LiveData<List<TopicGroup>> requestTopicGroups() {
        // Each call adds a new request, and every result goes into the one LiveData, so the last
        // answer to arrive replaces earlier ones.
        mCompositeDisposable.add(new TopicRequest()
                .requestListResult("GET", ApiUrl.TopicUrl.URL_TOPIC_GROUP, null, BaseRequest.listMapper(TopicGroup.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> mTopicGroupsLiveData.setValue(ResponseHelper.checkSuccessAuto(result)
                                && result.data != null && result.data.items != null ? result.data.items : Collections.emptyList()),
                        e -> {
                            MyLog.e(e, "requestTopicGroups");
                            mTopicGroupsLiveData.setValue(Collections.emptyList());
                        }));
        return mTopicGroupsLiveData;
    }

    public LiveData<TopicGroup> getTabSelectLiveData() {
        return mTabSelectLiveData;
    }

    /** The loader loads this group's topics from now on; observers of the selection reload it. */
    public void selectTab(TopicGroup topicGroup) {
        // The id is stored before the selection is posted, so an observer that reloads at once
        // sees the new group.
        mGroupParams.put(ApiUrl.PARAM_TOPIC_GROUP_ID, topicGroup.id);
        mTabSelectLiveData.setValue(topicGroup);
    }

    /** Reloads the loader with the topics of the group groupId. */
    public void refresh(String groupId) {
        mGroupParams.put(ApiUrl.PARAM_TOPIC_GROUP_ID, groupId);
        getLoader().start(true);
    }

    public ItemModelLoader getLoader() {
        // Made on first use and kept for the ViewModel's life, with this ViewModel's own params
        // map.
        if (mLoader == null) {
            mLoader = new TopicListLoader(new TopicListRepository(ApiUrl.TopicUrl.URL_TOPIC_LIST_BY_GROUP, mGroupParams), true);
        }
        return mLoader;
    }

    @Override
    protected void onCleared() {
        mCompositeDisposable.clear();
        if (mLoader != null) {
            // Only a loader that was made needs stopping.
            mLoader.stop();
        }
        super.onCleared();
    }
}
