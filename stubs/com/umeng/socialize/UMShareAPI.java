// Stand-in for Umeng share SDK's com.umeng.socialize.UMShareAPI (SDK not served). Third-party sign-in
// can't be rebuilt: getPlatformInfo answers with an identity made from the app and the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Action code of a profile request, as in the SDK. */
    public static final int ACTION_GET_PROFILE = 2;

    private final Context mContext;

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    /**
     * Unlike the SDK, no sign-in page opens and the user cannot refuse, so onError and onCancel
     * are never called here.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String uid = mContext.getPackageName() + "." + platform.name().toLowerCase();
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("accessToken", uid);
        data.put("name", platform.name().toLowerCase() + "_user");
        data.put("iconurl", "");
        data.put("gender", "");
        activity.runOnUiThread(() -> listener.onComplete(platform, ACTION_GET_PROFILE, data));
    }
}
