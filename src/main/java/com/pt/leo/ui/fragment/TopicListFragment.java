/*
 * A configurable topic list on the shared paged list base. Its three arguments pick the request
 * url, whether pull-to-refresh is on and whether the list needs a login. startLoadContentData
 * chooses between login prompt and list on every call, so a login made elsewhere is picked up on
 * the next showing.
 */
package com.pt.leo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.repository.TopicListRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.activity.LoginActivity;
import com.pt.leo.ui.itemview.TopicListItemViewBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;
import com.pt.leo.ui.loader.TopicListLoader;

/**
 * A topic list tab (args param_url, enable_refresh, need_login), e.g. the user's followed topics.
 * With need_login a logged-out user gets a login prompt instead of the list. The list reloads
 * each time it comes back into sight, so follows made meanwhile show.
 */
public class TopicListFragment extends RecyclerListLoaderFragment {
    private View mLoginLayout;

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_topic_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginLayout = view.findViewById(R.id.topic_list_login_layout);
        view.findViewById(R.id.topic_list_login_btn).setOnClickListener(
                v -> startActivity(new Intent(mContext, LoginActivity.class)));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The first time, onLazyInitView loads the list.
        if (mPagingLoader != null) {
            startLoadContentData();
        }
    }

    @Override
    protected void startLoadContentData() {
        showContent();
        // A missing need_login reads as false, so by default the list loads whether or not the
        // user is logged in.
        boolean canLoad = !getArguments().getBoolean("need_login") || UserSelfRepository.getInstance().isLoggedIn();
        // The two layouts are switched together, so only one of them shows.
        mLoginLayout.setVisibility(canLoad ? View.GONE : View.VISIBLE);
        mLoaderLayout.setVisibility(canLoad ? View.VISIBLE : View.GONE);
        if (canLoad) {
            mLoaderLayout.startLoad(true);
        }
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        // enable_refresh defaults to true when the argument is absent.
        loaderLayout.setEnableRefresh(getArguments().getBoolean("enable_refresh", true));
        loaderLayout.setEmptyViewData(0, 0, getString(R.string.topic_list_empty), null);
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        adapter.registerRenderer(new TopicListItemViewBinder(false, this));
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        // The url comes only from param_url, with null params; a missing param_url gives a null
        // url.
        return new TopicListLoader(new TopicListRepository(getArguments().getString("param_url"), null), false);
    }
}
