/*
 * Renders FollowRecommendUserItemModel entries in a list as recommended-user cards. One
 * FollowFeedListViewModel is given to the renderer at construction and passed to every holder on
 * each bind, so a follow tap on any card can flag the shared follow state.
 */
package com.pt.leo.ui.itemview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pt.leo.R;
import com.pt.leo.ui.data.FollowRecommendUserItemModel;
import com.pt.leo.ui.fragment.FollowFeedListViewModel;

import me.leo.recyclerviewadaper.ViewRenderer;

public class FollowRecommendUserItemBinder extends ViewRenderer<FollowRecommendUserItemModel, FollowRecommendUserVIewHolder> {

    private FollowFeedListViewModel mFollowFeedListViewModel;

    public FollowRecommendUserItemBinder(FollowFeedListViewModel followFeedListViewModel) {
        super(FollowRecommendUserItemModel.class);
        mFollowFeedListViewModel = followFeedListViewModel;
    }

    @Override
    public void bindView(@NonNull FollowRecommendUserItemModel model, @NonNull FollowRecommendUserVIewHolder holder) {
        // Only the profile inside the model reaches the holder; the rest of the model is not read
        // here.
        holder.bind(model.mProfileInfo, mFollowFeedListViewModel);
    }

    @NonNull
    @Override
    public FollowRecommendUserVIewHolder createViewHolder(ViewGroup parent) {
        // Inflates without attaching to the parent, because the list adds the item view itself.
        View view = inflate(R.layout.card_recommend_user_item, parent, false);
        return new FollowRecommendUserVIewHolder(view);
    }
}
