/*
 * Builds a user's profile screen: a header bound from a profile LiveData, links to the follow and
 * fans lists, an edit entry for oneself or a follow button for others, and a pager of three child
 * lists. onCreate() reads the arguments and the fragment-scoped view model, and onViewCreated()
 * wires the views and tabs. onActivityCreated() starts observing the profile, and each
 * onSupportVisible() asks for a fresh one, which flows through bindProfile() into the header. The
 * static bindProfileHeader() can fill any root that carries the same view ids.
 */
package com.pt.leo.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.ui.common.PagerTabLayout;
import com.pt.leo.ui.widget.FollowBtn;
import com.pt.leo.util.NumberTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile: the header from /user/userProfile (/user/myProfile for oneself) with the
 * follow button, and the tabs content, comments and favourites. Tab type 0 content, 1 comments,
 * 3 favourites picks the first tab shown.
 */
public class UserInfoFragment extends BaseFragment {
    private String mUserId;
    private int mType;
    private TextView mTitleView;
    private TextView mNickIdView;
    private UserInfoViewModel mUserInfoViewModel;

    public static UserInfoFragment newInstance(String userId, int type) {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putInt("type", type);
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_user_info;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("UserInfo");
        // Both values come from newInstance(); a missing type reads as 0, which selects the
        // content tab.
        mUserId = getArguments().getString("user_id");
        mType = getArguments().getInt("type");
        mUserInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.title);
        mNickIdView = view.findViewById(R.id.user_nick_id);
        // Back finishes the whole hosting activity, not only this fragment.
        view.findViewById(R.id.back).setOnClickListener(v -> getActivity().finish());
        view.findViewById(R.id.follow_count).setOnClickListener(v -> NavigationHelper.startFollowActivity(mContext, mUserId));
        view.findViewById(R.id.fans_count).setOnClickListener(v -> NavigationHelper.startFansActivity(mContext, mUserId));

        // Decided once per view creation: for oneself only the edit entry shows, for anyone else
        // only the follow button.
        boolean self = UserSelfRepository.getInstance().isUserSelf(mUserId);
        View editView = view.findViewById(R.id.edit_profile);
        editView.setVisibility(self ? View.VISIBLE : View.GONE);
        editView.setOnClickListener(v -> NavigationHelper.startEditUserCenterActivity(mContext));
        FollowBtn followBtn = view.findViewById(R.id.follow_btn);
        followBtn.setVisibility(self ? View.GONE : View.VISIBLE);
        // requestProfile on showing fills the follow state, so it is not fetched here as well.
        followBtn.setFollowStatus(UserInfoViewModel.getUserInfoFollowStateRepository().stateOf(mUserId),
                getViewLifecycleOwner(), mUserId, mUserInfoViewModel);

        // The order fixes tab indices 0, 1 and 2, which the selected index below relies on;
        // reordering the tabs means changing that mapping too.
        List<FragmentInfo> tabs = new ArrayList<>();
        tabs.add(new FragmentInfo(getString(R.string.user_tab_content), UserFeedListFragment.class,
                UserFeedListFragment.createArgs(ApiUrl.UserUrl.URL_USER_CONTENT, mUserId), "content"));
        tabs.add(new FragmentInfo(getString(R.string.user_tab_comment), UserCommentListFragment.class,
                UserCommentListFragment.createArgs(mUserId), "comment"));
        tabs.add(new FragmentInfo(getString(R.string.user_tab_favorite), UserFeedListFragment.class,
                UserFeedListFragment.createArgs(ApiUrl.FavoriteUrl.URL_FAVOR, mUserId), "favorite"));
        // Type 3 (favourites) is the third tab; there is no type 2.
        ((PagerTabLayout) view.findViewById(R.id.pager_tab_layout))
                .setup(getChildFragmentManager(), tabs, mType == 3 ? 2 : mType, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observed with the view lifecycle owner, so delivery stops when the view is destroyed and
        // bindProfile() only runs while the views exist.
        mUserInfoViewModel.getProfile().observe(getViewLifecycleOwner(), this::bindProfile);
    }

    /** Fetched on every showing, so an edit or a follow made meanwhile shows. */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        mUserInfoViewModel.requestProfile(mUserId);
    }

    private void bindProfile(ProfileInfo profile) {
        // A null profile is ignored and the header keeps what it already shows.
        if (profile == null) {
            return;
        }
        mTitleView.setText(profile.getNickname());
        // A null or empty nickId clears the text instead of filling the format with nothing.
        mNickIdView.setText(TextUtils.isEmpty(profile.nickId) ? "" : getString(R.string.user_nick_id, profile.nickId));
        // getView() is the root built for this fragment, so the header ids resolve in its own
        // layout.
        bindProfileHeader(getView(), profile);
    }

    /**
     * Shows profile in root's user_avatar, user_name, user_desc and the three counts; the "my" tab
     * has the same views.
     */
    static void bindProfileHeader(View root, ProfileInfo profile) {
        // Every count goes through NumberTextUtil before it enters its format string, and empty
        // profile text shows a placeholder string instead. A root missing any of the six ids
        // throws on the null view, so every caller's layout must contain them all.
        Resources res = root.getResources();
        ((SimpleDraweeView) root.findViewById(R.id.user_avatar)).setImageURI(profile.headUrl);
        ((TextView) root.findViewById(R.id.user_name)).setText(profile.getNickname());
        ((TextView) root.findViewById(R.id.user_desc)).setText(
                TextUtils.isEmpty(profile.profile) ? res.getString(R.string.user_profile_empty) : profile.profile);
        ((TextView) root.findViewById(R.id.works_count)).setText(
                res.getString(R.string.user_count_works, NumberTextUtil.formatNumberText(profile.contentCount)));
        ((TextView) root.findViewById(R.id.follow_count)).setText(
                res.getString(R.string.user_count_follow, NumberTextUtil.formatNumberText(profile.followCount)));
        ((TextView) root.findViewById(R.id.fans_count)).setText(
                res.getString(R.string.user_count_fans, NumberTextUtil.formatNumberText(profile.fansCount)));
    }
}
