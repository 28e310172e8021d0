/*
 * Fetches one page of Image entries with a GET and no params; BaseRequest replaces the null params
 * with an empty map, so no query is sent.
 */
package com.pt.leo.api;

import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.Image;

import io.reactivex.Single;

/**
 * The banner images of the operation slots (GET /content/getContentOperations).
 */
public class ImageListRequest extends BaseRequest {

    public Single<BaseResult<DataList<Image>>> requestImageList() {
        return requestListResult("GET", ApiUrl.ContentUrl.URL_YUNYINGWEI, null, listMapper(Image.class));
    }
}
