// Stand-in for the pre-AndroidX support library class of the same name: SmartRefreshLayout 2.0.5
// (io.github.scwang90) was built against the support library and no Jetifier runs in this build,
// so SmartRefresh's instanceof checks can run; it is the AndroidX CoordinatorLayout.
package android.support.design.widget;

import android.content.Context;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {
    /**
     * Context only; the support class also takes an AttributeSet.
     */
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
