/*
 * Hosts the feed detail screen in a swipe-back activity. Arguments for the screen come from the
 * intent's URI query or, failing that, its extras, and go into a single FeedDetailRootFragment
 * that is created only when none was restored. On finish the activity either returns the root
 * fragment's current page index to its caller or opens the main activity. It also pauses shared
 * video playback when leaving the foreground.
 */
package com.pt.leo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.ui.common.UriUtils;
import com.pt.leo.ui.fragment.FeedDetailRootFragment;
import com.pt.leo.video.VideoPlayerManager;

import me.yokeyword.fragmentation.SwipeBackLayout;

public class FeedDetailActivity extends BaseSwipeBackActivity {
    private FeedDetailRootFragment mRootFragment;
    private Bundle mRequestArgs;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        //API 26 上不锁定竖屏
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        parseIntent(getIntent());
        loadFeedDetailFragment();

        getSwipeBackLayout().setEdgeLevel(SwipeBackLayout.EdgeLevel.MAX);
        getSwipeBackLayout().setParallaxOffset(0);
    }

    private void parseIntent(Intent intent) {
        Bundle args = null;
        if (intent.getData() != null) {
            args = UriUtils.parseUriParamsToBundle(intent.getData());
        }
        // URI parameters win only if they produce at least one entry; a URI with no parameters
        // falls back to the extras, which may be null.
        args = args == null || args.size() < 1 ? intent.getExtras() : args;
        mRequestArgs = args;
    }


    private void loadFeedDetailFragment() {
        // Reusing a restored fragment avoids stacking a second root fragment after the activity is
        // recreated.
        mRootFragment = findFragment(FeedDetailRootFragment.class);
        if (mRootFragment == null) {
            mRootFragment = FeedDetailRootFragment.newInstance(mRequestArgs);
            loadRootFragment(R.id.fragment_container, mRootFragment);
        }
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        // With no extra, back_home is true, so the main activity is opened on finish.
        boolean backHome = intent.getBooleanExtra("back_home", true);
        // A page index is returned only for list detail opened without back_home; otherwise the
        // caller gets no result data.
        if (mRootFragment.isListDetail() && !backHome) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("param_page_index", mRootFragment.getCurrentPosition());
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.finish();
        if (backHome) {
            NavigationHelper.startMainActivity(this);
        }
        // Applies the slide-right exit animation after finish and any main activity start.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Playback is paused before super.onPause so video stops as soon as the screen leaves the
        // foreground.
        VideoPlayerManager.getInstance().pause();
        super.onPause();
    }

}
