// Stand-in for Umeng share SDK's com.umeng.socialize.ShareAction (SDK not served). No platform app is
// reached: share() logs what would be sent and reports start and success to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private String mText;
    private UMWeb mWeb;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "share to " + mPlatform + " (app id " + PlatformConfig.APP_IDS.get(mPlatform) + "): "
                + mText + " " + (mWeb == null ? "" : mWeb.url));
        if (mListener != null) {
            mListener.onStart(mPlatform);
            mActivity.runOnUiThread(() -> mListener.onResult(mPlatform));
        }
    }
}
