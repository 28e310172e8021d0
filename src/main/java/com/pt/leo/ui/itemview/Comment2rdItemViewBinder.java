/*
 * Renders comment rows for a reply list, where one renderer class serves both the ordinary reply
 * rows and the single header row. The two static factories choose which: each pairs a layout with
 * the model class this renderer accepts. On each bind the comment and the shared reply view model
 * go to the view holder. When that view model exists, playback in the row stops whenever the
 * fragment visibility it publishes turns false.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pt.leo.R;
import com.pt.leo.ui.data.CommentHeaderModel;
import com.pt.leo.ui.data.CommentItemModel;
import com.pt.leo.ui.data.CommentNormalItemModel;
import com.pt.leo.ui.view.CardComment2rdVH;
import com.pt.leo.viewmodel.CommentReplyViewModel;

import me.leo.recyclerviewadaper.ViewRenderer;

public class Comment2rdItemViewBinder extends ViewRenderer<CommentItemModel, CardComment2rdVH> {

    private CommentReplyViewModel mCommentReplyViewModel;
    private int mLayoutId;

    /**
     * Private, so instances come only from the factories below, which keep the layout and the
     * accepted data class matched; dataClass goes to the superclass and decides which models this
     * renderer is used for.
     */
    private Comment2rdItemViewBinder(Context context,int layoutId, @NonNull Class dataClass, CommentReplyViewModel commentReplyViewModel) {
        super(dataClass, context);
        mCommentReplyViewModel = commentReplyViewModel;
        mLayoutId = layoutId;
    }

    @Override
    public void bindView(@NonNull CommentItemModel model, @NonNull CardComment2rdVH viewHolder) {
        // The last argument is true only for header models, letting one holder type draw both the
        // header and the normal reply style.
        viewHolder.bind(model.mComment,mCommentReplyViewModel,model instanceof CommentHeaderModel);
        if (mCommentReplyViewModel != null) {
            // Observes with the holder's own lifecycle owner; a false value stops that row's
            // playback when the fragment is no longer visible.
            mCommentReplyViewModel.getFragmentVisibleState().observe(viewHolder.mLifecycleOwner, visible -> {
                if (!visible) {
                    viewHolder.stopPlay();
                }
            });
        }
    }

    @Override
    @NonNull
    public CardComment2rdVH createViewHolder(ViewGroup parent) {
        final View root = inflate(mLayoutId, parent, false);
        return new CardComment2rdVH(root);
    }

    /**
     * Ordinary replies: CommentNormalItemModel rows drawn with the standard comment card layout.
     */
    public static Comment2rdItemViewBinder createComment2rdItemViewBinder(Context context, CommentReplyViewModel commentReplyViewModel) {
        return new Comment2rdItemViewBinder(context,R.layout.card_detail_comment,
                CommentNormalItemModel.class,commentReplyViewModel);
    }

    /**
     * Header row: CommentHeaderModel drawn with the top variant of the comment card layout.
     */
    public static Comment2rdItemViewBinder createComment2rdHeaderViewBinder(Context context, CommentReplyViewModel commentReplyViewModel) {
        return new Comment2rdItemViewBinder(context,R.layout.card_detail_comment_top,
                CommentHeaderModel.class,commentReplyViewModel);
    }
}
