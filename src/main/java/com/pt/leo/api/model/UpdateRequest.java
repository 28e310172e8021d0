/*
 * Wraps the update check: one GET with no parameters, whose reply data is read as an UpdateData
 * inside a BaseResult.
 */
package com.pt.leo.api.model;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;

import io.reactivex.Single;

/**
 * Asks for the latest released apk (GET /version/getLatestNewVersion); data is an UpdateData.
 */
public class UpdateRequest extends BaseRequest {

    public Single<BaseResult<UpdateData>> requestUpdateApkInfo() {
        return requestSimpleResult("GET", ApiUrl.UpdateUrl.URL_UPDATE_APK, null, UpdateData.class);
    }
}
