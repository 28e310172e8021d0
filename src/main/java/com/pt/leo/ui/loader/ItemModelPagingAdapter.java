/*
 * Drives a RecyclerView from a list of BaseItemModel and a list of ViewRenderer. getItemViewType
 * maps a row's model class to the index of its renderer in mRenderers, and the create and bind
 * methods use that index to pick the renderer back. A reserved type marks the load-more row, which
 * sits after the last model when shown. setItems replaces the models and lets DiffUtil send the
 * changes. A scroll listener, added on attach and removed on detach, calls maybeLoadMore near the
 * end, and that asks the PagingCallbacks for the next page.
 */
package com.pt.leo.ui.loader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.ui.data.BaseItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.leo.recyclerviewadaper.PagingCallbacks;
import me.leo.recyclerviewadaper.R;
import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * Multi-type adapter: each row is drawn by the renderer registered for its model's class. Below
 * the rows it can show a load-more row; when the list is scrolled near its end, the paging
 * callbacks are asked for the next page.
 */
public class ItemModelPagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MAX_VALUE cannot collide with a renderer index, which counts up from 0.
     */
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE;
    /** Paging starts when the last visible row is this close to the end. */
    private static final int LOAD_MORE_THRESHOLD = 2;

    /**
     * A renderer's position in this list is its view type. Renderers are only appended, so
     * existing view types keep their index.
     */
    private final List<ViewRenderer> mRenderers = new ArrayList<>();
    /**
     * Starts empty, never null.
     */
    private List<BaseItemModel> mItems = Collections.emptyList();
    private PagingCallbacks mPagingCallbacks;
    private boolean mShowLoadMore;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Also called with 0, 0 after a layout changed the visible rows.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are
                // checked; other layout managers never trigger paging.
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Example: 20 models plus the load-more row give a count of 21, so paging is tried
                // once the last visible position reaches 18.
                if (last >= getItemCount() - 1 - LOAD_MORE_THRESHOLD) {
                    maybeLoadMore();
                }
            }
        }
    };

    /**
     * Every model class that is shown needs a registered renderer whose getType is exactly that
     * class, or getItemViewType throws.
     */
    public void registerRenderer(@NonNull ViewRenderer<?, ?> renderer) {
        mRenderers.add(renderer);
    }

    /** Replaces the rows, updating only those that changed. */
    public void setItems(@NonNull List<BaseItemModel> items) {
        final List<BaseItemModel> old = mItems;
        // A copy, so later changes to the caller's list do not alter the rows. The diff below
        // still reads items, which holds the same elements.
        mItems = new ArrayList<>(items);
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // The class is compared first, so a model's areItemsTheSame is only ever called
                // with a model of its own class.
                return old.get(oldPosition).getClass() == items.get(newPosition).getClass()
                        && old.get(oldPosition).areItemsTheSame(items.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // DiffUtil calls this only for pairs already found to be the same item.
                return old.get(oldPosition).areContentsTheSame(items.get(newPosition));
            }
        }).dispatchUpdatesTo(this);
    }

    public void setPagingCallbacks(PagingCallbacks pagingCallbacks) {
        mPagingCallbacks = pagingCallbacks;
    }

    public void showLoadMore() {
        if (!mShowLoadMore) {
            mShowLoadMore = true;
            // The load-more row sits at index mItems.size(), right after the last model.
            notifyItemInserted(mItems.size());
        }
    }

    public void hideLoadMore() {
        if (mShowLoadMore) {
            mShowLoadMore = false;
            notifyItemRemoved(mItems.size());
        }
    }

    /**
     * Requiring the load-more row ties paging to the owner's showLoadMore. The isLoading check
     * keeps repeated scroll events from asking for the same page twice.
     */
    private void maybeLoadMore() {
        if (mShowLoadMore && mPagingCallbacks != null && !mPagingCallbacks.isLoading()
                && !mPagingCallbacks.hasLoadedAllItems()) {
            mPagingCallbacks.onLoadMore();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(mScrollListener);
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (mShowLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of the models is the load-more row.
        if (position >= mItems.size()) {
            return TYPE_LOAD_MORE;
        }
        Class<?> modelClass = mItems.get(position).getClass();
        // Linear search where the first match wins, so a second renderer registered for the same
        // class is never used.
        for (int i = 0; i < mRenderers.size(); i++) {
            if (mRenderers.get(i).getType() == modelClass) {
                return i;
            }
        }
        throw new IllegalStateException("no renderer registered for " + modelClass.getName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_loading_row, parent, false);
            return new ViewHolder(row);
        }
        return mRenderers.get(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < mItems.size()) {
            // The load-more row is skipped because it binds nothing. The holder's view type is the
            // renderer index chosen in getItemViewType.
            mRenderers.get(holder.getItemViewType()).bindView(mItems.get(position), (ViewHolder) holder);
        }
    }
}
