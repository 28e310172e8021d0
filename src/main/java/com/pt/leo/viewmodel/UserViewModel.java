/*
 * Thin view model over the UserSelfRepository singleton; getUser returns that repository's
 * LiveData, so every instance sees the same user.
 */
package com.pt.leo.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.data.User;
import com.pt.leo.repository.UserSelfRepository;

/**
 * The logged-in user, as UserSelfRepository holds it; null while logged out.
 */
public class UserViewModel extends ViewModel {

    /**
     * ViewModelProviders scopes the instance to the fragment, but it holds no state of its own.
     */
    public static UserViewModel get(Fragment fragment) {
        return ViewModelProviders.of(fragment).get(UserViewModel.class);
    }

    public LiveData<User> getUser() {
        return UserSelfRepository.getInstance().getUser();
    }
}
