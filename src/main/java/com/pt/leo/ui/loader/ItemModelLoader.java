/*
 * Adapts a PagingRepository to the adapter's paging callbacks. Data flows out through
 * getDataLiveData, mapped by the subclass's transformFunction. isLoading, onLoadMore,
 * hasLoadedAllItems, start, stop and isLoadFailed all forward to the repository.
 */
package com.pt.leo.ui.loader;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.pt.leo.repository.PagingRepository;
import com.pt.leo.ui.data.BaseItemModel;

import java.util.List;

import me.leo.recyclerviewadaper.PagingCallbacks;

/**
 * Turns a paging repository's items into the rows of an ItemModelPagingAdapter, and pages it
 * for the adapter.
 */
public abstract class ItemModelLoader<T> implements PagingCallbacks {
    protected final PagingRepository<T> mRepository;

    public ItemModelLoader(@NonNull PagingRepository<T> repository) {
        mRepository = repository;
    }

    /** The rows: each list the repository posts, mapped through transformFunction. */
    public LiveData<List<BaseItemModel>> getDataLiveData() {
        // Each call builds a new mapped LiveData, so every caller observes its own mapping.
        return Transformations.map(mRepository.getDataLiveData(), this::transformFunction);
    }

    protected abstract List<BaseItemModel> transformFunction(List<T> input);

    /** reset reloads from the first page; otherwise loads only when nothing is loaded or loading. */
    public void start(boolean reset) {
        // Example: on first show there is no value and no load running, so refresh runs. A second
        // start(false) while that load runs does nothing.
        if (reset || (mRepository.getDataLiveData().getValue() == null && !mRepository.isLoading())) {
            mRepository.refresh();
        }
    }

    public void stop() {
        mRepository.cancel();
    }

    public boolean isLoadFailed() {
        return mRepository.isLoadFailed();
    }

    @Override
    public boolean isLoading() {
        return mRepository.isLoading();
    }

    @Override
    public void onLoadMore() {
        mRepository.onLoadMore();
    }

    @Override
    public boolean hasLoadedAllItems() {
        return mRepository.hasLoadedAllItems();
    }
}
