/*
 * Renders a LoadingItemModel as a fixed row inflated from feed_item_loading. Nothing in the model
 * changes the row, so binding has nothing to set.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pt.leo.R;
import com.pt.leo.ui.data.LoadingItemModel;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * Draws a LoadingItemModel as a spinner row.
 */
public class LoadingItemViewBinder extends ViewRenderer<LoadingItemModel, ViewHolder> {

    public LoadingItemViewBinder(Context context) {
        super(LoadingItemModel.class, context);
    }

    /**
     * Left empty because the layout carries all its content and the model supplies nothing to
     * show.
     */
    @Override
    public void bindView(@NonNull LoadingItemModel model, @NonNull ViewHolder holder) {
    }

    @NonNull
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(R.layout.feed_item_loading, parent, false));
    }
}
