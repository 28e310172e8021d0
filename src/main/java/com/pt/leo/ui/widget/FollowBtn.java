/*
 * Keeps the button's look and mFollowed in step with a LiveData of the follow state. A click only
 * asks the view model for a change; the new look arrives when the LiveData emits.
 */
package com.pt.leo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.pt.leo.NavigationHelper;
import com.pt.leo.ui.fragment.UserInfoViewModel;

/**
 * Follow / followed button of a user: shows the user's follow state and toggles it on click
 * (a logged-out user gets the login hint).
 */
public class FollowBtn extends LoadingButton {
    private boolean mFollowed;
    private LiveData<Boolean> mFollowState;
    /**
     * A single observer instance, so a later setFollowStatus can remove it from the previous
     * LiveData; null counts as not followed.
     */
    private final Observer<Boolean> mObserver = followed -> showFollowed(Boolean.TRUE.equals(followed));

    public FollowBtn(Context context) {
        this(context, null);
    }

    public FollowBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows followState while owner is started; a click asks viewModel to follow or unfollow userId. */
    public void setFollowStatus(LiveData<Boolean> followState, LifecycleOwner owner, String userId, UserInfoViewModel viewModel) {
        // Rebinding, e.g. in a recycled list row, first detaches the observer from the old
        // LiveData so the old user's state cannot overwrite the new one.
        if (mFollowState != null) {
            mFollowState.removeObserver(mObserver);
        }
        mFollowState = followState;
        followState.observe(owner, mObserver);
        // Applied at once, since observe only delivers values while owner is started.
        showFollowed(Boolean.TRUE.equals(followState.getValue()));
        setOnClickListener(v -> {
            if (NavigationHelper.checkLogin(getContext())) {
                // 1 asks to follow and 0 to unfollow, chosen from the last state shown.
                viewModel.pushFollowStatus(userId, mFollowed ? 0 : 1);
            }
        });
    }

    private void showFollowed(boolean followed) {
        mFollowed = followed;
        setFollowed(followed);
    }
}
