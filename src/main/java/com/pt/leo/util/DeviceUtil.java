/*
 * Reads device identifiers and the app's package info, caching each in static fields so that later
 * calls skip the system lookups. The phone's device ID is never returned raw: it is hashed with
 * MD5 to 32 uppercase hex digits, kept in memory and also stored through PrefUtils, so it survives
 * restarts. Every identifier getter returns an empty string rather than null when nothing is
 * available.
 */
package com.pt.leo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.ut.device.UTDevice;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    /**
     * Guards sImeiMd5, so concurrent callers share a single lookup-and-hash sequence.
     */
    private static final Object LOCK_IMEI = new Object();
    private static int sApkVerCode = -1;
    private static String sApkVersion;
    private static String sImeiMd5 = "";
    private static String sUtdId;
    private static PackageInfo sPackageInfo;

    /**
     * Returns "" when there is no telephony service or READ_PHONE_STATE is not granted, and the
     * caller treats "" as no ID.
     */
    private static String getOriginalDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int perm = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (perm == PackageManager.PERMISSION_GRANTED) {
                return tm.getDeviceId();
            } else {
                MyLog.i("DeviceUtil no read phone state permission");
                return "";
            }
        } else {
            MyLog.i("DeviceUtil no telephony manager");
            return "";
        }
    }

    /**
     * An empty or null input yields "" instead of the digest of zero bytes, so a missing ID stays
     * recognisably missing.
     */
    private static String getMd5Digest(String buf) {
        if (TextUtils.isEmpty(buf)) {
            return "";
        }

        try {
            return getMd5Digest(buf.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String getMd5Digest(byte[] buf) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buf);
            // Signum 1 reads the 16 digest bytes as a positive number, and the format zero-pads to
            // 32 uppercase hex digits, so a digest starting with byte 0x0F still gives 32
            // characters beginning "0F".
            BigInteger i = new BigInteger(1, md5.digest());
            return String.format(Locale.US, "%1$032X", i);
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Lookup order is memory, then preferences, then the telephony service. Only a non-empty
     * digest is stored, so after a failed lookup a later call retries the telephony read, for
     * instance once the permission has been granted.
     */
    public static String getDeviceIdByMd5(Context context) {
        synchronized (LOCK_IMEI) {
            if (TextUtils.isEmpty(sImeiMd5)) {
                sImeiMd5 = PrefUtils.getImeiMd5();
                if (TextUtils.isEmpty(sImeiMd5)) {
                    String imei = DeviceUtil.getOriginalDeviceId(context);
                    if (!TextUtils.isEmpty(imei)) {
                        sImeiMd5 = DeviceUtil.getMd5Digest(imei);
                        PrefUtils.cacheImeiMd5(sImeiMd5);
                    }
                }
                // Normalises any empty result to "", so the method never returns null.
                if (TextUtils.isEmpty(sImeiMd5)) {
                    MyLog.i("DeviceUtil no device id");
                    sImeiMd5 = "";
                }
            }

            return sImeiMd5;
        }
    }

    /**
     * On NameNotFoundException the error is logged, null is returned and the field stays null, so
     * the next call tries again.
     */
    public static PackageInfo getApkInfo(Context context) {
        if (sPackageInfo == null) {
            PackageManager pm = context.getPackageManager();
            try {
                sPackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                MyLog.e(e, "get apk information error");
            }
        }
        return sPackageInfo;
    }


    /**
     * 获取运行设备的操作系统版本号
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取运行手机的系统型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * A null or empty cached value triggers a fresh UTDevice lookup on each call; null is returned
     * to callers as "".
     */
    public static String getUtdid(Context context) {
        if (TextUtils.isEmpty(sUtdId)) {
            sUtdId = UTDevice.getUtdid(context);
        }
        MyLog.d(TAG, "getUtdid: " + sUtdId);
        return sUtdId == null ? "" : sUtdId;
    }
}
