/*
 * Adapts a RecyclerView-style create and bind API to ViewPager's PagerAdapter: each page object is
 * a ViewHolder whose itemView is added to and removed from the container. Destroyed holders go to
 * a pool, and instantiateItem binds a pooled holder before creating any new one. Subclasses supply
 * only the count, creation and binding.
 */
package me.leo.imageviewer.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter that reuses the holders of destroyed pages for new ones.
 */
public abstract class RecyclingPagerAdapter<VH extends ViewHolder> extends PagerAdapter {
    private final List<VH> mRecycledHolders = new ArrayList<>();

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int type);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Every holder is created with view type 0, so any pooled holder fits any position; the
        // last one pooled is reused first.
        VH holder = mRecycledHolders.isEmpty()
                ? onCreateViewHolder(container, 0) : mRecycledHolders.remove(mRecycledHolders.size() - 1);
        holder.mPosition = position;
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        // Nothing here clears the holder's views, so onBindViewHolder must set everything a page
        // shows.
        holder.mPosition = ViewHolder.NO_POSITION;
        mRecycledHolders.add(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((ViewHolder) object).itemView == view;
    }
}
