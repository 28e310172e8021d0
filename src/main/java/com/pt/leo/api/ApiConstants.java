/*
 * Chooses the API base URL once per process, builds Retrofit services against it, and holds
 * app-wide constants. The nested URLHelper's static block checks whether a host config file exists
 * in the app's files directory. If it does not, the online host is used. If it does, the file's
 * trimmed text is used as the host, or the staging host when the text is empty or cannot be read.
 * switchHostConfig creates or deletes that file, but the choice is fixed at class initialization,
 * so a switch applies only once the process starts again.
 */
package com.pt.leo.api;

import android.text.TextUtils;

import com.pt.leo.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * 定义API里面的常量
 */
public class ApiConstants {
    /**
     * Prefix for the warnings and debug lines written while the host file is read and closed.
     */
    private static final String TAG = "OnlineConstants";

    /**
     * HOST is set in a static block rather than being a compile-time constant, so reading it here
     * initializes URLHelper and runs the file check exactly once.
     */
    public static final String URL = URLHelper.HOST;
    public static final boolean IS_ONLINE = URLHelper.IS_ONLINE;

    private static final class URLHelper {

        /**
         * The file's existence alone selects staging, and its content can override the staging
         * host.
         */
        private static final String HOST_CONFIG_FILE = "/data/data/com.pt.leo/files/host_config";

        private static final String ONLINE_URL = "https://api.example";
        private static final String STAGING_URL = "https://staging.api.example";

        public static final boolean IS_ONLINE;
        public static String HOST;
        static {
            File staging = new File(HOST_CONFIG_FILE);
            // Only existence is tested, so an empty file still means staging.
            IS_ONLINE = !staging.exists();
            if (IS_ONLINE) {
                HOST = ONLINE_URL;
            } else {
                // 如果需要自定义HOST, 可以将host写入HOST_CONFIG_FILE
                String url = STAGING_URL;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(staging);
                    // The whole file is decoded as UTF-8 and trimmed, so a trailing newline or
                    // spaces never reach the base URL.
                    String content = toString(fis).trim();
                    // A blank or whitespace-only file leaves url at STAGING_URL.
                    if (!TextUtils.isEmpty(content)) {
                        url = content;
                    }
                } catch (FileNotFoundException e) {
                    // Read failures are logged, and url keeps its staging default.
                    MyLog.w(TAG + " " + e.getMessage());
                } catch (IOException e) {
                    MyLog.w(TAG + " " + e.getMessage());
                } finally {
                    // fis stays null if opening failed, and closeSafe ignores null.
                    closeSafe(fis);
                }
                HOST = url;
                MyLog.d(TAG + " staging's host = " + HOST);
            }
        }

        /**
         * Decodes the full stream content as UTF-8.
         */
        private static String toString(InputStream is) throws IOException {
            ByteArrayOutputStream baos;
            if ((baos = toByteArrayOutputStream(is)) != null) {
                return baos.toString("UTF-8");
            }
            return null;
        }

        /**
         * Copies the stream in 512-byte chunks until read returns -1. It does not close the
         * stream, so the caller must.
         */
        private static ByteArrayOutputStream toByteArrayOutputStream(InputStream is) throws IOException {
            ByteArrayOutputStream baos = new DirectlyOutputStream();
            byte[] buffer = new byte[512];
            int count;
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            return baos;
        }

        private final static class DirectlyOutputStream extends ByteArrayOutputStream {

            /**
             * 不再创建内部buffer, 避免再次创建内存
             */
            @Override
            public byte[] toByteArray() {
                // When the written bytes fill the array exactly, the caller gets the stream's own
                // array instead of a copy.
                if (buf.length == count) {
                    return buf;
                }
                return super.toByteArray();
            }
        }

        /**
         * Returns true only when a non-null closeable closes without throwing. It returns false
         * for null or on a caught exception: IOException is logged at info,
         * ArrayIndexOutOfBoundsException at error with its trace.
         */
        private static boolean closeSafe(Closeable c) {
            boolean result = false;
            try {
                if (c != null) {
                    c.close();
                    result = true;
                }
            } catch (IOException e) {
                MyLog.i(TAG + " close error, obj=" + c);
            } catch (ArrayIndexOutOfBoundsException e) {
                MyLog.e(e, TAG + " close error, obj=" + c);
            }
            return result;
        }
    }

    /**
     * Each call builds a new Retrofit with an RxJava2 call adapter, so service methods can return
     * Rx types. It also adds a Jackson converter and the client from
     * HttpClient.createSelfOkHttpClient(true).
     */
    public static Retrofit buildRetrofit(final String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .client(HttpClient.createSelfOkHttpClient(true)).build();
    }

    public static <T> T createRetrofitService(final Class<T> serviceClass) {
        // Always targets the URL chosen at startup and builds a fresh Retrofit for every service
        // requested.
        return buildRetrofit(URL).create(serviceClass);
    }

    /**
     * Sent as the channel field in every request header built by ApiParamsInterceptor.
     */
    public static final String APK_CHANNEL = "zsj";
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

    public static final String CONVENTION_URL = "https://app.example/convention";
    public static final String PRIVATION_URL = "https://app.example/privation";

    /**
     * IS_ONLINE = true,   创建host_config文件。
     * IS_ONLINE = false,  删除host_config文件。
     */
    public static boolean switchHostConfig() throws IOException {
        // Uses IS_ONLINE from startup rather than the file's current state. It returns the
        // createNewFile or delete result, or true when the file is already in the wanted state.
        File file = new File(URLHelper.HOST_CONFIG_FILE);
        if (ApiConstants.IS_ONLINE) {
            // 切换到测试环境, 创建host config文件
            if (!file.exists()) {
                return file.createNewFile();
            }
        } else {
            // 切换到正式环境, 删除host config
            if (file.exists()) {
                return file.delete();
            }
        }
        return true;
    }
}
