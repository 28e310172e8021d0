/*
 * RecyclingPagerAdapter sets mPosition when it binds the page and sets it back to NO_POSITION when
 * it pools it.
 */
package me.leo.imageviewer.adapter;

import android.view.View;

/**
 * A recyclable pager page. mPosition is the page it is bound to, or NO_POSITION while recycled.
 */
public class ViewHolder {
    public static final int NO_POSITION = -1;

    public final View itemView;
    public int mPosition = NO_POSITION;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
