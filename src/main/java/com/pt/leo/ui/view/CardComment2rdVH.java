/*
 * Shows one reply comment in a list. The holder hands binding to the nested Comment2ndBind, which
 * fills the inherited CommentBind views and adds a quoted block for the comment being replied to,
 * with its text and a picture grid sized from the first image. Only header rows bind video, and
 * only non-header rows by the signed-in user get the full long-press popup. Likes are toggled
 * locally, stored in GlobalFeedItemRepository and sent through CommentReplyViewModel, which also
 * receives delete requests and tapped comments.
 */
package com.pt.leo.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import butterknife.BindView;
import butterknife.OnClick;

import com.pt.leo.App;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.data.User;
import com.pt.leo.repository.GlobalFeedItemRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.NineGridImageAdapter;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.itemview.CommentBind;
import com.pt.leo.ui.itemview.FeedItemViewHolder;
import com.pt.leo.ui.itemview.LifecycleViewHolder;
import com.pt.leo.ui.widget.ConfirmationLayout;
import com.pt.leo.ui.widget.PopOptionLayout;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageView;
import com.pt.leo.viewmodel.CommentReplyViewModel;

import java.util.List;

public class CardComment2rdVH extends LifecycleViewHolder {
    public static final String TAG = "CardCommentVH";
    private Comment mCommentItem;
    private Comment2ndBind mCommentBind;

    public CardComment2rdVH(final View itemView) {
        super(itemView);
        mCommentBind = new Comment2ndBind(itemView, mLifecycleOwner);
    }

    /**
     * Keeps the comment for getStatInfo, then rebinds. A null comment is stored but leaves the
     * views as they were.
     */
    public void bind(Comment commentItem, CommentReplyViewModel commentViewModel, boolean isHeader) {
        mCommentItem = commentItem;
        mCommentBind.bind(commentItem, commentViewModel, isHeader);
    }

    @Override
    public DataItem.StatInfo getStatInfo() {
        if (mCommentItem != null) {
            return mCommentItem.statInfo;
        } else {
            return super.getStatInfo();
        }
    }

    public void stopPlay() {
        mCommentBind.stopPlay();
    }

    /**
     * The BindView fields are filled by the matching _ViewBinding class. The view model and
     * lifecycle owner are set here, and the rest of the state, such as mCommentItem and the video
     * views, lives in CommentBind.
     */
    public static class Comment2ndBind extends CommentBind {
        @BindView(R.id.create_time)
        TextView mCreateTimeView;

        @BindView(R.id.reply_count)
        TextView mReplyCountView;

        @BindView(R.id.article_reply)
        TextView mContentTextViewReply;

        @BindView(R.id.reply_layout)
        View mReplyLayout;

        @BindView(R.id.reply_icon)
        ImageView mReplyIconView;

        @Nullable
        @BindView(R.id.good_comment_image)
        ImageView mGoodCommentImage;

        @BindView(R.id.comment_images_reply)
        NineGridImageView<Image> mCommentImagesReply;


        CommentReplyViewModel mCommentViewModel;
        LifecycleOwner mLifecycleOwner;
        private boolean mIsHeader;

        private NineGridImageAdapter mAdapterReply;
        private PopOptionLayout mPopOptionLayout;

        public Comment2ndBind(final View itemView, LifecycleOwner lifecycleOwner) {
            super(itemView);
            mLifecycleOwner = lifecycleOwner;
        }

        /**
         * mIsHeader must be set first, because bindReplyCountView and the long-press listeners
         * read it. A new PopOptionLayout is made on every bind so its listeners capture this
         * comment. With a null comment, only the view model and the header flag change.
         */
        public void bind(final Comment commentItem, CommentReplyViewModel commentViewModel, boolean isHeader) {
            mCommentViewModel = commentViewModel;
            mIsHeader = isHeader;
            if (commentItem != null) {
                mPopOptionLayout = new PopOptionLayout(getContext());
                mCommentItem = commentItem;
                bindNormal(mCreateTimeView);
                bindReplyCountView(mCommentItem, mReplyCountView, mReplyIconView);
                bindGodCommentImageView(mCommentItem, mGoodCommentImage, "god_comment_2nd_comment_click");
                bindItemLongClickListener(mPopOptionLayout);
                bindTextViewReply();
            }
        }

        /**
         * The count text is always cleared and hidden. The reply icon is made visible for
         * non-header rows and left as it was for headers; commentItem is not read.
         */
        public void bindReplyCountView(Comment commentItem, TextView replyCountView, ImageView replyIconView) {
            if (!mIsHeader) {
                replyIconView.setVisibility(View.VISIBLE);
            }
            replyCountView.setText("");
            replyCountView.setVisibility(View.GONE);
        }

        public void bindTextView() {
            super.bindTextView();
            // Tapping the comment text does the same as tapping the root: it hands the comment to
            // the view model.
            mContentTextView.setOnClickListener(v -> {
                onRootClicked();
            });
        }

        /**
         * Only the first video is bound. The stub is inflated on the first play; later binds reuse
         * the inflated view.
         */
        public void bindVideoPlayerView() {
            // A ViewStub loses its parent once inflated, which is the test used here. Each call
            // makes a new content bind and starts playback at once; stopPlay releases the latest
            // one.
            if (mCommentItem.videoCommentInfo != null && mCommentItem.videoCommentInfo.videos != null && mCommentItem.videoCommentInfo.videos.size() > 0) {
                if (mVideoViewStub.getParent() != null) {
                    mVideoView = mVideoViewStub.inflate();
                }
                mVideoView.setVisibility(View.VISIBLE);
                mVideoContentBind = new FeedItemViewHolder.FeedItemVideoContentBind(mVideoView);
                mVideoContentBind.bind(mCommentItem.videoCommentInfo.videos.get(0));
                mVideoContentBind.startVideo();
            }
        }

        public void bindVideoView() {
            // Non-header rows never show video through the base binding.
            if (mIsHeader) {
                super.bindVideoView();
            }
        }

        private void bindTextViewReply() {
            // A reply with no source author hides the whole quote block.
            if (mCommentItem.sourceAuthor != null) {
                String tip = getContext().getResources().getString(R.string.comment_reply_2rd, mCommentItem.sourceAuthor.authorName, mCommentItem.sourceTextCommentInfo.content);
                SpannableStringBuilder commentBuilder = new SpannableStringBuilder(tip);
                ForegroundColorSpan contentColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.comment_2rd_username));
                // The colour span runs from 0 to the author name's length, so it covers the name
                // only while the comment_reply_2rd format puts the name first. For example, the
                // name "Amy" colours characters 0 to 2.
                commentBuilder.setSpan(contentColorSpan, 0, mCommentItem.sourceAuthor.authorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mContentTextViewReply.setText(commentBuilder);
                mReplyLayout.setVisibility(View.VISIBLE);

                bindImageViewReply(mCommentItem.sourcePictureCommentInfo);
            } else {
                mReplyLayout.setVisibility(View.GONE);
            }
        }

        /**
         * A null info or an empty picture list detaches the adapter and hides the grid. The adapter
         * is created once and reused.
         */
        private void bindImageViewReply(Comment.PictureCommentInfo pictureCommentInfo) {
            List<Image> images = pictureCommentInfo != null ? pictureCommentInfo.pictures : null;
            if (images == null || images.isEmpty()) {
                mCommentImagesReply.setAdapter(null);
                mCommentImagesReply.setVisibility(View.GONE);
            } else {
                if (mAdapterReply == null) {
                    mAdapterReply = new NineGridImageAdapter(getContext());
                    mAdapterReply.setBackgroundImage(new ColorDrawable(getContext().getResources().getColor(R.color.comment_media_placeholder)));
                }

                // Only the first image's shape sets the single-image size. An image wider than
                // tall is scaled so its width equals comment_item_image_max_width: 1200×600 with a
                // 300 px maximum gives scale 4.0 and 300×150. Narrower wide images are enlarged to
                // that width, give or take rounding.
                Image image = images.get(0);
                //处理横长图片
                if (image.width > image.height) {
                    int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.comment_item_image_max_width);
                    float curScale = image.width / (float) maxWidth;
                    int width = (int) (image.width / curScale);
                    int height = (int) (image.height / curScale);
                    mCommentImagesReply.setSingleImgSize(width, height, width);
                } else {
                    // Square or tall images get a fixed square of comment_item_image_size.
                    int size = App.getContext().getResources().getDimensionPixelOffset(R.dimen.comment_item_image_size);
                    mCommentImagesReply.setSingleImgSize(size);
                }
                mCommentImagesReply.setAdapter(mAdapterReply);
                mCommentImagesReply.setImagesData(pictureCommentInfo.pictures);
                mCommentImagesReply.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The popup's first action opens the delete confirmation, and the second copies the text
         * set by the long-press listener to the clipboard; both close the popup. Both text views
         * share this popup, and each listener captures mIsHeader and mCommentItem as they were at
         * this bind.
         */
        private void bindItemLongClickListener(PopOptionLayout popOptionUtil) {
            popOptionUtil.setOnPopClickEvent(new PopOptionLayout.PopClickEvent() {
                @Override
                public void onPreClick() {
                    showNormalDialog();
                    popOptionUtil.dismiss();
                }

                @Override
                public void onNextClick() {
                    ClipData clipData = ClipData.newPlainText("text", popOptionUtil.getmCopyContent());
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(clipData);
                    ToastHelper.show(App.getContext(), getContext().getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT);
                    popOptionUtil.dismiss();
                }
            });
            mContentTextView.setOnLongClickListener(new CardComment2rdVH.Comment2rdOnLongClickListener(popOptionUtil, mIsHeader, mCommentItem));
            mContentTextViewReply.setOnLongClickListener(new CardComment2rdVH.Comment2rdOnLongClickListener(popOptionUtil, mIsHeader, mCommentItem));
        }

        public void stopPlay() {
            if (mVideoContentBind != null) {
                mVideoContentBind.releaseVideoView();
            }
        }

        @OnClick(R.id.header_like_layout)
        public void onLikeViewClicked() {
            // The comment is updated locally before any request: isLike false with 5 likes becomes
            // true with 6, and the view is redrawn at once. The changed comment goes to
            // GlobalFeedItemRepository, then the view model sends the new like state.
            mCommentItem.isLike = !mCommentItem.isLike;
            if (!mCommentItem.isLike) {
                mCommentItem.likeCount--;
            } else {
                mCommentItem.likeCount++;
            }
            bindLikeView();

            GlobalFeedItemRepository.setComment(mCommentItem);
            mCommentViewModel.likeComment(mCommentItem.isLike, mCommentItem);
        }

        private void showNormalDialog(){
            // Confirming deletes this comment by its id through the view model.
            new ConfirmationLayout(getContext()).show(() -> {
                        mCommentViewModel.deleteComment2rd(mCommentItem.id);
                    },
                    getContext().getResources().getString(R.string.confirm),
                    getContext().getResources().getString(R.string.cancel),
                    getContext().getResources().getString(R.string.comment_dialog_delete));
        }

        @OnClick(R.id.comment_root)
        public void onRootClicked() {
            // The view model is null if bind was given none or has not run yet.
            if(mCommentViewModel!=null){
                mCommentViewModel.setKeyboardLiveData(mCommentItem);
            }
        }

        @OnClick({R.id.avatar, R.id.user_name})
        public void jumpToUserInfo() {
            NavigationHelper.startUserInfoActivity(getContext(), mCommentItem.author.userId);
        }
    }

    /**
     * Long-press handler shared by the main text and the quoted reply text. It decides which text
     * the popup copies and which popup form is shown.
     */
    static class Comment2rdOnLongClickListener implements View.OnLongClickListener {

        PopOptionLayout popOptionUtil;
        boolean isHeader;
        Comment commentItem;

        public Comment2rdOnLongClickListener(PopOptionLayout popOptionUtil, boolean isHeader, Comment commentItem) {
            this.popOptionUtil = popOptionUtil;
            this.isHeader = isHeader;
            this.commentItem = commentItem;
        }

        @Override
        public boolean onLongClick(View v) {
            // On the main comment text, it copies this comment's own content, using show(v) only
            // for a non-header comment by the signed-in user and showSingle otherwise. Any other
            // view, the quoted reply, copies the source comment's text with showSingle.
            if (v.getId() == R.id.article_content) {
                popOptionUtil.setmCopyContent(commentItem.textCommentInfo.getContent());
                if (isHeader || !isUserSelf()) {
                    popOptionUtil.showSingle(v);
                } else {
                    popOptionUtil.show(v);
                }
            } else {
                popOptionUtil.setmCopyContent(commentItem.sourceTextCommentInfo.getContent());
                popOptionUtil.showSingle(v);
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        private boolean isUserSelf() {
            // Returns false when no user is signed in, that is, when the repository's live data
            // holds null.
            User user = UserSelfRepository.getInstance().getUser().getValue();
            return user != null && commentItem.author.userId.equals(user.getId());
        }
    }
}
