/*
 * Holds at most one deferred follow in static fields. setUserFollowedTask stores a profile
 * together with the view model to use, and runPendingFollowedTask runs it once and then clears
 * both. Both methods are synchronized on the class, so a store and a run cannot interleave.
 */
package com.pt.leo.util;

import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.ui.fragment.UserInfoViewModel;

/**
 * Holds a follow asked for while logged out, and runs it once the user has logged in.
 */
public class PendingEventManager {

    private static ProfileInfo sFollowProfile;
    private static UserInfoViewModel sFollowViewModel;

    /** Remembers the follow; a later request replaces an earlier one. */
    public static synchronized void setUserFollowedTask(ProfileInfo profile, UserInfoViewModel viewModel) {
        sFollowProfile = profile;
        sFollowViewModel = viewModel;
    }

    /** Follows the remembered user (status 1), once. */
    public static synchronized void runPendingFollowedTask() {
        if (sFollowProfile != null && sFollowViewModel != null) {
            sFollowViewModel.pushFollowStatus(sFollowProfile.userId, 1);
        }
        // Cleared even when nothing ran, so a pair with one half null is dropped as well.
        sFollowProfile = null;
        sFollowViewModel = null;
    }
}
