/*
 * Loads and updates a user's profile for one screen, and sends follow changes whose results land
 * in a process-wide follow-state store. Profile replies go to the mProfile LiveData and also
 * refresh the store, so every view observing that user's state updates. Requests run on io threads
 * and deliver on the main thread, which the store needs because it writes with setValue(). The
 * nested store keeps one LiveData per user id, created on first use and never removed, and may
 * fetch a state the first time it is asked.
 */
package com.pt.leo.ui.fragment;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pt.leo.App;
import com.pt.leo.R;
import com.pt.leo.api.UserRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's profile, and following or unfollowing users. Follow states are shared by every screen
 * through getUserInfoFollowStateRepository().
 */
public class UserInfoViewModel extends ViewModel {
    private static final String TAG = "UserInfoViewModel";
    /**
     * Static, so every view model instance and every screen share one map of follow states.
     */
    private static final UserInfoFollowStateRepository sFollowStateRepository = new UserInfoFollowStateRepository();

    private final UserRequest mUserRequest = new UserRequest();
    /**
     * Tracks profile and edit requests so onCleared() can stop them; follow pushes are not added.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final MutableLiveData<ProfileInfo> mProfile = new MutableLiveData<>();

    public static UserInfoFollowStateRepository getUserInfoFollowStateRepository() {
        return sFollowStateRepository;
    }

    public LiveData<ProfileInfo> getProfile() {
        return mProfile;
    }

    /**
     * Loads the profile of userId: one's own from /user/myProfile, anyone else's from
     * /user/userProfile.
     */
    public void requestProfile(String userId) {
        // The self check picks the endpoint; for the logged-in user's own id the call goes to
        // requestMyProfile(), which takes no id.
        Single<BaseResult<ProfileInfo>> request = UserSelfRepository.getInstance().isUserSelf(userId)
                ? mUserRequest.requestMyProfile() : mUserRequest.requestUserProfile(userId);
        mCompositeDisposable.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // checkSuccessAuto decides success; a successful reply without data changes
                    // nothing.
                    if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
                        // followStatus 1 means followed, any other value not followed.
                        sFollowStateRepository.setFollowState(result.data.userId, result.data.followStatus == 1);
                        mProfile.setValue(result.data);
                    }
                }, e -> MyLog.e(e, TAG + " requestProfile " + userId)));
    }

    /**
     * Saves one's nickname, sex and profile text; the LiveData gives true once saved, and the
     * shown profile takes the saved values.
     */
    public LiveData<Boolean> updatePersonalInfo(String nickname, int sex, String profile) {
        // A new LiveData per call, so each caller observes only its own save and gets exactly one
        // value.
        MutableLiveData<Boolean> saved = new MutableLiveData<>();
        mCompositeDisposable.add(mUserRequest.updatePersonalInfo(nickname, sex, profile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    boolean success = ResponseHelper.checkSuccessAuto(result) && result.data != null;
                    if (success) {
                        // Both the screen's profile and the logged-in user record in
                        // UserSelfRepository take the saved reply.
                        mProfile.setValue(result.data);
                        UserSelfRepository.getInstance().updateUser(result.data);
                    }
                    saved.setValue(success);
                }, e -> {
                    MyLog.e(e, TAG + " updatePersonalInfo");
                    // Network errors also end with false, so the caller always gets an answer.
                    saved.setValue(false);
                }));
        return saved;
    }

    /**
     * Follows (status 1) or unfollows (status 0) userId. The request is not bound to this view
     * model, so it completes after the screen closes too (the pending follow run after login).
     * On success the shared follow state and the shown profile follow the reply; on failure a
     * toast shows.
     */
    public void pushFollowStatus(String userId, int status) {
        mUserRequest.updateFollowStatus(userId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (ResponseHelper.checkSuccessAuto(result)) {
                        // The store takes the requested status, not a value read from the reply.
                        sFollowStateRepository.setFollowState(userId, status == 1);
                        ProfileInfo shown = mProfile.getValue();
                        // The profile is replaced only when the reply has data and the screen
                        // shows the same user. For example, a follow on a different user leaves
                        // the shown header alone.
                        if (result.data != null && shown != null && userId.equals(shown.userId)) {
                            mProfile.setValue(result.data);
                        }
                    } else {
                        showFollowFailed(status);
                    }
                }, e -> {
                    MyLog.e(e, TAG + " pushFollowStatus " + userId);
                    showFollowFailed(status);
                });
    }

    private static void showFollowFailed(int status) {
        // Uses the application context because the reply may arrive after the screen is gone;
        // status 1 picks the follow-failed text and any other value the unfollow-failed text.
        ToastHelper.show(App.getContext(), status == 1 ? R.string.topic_follow_failed : R.string.topic_followed_failed,
                Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCleared() {
        // Stops only the requests held in mCompositeDisposable.
        mCompositeDisposable.clear();
    }

    /**
     * Whether the logged-in user follows each user, one LiveData per user id, kept for the
     * process. A state first asked for while logged in is fetched from the user's profile.
     */
    public static class UserInfoFollowStateRepository {
        /**
         * Entries are never removed, so each user's LiveData instance stays the same for the life
         * of the process.
         */
        private final Map<String, MutableLiveData<Boolean>> mFollowStates = new HashMap<>();

        public LiveData<Boolean> getUserFollowStates(String userId) {
            // Checked before stateOf(), which inserts an entry. For example, the first call for u1
            // while logged in fetches once, and a later call finds u1 and does not fetch, even if
            // that first fetch failed.
            boolean known = mFollowStates.containsKey(userId);
            MutableLiveData<Boolean> state = stateOf(userId);
            // When nobody is logged in, or when asking about oneself, the caller gets a LiveData
            // with no value and nothing is fetched.
            if (!known && UserSelfRepository.getInstance().getUser().getValue() != null
                    && !UserSelfRepository.getInstance().isUserSelf(userId)) {
                new UserRequest().requestUserProfile(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
                                setFollowState(userId, result.data.followStatus == 1);
                            }
                        }, e -> MyLog.e(e, TAG + " follow state " + userId));
            }
            return state;
        }

        /** Must run on the main thread. */
        public void setFollowState(String userId, boolean followed) {
            // Creates the entry when needed, so a state set before anyone observes is kept for
            // later observers.
            stateOf(userId).setValue(followed);
        }

        /** Takes a state that a list reply carries, unless this user's state is known already. */
        public void initFollowState(String userId, boolean followed) {
            // Null means no state yet; a true or false from any earlier source wins over the
            // list's value.
            if (stateOf(userId).getValue() == null) {
                setFollowState(userId, followed);
            }
        }

        /** The state as known, without fetching it. */
        public MutableLiveData<Boolean> stateOf(String userId) {
            MutableLiveData<Boolean> state = mFollowStates.get(userId);
            if (state == null) {
                state = new MutableLiveData<>();
                mFollowStates.put(userId, state);
            }
            return state;
        }
    }
}
