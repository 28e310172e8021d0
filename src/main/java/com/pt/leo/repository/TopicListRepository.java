/*
 * Pages topics from a given path through TopicRequest, reading each item as a Topic; every request
 * copies the stored params and adds the page number.
 */
package com.pt.leo.repository;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.TopicRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.Topic;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * A topic list path (e.g. /user/myTopic, /topic/getTopicByGroupId), page by page. params is read
 * at each request, so a change to it applies from the next load.
 */
public class TopicListRepository extends PagingRepository<Topic> {
    private final TopicRequest mTopicRequest = new TopicRequest();
    private final String mPath;
    private final Map<String, String> mParams;

    public TopicListRepository(String path, Map<String, String> params) {
        mPath = path;
        // Kept by reference, not copied; null becomes an empty map so requestList can always copy
        // it.
        mParams = params != null ? params : new HashMap<>();
    }

    @Override
    protected Single<BaseResult<DataList<Topic>>> requestList(int pageNum) {
        Map<String, String> params = new HashMap<>(mParams);
        // Put after the copy, so it overrides any page number the stored params hold.
        params.put(ApiUrl.PARAM_PAGE_NUM, String.valueOf(pageNum));
        return mTopicRequest.requestListResult("GET", mPath, params, BaseRequest.listMapper(Topic.class));
    }
}
