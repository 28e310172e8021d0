/*
 * Builds the params for topic lists, topic detail and follow toggles and hands them to
 * BaseRequest. The list call takes its params as JSON text, which it expands into the query map
 * before the GET; the other calls build their maps directly. All return cold Singles.
 */
package com.pt.leo.api;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.Topic;
import com.pt.leo.util.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;

/**
 * Topic lists, topic detail and following a topic.
 */
public class TopicRequest extends BaseRequest {

    /**
     * GET a topic list path; params is a JSON object of request params, or empty for none.
     */
    public Single<BaseResult<DataList<Topic>>> requestTopicList(String path, String params) {
        Map<String, String> map = new HashMap<>();
        // Null and empty text both skip parsing, so the request goes out with no query params.
        if (!TextUtils.isEmpty(params)) {
            try {
                // The text must be a JSON object whose values read as strings, e.g. {"a":"1"}
                // sends a=1; malformed text raises IOException here.
                map = JsonHelper.getMapper().readValue(params, new TypeReference<Map<String, String>>() {});
            } catch (IOException e) {
                // Returning a failed Single keeps the error on the subscriber's onError path
                // instead of throwing from this method.
                return Single.error(e);
            }
        }
        return requestListResult("GET", path, map, listMapper(Topic.class));
    }

    public Single<BaseResult<Topic>> requestTopicDetail(String topicId) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_TOPIC_ID, topicId);
        return requestSimpleResult("GET", ApiUrl.TopicUrl.URL_TOPIC_DETAIL, params, Topic.class);
    }

    /** POST /user/followTopic when newStatus is true, else /user/cancelTopic. */
    public Single<BaseResult> updateTopicFollowStatus(String topicId, boolean newStatus) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_TOPIC_ID, topicId);
        // Both paths receive only the topic id; the boolean alone chooses follow or cancel.
        return requestSimpleResult("POST",
                newStatus ? ApiUrl.TopicUrl.URL_TOPIC_FOLLOW : ApiUrl.TopicUrl.URL_TOPIC_CANCEL_FOLLOW, params);
    }
}
