/*
 * Adds TopicPickerFragment as the root of its stack, once per fresh start. A recreated activity
 * keeps the restored fragment, so the picker is not stacked twice.
 */
package com.pt.leo.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.fragment.TopicPickerFragment;

/**
 * Host of TopicPickerFragment, started for a result: RESULT_OK with the picked Topic (Parcelable)
 * in the extra "topic_picker_result", null there for "no topic"; RESULT_CANCELED on close or back.
 */
public class TopicPickerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_container);
        if (findFragment(TopicPickerFragment.class) == null) {
            loadRootFragment(R.id.container, TopicPickerFragment.newInstance());
        }
    }
}
