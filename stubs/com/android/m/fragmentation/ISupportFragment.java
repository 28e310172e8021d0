// Stand-in for Fragmentation's ISupportFragment (com.android.m.fragmentation), which no registry
// serves: the callbacks that the fragment stack delivers.
package com.android.m.fragmentation;

import android.os.Bundle;

import com.android.m.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    /** Called when start() reaches this fragment while it is already in the stack (single task). */
    void onNewBundle(Bundle args);

    /** Called the first time the fragment becomes visible, right after onSupportVisible. */
    void onLazyInitView(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    /** @return true when the fragment consumed the back key */
    boolean onBackPressedSupport();

    /** Animations used when this fragment is started and popped. */
    FragmentAnimator onCreateFragmentAnimator();
}
