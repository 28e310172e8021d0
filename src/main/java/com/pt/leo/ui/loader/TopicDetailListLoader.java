/*
 * Passes the feed repository on to FeedListLoader and keeps the topic plus a TopicItemModel made
 * from it, adding no loading behaviour of its own.
 */
package com.pt.leo.ui.loader;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.data.TopicItemModel;

public class TopicDetailListLoader extends FeedListLoader {
    private Topic mTopic;
    private TopicItemModel mTopicItemModel;
    public TopicDetailListLoader(@NonNull Topic topic, @NonNull FeedListRepository feedListRepository) {
        super(feedListRepository);
        mTopic = topic;
        mTopicItemModel = new TopicItemModel(topic);
    }
}
