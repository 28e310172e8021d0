/*
 * Chooses between a user's fans and follows from the launching URI's path. It sets the title to
 * match and loads UserFollowListFragment with the matching URL and the user id taken from the
 * path.
 */
package com.pt.leo.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.ui.fragment.UserFollowListFragment;

import java.util.List;

/**
 * A user's fans (leo://ui/user/fans/{id}) or follows (leo://ui/user/follow/{id}).
 */
public class UserFollowActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow);
        // The intent must carry a data URI with at least two path segments. For ".../user/fans/42"
        // the second-to-last segment "fans" picks fans and the last one, 42, is the user id. Any
        // other word there picks follows.
        List<String> paths = getIntent().getData().getPathSegments();
        boolean fans = "fans".equals(paths.get(paths.size() - 2));
        ((TextView) findViewById(R.id.title)).setText(fans ? R.string.user_fans : R.string.user_follow);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        if (findFragment(UserFollowListFragment.class) == null) {
            loadRootFragment(R.id.container, UserFollowListFragment.newInstance(
                    fans ? ApiUrl.UserUrl.URL_USER_FANS : ApiUrl.UserUrl.URL_USER_FOLLOW, paths.get(paths.size() - 1)));
        }
    }
}
