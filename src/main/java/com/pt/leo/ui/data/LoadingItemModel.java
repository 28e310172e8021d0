/*
 * Marks the progress row shown while a list's first items load.
 */
package com.pt.leo.ui.data;

import androidx.annotation.NonNull;

/**
 * The progress row shown while a list's first items load.
 */
public class LoadingItemModel implements BaseItemModel {
    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // All progress rows are the same row and never need a rebind, since they carry no data.
        return other instanceof LoadingItemModel;
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        return true;
    }
}
