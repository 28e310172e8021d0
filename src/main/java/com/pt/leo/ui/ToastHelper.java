/*
 * Shows a toast from a string resource or from text, and does nothing when the context is null.
 * Only empty_network_error is throttled, through a static timestamp shared by all callers, to at
 * most once per 3 s: for example, shown at 0 s, dropped at 2 s, shown again at 3.5 s.
 */
package com.pt.leo.ui;

import android.content.Context;
import android.widget.Toast;

import com.pt.leo.R;

public class ToastHelper {
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }

        if (resId == R.string.empty_network_error) {
            if (System.currentTimeMillis() - sLastNetworkToastTime < NETWORK_TOAST_MIN_INTERVAL) {
                return;
            } else {
                sLastNetworkToastTime = System.currentTimeMillis();
            }
        }
        Toast toast = Toast.makeText(context, "", duration);

        toast.setText(context.getResources().getString(resId));
        toast.show();
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, "", duration);

        toast.setText(text);
        toast.show();
    }

    private static final long NETWORK_TOAST_MIN_INTERVAL = 3*1000L;
    /**
     * The timestamp starts at zero, so the first network error is always shown.
     */
    private static long sLastNetworkToastTime = 0;
}
