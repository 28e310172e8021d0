/*
 * Logs item-level events, each tagged O2OAgent and carrying the item's StatInfo, so the
 * server-sent analytics payload can be checked in the log. Nothing is stored or batched; each call
 * writes one debug line at once.
 */
package com.pt.leo.analytics;

import android.content.Context;

import com.pt.leo.api.model.DataItem;
import com.pt.leo.util.MyLog;

/**
 * Item-level events (exposure, view, click, like, share, comment) carrying the item's StatInfo.
 * The service is not part of this build, so each event is written to the log.
 */
public class O2OAgent {
    private static final String TAG = "O2OAgent";

    public static void addExposureEvent(Context context, DataItem.StatInfo statInfo, long duration) {
        // The StatInfo prints as its parameter map, and a null statInfo prints as "null" through
        // string concatenation rather than throwing; duration is printed as given, with no unit
        // conversion.
        MyLog.d(TAG, "exposure " + statInfo + " duration=" + duration);
    }

    public static void addViewEvent(Context context, DataItem.StatInfo statInfo, long duration) {
        MyLog.d(TAG, "view " + statInfo + " duration=" + duration);
    }

    public static void addClickEvent(Context context, DataItem.StatInfo statInfo) {
        MyLog.d(TAG, "click " + statInfo);
    }

    public static void addLikeEvent(Context context, DataItem.StatInfo statInfo, boolean isLike) {
        // isLike tells a like from its removal, since both go through this one method.
        MyLog.d(TAG, "like " + statInfo + " isLike=" + isLike);
    }

    public static void addShareEvent(Context context, DataItem.StatInfo statInfo) {
        MyLog.d(TAG, "share " + statInfo);
    }

    public static void addCommentEvent(Context context, DataItem.StatInfo statInfo) {
        MyLog.d(TAG, "comment " + statInfo);
    }
}
