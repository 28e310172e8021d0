// Stand-in for Fragmentation's anim.DefaultVerticalAnimator (com.android.m.fragmentation), which
// no registry serves. Its anims (the library's res/anim) live in the app's res/anim.
package com.android.m.fragmentation.anim;

import com.pt.leo.R;

/** The started fragment slides up from the bottom; popping slides it back down. */
public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(R.anim.v_fragment_enter, R.anim.v_fragment_exit,
                R.anim.v_fragment_pop_enter, R.anim.v_fragment_pop_exit);
    }
}
