/*
 * Shows a top-level comment in a feed-detail list. CardCommentVH creates one Comment1stBind for
 * its item view and, on each bind, keeps the comment for stat reporting and forwards the model,
 * view models, listener and current adapter position. Comment1stBind fills in the time, reply
 * count, god-comment icon and text. It toggles likes locally before telling the repository and
 * view model, opens the author's profile, and offers delete or copy through a long-press popup.
 * Video comments inflate a player view from a stub on first use and start playback of the first
 * video.
 */
package com.pt.leo.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import butterknife.BindView;
import butterknife.OnClick;

import com.pt.leo.App;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataItem;
import com.pt.leo.repository.GlobalFeedItemRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.data.CommentItemModel;
import com.pt.leo.ui.fragment.FeedDetailItemViewModel;
import com.pt.leo.ui.itemview.CommentBind;
import com.pt.leo.ui.itemview.FeedItemViewHolder;
import com.pt.leo.ui.itemview.LifecycleViewHolder;
import com.pt.leo.ui.widget.ConfirmationLayout;
import com.pt.leo.ui.widget.PopOptionLayout;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.NumberTextUtil;
import com.pt.leo.viewmodel.UserViewModel;

import me.leo.recyclerviewadaper.ItemViewClickListener;

public class CardCommentVH extends LifecycleViewHolder {
    public static final String TAG = "CardCommentVH";
    private Comment mCommentItem;
    private Comment1stBind mCommentBind;

    public CardCommentVH(View itemView) {
        super(itemView);
        // One binding object per holder, reused for every comment bound later.
        mCommentBind = new Comment1stBind(itemView);
    }

    public void bind(CommentItemModel comment, FeedDetailItemViewModel contentDetailViewModel, LifecycleOwner lifecycleOwner,
                     UserViewModel userViewModel,  ItemViewClickListener<Comment> listener) {
        mCommentItem = comment.mComment;
        // The position is captured now and handed to the root click listener later; it is not
        // refreshed until the next bind.
        mCommentBind.bind(comment,contentDetailViewModel,lifecycleOwner,userViewModel,listener,getAdapterPosition());

    }


    @Override
    public DataItem.StatInfo getStatInfo() {
        // Before the first bind with a comment there is no stat info of its own, so the parent's
        // value is returned.
        if (mCommentItem!=null) {return mCommentItem.statInfo;}
        else {return super.getStatInfo();}
    }


    public static class Comment1stBind extends CommentBind {
        /**
         * Adapter position from the last bind, reported back through onViewClicked.
         */
        private int position;
        @BindView(R.id.create_time)
        TextView mCreateTimeView;
        @BindView(R.id.reply_count)
        TextView mReplyCountView;
        @BindView(R.id.good_comment_image)
        @Nullable
        ImageView mGoodCommentImage;//神评图标
        private ItemViewClickListener<Comment> mItemViewClickListener;
        CommentItemModel mCommentViewModel;
        LifecycleOwner mLifecycleOwner;
        FeedDetailItemViewModel  mContentDetailViewModel;
        private UserViewModel mUserViewModel;
        private PopOptionLayout mPopOptionLayout;
        private View mItemView;

        public Comment1stBind(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;
        }

        @OnClick(R.id.comment_root)
        public void onRootClicked() {
            // Clicks that arrive before bind has set a listener are ignored.
            if (mItemViewClickListener != null) {
                mItemViewClickListener.onViewClicked(mItemView, mCommentItem, position);
            }
        }

        /**
         * 点赞配置
         */
        @OnClick(R.id.header_like_layout)
        public void onLikeViewClicked() {
            // This is an optimistic toggle. With isLike false and likeCount 10, the comment
            // becomes liked with 11 and the view is redrawn. Only then is the change saved to
            // GlobalFeedItemRepository and sent through likeComment with the new state.
            boolean isLike = mCommentItem.isLike;
            mCommentItem.isLike = !isLike;
            if (isLike) {
                mCommentItem.likeCount--;
            } else {
                mCommentItem.likeCount++;
            }
            bindLikeView();
            GlobalFeedItemRepository.setComment(mCommentItem);
            mContentDetailViewModel.likeComment(mCommentItem.isLike, mCommentItem);
        }

        @OnClick({R.id.avatar, R.id.user_name})
        public void jumpToUserInfo() {
            NavigationHelper.startUserInfoActivity(getContext(), mCommentItem.author.userId);
        }

        public void bind(CommentItemModel comment, FeedDetailItemViewModel contentDetailViewModel, LifecycleOwner lifecycleOwner,
                         UserViewModel userViewModel, ItemViewClickListener<Comment> listener, int adapterPosition) {
            this.position = adapterPosition;
            mLifecycleOwner = lifecycleOwner;
            mUserViewModel = userViewModel;
            mCommentViewModel = comment;
            mItemViewClickListener = listener;
            mContentDetailViewModel = contentDetailViewModel;
        // Everything below depends on the comment, so a model without one only updates the
        // references stored above and leaves the views as they were. A fresh PopOptionLayout is
        // made on each such bind, replacing the long-press handlers from the previous comment.
        if(comment.mComment!=null){
            mPopOptionLayout = new PopOptionLayout(getContext());
             mCommentItem = comment.mComment;
             bindNormal(mCreateTimeView);
             bindReplyCountView(mCommentItem,mReplyCountView,null);
             bindGodCommentImageView(mCommentItem,mGoodCommentImage,"god_comment_1st_comment_click");
            bindItemLongClickListener(mPopOptionLayout);
        }

        }


        /**
         * 先释放已有的播放器视图，再重新绑定视频
         */
        @Override
        public void bindVideoView() {
            releaseVideoPlayerView();
            super.bindVideoView();
        }

        @Override
        public void bindTextView() {
            String content ="";
            // Comments with no text info fall back to an empty string, which hides the text view
            // below. TextUtils.isEmpty also treats a null content as empty.
            if (mCommentItem.textCommentInfo!=null){
                content = mCommentItem.textCommentInfo.content;
            }
            if (TextUtils.isEmpty(content)) {
                mContentTextView.setVisibility(View.GONE);
            } else {
                mContentTextView.setVisibility(View.VISIBLE);
                mContentTextView.setText(content);
            }
        }


        /**
         * 显示：回复数
         */
        @Override
        public void bindReplyCountView(Comment comment, TextView replyCountView, ImageView ignore) {
            // The third parameter is unused here. A count of 5 is formatted by NumberTextUtil into
            // the comment_count string and shown. Zero or a negative count clears the text and
            // hides the view, so a recycled view never keeps an old count.
            int replyCount = comment.replyCount;
            if (replyCount > 0) {
                String replyTxt = getContext().getResources().getString(R.string.comment_count,
                        NumberTextUtil.formatNumberText(replyCount));
                replyCountView.setText(replyTxt);
                replyCountView.setVisibility(View.VISIBLE);
            } else {
                replyCountView.setText("");
                replyCountView.setVisibility(View.GONE);
            }
        }


        /**
         * 点击删除删除评论
         */
        private void showNormalDialog() {

            new ConfirmationLayout(getContext()).show(() -> {
                // Deletion runs only from the confirm callback and uses the source id of the
                // comment model stored at bind time.
                mContentDetailViewModel.delComment(mCommentViewModel.mComment.sourceId);
            }, getContext().getResources().getString(R.string.confirm), getContext().getResources().getString(R.string.cancel),
                    getContext().getResources().getString(R.string.comment_dialog_delete));
        }


        /**
         * 长按：删除 / 复制
         */
        private void bindItemLongClickListener(PopOptionLayout popOptionUtil) {
            popOptionUtil.setOnPopClickEvent(new PopOptionLayout.PopClickEvent() {
                @Override
                public void onPreClick() {
                    // The delete option opens the confirmation first and then dismisses the popup.
                    showNormalDialog();
                    popOptionUtil.dismiss();
                }

                @Override
                public void onNextClick() {
                    // An empty string is copied when the comment has no text info, so the copy
                    // option still completes and shows the success toast.
                    String text = mCommentItem.textCommentInfo != null ? mCommentItem.textCommentInfo.getContent() : "";
                    ClipData clip = ClipData.newPlainText("text", text);
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(clip);
                    ToastHelper.show(App.getContext(), getContext().getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT);
                    popOptionUtil.dismiss();
                }
            });
            mItemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Own comments get the full popup with delete and copy; other comments get the
                    // single-option popup.
                    if (isUserSelf()) {
                        popOptionUtil.show(v);
                    } else {
                        popOptionUtil.showSingle(v);
                    }
                    // Returning true consumes the long press, so no normal click is performed
                    // after it.
                    return true;
                }

                private boolean isUserSelf() {
                    // Returns false whenever the user view model currently holds no user.
                    return mUserViewModel.getUser().getValue() != null && mCommentItem.author.userId.equals(mUserViewModel.getUser().getValue().getId());
                }
            });
        }


        /**
         * 评论视频载入
         */
        @Override
        public void bindVideoPlayerView() {
            // A ViewStub has a parent only until it is inflated, so this inflates at most once and
            // later binds reuse the stored mVideoView.
            if (mVideoViewStub.getParent() != null) {
                mVideoView = mVideoViewStub.inflate();
            }
            if (mVideoView == null) {
                // With no inflated view there is nothing to bind, so the error is logged and the
                // method returns.
                MyLog.e(TAG, "bindVideoPlayerView error when init viewStub");
                return;
            }
            mVideoView.setVisibility(View.VISIBLE);
            // A new video binding is made on each call and given the comment's first video, then
            // playback starts immediately.
            mVideoContentBind = new FeedItemViewHolder.FeedItemVideoContentBind(mVideoView);
            mVideoContentBind.bind(mCommentItem.videoCommentInfo.videos.get(0));
            mVideoContentBind.startVideo();
        }

    }
}
