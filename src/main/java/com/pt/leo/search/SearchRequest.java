/*
 * Builds the two search requests on BaseRequest. Both send the query under one key with no page
 * number; content rows use FeedItem's own list mapper, and user rows use the generic mapper for
 * ProfileInfo.
 */
package com.pt.leo.search;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.ProfileInfo;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The first page of the contents and of the users that match a query.
 */
public class SearchRequest extends BaseRequest {

    public Single<BaseResult<DataList<FeedItem>>> requestContentSearch(String query) {
        return requestListResult("GET", ApiUrl.SearchUrl.URL_CONTENT_SEARCH, createParams(query),
                FeedItem.createListResponseBodyMapper());
    }

    public Single<BaseResult<DataList<ProfileInfo>>> requestUserSearch(String query) {
        return requestListResult("GET", ApiUrl.SearchUrl.URL_USER_SEARCH, createParams(query),
                listMapper(ProfileInfo.class));
    }

    private static Map<String, String> createParams(String query) {
        // A new map on each call, so the two requests never share one.
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_QUERY, query);
        return params;
    }
}
