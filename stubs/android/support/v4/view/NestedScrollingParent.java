// Stand-in for the pre-AndroidX support library class of the same name: SmartRefreshLayout 2.0.5
// (io.github.scwang90) was built against the support library and no Jetifier runs in this build,
// so this marker interface lets it load (its nested-scroll methods are the framework ViewGroup ones).
package android.support.v4.view;

/**
 * Empty; the support interface declares the nested-scroll callbacks.
 */
public interface NestedScrollingParent {
}
