/*
 * Shows a login screen with three third-party sign-in buttons and a top bar whose close button
 * finishes the hosting activity. Once the fragment is lazily initialised it watches the shared
 * user data, and when a non-null user appears it finishes the activity and runs any pending
 * follow-up task.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.util.PendingEventManager;
import com.pt.leo.viewmodel.UserViewModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class LoginFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_login;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("SingleLogin");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A zero alpha hides the divider line under the top bar.
        mTopBar.setBottomDividerAlpha(0);
        mTopBar.addLeftImageButton(R.drawable.ic_app_bar_close_black, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(v -> this.back());
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The observer is tied to this fragment's lifecycle, so it stops when the fragment is
        // destroyed; a null user leaves the screen open.
        UserViewModel.get(this).getUser().observe(this, user -> {
            if (user != null) {
                back();
                // finish() only requests closing, so this call still runs after back().
                PendingEventManager.runPendingFollowedTask();
            }
        });
    }

    private void back() {
        // getActivity() is null once the fragment is detached, and the guard keeps a late call
        // from throwing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.wechat_login)
    public void onWeChatLoginClick() {
        // The integer tells the shared navigation helper which button started the login: 1 here, 2
        // for QQ and 3 for Weibo.
        NavigationHelper.startLoginByThirdPart(getContext(), 1);
    }

    @OnClick(R.id.qq_login)
    public void onQQLoginClick() {
        NavigationHelper.startLoginByThirdPart(getContext(), 2);
    }

    @OnClick(R.id.weibo_login)
    public void onWeiBoLoginClick() {
        NavigationHelper.startLoginByThirdPart(getContext(), 3);
    }
}
