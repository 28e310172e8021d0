/*
 * Common base type bounding ViewRenderer's holder parameter; it adds nothing to
 * RecyclerView.ViewHolder.
 */
package me.leo.recyclerviewadaper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of the rows a ViewRenderer creates.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
