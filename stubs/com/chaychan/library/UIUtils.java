// Stand-in for chaychan's BottomBarLayout library (com.chaychan.library.UIUtils), which no
// registry serves.
package com.chaychan.library;

import android.content.Context;

public class UIUtils {
    public static int dip2Px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
