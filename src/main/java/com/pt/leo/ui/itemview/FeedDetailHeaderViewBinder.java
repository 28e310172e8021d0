/*
 * Fills the author row of a detail page from the item's author: avatar, name, short post time and
 * a follow button. Avatar and name open the author's profile. The follow button is hidden when the
 * author is the current user. Otherwise it takes its state from the shared follow state repository
 * and acts through the given UserInfoViewModel, observed with the lifecycle owner found from the
 * view's context.
 */
package com.pt.leo.ui.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.common.TimeUtils;
import com.pt.leo.ui.data.FeedDetailHeaderItemModel;
import com.pt.leo.ui.fragment.UserInfoViewModel;
import com.pt.leo.ui.widget.FollowBtn;
import com.pt.leo.util.ViewUtil;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * The author row at the top of a detail page: avatar and name (both open the author's profile),
 * the post time, and the follow button, hidden on one's own post.
 */
public class FeedDetailHeaderViewBinder extends ViewRenderer<FeedDetailHeaderItemModel, FeedDetailHeaderViewBinder.HeaderViewHolder> {
    private final UserInfoViewModel mUserInfoViewModel;

    public FeedDetailHeaderViewBinder(UserInfoViewModel userInfoViewModel) {
        super(FeedDetailHeaderItemModel.class);
        mUserInfoViewModel = userInfoViewModel;
    }

    @Override
    public void bindView(@NonNull FeedDetailHeaderItemModel model, @NonNull HeaderViewHolder holder) {
        FeedItem item = model.feedItem;
        // With no author nothing is set, so a recycled row keeps whatever its last bind showed,
        // including its time and listeners.
        if (item.author == null) {
            return;
        }
        // Captured by the click listener, so the profile opened belongs to this bind's author and
        // not to a later one.
        String userId = item.author.userId;
        holder.mAvatarView.setImageURI(item.author.authorAvatarUrl);
        holder.mNameView.setText(item.author.authorName);
        holder.mTimeView.setText(TimeUtils.getShortTime(item.createTime));
        View.OnClickListener openProfile = v -> NavigationHelper.startUserInfoActivity(v.getContext(), userId);
        holder.mAvatarView.setOnClickListener(openProfile);
        holder.mNameView.setOnClickListener(openProfile);
        // Visibility is set in both branches because holders are reused: a row hidden for one's
        // own post must show again for another author.
        if (UserSelfRepository.getInstance().isUserSelf(userId)) {
            holder.mFollowBtn.setVisibility(View.GONE);
        } else {
            holder.mFollowBtn.setVisibility(View.VISIBLE);
            holder.mFollowBtn.setFollowStatus(UserInfoViewModel.getUserInfoFollowStateRepository().getUserFollowStates(userId),
                    ViewUtil.findLifecycleOwner(holder.itemView.getContext()), userId,
                    mUserInfoViewModel);
        }
    }

    @NonNull
    @Override
    public HeaderViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row itself.
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_header_item, parent, false));
    }

    static class HeaderViewHolder extends ViewHolder {
        final SimpleDraweeView mAvatarView;
        final TextView mNameView;
        final TextView mTimeView;
        final FollowBtn mFollowBtn;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mAvatarView = itemView.findViewById(R.id.detail_header_avatar);
            mNameView = itemView.findViewById(R.id.detail_header_name);
            mTimeView = itemView.findViewById(R.id.detail_header_time);
            mFollowBtn = itemView.findViewById(R.id.detail_header_follow);
        }
    }
}
