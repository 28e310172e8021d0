// Stand-in for Fragmentation's SupportFragment (com.android.m.fragmentation), which no registry
// serves: a Fragment that is told when the user can see it, also inside hidden parents and pagers.
package com.android.m.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.m.fragmentation.anim.DefaultVerticalAnimator;
import com.android.m.fragmentation.anim.FragmentAnimator;

/**
 * Visible means: added, resumed, not hidden, visible to the user in a pager, and every parent
 * visible. onSupportVisible/onSupportInvisible follow that state; the first visible time also
 * calls onLazyInitView.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private static final String KEY_INVISIBLE_WHEN_LEAVE = "fragmentation_invisible_when_leave";

    private boolean mIsSupportVisible;
    private boolean mNeedDispatch = true;
    private boolean mInvisibleWhenLeave;
    private boolean mIsFirstVisible = true;
    private Bundle mSaveInstanceState;
    private Runnable mPendingVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSaveInstanceState = savedInstanceState;
        if (savedInstanceState != null) {
            mInvisibleWhenLeave = savedInstanceState.getBoolean(KEY_INVISIBLE_WHEN_LEAVE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INVISIBLE_WHEN_LEAVE, mInvisibleWhenLeave);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mInvisibleWhenLeave && isFragmentVisible(this)) {
            Fragment parent = getParentFragment();
            if (parent == null || isFragmentVisible(parent)) {
                mNeedDispatch = false;
                safeDispatchVisible(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsFirstVisible && !mIsSupportVisible && !mInvisibleWhenLeave && isFragmentVisible(this)) {
            mNeedDispatch = false;
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPendingVisible != null) {
            TransactionDelegate.removeCallbacks(mPendingVisible);
            mPendingVisible = null;
            mIsFirstVisible = true;
            return;
        }
        if (mIsSupportVisible && isFragmentVisible(this)) {
            mNeedDispatch = false;
            mInvisibleWhenLeave = false;
            dispatchSupportVisible(false);
        } else {
            mInvisibleWhenLeave = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !isResumed()) {
            // becomes visible in onResume
            mInvisibleWhenLeave = false;
        } else {
            safeDispatchVisible(!hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() || (!isAdded() && isVisibleToUser)) {
            if (!mIsSupportVisible && isVisibleToUser) {
                safeDispatchVisible(true);
            } else if (mIsSupportVisible && !isVisibleToUser) {
                dispatchSupportVisible(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mIsFirstVisible = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPendingVisible != null) {
            TransactionDelegate.removeCallbacks(mPendingVisible);
            mPendingVisible = null;
        }
        super.onDestroy();
    }

    /** The first visible dispatch waits until the transactions that added the fragment are done. */
    private void safeDispatchVisible(boolean visible) {
        if (!mIsFirstVisible) {
            dispatchSupportVisible(visible);
        } else if (visible && mPendingVisible == null) {
            mPendingVisible = () -> {
                mPendingVisible = null;
                dispatchSupportVisible(true);
            };
            TransactionDelegate.post(mPendingVisible);
        }
    }

    private void dispatchSupportVisible(boolean visible) {
        Fragment parent = getParentFragment();
        if (visible && parent instanceof ISupportFragment && !((ISupportFragment) parent).isSupportVisible()) {
            return;
        }
        if (mIsSupportVisible == visible) {
            mNeedDispatch = true;
            return;
        }
        mIsSupportVisible = visible;
        if (visible) {
            if (!isAdded()) {
                mIsSupportVisible = false;
                return;
            }
            onSupportVisible();
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
                onLazyInitView(mSaveInstanceState);
            }
            dispatchChildren(true);
        } else {
            dispatchChildren(false);
            onSupportInvisible();
        }
    }

    private void dispatchChildren(boolean visible) {
        if (!mNeedDispatch) {
            mNeedDispatch = true;
            return;
        }
        if (!isAdded()) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && isFragmentVisible(child)) {
                ((SupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }

    private static boolean isFragmentVisible(Fragment fragment) {
        return !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    @Override
    public boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onNewBundle(Bundle args) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // This stub always gives a new DefaultVerticalAnimator, while in YoKeyword's Fragmentation
        // a fragment takes its activity's animator by default, which is vertical only until the
        // activity overrides it.
        return new DefaultVerticalAnimator();
    }

    /** Adds the child fragments to the container, showing the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        TransactionDelegate.loadMultipleRootFragment(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows one child fragment and hides the other (every other one when hideFragment is null). */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        TransactionDelegate.showHideFragment(getChildFragmentManager(), showFragment, hideFragment);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return TransactionDelegate.findFragment(getChildFragmentManager(), fragmentClass);
    }
}
