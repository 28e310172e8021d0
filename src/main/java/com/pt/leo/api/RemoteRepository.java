/*
 * Declares two catch-all Retrofit calls that take the full path on every call, so one service
 * instance serves every endpoint.
 */
package com.pt.leo.api;

import java.util.Map;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Retrofit service of the API: any path with its params as query (GET) or form fields
 * (POST), which ApiParamsInterceptor wraps into the single data param.
 */
public interface RemoteRepository {

    /** Publish type of a reply to a comment (POST /comment/reply). */
    int TYPE_COMMENT_REPLY = 1;

    @GET
    Single<ResponseBody> get(@Url String path, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Single<ResponseBody> post(@Url String path, @FieldMap Map<String, String> params);
}
