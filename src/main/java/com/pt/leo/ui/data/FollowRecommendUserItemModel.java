/*
 * Wraps the ProfileInfo of a recommended user. Rows are matched by user id, and only the same
 * instance counts as unchanged.
 */
package com.pt.leo.ui.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.ProfileInfo;

/**
 * A user recommended to follow, shown while the follow feed is empty.
 */
public class FollowRecommendUserItemModel implements BaseItemModel {
    public final ProfileInfo mProfileInfo;

    public FollowRecommendUserItemModel(@NonNull ProfileInfo profileInfo) {
        mProfileInfo = profileInfo;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        // Matched by userId. TextUtils.equals treats two null ids as equal.
        return other instanceof FollowRecommendUserItemModel
                && TextUtils.equals(mProfileInfo.userId, ((FollowRecommendUserItemModel) other).mProfileInfo.userId);
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseItemModel other) {
        // Identity only: a reloaded list rebinds every user row, even when its data is equal.
        return other == this;
    }
}
