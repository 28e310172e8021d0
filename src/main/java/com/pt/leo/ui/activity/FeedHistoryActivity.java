/*
 * Shows the viewing history through UserFeedListFragment, loaded with the history URL. It asks for
 * confirmation before telling that fragment to clear the history; cancel only closes the dialog.
 */
package com.pt.leo.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.ui.fragment.UserFeedListFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * The items viewed, newest first, with a button that clears the history after confirming.
 */
public class FeedHistoryActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_history);
        ((TextView) findViewById(R.id.title)).setText(R.string.user_center_history);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.clear).setOnClickListener(v -> new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(R.string.feed_history_clear_message)
                .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                .addAction(R.string.confirm, (dialog, index) -> {
                    dialog.dismiss();
                    // The fragment is looked up when the user confirms, not held in a field, so
                    // this also finds the one restored after a recreation.
                    findFragment(UserFeedListFragment.class).clearHistory();
                })
                .create().show());
        // Only a fresh start loads the fragment; otherwise the restored one is kept.
        if (findFragment(UserFeedListFragment.class) == null) {
            loadRootFragment(R.id.container,
                    UserFeedListFragment.newInstance(ApiUrl.ContentUrl.URL_SELECT_DETAIL_HISTORY, null));
        }
    }
}
