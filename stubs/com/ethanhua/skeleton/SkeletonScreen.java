// Stand-in for ethanhua's Skeleton library (com.ethanhua.skeleton.SkeletonScreen), which no
// registry serves.
package com.ethanhua.skeleton;

/** Placeholder rows shown in place of content that is still loading. */
public interface SkeletonScreen {
    void show();

    void hide();
}
