/*
 * Callback receiving the clicked view and its position.
 */
package me.leo.imageviewer.viewer;

import android.view.View;

public interface OnItemViewClickedListener {
    void onItemViewClicked(View v, int position);
}
