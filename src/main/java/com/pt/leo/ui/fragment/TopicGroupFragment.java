/*
 * Builds the group tabs from the activity-shared TopicGroupViewModel and forwards tab selection to
 * it. Groups are requested lazily on first showing and again from the retry view. Each delivery
 * rebuilds all tabs, and the detail fragment is added once, on the first non-empty list. An empty
 * list, which is also what a failed request posts, shows the retry view.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.pt.leo.R;
import com.pt.leo.api.model.TopicGroup;
import com.pt.leo.ui.base.BaseFragment;

import java.util.List;

/**
 * The topic square: one tab per topic group (/topic/topicGroup) over a TopicGroupDetailFragment
 * that lists the selected group's topics.
 */
public class TopicGroupFragment extends BaseFragment {
    private TopicGroupViewModel mTopicGroupViewModel;
    private TabLayout mTabLayout;
    private View mRetryView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared with TopicGroupDetailFragment, which reloads on each tab selection.
        mTopicGroupViewModel = ViewModelProviders.of(getActivity()).get(TopicGroupViewModel.class);
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_topic_group;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = view.findViewById(R.id.topic_group_tabs);
        mRetryView = view.findViewById(R.id.topic_group_retry);
        // Retry returns the same LiveData that onLazyInitView observes, so its result also goes
        // through bindTopicGroups.
        mRetryView.setOnClickListener(v -> mTopicGroupViewModel.requestTopicGroups());
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads back the TopicGroup stored as the tab tag in bindTopicGroups.
                mTopicGroupViewModel.selectTab((TopicGroup) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Observed with the view's lifecycle, so updates stop once the view is gone.
        // requestTopicGroups always returns the same LiveData, so registering once here is enough.
        mTopicGroupViewModel.requestTopicGroups().observe(getViewLifecycleOwner(), this::bindTopicGroups);
    }

    /** Adding the first tab selects it, so the list is added after a group is selected. */
    private void bindTopicGroups(List<TopicGroup> topicGroups) {
        mRetryView.setVisibility(topicGroups.isEmpty() ? View.VISIBLE : View.GONE);
        // Rebuilding every tab on each delivery keeps them in the order of the latest list, and
        // selectTab runs again for the new first group.
        mTabLayout.removeAllTabs();
        for (TopicGroup topicGroup : topicGroups) {
            mTabLayout.addTab(mTabLayout.newTab().setText(topicGroup.groupName).setTag(topicGroup));
        }
        // The findChildFragment check stops a retry or a repeated delivery from stacking a second
        // detail fragment.
        if (!topicGroups.isEmpty() && findChildFragment(TopicGroupDetailFragment.class) == null) {
            loadMultipleRootFragment(R.id.topic_group_container, 0, new TopicGroupDetailFragment());
        }
    }
}
