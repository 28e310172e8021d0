/*
 * Generic over the row model, so a handler gets the item without a cast.
 */
package me.leo.recyclerviewadaper;

import android.view.View;

/**
 * Told when a row's view is clicked, with the row's item and adapter position.
 */
public interface ItemViewClickListener<T> {
    void onViewClicked(View view, T item, int position);
}
