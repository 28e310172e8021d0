// Stand-in for ethanhua's Skeleton library (com.ethanhua.skeleton.Skeleton), which no registry
// serves.
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {
    /** Starts building placeholder rows for the list; show() puts them in place of its adapter. */
    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
