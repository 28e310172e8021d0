/*
 * Marks the bottom filler row of a list.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

/**
 * The filler row at the bottom of a list (BottomEmptyItemBinder).
 */
public class BottomEmptyItemModel implements BaseItemModel {
    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // Any two filler rows count as the same row. They hold no data, so they never need a
        // rebind.
        return other instanceof BottomEmptyItemModel;
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        return true;
    }
}
