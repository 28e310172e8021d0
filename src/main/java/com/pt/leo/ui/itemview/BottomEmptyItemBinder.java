/*
 * Renders a BottomEmptyItemModel as a fixed filler view from a layout the caller chooses, with no
 * model data bound into it.
 */
package com.pt.leo.ui.itemview;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.pt.leo.ui.data.BottomEmptyItemModel;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * Draws a BottomEmptyItemModel as the given filler layout.
 */
public class BottomEmptyItemBinder extends ViewRenderer<BottomEmptyItemModel, ViewHolder> {
    private final int mLayoutId;

    public BottomEmptyItemBinder(@LayoutRes int layoutId) {
        super(BottomEmptyItemModel.class);
        mLayoutId = layoutId;
    }

    /**
     * Empty because the filler layout shows nothing from the model.
     */
    @Override
    public void bindView(@NonNull BottomEmptyItemModel model, @NonNull ViewHolder holder) {
    }

    @NonNull
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot false leaves adding the view to its parent to the list.
        return new ViewHolder(inflate(mLayoutId, parent, false));
    }
}
