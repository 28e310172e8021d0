/*
 * Static helpers that change an activity window's status bar. setColor clears translucency and has
 * the window draw the bar background, so setStatusBarColor takes effect with the colour first
 * darkened by darken. The icon-mode methods toggle one system UI flag on the decor view and keep
 * the other flags. getStatusBarHeight reads the platform dimension.
 */
package com.pt.leo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon mode of an activity's window.
 */
public class StatusBarUtil {

    /**
     * Colours the status bar with color darkened by a black layer of alpha (0 to 255).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not paint the bar background, so the colour would not
        // show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    /** An opaque status bar of exactly color. */
    public static void setColorNoTranslucent(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /** Dark icons, for a light status bar (API 23+). */
    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /** Light icons, for a dark status bar. */
    public static void setDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the platform dimension up by name; 0 comes back when it is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        // Light status bar icons exist only from API 23; on older versions both modes leave the
        // window unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by 1 - alpha/255 and rounded; example: alpha 51 keeps 80 %, so
        // red 200 becomes 160. The colour's own alpha is kept.
        float a = 1 - alpha / 255f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * a + 0.5),
                (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5));
    }
}
