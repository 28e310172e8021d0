/*
 * Holds one growing list. load asks the subclass's requestList for a page on an io thread, then on
 * the main thread appends it (or replaces everything for page 1), advances the next page and posts
 * a copy. Only one load runs at a time, because each load cancels the one in flight. onLoadMore
 * follows the stored page counter and stops once the server reports no more items, and refresh
 * restarts at page 1.
 */
package com.pt.leo.repository;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pt.leo.App;
import com.pt.leo.R;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded page by page through a BaseRequest list call. Every page (and every failure)
 * posts the whole list loaded so far to getDataLiveData(); a failure toasts the network error.
 */
public abstract class PagingRepository<T> {
    private static final String TAG = "PagingRepository";

    /**
     * Always set with setValue, so it is written on the main thread only.
     */
    protected final MutableLiveData<List<T>> mDataLiveData = new MutableLiveData<>();
    /** The items of all pages loaded so far, in order. */
    protected final List<T> mItems = new ArrayList<>();
    /**
     * The page the next onLoadMore asks for; it moves only on success, so after a failure the same
     * page is asked for again.
     */
    private int mNextPage = 1;
    private boolean mHasMore = true;
    /**
     * True from the start of a load until its reply, error or cancel; onLoadMore does nothing
     * meanwhile.
     */
    private boolean mLoading;
    private boolean mLoadFailed;
    private Disposable mDisposable;

    /** One page of the list; pageNum counts from 1 (mItems.size() is the offset of that page). */
    protected abstract Single<BaseResult<DataList<T>>> requestList(int pageNum);

    public LiveData<List<T>> getDataLiveData() {
        return mDataLiveData;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean hasLoadedAllItems() {
        return !mHasMore;
    }

    /** True when the last load failed. */
    public boolean isLoadFailed() {
        return mLoadFailed;
    }

    /** Reloads from the first page; the list is replaced when that page arrives. */
    public void refresh() {
        // Runs even while a load is in flight, as load cancels it first; the old items stay until
        // page 1 arrives.
        load(1);
    }

    public void onLoadMore() {
        if (!mLoading && mHasMore) {
            load(mNextPage);
        }
    }

    /** Drops the load in flight. */
    public void cancel() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Cleared here because a disposed request never reaches the callbacks that would clear it.
        mLoading = false;
    }

    /** Posts the list again, e.g. after an item in it changed. */
    public void notifyDataSetChanged() {
        // A copy, so later changes to mItems do not alter a list an observer already holds.
        mDataLiveData.setValue(new ArrayList<>(mItems));
    }

    private void load(int pageNum) {
        cancel();
        mLoading = true;
        mDisposable = requestList(pageNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mLoading = false;
                    if (!ResponseHelper.checkSuccessAuto(result) || result.data == null) {
                        onLoadFailed(result == null ? "null" : result.code + " " + result.desc);
                        return;
                    }
                    // Example: pages 1 and 2 hold 40 items; refresh gets 20, the list is cleared
                    // and holds 20, and mNextPage becomes 2.
                    if (pageNum == 1) {
                        mItems.clear();
                    }
                    if (result.data.items != null) {
                        mItems.addAll(result.data.items);
                    }
                    // hasMore comes from the server; once it is false, onLoadMore stops asking.
                    mHasMore = result.data.hasMore;
                    mNextPage = pageNum + 1;
                    mLoadFailed = false;
                    notifyDataSetChanged();
                }, e -> {
                    mLoading = false;
                    onLoadFailed(e.toString());
                });
    }

    private void onLoadFailed(String reason) {
        MyLog.e(TAG, "load failed: " + reason);
        mLoadFailed = true;
        // The toast and the repost happen for every failed page, so observers get the unchanged
        // list and can read isLoadFailed.
        ToastHelper.show(App.getContext(), R.string.empty_network_error, Toast.LENGTH_SHORT);
        notifyDataSetChanged();
    }
}
