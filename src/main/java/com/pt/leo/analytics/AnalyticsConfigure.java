/*
 * Logs one info line with the channel and version name compiled into BuildConfig; no analytics
 * client is created, so repeated calls just repeat the line.
 */
package com.pt.leo.analytics;

import android.content.Context;

import com.pt.leo.BuildConfig;
import com.pt.leo.util.MyLog;

/**
 * Start-up set-up of analytics; the service is not part of this build, so it only logs the
 * channel the events would be counted under.
 */
public class AnalyticsConfigure {

    public static void init(Context context) {
        MyLog.i("Analytics: init channel=" + BuildConfig.CHANNEL + " version=" + BuildConfig.VERSION_NAME);
    }
}
