// Part of the stand-in for Fragmentation (com.android.m.fragmentation), which no registry serves:
// the fragment stack, done with androidx FragmentManager transactions.
package com.android.m.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.m.fragmentation.anim.FragmentAnimator;

import java.util.List;

/**
 * Every fragment is added under its class name as tag. Root fragments are plain adds; start()
 * adds on top of the stack's top fragment, hides that one and records a back stack entry, so
 * popping the back stack shows the previous fragment again.
 */
final class TransactionDelegate {
    private static final String TAG = "Fragmentation";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private TransactionDelegate() {
    }

    /** Runs after the transactions already committed, which the FragmentManager posted earlier. */
    static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    static void removeCallbacks(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }

    static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> cls) {
        Fragment fragment = fm.findFragmentByTag(cls.getName());
        return cls.isInstance(fragment) ? cls.cast(fragment) : null;
    }

    static void loadRootFragment(FragmentManager fm, int containerId, ISupportFragment to) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, (Fragment) to, to.getClass().getName());
        commit(fm, ft);
    }

    static void loadMultipleRootFragment(FragmentManager fm, int containerId, int showPosition,
                                         ISupportFragment... tos) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            Fragment to = (Fragment) tos[i];
            ft.add(containerId, to, to.getClass().getName());
            if (i != showPosition) {
                ft.hide(to);
            }
        }
        commit(fm, ft);
    }

    /** Shows one fragment and hides the other, or every other fragment when hide is null. */
    static void showHideFragment(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        if (hide == null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != show) {
                    ft.hide(fragment);
                }
            }
        } else {
            ft.hide((Fragment) hide);
        }
        commit(fm, ft);
    }

    /**
     * Puts a fragment on top of the stack, in the container of the current top fragment. A fragment
     * that is already in the stack is handled as single task: what lies above it is popped and it
     * receives its (new) arguments through onNewBundle.
     */
    static void start(FragmentManager fm, ISupportFragment to) {
        Fragment toFragment = (Fragment) to;
        String tag = to.getClass().getName();
        if (toFragment.isAdded()) {
            popTo(fm, toFragment, tag);
            post(() -> to.onNewBundle(toFragment.getArguments() != null ? toFragment.getArguments() : new Bundle()));
            return;
        }
        Fragment from = getTopFragment(fm);
        FragmentTransaction ft = fm.beginTransaction();
        FragmentAnimator animator = to.onCreateFragmentAnimator();
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(),
                    animator.getPopEnter(), animator.getPopExit());
        }
        ft.add(from != null ? from.getId() : android.R.id.content, toFragment, tag);
        if (from != null) {
            ft.hide(from);
        }
        ft.addToBackStack(tag);
        commit(fm, ft);
    }

    /** Pops every back stack entry above the given fragment (all of them for a root fragment). */
    private static void popTo(FragmentManager fm, Fragment target, String tag) {
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return;
        }
        for (int i = count - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if (tag.equals(entry.getName()) && fm.findFragmentByTag(tag) == target) {
                fm.popBackStack(entry.getId(), 0);
                return;
            }
        }
        fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** The last added fragment of the stack. */
    static Fragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof ISupportFragment) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** Hands the back key to the visible fragment, its visible children first. */
    static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isResumed() && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                return dispatchBackPressed(fragment.getChildFragmentManager())
                        || ((ISupportFragment) fragment).onBackPressedSupport();
            }
        }
        return false;
    }

    private static void commit(FragmentManager fm, FragmentTransaction ft) {
        if (fm.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        if (Fragmentation.getDefault().isDebug()) {
            Log.d(TAG, "stack: " + fm.getFragments() + ", back stack entries: " + fm.getBackStackEntryCount());
        }
    }
}
