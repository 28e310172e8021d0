// Stand-in for the pre-AndroidX support library class of the same name: SmartRefreshLayout 2.0.5
// (io.github.scwang90) was built against the support library and no Jetifier runs in this build,
// so SmartRefresh's instanceof checks can run; it is the material AppBarLayout.
package android.support.design.widget;

import android.content.Context;

public class AppBarLayout extends com.google.android.material.appbar.AppBarLayout {
    /**
     * Context only; the support class also has a Context, AttributeSet constructor for layout
     * inflation.
     */
    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        addOnOffsetChangedListener((BaseOnOffsetChangedListener<com.google.android.material.appbar.AppBarLayout>)
                (layout, verticalOffset) -> listener.onOffsetChanged(this, verticalOffset));
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
