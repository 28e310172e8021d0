// Stand-in for Fragmentation's global config (com.android.m.fragmentation.Fragmentation, a fork of
// YoKeyword's Fragmentation), which no registry serves: only the builder that App calls.
package com.android.m.fragmentation;

/**
 * Global settings of the fragment stack. The stack view (BUBBLE: a floating button, SHAKE: shake
 * the phone) is a debugging aid; it is only offered in debug mode, where each stack change is
 * logged instead.
 */
public class Fragmentation {
    public static final int BUBBLE = 2;

    private static volatile Fragmentation sInstance;

    private final boolean mDebug;

    private Fragmentation(FragmentationBuilder builder) {
        mDebug = builder.debug;
    }

    public static Fragmentation getDefault() {
        if (sInstance == null) {
            sInstance = new FragmentationBuilder().install();
        }
        return sInstance;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public boolean isDebug() {
        return mDebug;
    }

    public static class FragmentationBuilder {
        private boolean debug;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** The stack view is not shown (see above), so its mode is not kept. */
        public FragmentationBuilder stackViewMode(int mode) {
            return this;
        }

        public Fragmentation install() {
            sInstance = new Fragmentation(this);
            return sInstance;
        }
    }
}
