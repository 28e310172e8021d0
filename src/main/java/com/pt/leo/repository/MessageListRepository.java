/*
 * Pages the logged-in user's messages: each request carries only the page number, and each item is
 * read as a Message through the generic list mapper.
 */
package com.pt.leo.repository;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.Message;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's messages (/user/myMessage), page by page.
 */
public class MessageListRepository extends PagingRepository<Message> {
    private final BaseRequest mRequest = new BaseRequest();

    @Override
    protected Single<BaseResult<DataList<Message>>> requestList(int pageNum) {
        // A new map for each page, since there are no fixed params to copy.
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_PAGE_NUM, String.valueOf(pageNum));
        return mRequest.requestListResult("GET", ApiUrl.UserUrl.URL_MY_MESSAGE, params, BaseRequest.listMapper(Message.class));
    }
}
