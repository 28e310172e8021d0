// Stand-in for android.support.v4.util.Pools (support-compat): Fresco 1.13 still calls the pre-AndroidX
// SynchronizedPool and no Jetifier runs in this build, so it hands on to androidx.core.util.Pools.
package android.support.v4.util;

public final class Pools {
    private Pools() {
    }

    /**
     * Support Pools also has Pool and SimplePool; not here.
     */
    public static class SynchronizedPool<T> extends androidx.core.util.Pools.SynchronizedPool<T> {
        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }
    }
}
