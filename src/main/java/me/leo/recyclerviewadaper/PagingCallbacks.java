/*
 * Implementations report loading and end-of-data state; onLoadMore requests more items.
 */
package me.leo.recyclerviewadaper;

/**
 * Asked by a paging adapter when its load-more row shows.
 */
public interface PagingCallbacks {
    boolean isLoading();

    void onLoadMore();

    boolean hasLoadedAllItems();
}
