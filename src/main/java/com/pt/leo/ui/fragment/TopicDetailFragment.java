/*
 * Shows one tab of a topic's feed: it reads the topic id and tab kind from its arguments, fetches
 * the topic through TopicDetailViewModel, and only then starts the inherited paged load. That
 * load's loader is built from the fetched topic and the tab kind. A refresh request shared with
 * the host activity through RefreshViewModel reloads this tab when it is the visible one, and the
 * tab reports completion by posting false back. The adapter registers article, picture and video
 * renderers, each also in a topic-guide form, all tagged with the entrance type derived from the
 * tab's url.
 */
package com.pt.leo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.R;
import com.pt.leo.api.model.Topic;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.itemview.FeedItemMainBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.util.MyLog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class TopicDetailFragment extends FeedListFragment {
    private static final String TAG = "NewTopicDetailFragment";
    private Topic mTopic;
    private TopicDetailViewModel mTopicDetailViewModel;
    private String mTopicType;
    private String mTopicId;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("TopicDetail");
        // Fills mTopicId and mTopicType, which startLoadContentData and createLoader read later.
        parseBundles();
    }

    private void parseBundles() { // 从frag的bundle args里，解析出topicType和topicId
        Bundle args = getArguments();

        if (args == null) {
            MyLog.i(TAG + " getTopicId args null");
            return;
        }
        // The topicId argument holds the id already cut from the page URI by the root fragment,
        // and parsing it again as a Uri keeps its last segment, so an id of 42 stays 42. With a
        // missing or empty value, both mTopicId and mTopicType stay null.
        String uriStr = args.getString("topicId");

        if (TextUtils.isEmpty(uriStr)) {
            return;
        }
        Uri uri = Uri.parse(uriStr);
        mTopicType = args.getString("param_url");
        mTopicId = uri.getLastPathSegment(); // 话题id
    }

    private String getTopicId() {
        return mTopicId;
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        mTopicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        // The page's refresh button posts true: the tab in sight reloads, then posts false to stop
        // the button's spin.
        MutableLiveData<Boolean> refreshState = ViewModelProviders.of(getActivity()).get(RefreshViewModel.class).getRefreshState();
        refreshState.observe(this, refresh -> {
            // Only the visible tab answers, so of the tabs sharing this activity-scoped state only
            // one reloads per press; false values, including this tab's own, are ignored.
            if (!refresh || !isSupportVisible()) {
                return;
            }
            // With no loader yet there is nothing to reload, so false is posted at once to stop
            // the spinner.
            if (mPagingLoader == null) {
                refreshState.setValue(false);
                return;
            }
            mLoaderLayout.startLoad(true);
            LiveData<List<BaseItemModel>> data = mPagingLoader.getDataLiveData();
            // One-shot observer: it waits for a data change that arrives while the loader is no
            // longer loading, then removes itself so later page loads do not post false again.
            data.observe(this, new Observer<List<BaseItemModel>>() {
                @Override
                public void onChanged(List<BaseItemModel> items) {
                    if (!mPagingLoader.isLoading()) {
                        data.removeObserver(this);
                        refreshState.setValue(false);
                    }
                }
            });
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

    }

    // 拿到话题后加载数据
    @Override
    protected void startLoadContentData() {
        // The parent load is held back until a topic has arrived, because createLoader hands
        // mTopic to the view model.
        if (mTopic == null) {
            mLoaderLayout.updateState(0);
            MyLog.i(TAG + " topicId: " + getTopicId());
            // Only the first non-null topic starts the parent load, and later emissions only
            // replace mTopic. A null with no topic yet moves the loader layout to state 2, while a
            // null after a topic is ignored.
            mTopicDetailViewModel.requestTopicDetail(getTopicId()).observe(this, topic -> {
                boolean firstLoad = mTopic == null;
                if (topic == null && mTopic == null) {
                    mLoaderLayout.updateState(2);
                    return;
                }
                if (topic == null) {
                    return;
                }
                mTopic = topic;
                if (firstLoad) {
                    super.startLoadContentData();
                }
            });
        } else {
            super.startLoadContentData(); // 参见父类
        }
    }


    // 继承FeedListFragment后，需要实现的方法
    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        Context context = getContext();
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        adapter.registerRenderer(FeedItemMainBinder
                .createArticleViewBinder(context, null, null, getEntranceType()));
        adapter.registerRenderer(FeedItemMainBinder
                .createPictureViewBinder(context, null, null, getEntranceType()));
        adapter.registerRenderer(FeedItemMainBinder
                .createVideoViewBinder(context, null, null, getEntranceType()));
        adapter.registerRenderer(FeedItemMainBinder
                .createArticleTopicGuideViewBinder(context, null, null, getEntranceType()));
        adapter.registerRenderer(FeedItemMainBinder
                .createPictureTopicGuideViewBinder(context, null, null, getEntranceType()));
        adapter.registerRenderer(FeedItemMainBinder
                .createVideoTopicGuideViewBinder(context, null, null, getEntranceType()));
        return adapter;
    }

    /**
     * 来自最新，推荐：newest，recommended
     */
    @Override
    protected int getEntranceType() {
        // mUrl must be non-null, since switching on a null String throws NullPointerException. For
        // example "newest" gives 12 and any other tab name gives 0.
        switch (mUrl) {
            case "recommended":
                return 11;
            case "newest":
                return 12;
        }
        return 0;
    }

    // 继承FeedListFragment后，需要实现的第二个方法
    @Override
    protected ItemModelLoader createLoader() {
        return mTopicDetailViewModel.getLoader(mTopic, mTopicType);
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        // This tab does not use the skeleton placeholder; disabling and hiding it after the
        // parent's setup overrides whatever the parent turned on.
        loaderLayout.enableSkeletonScreen(false);
        loaderLayout.hideSkeletonScreen();
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_topic_detail;
    }
}
