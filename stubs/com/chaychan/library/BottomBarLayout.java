// Stand-in for chaychan's BottomBarLayout library (com.chaychan.library.BottomBarLayout), which no
// registry serves: a row of BottomBarItems of which one is selected.
package com.chaychan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout extends LinearLayout {
    private final List<BottomBarItem> mItemViews = new ArrayList<>();
    private int mCurrentItem;
    private OnItemSelectedListener onItemSelectedListener;

    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Appends an item; a tap on it selects it. */
    public void addItem(BottomBarItem item) {
        final int position = mItemViews.size();
        mItemViews.add(item);
        addView(item);
        item.setOnClickListener(v -> setCurrentItem(position));
        item.refreshTab(position == mCurrentItem);
    }

    public BottomBarItem getBottomItem(int position) {
        return mItemViews.get(position);
    }

    /** Tells the listener (also when the item is selected already), then selects the item. */
    public void setCurrentItem(int currentItem) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getBottomItem(currentItem), mCurrentItem, currentItem);
        }
        updateTabState(currentItem);
    }

    private void updateTabState(int position) {
        mItemViews.get(mCurrentItem).refreshTab(false);
        mCurrentItem = position;
        mItemViews.get(mCurrentItem).refreshTab(true);
    }

    /** Shows the unread dot of an item. */
    public void showNotify(int position) {
        mItemViews.get(position).setNotifyVisible(true);
    }

    public void hideNotify(int position) {
        mItemViews.get(position).setNotifyVisible(false);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }
}
