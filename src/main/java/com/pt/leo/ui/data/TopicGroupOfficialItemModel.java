/*
 * Topic row with a class of its own; TopicItemModel.areItemsTheSame compares classes, so it never
 * matches a plain topic row of the same topic.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Topic;

/**
 * The first topic of a topic group, shown as the group's large official card.
 */
public class TopicGroupOfficialItemModel extends TopicItemModel {

    public TopicGroupOfficialItemModel(@NonNull Topic topic) {
        super(topic);
    }
}
