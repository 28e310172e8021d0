// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves.
// Push is a service not rebuilt here: registering only logs the app id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPushClient", "registerPush appId=" + appId + " (push service not available)");
    }
}
