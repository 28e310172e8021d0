/*
 * Renders the empty-list placeholder row. The detail text and background given at construction go
 * to the holder when it is created, so bindView has nothing to do per model.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pt.leo.R;
import com.pt.leo.ui.data.EmptyItemModel;
import com.pt.leo.ui.view.EmptyViewHolder;

import me.leo.recyclerviewadaper.ViewRenderer;

public class EmptyItemViewBinder extends ViewRenderer<EmptyItemModel, EmptyViewHolder> {

    private String mDetailText;

    private int mEmptyBg;

    public EmptyItemViewBinder(Context context, String detailText, int emptyBg) {
        super(EmptyItemModel.class, context);
        mDetailText = detailText;
        mEmptyBg = emptyBg;
    }

    @Override
    public void bindView(@NonNull EmptyItemModel model, @NonNull EmptyViewHolder viewHolder) {

    }

    @NonNull
    @Override
    public EmptyViewHolder createViewHolder(ViewGroup parent) {
        final View root = inflate(R.layout.item_empty, parent, false);
        // Text and background are fixed per renderer, so a different placeholder needs a new
        // renderer.
        return new EmptyViewHolder(root, mDetailText,mEmptyBg);
    }
}
