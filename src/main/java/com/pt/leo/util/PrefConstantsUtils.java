/*
 * Keys of the app's default shared preferences entries, plus the update check interval of 24 hours
 * in milliseconds; PrefUtils and DeviceUtil read and write entries under these names.
 */
package com.pt.leo.util;

public class PrefConstantsUtils {
    public final static String SP_UPDATE = "update_request";
    //apk路径
    public final static String SP_UPDATE_APK_LINK = "update_apk_link";
    //更新时间
    public final static String SP_UPDATE_TIME = "update_time";
    //更新时间间隔
    public final static long SP_UPDATE_DURATION = 1000 * 3600 * 24;
    //更新版本
    public final static String SP_UPDATE_VERSION = "update_version";
    //更新内容
    public final static String SP_UPDATE_CONTENT = "update_content";
    //是否已显示更新对话框
    public final static String SP_UPDATE_APK_HAS_SHOW_DIALOG = "update_has_show_dialog";
    //store pre god comment feed
    public final static String SP_GOD_COMMENT_FEED_LIST = "god_comment_list";
    public static final String PREF_GOD_COMMENT_FEED_INFOS = "god_comment_feed_info_list";
    /**
     * Holds the MD5 digest of the device ID, written by PrefUtils.cacheImeiMd5 and read back by
     * DeviceUtil so the telephony lookup happens once.
     */
    public static final String IMEI_MD5 = "imei_md5";
    public static final String PREF_COMMENT_GUIDE_SHOWN_THIS_VERSION = "comment_guide_shown_this_version";
    public static final String PREF_COMMENT_GUIDE_CLOSE_COUNT = "comment_guide_close_count";
    public static final String PREF_COMMENT_GUIDE_HIDE_START_TIME = "comment_guide_hide_start_time";
    public static final String PREF_GUIDE_PERMISSION = "guide_permission";
    public static final String PREF_GUIDE_FEED_DETAIL_PAGER = "guide_feed_detail_pager";
    public static final String PREF_LAST_APP_LAUNCH_TIME = "last_app_launch_time";

    /**
     * Stores epoch milliseconds, which PrefUtils compares by year and day of year to decide
     * whether the app was active today.
     */
    public static final String PREF_LAST_ACTIVE_TIME = "last_active_time";
    public static final String PREF_LAST_ACTIVE_VERSION_CODE = "last_active_version_code";
    public static final String PREF_ACTIVE_COUNT_IN_THIS_VERSION = "active_count_in_this_version";

    /**
     * Auto-play switches; when unset, PrefUtils reads Wi-Fi as on, 4G as off and the 4G hint as
     * not yet shown.
     */
    public static final String AUTO_PLAY_VIDEO_WIFI = "auto_play_video_wifi";
    public static final String AUTO_PLAY_VIDEO_4G = "auto_play_video_4g";
    public static final String AUTO_PLAY_VIDEO_4G_HINT_SHOWN = "auto_play_video_4g_hint_shown";

}
