// Stand-in for Umeng share SDK's com.umeng.socialize.media.UMImage (SDK not served).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
