// Stand-in for Fragmentation's ISupportActivity (com.android.m.fragmentation), which no registry
// serves: the activity side of the fragment stack.
package com.android.m.fragmentation;

public interface ISupportActivity {
    /** Runs after the fragment transactions already queued on the main thread. */
    void post(Runnable runnable);

    /** Back key after no visible fragment took it: pops the stack, or finishes at its root. */
    void onBackPressedSupport();
}
