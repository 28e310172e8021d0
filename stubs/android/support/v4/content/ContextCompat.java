// Stand-in for the pre-AndroidX support library class of the same name: SmartRefreshLayout 2.0.5
// (io.github.scwang90, getColor) and LeakCanary 1.6.3 (its heap dump, startForegroundService) were
// built against the support library and no Jetifier runs in this build, so it hands on to AndroidX
// ContextCompat.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Only two calls here; the support class also has getDrawable, checkSelfPermission and more.
 */
public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }

    public static void startForegroundService(Context context, Intent intent) {
        androidx.core.content.ContextCompat.startForegroundService(context, intent);
    }
}
