/*
 * Renders ordinary comment rows in a feed detail list. createViewHolder inflates the comment card
 * layout into a CardCommentVH. bindView passes each model to that holder, together with the detail
 * and user view models, a lifecycle owner and a click listener supplied once at construction. The
 * renderer keeps no per-row state, so every row shares these same collaborators.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pt.leo.R;
import com.pt.leo.ui.data.CommentItemModel;
import com.pt.leo.ui.fragment.FeedDetailItemViewModel;
import com.pt.leo.ui.view.CardCommentVH;
import com.pt.leo.viewmodel.UserViewModel;

import me.leo.recyclerviewadaper.ItemViewClickListener;
import me.leo.recyclerviewadaper.ViewRenderer;

public class CommentItemViewBinder extends ViewRenderer<CommentItemModel, CardCommentVH> {

    private LifecycleOwner mLifecycleOwner;
    private UserViewModel mUserViewModel;
    private FeedDetailItemViewModel mContentDetailViewModel;
    private ItemViewClickListener mItemViewClickListener;

    public CommentItemViewBinder(Context context, FeedDetailItemViewModel contentDetailViewModel
            , LifecycleOwner lifecycleOwner, UserViewModel userViewModel, ItemViewClickListener itemViewClickListener) {
        // Registered for the base CommentItemModel type, so it accepts every comment model routed
        // to it.
        super(CommentItemModel.class, context);
        mUserViewModel = userViewModel;
        mLifecycleOwner = lifecycleOwner;
        mContentDetailViewModel = contentDetailViewModel;
        mItemViewClickListener = itemViewClickListener;
    }

    @Override
    public void bindView(@NonNull CommentItemModel model, @NonNull CardCommentVH viewHolder) {
        // All per-row work, including use of the lifecycle owner and the click listener, is left
        // to the holder.
        viewHolder.bind(model, mContentDetailViewModel, mLifecycleOwner, mUserViewModel, mItemViewClickListener);
    }


    @Override
    @NonNull
    public CardCommentVH createViewHolder(ViewGroup parent) {
        final View root = inflate(R.layout.card_detail_comment, parent, false);
        return new CardCommentVH(root);
    }
}
