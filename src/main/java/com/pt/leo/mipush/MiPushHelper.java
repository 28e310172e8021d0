/*
 * Registers the app with the Xiaomi push service, using the app id and key from ApiConstants.
 */
package com.pt.leo.mipush;

import android.content.Context;

import com.pt.leo.api.ApiConstants;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers the app with Xiaomi push.
 */
public class MiPushHelper {

    public static void init(Context context) {
        MiPushClient.registerPush(context, ApiConstants.MI_APP_ID, ApiConstants.MI_APP_KEY);
    }
}
