/*
 * Topic picker row that carries an optional header title, set after construction. Identity and
 * diffing come from TopicItemModel, by class and topic id.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Topic;

/**
 * A topic row of the topic picker; a row with a header title shows it above itself.
 */
public class TopicPickerItemModel extends TopicItemModel {
    public String mHeaderTitle;

    public TopicPickerItemModel(@NonNull Topic topic) {
        super(topic);
    }

    public void setHeaderTitle(String headerTitle) {
        mHeaderTitle = headerTitle;
    }
}
