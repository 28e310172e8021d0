/*
 * Answers connectivity questions from the single active network that ConnectivityManager reports.
 * A missing service or no active network makes every check false. Each call queries afresh, so a
 * result holds only for the moment of the call.
 */
package com.pt.leo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pt.leo.App;

/**
 * The current network of the device, read through the app context.
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** A cellular connection of the LTE class (4G). */
    public static boolean is4GConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Type and subtype must both match, so Wi-Fi or a 3G cellular link returns false, and so
        // does an LTE link that is still connecting.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
