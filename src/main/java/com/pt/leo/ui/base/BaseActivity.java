/*
 * Reports each resume and pause to AnalyticsAgent and routes back presses. The system back key
 * first lets a full-screen video handle it. Otherwise the press goes on to the superclass, and the
 * support back handling here pops a fragment or finishes.
 */
package com.pt.leo.ui.base;

import com.android.m.fragmentation.SupportActivity;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.video.VideoPlayerManager;

/**
 * Base of the activities that host a Fragmentation stack. Leaving the stack's root goes through
 * finishActivity(), which subclasses may override (MainActivity moves its task back instead).
 */
public class BaseActivity extends SupportActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    /** Closes this screen; called wherever the stack has nothing left to pop. */
    public void finishActivity() {
        finish();
    }

    /** Pops the top fragment that start() added, or at the root calls finishActivity(). */
    public void popOrFinish() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            finishActivity();
        }
    }

    /** A video in full screen leaves it first. */
    @Override
    public void onBackPressed() {
        // handleBackKey returning true means the video took the press, and nothing else happens.
        if (!VideoPlayerManager.getInstance().handleBackKey()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressedSupport() {
        popOrFinish();
    }
}
