/*
 * Empty-list row whose constructor looks up the EmptyView in the item layout and shows it
 * immediately with the given text and code.
 */
package com.pt.leo.ui.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.pt.leo.R;
import com.pt.leo.ui.itemview.LifecycleViewHolder;
import com.pt.leo.ui.widget.EmptyView;

public class EmptyViewHolder extends LifecycleViewHolder {
    public EmptyViewHolder(@NonNull View itemView, String text, int code) {
        super(itemView);
        EmptyView emptyView = itemView.findViewById(R.id.empty_view);
        emptyView.show(false, text, code);
    }
}
