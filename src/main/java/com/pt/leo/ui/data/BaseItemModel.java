package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

/**
 * A row of an ItemModelPagingAdapter. The two checks let the adapter update only the rows that
 * changed when a new list arrives.
 */
public interface BaseItemModel {
    /** True when other stands for the same row (e.g. the same id). */
    boolean areItemsTheSame(@NonNull BaseItemModel other);

    /** True when the same row needs no rebind. */
    boolean areContentsTheSame(@NonNull BaseItemModel other);
}
