// Stand-in for the pre-AndroidX support library class of the same name: SmartRefreshLayout 2.0.5
// (io.github.scwang90) was built against the support library and no Jetifier runs in this build,
// so it hands on to AndroidX ViewCompat.
package android.support.v4.view;

import android.view.View;

/**
 * One method only; the support ViewCompat has many more.
 */
public class ViewCompat {
    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}
