/*
 * Context and unit helpers for views. Two methods walk a context's ContextWrapper chain through
 * getBaseContext to the first Activity or LifecycleOwner. dpToPx converts density-independent
 * pixels with the context's display metrics.
 */
package com.pt.leo.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.TypedValue;

import androidx.lifecycle.LifecycleOwner;

/**
 * View helpers.
 */
public class ViewUtil {

    /** The activity behind context (a wrapper's base context, and so on). */
    public static Activity findActivity(Context context) {
        // Stops at the first Activity or at the first context that is not a wrapper, and that
        // context is what gets cast.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** The activity (or other lifecycle owner) behind context, or null when there is none. */
    public static LifecycleOwner findLifecycleOwner(Context context) {
        // Only wrappers are checked, which includes activities, since they are ContextWrappers.
        while (context instanceof ContextWrapper) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int dpToPx(Context context, int dp) {
        // The float result is truncated, not rounded: 3 dp at density 2.625 is 7.875 and gives 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
