/*
 * Decides when to offer the rate-the-app dialog, using counters kept in preferences. markActive
 * counts at most one active day per calendar day and resets the per-version state when the version
 * code changes. tryShowCommentGuideDialog shows the dialog only when every limit passes. Choosing
 * to rate marks the guide as shown for this version; choosing later raises the close count and
 * starts a seven-day pause.
 */
package com.pt.leo.loginentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;

import com.pt.leo.BuildConfig;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.PrefConstantsUtils;
import com.pt.leo.util.PrefUtils;

/**
 * The guide asking an active user to rate the app in the store: once per version, after
 * ACTIVE_DAYS active days, and not again for HIDE_DURATION after "later".
 */
public class GuideHelper {
    /**
     * Active days the current version needs before the dialog may show.
     */
    private static final int ACTIVE_DAYS = 3;
    /**
     * After three "later" answers the dialog never returns, because a new version does not reset
     * the close count.
     */
    private static final int MAX_CLOSE_COUNT = 3;
    /**
     * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604800000.
     */
    private static final long HIDE_DURATION = 7L * 24 * 3600 * 1000;

    /** Counts the day as active in this version, once per day. */
    public static void markActive() {
        if (PrefUtils.getActiveToday()) {
            return;
        }
        // A new version code restarts the day count and allows the guide again, so after an update
        // the user needs three more active days.
        if (PrefUtils.getInt(PrefConstantsUtils.PREF_LAST_ACTIVE_VERSION_CODE, 0) != BuildConfig.VERSION_CODE) {
            PrefUtils.putInt(PrefConstantsUtils.PREF_LAST_ACTIVE_VERSION_CODE, BuildConfig.VERSION_CODE);
            PrefUtils.putInt(PrefConstantsUtils.PREF_ACTIVE_COUNT_IN_THIS_VERSION, 0);
            PrefUtils.putBoolean(PrefConstantsUtils.PREF_COMMENT_GUIDE_SHOWN_THIS_VERSION, false);
        }
        PrefUtils.putInt(PrefConstantsUtils.PREF_ACTIVE_COUNT_IN_THIS_VERSION,
                PrefUtils.getInt(PrefConstantsUtils.PREF_ACTIVE_COUNT_IN_THIS_VERSION, 0) + 1);
        // Set after counting, so a second call on the same day returns at the check above.
        PrefUtils.setActiveToday();
    }

    public static void tryShowCommentGuideDialog(Activity activity) {
        // Any single check blocks the dialog. With no stored pause start the value is 0, so the
        // seven-day wait has long passed.
        if (activity.isFinishing()
                || PrefUtils.getBoolean(PrefConstantsUtils.PREF_COMMENT_GUIDE_SHOWN_THIS_VERSION, false)
                || PrefUtils.getInt(PrefConstantsUtils.PREF_ACTIVE_COUNT_IN_THIS_VERSION, 0) < ACTIVE_DAYS
                || PrefUtils.getInt(PrefConstantsUtils.PREF_COMMENT_GUIDE_CLOSE_COUNT, 0) >= MAX_CLOSE_COUNT
                || System.currentTimeMillis() - PrefUtils.getLong(PrefConstantsUtils.PREF_COMMENT_GUIDE_HIDE_START_TIME, 0L) < HIDE_DURATION) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.comment_guide_title)
                .setMessage(R.string.comment_guide_message)
                .setPositiveButton(R.string.comment_guide_go, (dialog, which) -> {
                    // Marked as shown before leaving for the store, so it stays shown even when no
                    // store app opens.
                    PrefUtils.putBoolean(PrefConstantsUtils.PREF_COMMENT_GUIDE_SHOWN_THIS_VERSION, true);
                    try {
                        NavigationHelper.jumpToMarketCommentPage(activity);
                    } catch (ActivityNotFoundException e) {
                        MyLog.e(e, "GuideHelper: no store app");
                    }
                })
                .setNegativeButton(R.string.comment_guide_later, (dialog, which) -> {
                    PrefUtils.putInt(PrefConstantsUtils.PREF_COMMENT_GUIDE_CLOSE_COUNT,
                            PrefUtils.getInt(PrefConstantsUtils.PREF_COMMENT_GUIDE_CLOSE_COUNT, 0) + 1);
                    PrefUtils.putLong(PrefConstantsUtils.PREF_COMMENT_GUIDE_HIDE_START_TIME, System.currentTimeMillis());
                })
                .show();
    }
}
