/*
 * Two LiveData sources drive the screen. UserViewModel's user decides between the login and user
 * layouts. This fragment's UserInfoViewModel profile fills the header through
 * UserInfoFragment.bindProfileHeader. onSupportVisible requests the profile for
 * UserSelfRepository's user id each time, and all entries share one click handler that routes by
 * view id to NavigationHelper.
 */
package com.pt.leo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.activity.LoginActivity;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.viewmodel.UserViewModel;

/**
 * "My" tab: the logged-in user's avatar, name and counts with entries to the profile, follows,
 * fans, messages, history, settings and feedback; the way to log in while logged out. The profile
 * is fetched again each time the tab shows, so edits and follows made elsewhere appear.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    private View mLoginLayout;
    private View mUserLayout;
    /**
     * Made in onActivityCreated; null until then, which onSupportVisible checks.
     */
    private UserInfoViewModel mUserInfoViewModel;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_user_center;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("UserCenter");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginLayout = view.findViewById(R.id.login_layout);
        mUserLayout = view.findViewById(R.id.user_layout);
        // Every id must exist in the layout, since setOnClickListener is called on each
        // findViewById result without a null check.
        int[] clickIds = {R.id.login_button, R.id.user_header, R.id.edit_profile, R.id.works_count, R.id.follow_count,
                R.id.fans_count, R.id.entry_profile, R.id.entry_message, R.id.entry_history, R.id.entry_settings,
                R.id.entry_feedback};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the profile state is its own rather than shared with other
        // screens.
        mUserInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        mUserInfoViewModel.getProfile().observe(getViewLifecycleOwner(), profile -> {
            // A null profile leaves the header as it was.
            if (profile != null) {
                UserInfoFragment.bindProfileHeader(getView(), profile);
            }
        });
        UserViewModel.get(this).getUser().observe(getViewLifecycleOwner(), user -> {
            mLoginLayout.setVisibility(user == null ? View.VISIBLE : View.GONE);
            mUserLayout.setVisibility(user == null ? View.GONE : View.VISIBLE);
        });
    }

    /** A login happens on another screen, so this also shows the user who just logged in. */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        String userId = UserSelfRepository.getInstance().getUserId();
        // Skipped while there is no user id, and before onActivityCreated has made the ViewModel.
        if (mUserInfoViewModel != null && !TextUtils.isEmpty(userId)) {
            mUserInfoViewModel.requestProfile(userId);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click and passed as it is; only the three profile entries below check
        // login first.
        String userId = UserSelfRepository.getInstance().getUserId();
        int id = v.getId();
        if (id == R.id.login_button) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else if (id == R.id.user_header || id == R.id.entry_profile || id == R.id.works_count) {
            if (NavigationHelper.checkLogin(mContext)) {
                NavigationHelper.startUserInfoContent(mContext, userId);
            }
        } else if (id == R.id.edit_profile) {
            NavigationHelper.startEditUserCenterActivity(mContext);
        } else if (id == R.id.follow_count) {
            NavigationHelper.startFollowActivity(mContext, userId);
        } else if (id == R.id.fans_count) {
            NavigationHelper.startFansActivity(mContext, userId);
        } else if (id == R.id.entry_message) {
            NavigationHelper.startMessageActivity(mContext);
        } else if (id == R.id.entry_history) {
            NavigationHelper.startFeedHistoryActivity(mContext);
        } else if (id == R.id.entry_settings) {
            NavigationHelper.startSettingsActivity(mContext);
        } else if (id == R.id.entry_feedback) {
            NavigationHelper.startFeedbackActivity(mContext);
        }
    }
}
