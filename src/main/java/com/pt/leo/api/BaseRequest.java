/*
 * Turns a method, path and param map into a Retrofit call and maps the raw reply body through
 * Jackson into a BaseResult, typed or untyped. Subclasses build their params and pick one of the
 * result helpers; all share a single lazily created RemoteRepository. Nothing runs until the
 * returned Single is subscribed, and a parse failure surfaces as that Single's error.
 */
package com.pt.leo.api;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import okhttp3.ResponseBody;

/**
 * Base of the API requests: sends a path with its params through RemoteRepository and parses the
 * reply into a BaseResult. The Single runs where it is subscribed; callers pick the scheduler.
 */
public class BaseRequest {

    /**
     * Shared by every request instance; only getRemoteRepository touches it, and it does so under
     * the class lock.
     */
    private static RemoteRepository sRemoteRepository;

    /**
     * synchronized so that two threads calling at the same moment cannot each build their own
     * Retrofit service.
     */
    protected static synchronized RemoteRepository getRemoteRepository() {
        if (sRemoteRepository == null) {
            sRemoteRepository = ApiConstants.createRetrofitService(RemoteRepository.class);
        }
        return sRemoteRepository;
    }

    /**
     * GET sends params as the query, POST as form fields; null params send none.
     */
    protected static Single<ResponseBody> request(String method, String path, Map<String, String> params) {
        Map<String, String> p = params != null ? params : new HashMap<>();
        // Any method other than exactly "GET" goes to post, so "get" in lower case or "PUT" is
        // sent as a form POST.
        return "GET".equals(method) ? getRemoteRepository().get(path, p) : getRemoteRepository().post(path, p);
    }

    public <T> Single<BaseResult<DataList<T>>> requestListResult(String method, String path, Map<String, String> params,
                                                                 Function<ResponseBody, BaseResult<DataList<T>>> mapper) {
        return request(method, path, params).map(mapper);
    }

    /** The reply with its data as plain JSON values (maps, lists, strings, numbers). */
    public Single<BaseResult> requestSimpleResult(String method, String path, Map<String, String> params) {
        // body.string() reads the whole body into memory and can be read only once, so each mapper
        // consumes its body exactly once.
        return request(method, path, params).map(body -> JsonHelper.fromJson(body.string(), BaseResult.class));
    }

    /** The reply with its data read as dataType. */
    public <T> Single<BaseResult<T>> requestSimpleResult(String method, String path, Map<String, String> params,
                                                         Class<T> dataType) {
        // Building a JavaType keeps the data type past generic erasure, e.g. dataType FeedItem
        // yields BaseResult<FeedItem>, so data comes back as a FeedItem rather than a map.
        JavaType type = TypeFactory.defaultInstance().constructParametricType(BaseResult.class, dataType);
        return request(method, path, params).map(body -> JsonHelper.<BaseResult<T>>fromJson(body.string(), type));
    }

    /** Parses a reply whose data is a DataList of itemType. */
    public static <T> Function<ResponseBody, BaseResult<DataList<T>>> listMapper(Class<T> itemType) {
        TypeFactory factory = TypeFactory.defaultInstance();
        // The type is built once here and reused for every body the returned function parses; for
        // Comment it is BaseResult<DataList<Comment>>.
        JavaType type = factory.constructParametricType(BaseResult.class,
                factory.constructParametricType(DataList.class, itemType));
        return body -> JsonHelper.fromJson(body.string(), type);
    }
}
