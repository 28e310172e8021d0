/*
 * Shows feed cards for one user's list or for the view history, and picks the empty message and
 * the repository from the URL argument. isHistory() compares that URL with the history constant.
 * createLoader() then builds either a history-backed loader, keeping its repository in
 * mHistoryRepository, or a GET list loader with the target user id. clearHistory() works only when
 * that field was set: it runs on an io thread, delivers on the main thread and reloads through
 * mLoaderLayout on success. onDestroy() drops a clear that is still pending.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.repository.FeedHistoryRepository;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.loader.FeedListLoader;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.util.MyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Feed cards of the user pages: a user's content (/user/userContent) or favourites
 * (/favorite/list) by arg "user_id", or the view history (/content/detailHistory).
 */
public class UserFeedListFragment extends FeedListFragment {
    /**
     * Holds the clear-history requests so onDestroy() can drop them before their callbacks reach a
     * destroyed fragment.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private FeedHistoryRepository mHistoryRepository;

    public static UserFeedListFragment newInstance(String url, String userId) {
        UserFeedListFragment fragment = new UserFeedListFragment();
        fragment.setArguments(createArgs(url, userId));
        return fragment;
    }

    /**
     * Package-private so UserInfoFragment can build the same arguments for its tabs without
     * creating the fragment; the keys must match what createLoader() and the base class read.
     */
    static Bundle createArgs(String url, String userId) {
        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putString("user_id", userId);
        return args;
    }

    private boolean isHistory() {
        // The constant is the receiver, so a null mUrl gives false and falls to the user-list
        // case.
        return ApiUrl.ContentUrl.URL_SELECT_DETAIL_HISTORY.equals(mUrl);
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        loaderLayout.setEmptyViewData(0, 0,
                getString(isHistory() ? R.string.feed_history_empty : R.string.user_list_empty), null);
    }

    @Override
    protected ItemModelLoader createLoader() {
        if (isHistory()) {
            // Set only here, so it stays null for user lists and clearHistory() then returns at
            // once.
            mHistoryRepository = new FeedHistoryRepository();
            return new FeedListLoader(mHistoryRepository);
        }
        Map<String, String> params = new HashMap<>();
        // Only user lists send the target user id; a missing argument puts null into the query
        // map.
        params.put(ApiUrl.PARAM_DEST_USER_ID, getArguments().getString("user_id"));
        return new FeedListLoader(new FeedListRepository("GET", mUrl, params));
    }

    /** Clears the view history, then shows the emptied list; a failure toasts. */
    public void clearHistory() {
        if (mHistoryRepository == null) {
            return;
        }
        mCompositeDisposable.add(mHistoryRepository.clear()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> {
                    MyLog.e(e, "UserFeedListFragment clear history");
                    return false;
                })
                .subscribe(success -> {
                    if (success) {
                        // Reloads the list from its start so the emptied history shows its empty
                        // view.
                        mLoaderLayout.startLoad(true);
                    } else {
                        ToastHelper.show(mContext, R.string.feed_history_clear_failed, Toast.LENGTH_SHORT);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Runs before super so a pending clear can no longer call startLoad or show a toast.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
