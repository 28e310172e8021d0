/*
 * Builds the param maps for profile reads and writes and hands them to BaseRequest, which parses
 * every reply's data as a ProfileInfo. Each call returns a cold Single that is sent only on
 * subscription.
 */
package com.pt.leo.api;

import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.ProfileInfo;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Profiles: reading one's own or another user's, editing one's own, and following a user.
 */
public class UserRequest extends BaseRequest {

    public Single<BaseResult<ProfileInfo>> requestMyProfile() {
        // Null params become an empty map in BaseRequest.request, so the GET carries no query.
        return requestSimpleResult("GET", ApiUrl.UserUrl.URL_MY_PROFILE, null, ProfileInfo.class);
    }

    public Single<BaseResult<ProfileInfo>> requestUserProfile(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_DEST_USER_ID, userId);
        return requestSimpleResult("GET", ApiUrl.UserUrl.URL_USER_PROFILE, params, ProfileInfo.class);
    }

    /** newStatus 1 follows, 0 unfollows; the reply is the followed user's profile. */
    public Single<BaseResult<ProfileInfo>> updateFollowStatus(String destUserId, int newStatus) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_DEST_USER_ID, destUserId);
        // newStatus goes out as decimal text, "1" or "0".
        params.put(ApiUrl.PARAM_NEW_STATUS, String.valueOf(newStatus));
        return requestSimpleResult("POST", ApiUrl.UserUrl.URL_UPDATE_FOLLOW_STATUS, params, ProfileInfo.class);
    }

    /** The reply is one's saved profile. */
    public Single<BaseResult<ProfileInfo>> updatePersonalInfo(String nickname, int sex, String profile) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_NICK_NAME, nickname);
        // sex is sent as decimal text, e.g. 1 as "1"; nickname and profile go as given.
        params.put(ApiUrl.PARAM_SEX, String.valueOf(sex));
        params.put(ApiUrl.PARAM_PROFILE, profile);
        return requestSimpleResult("POST", ApiUrl.UserUrl.URL_UPDATE_USER_INFO, params, ProfileInfo.class);
    }
}
