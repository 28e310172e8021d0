/*
 * Decides whether an API result succeeded, and clears the signed-in user when the server answers
 * 401.
 */
package com.pt.leo.util;

import android.util.Log;

import com.pt.leo.api.model.BaseResult;
import com.pt.leo.repository.UserSelfRepository;

public class ResponseHelper {

    private static final String TAG = "ResponseHelper";

    public static boolean checkSuccessAuto(BaseResult response) {
        if (response != null && response.code == BaseResult.CODE_SUCCESS) {
            return true;
        }
        // A 401 means the token is invalid: the local user is cleared and the result still counts
        // as a failure. A null response is also a failure.
        if (response != null && response.code == 401) {
            // token invalid
            Log.d(TAG, "response token invalid ,clear user information");
            UserSelfRepository.getInstance().clearUser();
        }
        return false;
    }
}
