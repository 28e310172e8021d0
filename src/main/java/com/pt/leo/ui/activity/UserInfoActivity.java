/*
 * Opens a user's profile from a URI whose last two path segments are a user id and a tab name, and
 * maps the tab name to the index UserInfoFragment expects. Video playback pauses with the activity
 * and is released when it is destroyed.
 */
package com.pt.leo.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.fragment.UserInfoFragment;
import com.pt.leo.video.VideoPlayerManager;

import java.util.List;

public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        loadUserInfoFragment();
    }

    private void loadUserInfoFragment() {
        // Needs intent data with at least two path segments; for example, the path
        // "/user/123/comment" gives mode "comment", type 1 and userId "123".
        List<String> paths = getIntent().getData().getPathSegments();
        String mode = paths.get(paths.size() - 1);
        // Tab index passed to UserInfoFragment: 0 content, 1 comments, 3 favorites
        int type = 0;
        switch (mode) {
            case "content":
                type = 0;
                break;
            case "comment":
                type = 1;
                break;
            case "favorite":
                type = 3;
                break;
            // An unrecognised mode falls back to tab 0, so index 2 is never produced here.
            default:
                type = 0;
                break;
        }

        String userId = paths.get(paths.size() - 2);
        UserInfoFragment userInfoFragment = findFragment(UserInfoFragment.class);
        if (userInfoFragment == null) {
            loadRootFragment(R.id.container, UserInfoFragment.newInstance(userId, type));
        } else {
            // An existing fragment is brought back as it is, and the new id and tab are not passed
            // to it.
            start(userInfoFragment);
        }
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause so playback stops as the screen leaves the foreground.
        VideoPlayerManager.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player when this screen is destroyed.
        VideoPlayerManager.getInstance().release();
        super.onDestroy();
    }
}
