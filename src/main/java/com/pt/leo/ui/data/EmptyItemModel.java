/*
 * Marks the placeholder row of a list with no items.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

/**
 * The placeholder row of a list with no items.
 */
public class EmptyItemModel implements BaseItemModel {
    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // All placeholders are the same row, and they never need a rebind because they hold no
        // data.
        return other instanceof EmptyItemModel;
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        return true;
    }
}
