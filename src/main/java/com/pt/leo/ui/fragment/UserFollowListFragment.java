/*
 * Lists the fans or followed users of one user, one row per profile with a follow button.
 * onCreate() reads the URL and creates a view model scoped to this fragment, and the adapter hands
 * that view model to each row binder so follow clicks go through it. While transforming each page,
 * the loader seeds the shared follow-state store with every profile's status. A state already
 * known from elsewhere is kept, so rows and other screens stay in step.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.repository.UserListRepository;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.FollowRecommendUserItemModel;
import com.pt.leo.ui.itemview.UserFollowItemBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's fans (/cloud/web-service/follow/getFans) or follows (getFollowers), by args
 * "param_url" and "user_id", each row with its follow button.
 */
public class UserFollowListFragment extends RecyclerListLoaderFragment {
    private UserInfoViewModel mUserInfoViewModel;
    private String mUrl;

    public static UserFollowListFragment newInstance(String url, String userId) {
        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putString("user_id", userId);
        UserFollowListFragment fragment = new UserFollowListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUrl must be set here before onInitLoaderLayout() and createLoader() read it.
        mUrl = getArguments().getString("param_url");
        mUserInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
    }

    @Override
    protected boolean supportAutoPlay() {
        return false;
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        // Any URL other than the fans one gets the follow-list empty message.
        loaderLayout.setEmptyViewData(0, 0, getString(ApiUrl.UserUrl.URL_USER_FANS.equals(mUrl)
                ? R.string.user_fans_empty : R.string.user_follow_empty), null);
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        // The view lifecycle owner lets row binders observe follow states only while this
        // fragment's view exists.
        adapter.registerRenderer(new UserFollowItemBinder(getViewLifecycleOwner(), mUserInfoViewModel));
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        return new ItemModelLoader<ProfileInfo>(
                new UserListRepository<>(mUrl, getArguments().getString("user_id"), ProfileInfo.class)) {
            @Override
            protected List<BaseItemModel> transformFunction(List<ProfileInfo> input) {
                // Sized to the page, so one allocation fits every row; an empty page gives an
                // empty list.
                List<BaseItemModel> models = new ArrayList<>(input.size());
                for (ProfileInfo profile : input) {
                    // followStatus 1 counts as followed and any other value as not;
                    // initFollowState keeps a state already set by a profile fetch or a follow
                    // click.
                    UserInfoViewModel.getUserInfoFollowStateRepository().initFollowState(profile.userId, profile.followStatus == 1);
                    models.add(new FollowRecommendUserItemModel(profile));
                }
                return models;
            }
        };
    }
}
