/*
 * Writes page, activity and custom events to the debug log under the Analytics tag instead of
 * sending them anywhere. Each method is stateless and independent, so calls need no set-up and no
 * particular order.
 */
package com.pt.leo.analytics;

import android.app.Activity;
import android.content.Context;

import com.pt.leo.util.MyLog;

import java.util.Map;

/**
 * Analytics events of pages and actions. The analytics service is not part of this build, so each
 * event is written to the log.
 */
public class AnalyticsAgent {
    private static final String TAG = "Analytics";

    /**
     * Logs only the activity's simple class name, so two instances of the same activity produce
     * identical lines.
     */
    public static void onResume(Activity activity) {
        MyLog.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        MyLog.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onPageStart(String pageName) {
        MyLog.d(TAG, "page start " + pageName);
    }

    public static void onPageStop(String pageName) {
        MyLog.d(TAG, "page stop " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MyLog.d(TAG, "event " + eventId + " label=" + label);
    }

    /**
     * The attribute map is printed through its own toString, so a HashMap prints its entries in no
     * fixed order.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes, int value) {
        MyLog.d(TAG, "event " + eventId + " " + attributes + " value=" + value);
    }
}
