// Stand-in for Fragmentation's SupportActivity (com.android.m.fragmentation), which no registry
// serves: an AppCompatActivity that holds a stack of ISupportFragments.
package com.android.m.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class SupportActivity extends AppCompatActivity implements ISupportActivity {

    @Override
    public void post(Runnable runnable) {
        TransactionDelegate.post(runnable);
    }

    /** Adds the bottom fragment of the stack to the container. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        TransactionDelegate.loadRootFragment(getSupportFragmentManager(), containerId, toFragment);
    }

    /**
     * Puts the fragment on top of the stack; a fragment already in the stack comes back to the top
     * and gets onNewBundle (see TransactionDelegate.start).
     */
    public void start(ISupportFragment toFragment) {
        TransactionDelegate.start(getSupportFragmentManager(), toFragment);
    }

    /** Removes the top fragment that start() added. */
    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return TransactionDelegate.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public void onBackPressed() {
        if (!TransactionDelegate.dispatchBackPressed(getSupportFragmentManager())) {
            onBackPressedSupport();
        }
    }

    @Override
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
