/*
 * Wraps the Logger library behind level checks using the tag "LeoLog". The first message that
 * passes its check installs one AndroidLogAdapter, which prints one method line and shows thread
 * info in debug mode. Overloads taking a prefix join it to the message as "prefix: message", and a
 * separate pair of methods opens and closes systrace sections.
 */
package com.pt.leo.util;

import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.concurrent.atomic.AtomicBoolean;

public class MyLog {
    private static final String TAG = "LeoLog";
    /**
     * Both flags are read once when the class loads, so changing the log level of the tag later
     * does not affect them.
     */
    private static boolean IS_DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    private static boolean IS_PROFILE = Log.isLoggable(TAG, Log.VERBOSE);
    /**
     * compareAndSet lets only the first caller add the adapter, even when several threads log at
     * the same moment.
     */
    private static volatile AtomicBoolean sInitialized = new AtomicBoolean(false);

    private static void ensureInitialized() {
        if (sInitialized.compareAndSet(false, true)) {
            PrettyFormatStrategy strategy = PrettyFormatStrategy.newBuilder()
                    .methodCount(1)
                    .methodOffset(0)
                    .showThreadInfo(IS_DEBUG)
                    .tag(TAG)
                    .build();
            Logger.addLogAdapter(new AndroidLogAdapter(strategy));
        }
    }

    /**
     * INFO, WARN and ERROR always pass; DEBUG and VERBOSE pass only when the tag is loggable at
     * that level at the time of the call.
     */
    private static boolean isLoggable(String tag, int level) {
        return level > Log.DEBUG || Log.isLoggable(tag, level);
    }

    /**
     * A null or empty prefix leaves the message as it is; the prefix "DeviceUtil" with the message
     * "getUtdid" logs "DeviceUtil: getUtdid".
     */
    public static void d(String prefix, @NonNull String message, @Nullable Object... args) {
        if (TextUtils.isEmpty(prefix)) {
            d(message, args);
        } else {
            d(prefix + ": " + message, args);
        }
    }

    public static void d(@NonNull String message, @Nullable Object... args) {
        if (isLoggable(TAG, Log.DEBUG)) {
            ensureInitialized();
            Logger.d(message, args);
        }
    }

    public static void i(String prefix, @NonNull String message, @Nullable Object... args) {
        if (TextUtils.isEmpty(prefix)) {
            i(message, args);
        } else {
            i(prefix + ": " + message, args);
        }
    }

    public static void i(@NonNull String message, @Nullable Object... args) {
        if (isLoggable(TAG, Log.INFO)) {
            ensureInitialized();
            Logger.i(message, args);
        }
    }

    public static void w(@NonNull String message, @Nullable Object... args) {
        if (isLoggable(TAG, Log.WARN)) {
            ensureInitialized();
            Logger.w(message, args);
        }
    }

    public static void e(String prefix, @NonNull String message, @Nullable Object... args) {
        if (TextUtils.isEmpty(prefix)) {
            e(message, args);
        } else {
            e(prefix + ": " + message, args);
        }
    }

    public static void e(@NonNull String message, @Nullable Object... args) {
        if (isLoggable(TAG, Log.ERROR)) {
            ensureInitialized();
            Logger.e(message, args);
        }
    }

    public static void e(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args) {
        if (isLoggable(TAG, Log.ERROR)) {
            ensureInitialized();
            Logger.e(throwable, message, args);
        }
    }

    public static void json(@Nullable String json) {
        if (isLoggable(TAG, Log.DEBUG)) {
            ensureInitialized();
            Logger.json(json);
        }
    }

    /**
     * Every beginTrace must be matched by endTrace on the same thread, because endSection closes
     * that thread's most recent section; both check the same flag, so they are skipped together.
     */
    public static void beginTrace(String tag, String sentence) {
        if (IS_PROFILE) {
            Trace.beginSection(tag + "_" + sentence);
        }
    }

    public static void endTrace() {
        if (IS_PROFILE) {
            Trace.endSection();
        }
    }
}
