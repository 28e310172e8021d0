/*
 * Keeps the logged-in user in a volatile field, mirrored into LiveData and, when saved, stored as
 * JSON in prefs. init reads it back at start-up, thirdPartyLogin and updateUser save it, and
 * logout and clearUser remove it. Every change goes through setUser, which updates the field first
 * and then the LiveData from whatever thread it runs on. The token and id getters never return
 * null, and MessageRepository checks isLoggedIn before asking the server.
 */
package com.pt.leo.repository;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.data.User;
import com.pt.leo.util.AndroidUtils;
import com.pt.leo.util.BasePrefUtil;
import com.pt.leo.util.JsonHelper;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The logged-in user and its token, kept in the default prefs so they survive a restart. An empty
 * token means logged out.
 */
public class UserSelfRepository {
    private static final String TAG = "UserSelfRepository";
    private static final String PREF_USER = "user_self";

    private static final UserSelfRepository sInstance = new UserSelfRepository();

    private final BaseRequest mRequest = new BaseRequest();
    private final MutableLiveData<User> mUserLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mCacheSize = new MutableLiveData<>();
    /**
     * Volatile because thirdPartyLogin and logout set it on an io thread while the getters read it
     * on others; each getter reads it once into a local, so its null check and field read see the
     * same user.
     */
    private volatile User mUser;

    private UserSelfRepository() {
    }

    public static UserSelfRepository getInstance() {
        return sInstance;
    }

    /** Loads the stored user; called once at start-up. */
    public void init() {
        String json = BasePrefUtil.getString(PREF_USER, null);
        User user = null;
        // Nothing stored, or text that fails to parse, leaves user null, so the app starts logged
        // out.
        if (!TextUtils.isEmpty(json)) {
            try {
                user = JsonHelper.fromJson(json, User.class);
            } catch (IOException e) {
                MyLog.e(e, TAG + " stored user unreadable");
            }
        }
        // Called even for null, so observers of getUser get a first value.
        setUser(user);
    }

    public String getUserToken() {
        User user = mUser;
        // Returns "" rather than null when there is no user or no token.
        return user != null && user.token != null ? user.token : "";
    }

    /** Logged in: the user has a token. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserToken());
    }

    public LiveData<User> getUser() {
        return mUserLiveData;
    }

    /** The user's id, or "" when logged out. */
    public String getUserId() {
        User user = mUser;
        return user != null && user.userId != null ? user.userId : "";
    }

    public boolean isUserSelf(String userId) {
        User user = mUser;
        // A null id never matches, even when both ids are null.
        return user != null && user.userId != null && user.userId.equals(userId);
    }

    public void clearUser() {
        // Removes the stored JSON as well as the in-memory user, so a restart also comes up logged
        // out.
        BasePrefUtil.remove(PREF_USER);
        setUser(null);
    }

    /**
     * POST /user/thirdPartyLogin; on success stores the returned user and token. Emits whether it
     * succeeded.
     */
    public Single<Boolean> thirdPartyLogin(String openId, String nickname, String headUrl, int type) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_OPEN_ID, openId);
        params.put(ApiUrl.PARAM_NICK_NAME, nickname);
        params.put(ApiUrl.PARAM_HEAD_URL, headUrl);
        params.put(ApiUrl.PARAM_OAUTH_TYPE, String.valueOf(type));
        return mRequest.requestSimpleResult("POST", ApiUrl.UserUrl.URL_THIRD_PART_LOGIN, params, User.class)
                .subscribeOn(Schedulers.io())
                .map(result -> {
                    // A reply without a token counts as a failure and stores nothing, since an
                    // empty token would read as logged out.
                    boolean success = ResponseHelper.checkSuccessAuto(result) && result.data != null
                            && !TextUtils.isEmpty(result.data.token);
                    if (success) {
                        // Runs on the io thread, so setUser posts the value rather than setting
                        // it.
                        saveUser(result.data);
                    }
                    // A request error is not caught here and reaches the subscriber as an error,
                    // unlike in logout.
                    return success;
                });
    }

    /**
     * POST /user/logout, then clears the user. Emits whether it succeeded; a failed request emits
     * false and keeps the user.
     */
    public Single<Boolean> logout() {
        return mRequest.requestSimpleResult("POST", ApiUrl.UserUrl.URL_LOGOUT, null)
                .subscribeOn(Schedulers.io())
                .map(result -> {
                    boolean success = ResponseHelper.checkSuccessAuto(result);
                    if (success) {
                        clearUser();
                    }
                    return success;
                })
                .onErrorReturn(e -> {
                    MyLog.e(e, TAG + " logout");
                    return false;
                });
    }

    /** Takes the saved name and avatar of one's own profile. */
    public void updateUser(ProfileInfo profile) {
        User user = mUser;
        // Another user's profile, a null profile or no logged-in user changes nothing.
        if (user != null && profile != null && isUserSelf(profile.userId)) {
            // Changes the held User object in place, so code already holding it sees the new name
            // before observers are notified.
            user.nickname = profile.nickname;
            user.headUrl = profile.headUrl;
            saveUser(user);
        }
    }

    /** The size of the app's cache as text, set by whoever measures it. */
    public LiveData<String> getCacheSize() {
        return mCacheSize;
    }

    public void setCacheSize(String size) {
        // postValue, so this may be called from the thread that measured the cache.
        mCacheSize.postValue(size);
    }

    private void saveUser(User user) {
        BasePrefUtil.putString(PREF_USER, JsonHelper.toJson(user));
        setUser(user);
    }

    private void setUser(User user) {
        mUser = user;
        // setValue on the main thread, so observers see the change at once; postValue elsewhere,
        // where setValue would throw.
        if (AndroidUtils.isMainThread()) {
            mUserLiveData.setValue(user);
        } else {
            mUserLiveData.postValue(user);
        }
    }
}
