/*
 * Rewrites outgoing OkHttp requests to the configured API host so their parameters travel as one
 * JSON field. GET query parameters, and the fields of POST form bodies, are collected into a map.
 * createRequestJson wraps that map with a header object holding the token, device ids, app version
 * and channel. The result replaces all original parameters as a single "data" query parameter or
 * form field. Requests to other hosts, and any other method or body type, are sent unchanged.
 */
package com.pt.leo.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pt.leo.App;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.util.DeviceUtil;
import com.pt.leo.util.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description Request拦截器，把参数处理成data包裹json
 * <p>
 */
public class ApiParamsInterceptor implements Interceptor {

    /**
     * Log tag for JSON parse failures in createRequestJson.
     */
    private static final String TAG = "ApiParamsInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request newRequest = null;
        HttpUrl url = originRequest.url();
        // Only the host name is compared, not scheme or port, so any request to the API host is
        // rewritten and requests to other hosts are passed through.
        if (!TextUtils.equals(url.host(), Uri.parse(ApiConstants.URL).getHost())) {
            return chain.proceed(originRequest);
        }

        String method = originRequest.method();
        if ("GET".equals(method)) {
            // Collected into a HashMap, so for a repeated query name only the last value survives
            // and the original order is lost.
            Map<String, String> params = new HashMap<String, String>();
            int querySize = url.querySize();
            for (int i = 0; i < querySize; i++) {
                params.put(url.queryParameterName(i), url.queryParameterValue(i));
            }
            // The rebuilt URL keeps the scheme, host, port and path. All original query parameters
            // are replaced by the single data parameter.
            HttpUrl.Builder builder = new HttpUrl.Builder().scheme(url.scheme()).host(url.host()).port(url.port());
            // Each decoded segment is added back one by one, and the builder encodes it again.
            int pathSize = url.pathSize();
            if (pathSize > 0) {
                List<String> pathSegments = url.pathSegments();
                for (int i = 0; i < pathSize; i++) {
                    builder.addPathSegment(pathSegments.get(i));
                }
            }
            // The JSON text becomes the value of the single query parameter, and HttpUrl
            // percent-encodes it.
            builder.addQueryParameter(ApiUrl.CommonParams.PARAM_DATA, createRequestJson(params));
            // newBuilder keeps the original headers and tags, and only the URL changes.
            newRequest = originRequest.newBuilder().method(method, originRequest.body()).url(builder.build())
                    .build();
        } else if ("POST".equals(method) && originRequest.body() instanceof FormBody) {
            FormBody formBody = (FormBody) originRequest.body();
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            Map<String, String> params = new HashMap<String, String>();
            // As with GET, a repeated field name keeps only its last value.
            for (int i = 0; i < formBody.size(); i++) {
                params.put(formBody.name(i), formBody.value(i));
            }
            formBodyBuilder.add(ApiUrl.CommonParams.PARAM_DATA, createRequestJson(params));
            // The new form body has exactly one field, and post() replaces the original body.
            newRequest = originRequest.newBuilder().post(formBodyBuilder.build()).build();
        }
        // Reached for requests that matched the host but neither rewrite case.
        if (newRequest == null) {
            newRequest = originRequest;
        }
        return chain.proceed(newRequest);
    }

    /**
     * Produces {"header":{token,deviceId,imeiMd5,apkVersion,apkChannel},"data":{...}}. For
     * example, {page:"2", ids:"[1,2]"} gives "data":{"page":"2","ids":[1,2]}. Plain values such as
     * numbers stay JSON strings.
     */
    private static String createRequestJson(Map<String, String> params) {
        ObjectNode root = JsonNodeFactory.instance.objectNode();
        ObjectNode header = JsonNodeFactory.instance.objectNode();
        Context context = App.getContext();
        UserSelfRepository userSelfRepository = UserSelfRepository.getInstance();
        String userToken = userSelfRepository.getUserToken();
        // Null or empty tokens are both sent as "", so the token key is always present.
        header.put(ApiUrl.CommonParams.PARAM_TOKEN, TextUtils.isEmpty(userToken) ? "" : userToken);
        header.put(ApiUrl.CommonParams.PARAM_DEVICE_ID, DeviceUtil.getUtdid(context));
        header.put(ApiUrl.CommonParams.PARAM_IMEI_MD5, DeviceUtil.getDeviceIdByMd5(context));
        header.put(ApiUrl.CommonParams.PARAM_APK_VERSION, DeviceUtil.getApkInfo(context).versionName);
        header.put(ApiUrl.CommonParams.PARAM_APK_CHANNEL, ApiConstants.APK_CHANNEL);
        root.set(ApiUrl.CommonParams.PARAM_HEADER, header);
        ObjectNode data = JsonNodeFactory.instance.objectNode();
        // A null or empty map still yields "data":{}.
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Null and empty values are both sent as "".
                if (TextUtils.isEmpty(value)) {
                    data.put(key, "");
                } else {
                    try {
                        // A value that looks like a JSON object or array is embedded as a node, so
                        // "[1,2]" becomes an array, not the string "[1,2]". If parsing fails, the
                        // error is logged and the value is sent as the plain string.
                        if ((value.startsWith("{") && value.endsWith("}")) || (value.startsWith("[") && value.endsWith("]"))) {
                            data.set(key, JsonHelper.readTree(value));
                        } else {
                            data.put(key, value);
                        }
                    } catch (IOException e) {
                        android.util.Log.e(TAG, "createRequestJson error" , e);
                        data.put(key, value);
                    }
                }
            }
        }
        root.set(ApiUrl.CommonParams.PARAM_DATA, data);
        // Serializes the tree to a compact JSON string.
        return root.toString();
    }
}
