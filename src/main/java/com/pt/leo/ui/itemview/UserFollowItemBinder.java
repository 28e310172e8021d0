/*
 * Renders FollowRecommendUserItemModel rows of user lists by passing each model's profile to the
 * holder's bind. The holder is an inner class, so bind can reach the renderer's lifecycle owner
 * and UserInfoViewModel. It hands both to FollowBtn, together with the user's follow states from
 * the repository of UserInfoViewModel. The user's own row gets no follow button and every other
 * row shows one, so each bind sets the visibility explicitly for recycled rows.
 */
package com.pt.leo.ui.itemview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.data.FollowRecommendUserItemModel;
import com.pt.leo.ui.fragment.UserInfoViewModel;
import com.pt.leo.ui.widget.FollowBtn;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * A row of the fans and follow lists: avatar, name and id, which open the user's profile, and the
 * follow button (hidden on one's own row).
 */
public class UserFollowItemBinder extends ViewRenderer<FollowRecommendUserItemModel, UserFollowItemBinder.UserFollowViewHolder> {
    private final LifecycleOwner mLifecycleOwner;
    private final UserInfoViewModel mUserInfoViewModel;

    public UserFollowItemBinder(LifecycleOwner lifecycleOwner, UserInfoViewModel userInfoViewModel) {
        super(FollowRecommendUserItemModel.class);
        mLifecycleOwner = lifecycleOwner;
        mUserInfoViewModel = userInfoViewModel;
    }

    @NonNull
    @Override
    public UserFollowViewHolder createViewHolder(ViewGroup parent) {
        return new UserFollowViewHolder(inflate(R.layout.user_follow_item, parent, false));
    }

    @Override
    public void bindView(@NonNull FollowRecommendUserItemModel model, @NonNull UserFollowViewHolder holder) {
        holder.bind(model.mProfileInfo);
    }

    /**
     * Not static, because bind reads mLifecycleOwner and mUserInfoViewModel of the enclosing
     * renderer.
     */
    public class UserFollowViewHolder extends ViewHolder {
        private final SimpleDraweeView mIconView;
        private final TextView mUserName;
        private final TextView mNickId;
        private final FollowBtn mFollowBtn;

        UserFollowViewHolder(@NonNull View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.user_icon);
            mUserName = itemView.findViewById(R.id.user_name);
            mNickId = itemView.findViewById(R.id.nick_id);
            mFollowBtn = itemView.findViewById(R.id.follow_btn);
        }

        /**
         * Sets every view on each call, so a recycled row keeps nothing of the previous user.
         */
        void bind(ProfileInfo profileInfo) {
            mIconView.setImageURI(profileInfo.headUrl);
            mUserName.setText(profileInfo.getNickname());
            // With no nickId the text becomes empty, rather than keeping the previous row's id.
            mNickId.setText(TextUtils.isEmpty(profileInfo.nickId) ? ""
                    : itemView.getResources().getString(R.string.user_nick_id, profileInfo.nickId));
            itemView.setOnClickListener(v -> NavigationHelper.startUserInfoActivity(v.getContext(), profileInfo.userId));
            // isUserSelf decides from userId whether this row belongs to the current user.
            if (UserSelfRepository.getInstance().isUserSelf(profileInfo.userId)) {
                mFollowBtn.setVisibility(View.GONE);
            } else {
                mFollowBtn.setVisibility(View.VISIBLE);
                // setFollowStatus receives the follow-state source for this userId, together with
                // the lifecycle owner and the view model.
                mFollowBtn.setFollowStatus(UserInfoViewModel.getUserInfoFollowStateRepository()
                        .getUserFollowStates(profileInfo.userId), mLifecycleOwner, profileInfo.userId, mUserInfoViewModel);
            }
        }
    }
}
