/*
 * Hosts TopicDetailRootFragment and passes it the intent's data URI. The fragment is added only
 * when the activity starts fresh, so a recreated screen keeps the restored one.
 */
package com.pt.leo.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.fragment.TopicDetailRootFragment;

/**
 * Host of the topic page for the deep link leo://ui/topic/detail/{topicId}?source=...
 */
public class TopicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_container);
        if (findFragment(TopicDetailRootFragment.class) == null) {
            loadRootFragment(R.id.container, TopicDetailRootFragment.newInstance(getIntent().getData()));
        }
    }
}
