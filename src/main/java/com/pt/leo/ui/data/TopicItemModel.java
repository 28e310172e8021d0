/*
 * Topic row for a diffing adapter. Rows match by exact class and topic id, and contents match only
 * the very same row object, so subclass rows never diff as plain topic rows.
 */
package com.pt.leo.ui.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Topic;

/**
 * A topic row.
 */
public class TopicItemModel implements BaseItemModel {
    public final Topic mTopic;

    public TopicItemModel(@NonNull Topic topic) {
        mTopic = topic;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        return other.getClass() == getClass() && TextUtils.equals(mTopic.id, ((TopicItemModel) other).mTopic.id);
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        return other == this;
    }
}
