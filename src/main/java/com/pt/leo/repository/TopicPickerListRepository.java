/*
 * Pages the hot-topic path through TopicListRepository, with no extra params.
 */
package com.pt.leo.repository;

import com.pt.leo.api.ApiUrl;

/**
 * The hot topics offered by the topic picker.
 */
public class TopicPickerListRepository extends TopicListRepository {

    public TopicPickerListRepository() {
        super(ApiUrl.TopicUrl.URL_HOT_TOPIC, null);
    }
}
