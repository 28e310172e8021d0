/*
 * Passes the given OkHttp client unchanged to Fresco's OkHttpNetworkFetcher, so the caller decides
 * which client, and so which pool and timeouts, image downloads use.
 */
package com.pt.leo.api;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;

import okhttp3.OkHttpClient;

/**
 * Fresco's network fetcher on the app's own OkHttp client, so images share its connection pool
 * and dispatcher with the rest of the app.
 */
public class CombineOkHttpFetcher extends OkHttpNetworkFetcher {

    public CombineOkHttpFetcher(OkHttpClient client) {
        super(client);
    }
}
