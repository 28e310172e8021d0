/*
 * Typed getters and setters over the default shared preferences for video auto-play, the cached
 * device-ID digest, guide flags and the last active day. Writes use apply(), so they reach disk in
 * the background while later reads in the process already see the new value. The defaults are
 * chosen per key in the getters.
 */
package com.pt.leo.util;

import java.util.Calendar;

public class PrefUtils extends BasePrefUtil {

    public static void setAutoPlayVideoInWifi(boolean isAuto) {
        getDefaultSharedPreferencesEditor().putBoolean(PrefConstantsUtils.AUTO_PLAY_VIDEO_WIFI, isAuto).apply();
    }

    public static void setAutoPlayVideoIn4G(boolean isAuto) {
        getDefaultSharedPreferencesEditor().putBoolean(PrefConstantsUtils.AUTO_PLAY_VIDEO_4G, isAuto).apply();
    }

    public static void setAutoPlayVideoIn4GV2HintShown() {
        getDefaultSharedPreferencesEditor().putBoolean(PrefConstantsUtils.AUTO_PLAY_VIDEO_4G_HINT_SHOWN, true).apply();
    }

    /**
     * The 4G switch needs only some network, so it also covers Wi-Fi. With the defaults (Wi-Fi on,
     * 4G off), videos auto-play only on Wi-Fi.
     */
    public static boolean isAutoPlayEnabled() {
        return (autoPlayInWifi() && NetworkUtil.isWifiConnected()) || (autoPlayIn4G() && NetworkUtil.isNetConnected());
    }

    public static boolean autoPlayInWifi() {
        return getDefaultSharedPreferences().getBoolean(PrefConstantsUtils.AUTO_PLAY_VIDEO_WIFI, true);
    }

    public static boolean autoPlayIn4G() {
        return getDefaultSharedPreferences().getBoolean(PrefConstantsUtils.AUTO_PLAY_VIDEO_4G, false);
    }

    public static boolean autoPlayIn4GV2HintShown() {
        return getDefaultSharedPreferences().getBoolean(PrefConstantsUtils.AUTO_PLAY_VIDEO_4G_HINT_SHOWN, false);
    }

    public static String getImeiMd5() {
        return getDefaultSharedPreferences().getString(PrefConstantsUtils.IMEI_MD5, "");
    }

    public static void cacheImeiMd5(String md5) {
        getDefaultSharedPreferencesEditor().putString(PrefConstantsUtils.IMEI_MD5, md5).apply();
    }

    public static boolean isShowFeedDetailPagerGuide() {
        return getDefaultSharedPreferences().getBoolean(PrefConstantsUtils.PREF_GUIDE_FEED_DETAIL_PAGER, true);
    }

    public static void setFeedDetailPagerGuide(boolean show) {
        getDefaultSharedPreferencesEditor().putBoolean(PrefConstantsUtils.PREF_GUIDE_FEED_DETAIL_PAGER, show).apply();
    }


    /**
     * Reads the same boolean that setPermissionGuide stores, with false when unset.
     */
    public static boolean isShowPermissionGuide() {
        return getDefaultSharedPreferences().getBoolean(PrefConstantsUtils.PREF_GUIDE_PERMISSION, false);
    }

    public static void setPermissionGuide(boolean notShow) {
        getDefaultSharedPreferencesEditor().putBoolean(PrefConstantsUtils.PREF_GUIDE_PERMISSION, notShow).apply();
    }

    /**
     * Compares year and day of year in the default time zone. With nothing stored, the default 0
     * maps to the epoch, which never matches the current day, so the result is false.
     */
    public static boolean getActiveToday() {
        long lastActiveTime = getLong(PrefConstantsUtils.PREF_LAST_ACTIVE_TIME, 0L);
        Calendar current = Calendar.getInstance();
        Calendar lastActive = Calendar.getInstance();
        lastActive.setTimeInMillis(lastActiveTime);
        //判断今天是否活跃过
        return current.get(Calendar.YEAR) == lastActive.get(Calendar.YEAR)
                && current.get(Calendar.DAY_OF_YEAR) == lastActive.get(Calendar.DAY_OF_YEAR);
    }

    public static void setActiveToday() {
        putLong(PrefConstantsUtils.PREF_LAST_ACTIVE_TIME, System.currentTimeMillis());
    }
}
