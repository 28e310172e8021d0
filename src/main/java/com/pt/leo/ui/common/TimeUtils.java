/*
 * Formats a past moment relative to now for list display, using string resources for the recent
 * cases and a date pattern after a week.
 */
package com.pt.leo.ui.common;

import android.content.res.Resources;

import com.pt.leo.App;
import com.pt.leo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them.
 */
public class TimeUtils {
    /**
     * Unit lengths in milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A millisecond time as "刚刚", "N分钟前", "N小时前" or "N天前" within a week, then as the date
     * (MM-dd this year, yyyy-MM-dd before).
     */
    public static String getShortTime(long time) {
        Resources res = App.getContext().getResources();
        // A time in the future gives a negative gap and lands in the first case.
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return res.getString(R.string.comment_time_just_now);
        } else if (ago < HOUR) {
            // Integer division rounds down: 119 seconds ago gives 1 minute, and 25 hours ago gives
            // 1 day.
            return res.getString(R.string.comment_time_minutes_ago, ago / MINUTE);
        } else if (ago < DAY) {
            return res.getString(R.string.comment_time_hours_ago, ago / HOUR);
        } else if (ago < 7 * DAY) {
            return res.getString(R.string.comment_time_days_ago, ago / DAY);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Compares calendar years in the default time zone. A time 8 days ago that falls in the
        // previous year shows as yyyy-MM-dd.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
