/*
 * Pages one user's items from a given path, each request sending that user's id and the page
 * number. The class passed in drives the list mapper, so the same code serves any item type.
 */
package com.pt.leo.repository;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * A paged list of one user's things (comments, follows, fans): GET path with destUserId, each
 * item read as itemType.
 */
public class UserListRepository<T> extends PagingRepository<T> {
    private final BaseRequest mRequest = new BaseRequest();
    private final String mPath;
    private final String mUserId;
    private final Class<T> mItemType;

    public UserListRepository(String path, String userId, Class<T> itemType) {
        mPath = path;
        mUserId = userId;
        mItemType = itemType;
    }

    @Override
    protected Single<BaseResult<DataList<T>>> requestList(int pageNum) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_DEST_USER_ID, mUserId);
        params.put(ApiUrl.PARAM_PAGE_NUM, String.valueOf(pageNum));
        return mRequest.requestListResult("GET", mPath, params, BaseRequest.listMapper(mItemType));
    }
}
