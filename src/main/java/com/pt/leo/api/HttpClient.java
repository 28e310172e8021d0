/*
 * Builds OkHttp clients from one shared base client, so each derived client inherits its timeouts
 * while adding or omitting its own interceptors.
 */
package com.pt.leo.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp clients of the app. All share one connection pool and dispatcher.
 */
public class HttpClient {

    /**
     * Timeouts inherited by every client built here: 15 seconds to connect, 30 seconds for each
     * read and each write.
     */
    private static final OkHttpClient sBaseClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /** A plain client, for images and video. */
    public static OkHttpClient createNewOkHttpClient() {
        // Each call returns a new client object with the base settings and no interceptors.
        return sBaseClient.newBuilder().build();
    }

    /**
     * A client for the API; with wrapParams, ApiParamsInterceptor wraps each request's params
     * with the common header.
     */
    public static OkHttpClient createSelfOkHttpClient(boolean wrapParams) {
        OkHttpClient.Builder builder = sBaseClient.newBuilder();
        // With wrapParams false the result is configured exactly like createNewOkHttpClient.
        if (wrapParams) {
            builder.addInterceptor(new ApiParamsInterceptor());
        }
        return builder.build();
    }
}
