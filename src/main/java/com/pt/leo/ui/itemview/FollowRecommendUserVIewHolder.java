/*
 * Shows one recommended user as a card with avatar, nickname, nick id and a follow button. Tapping
 * the card opens that user's info page. Tapping follow either pushes a follow request at once when
 * the user is logged in, or parks the request as a pending task when not. Each bind also resets
 * the button to its plain follow look. Each holder owns its own UserInfoViewModel, created once
 * and reused across binds.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.ui.fragment.FollowFeedListViewModel;
import com.pt.leo.ui.fragment.UserInfoViewModel;
import com.pt.leo.ui.widget.LoadingButton;
import com.pt.leo.util.PendingEventManager;

public class FollowRecommendUserVIewHolder extends LifecycleViewHolder implements View.OnClickListener{

    private static final String TAG = "UserSearchViewHolder";

    private Context mContext;
    @BindView(R.id.user_icon)
    SimpleDraweeView mIconView;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.nick_id)
    TextView mNickId;
    @BindView(R.id.follow_btn)
    LoadingButton mFollowBtn;
    private ProfileInfo mProfileInfo;
    private UserInfoViewModel mUserInfoViewModel;
    FollowFeedListViewModel mFollowFeedListViewModel;

    public FollowRecommendUserVIewHolder(@NonNull View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        // One view model per holder, reused for every profile this recycled holder shows.
        mUserInfoViewModel = new UserInfoViewModel();
    }

    @Override
    public void onClick(View view) {
        if (view == itemView) {
            NavigationHelper.startUserInfoActivity(itemView.getContext(), mProfileInfo.userId);
        }
    }

    public void bind(ProfileInfo profileInfo, FollowFeedListViewModel viewModel) {
        mFollowFeedListViewModel = viewModel;
        bind(profileInfo);
    }

    /**
     * Keeps whatever list view model an earlier two-argument bind stored, so follow taps only flag
     * the list if that was called at least once.
     */
    public void bind(ProfileInfo profileInfo) {
        mProfileInfo = profileInfo;
        bindViews(profileInfo);
    }

    private void bindViews(ProfileInfo profileInfo) {
        mIconView.setImageURI(profileInfo.headUrl);
        mUserName.setText(profileInfo.getNickname());
        String nickId = profileInfo.nickId;
        // Null and empty nick ids both become blank text, which also clears the value left from
        // the previous profile.
        mNickId.setText(TextUtils.isEmpty(nickId) ? "" : nickId);

        // The listener is replaced on every bind so the lambda captures the profile now shown, not
        // the one from an earlier bind of this recycled holder.
        mFollowBtn.setOnClickListener(v -> {
            if (NavigationHelper.checkLogin(FollowRecommendUserVIewHolder.this.itemView.getContext())) {
                // The value 1 is passed as given; the list is then told that follow state changed
                // so it can react.
                mUserInfoViewModel.pushFollowStatus(profileInfo.userId, 1);
                if (mFollowFeedListViewModel != null) {
                    mFollowFeedListViewModel.setFollowStateChanged(true);
                }
            } else {
                // Without a login the profile and view model are stored so the follow can be
                // carried out later by PendingEventManager.
                PendingEventManager.setUserFollowedTask(profileInfo, mUserInfoViewModel);
            }
        });
        updateFollowBtn();
    }

    /**
     * Stops any loading state and sets the follow title, text style and background on every bind;
     * no followed flag from the profile is read, so the button always shows the follow state.
     */
    private void updateFollowBtn(){

        if (mFollowBtn != null){
            mFollowBtn.stopLoading();
            Resources resources = mContext.getResources();
            String title = resources.getString(R.string.topic_follow);
            Drawable drawable = resources.getDrawable(R.drawable.bg_button);
            mFollowBtn.setButton(title,R.style.TextAppearance_T5_2, drawable);
        }
    }
}
