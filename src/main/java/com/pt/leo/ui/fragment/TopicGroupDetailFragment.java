/*
 * Shows the list for the selected topic group, with pull-to-refresh and the skeleton screen turned
 * off. It shares the activity-scoped TopicGroupViewModel, so it sees the same tab selection and
 * loader as its sibling fragments. Selecting a group calls refresh with that group's id. The list
 * base class gets its loader from the same view model. Two binders render the items: topic rows
 * and official group entries.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.R;
import com.pt.leo.ui.itemview.TopicGroupOfficialItemViewBinder;
import com.pt.leo.ui.itemview.TopicListItemViewBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;
import com.pt.leo.util.MyLog;

/**
 * 话题分组详情页
 */
public class TopicGroupDetailFragment extends RecyclerListLoaderFragment {
    private static final String TAG = "TopicGroupDetail";
    TopicGroupViewModel mTopicGroupViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope makes this the same instance the activity's other fragments use, which is
        // how the tab selection reaches this list.
        mTopicGroupViewModel = ViewModelProviders.of(getActivity()).get(TopicGroupViewModel.class);
        // The observer is tied to this fragment's lifecycle. A null selection is only logged and
        // does not trigger a refresh.
        mTopicGroupViewModel.getTabSelectLiveData().observe(this, topicGroup -> {
            if (topicGroup != null) {
                MyLog.d(TAG, "group name " + topicGroup.groupName + " id " + topicGroup.id);
                mTopicGroupViewModel.refresh(topicGroup.id);
            } else {
                MyLog.e(TAG, "group is null");
            }
        });
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        loaderLayout.setEnableRefresh(false);
        loaderLayout.enableSkeletonScreen(false);
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        adapter.registerRenderer(new TopicListItemViewBinder(true, this));
        adapter.registerRenderer(new TopicGroupOfficialItemViewBinder());
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        // Reads the view model set in onCreate, so the base class must not ask for the loader
        // before onCreate has run.
        return mTopicGroupViewModel.getLoader();
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_topic_group_loader_recycle_list;
    }
}
