/*
 * Fills the common views of a comment card from one Comment: avatar, name and time, like state and
 * count, text, a grid of pictures and a video cover with its duration. A subclass builds it from
 * the inflated row, sets mCommentItem and then calls bindNormal. bindNormal first tears down any
 * player left from the previous comment, then binds each part in turn. The picture, video and stub
 * views are optional in the layout, and the video path checks for the stub before wiring a tap
 * handler. bindVideoPlayerView and bindReplyCountView do nothing here, so subclasses may override
 * them.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.util.Util;
import com.pt.leo.App;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.Image;
import com.pt.leo.api.model.Video;
import com.pt.leo.ui.NineGridImageAdapter;
import com.pt.leo.ui.common.TimeUtils;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageView;
import com.pt.leo.util.NumberTextUtil;
import com.pt.leo.util.ViewUtil;
import com.pt.leo.video.VideoPlayerView;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public abstract class CommentBind {

    @BindView(R.id.avatar)
    protected SimpleDraweeView mUserImageView;

    @BindView(R.id.user_name)
    protected TextView mUserNameView;

    @BindView(R.id.header_like_image)
    protected ImageView mLikeImageView;

    @BindView(R.id.header_like_text)
    protected TextView mLikeTextView;

    @BindView(R.id.article_content)
    protected TextView mContentTextView;

    /**
     * Optional views stay null when the row layout has no view with that id.
     */
    @BindView(R.id.comment_images)
    @Nullable
    protected NineGridImageView<Image> mCommentImages;

    @BindView(R.id.video_layout)
    @Nullable
    protected RelativeLayout mVideoLayout;

    @BindView(R.id.video_bg_img)
    @Nullable
    protected SimpleDraweeView mVideoBgImg;

    @BindView(R.id.video_duration)
    @Nullable
    protected TextView mVideoDuration;

    @BindView(R.id.video_stub)
    @Nullable
    protected ViewStub mVideoViewStub;

    /**
     * Read only by getVideoPlayerView, which casts it; nothing in this class assigns it.
     */
    protected View mVideoView;
    /**
     * Player binding for the comment currently shown; releaseVideoPlayerView releases it and
     * resets it to null.
     */
    protected FeedItemViewHolder.FeedItemVideoContentBind mVideoContentBind;

    /**
     * The comment being drawn; every bind method below reads it, so it must be set before
     * bindNormal runs.
     */
    protected Comment mCommentItem;

    private Context mContext;

    public CommentBind(View root) {
        ButterKnife.bind(this, root);
        mContext = root.getContext();
    }

    protected Context getContext() {
        return mContext;
    }

    protected void bindNormal(TextView tvTime) {
        // Runs first so a recycled row never keeps the previous comment's player alive while new
        // data is bound.
        releaseVideoPlayerView();
        bindHeaderView(tvTime);
        bindLikeView();
        bindTextView();
        bindImageView();
        bindVideoView();
    }

    /**
     * A null imageView is ignored. A flagged comment gets a tap handler that logs trackCode as
     * both event id and label and then opens the god-comment feed for the comment's type.
     */
    public void bindGodCommentImageView(Comment comment, ImageView imageView, String trackCode) {
        if (imageView != null) {
            if (comment.isGoodComment) {
                imageView.setOnClickListener(v -> {
                    AnalyticsAgent.onEvent(getContext(), trackCode, trackCode);
                    NavigationHelper.showGodCommentFeedActivity(getContext(), comment.getGodCommentType());
                });
                setGodCommentBg(comment, imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public void setGodCommentBg(Comment comment, ImageView imageView) {
        // A recycled row may still be loading the previous comment's remote badge.
        Glide.with(getContext()).clear(imageView);
        // Types 1 and 2 share the default badge, while 3 and 6 each have their own. Any other type
        // loads godCommentDetail.imgUrl when it is present and falls back to the default badge
        // otherwise.
        switch (comment.getGodCommentType()) {
            case 1:
            case 2:
                imageView.setImageResource(R.drawable.bg_god_comment);
                break;
            case 3:
                imageView.setImageResource(R.drawable.bg_god_knife_comment);
                break;
            case 6:
                imageView.setImageResource(R.drawable.bg_god_heart_comment);
                break;
            default:
                if (comment.godCommentDetail != null && !TextUtils.isEmpty(comment.godCommentDetail.imgUrl)) {
                    Glide.with(getContext()).load(comment.godCommentDetail.imgUrl).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.bg_god_comment);
                }
                break;
        }
    }

    public void bindHeaderView(TextView tvTime) {
        // Assumes author is non-null; the time is written only when the layout provides a time
        // view.
        mUserImageView.setImageURI(mCommentItem.author.authorAvatarUrl);
        mUserNameView.setText(mCommentItem.author.authorName);
        if (tvTime != null) {
            tvTime.setText(TimeUtils.getShortTime(mCommentItem.createTime));
        }
    }

    public void bindLikeView() {
        mLikeImageView.setImageResource(mCommentItem.isLike ? R.drawable.ic_had_like_comment : R.drawable.ic_like_comment);
        mLikeTextView.setText(NumberTextUtil.formatNumberText(mCommentItem.likeCount));
    }

    public void bindTextView() {
        // A missing textCommentInfo counts as empty text, which hides the content view.
        String textContent = mCommentItem.textCommentInfo != null ? mCommentItem.textCommentInfo.content : "";
        if (TextUtils.isEmpty(textContent)) {
            mContentTextView.setVisibility(View.GONE);
        } else {
            mContentTextView.setVisibility(View.VISIBLE);
            mContentTextView.setText(textContent);
        }
    }

    /**
     * Only the first picture sets the single-image size. A wide first picture is scaled to exactly
     * the maximum width, up or down, keeping its aspect: for example 300x150 with a 600 px maximum
     * gives ratio 0.5 and a 600x300 cell.
     */
    public void bindImageView() {
        List<Image> images = mCommentItem.pictureCommentInfo != null ? mCommentItem.pictureCommentInfo.pictures : null;
        if (images == null || images.isEmpty()) {
            // Clearing the adapter drops pictures bound for a previous comment before the grid is
            // hidden.
            mCommentImages.setAdapter(null);
            mCommentImages.setVisibility(View.GONE);
        } else {
            // A fresh adapter per bind, with a solid placeholder colour shown while images load.
            NineGridImageAdapter adapter = new NineGridImageAdapter(getContext());
            adapter.setBackgroundImage(new ColorDrawable(getContext().getResources().getColor(R.color.comment_media_placeholder)));
            Image image = images.get(0);
            if (image.width > image.height) {
                int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.comment_item_image_max_width);
                float ratio = image.width / (float) maxWidth;
                int singleWidth = (int) (image.width / ratio);
                int singleHeight = (int) (image.height / ratio);
                mCommentImages.setSingleImgSize(singleWidth, singleHeight, singleWidth);
            } else {
                // Portrait or square first pictures get a fixed square cell instead.
                int size = App.getContext().getResources().getDimensionPixelOffset(R.dimen.comment_item_image_size);
                mCommentImages.setSingleImgSize(size);
            }
            bindImageDatas(mCommentImages, adapter, images);
        }
    }

    protected void bindImageDatas(NineGridImageView imageGroup, NineGridImageAdapter adapter, List<Image> list) {
        imageGroup.setAdapter(adapter);
        imageGroup.setImagesData(list);
        imageGroup.setVisibility(View.VISIBLE);
    }

    public void bindVideoView() {
        // Only the first video of the comment is considered.
        Video video = mCommentItem.videoCommentInfo != null ? mCommentItem.videoCommentInfo.getVideo(0) : null;
        if (video != null) {
            bindVideoComment();
            // Without a stub in this layout the cover and duration stay visible, but no tap
            // handler is attached.
            if (mVideoViewStub == null) {
                return;
            }
            // A tap calls bindVideoPlayerView, which does nothing in this class, and then hides
            // the cover layout.
            mVideoBgImg.setOnClickListener(v -> {
                bindVideoPlayerView();
                mVideoLayout.setVisibility(View.GONE);
            });
        } else {
            mVideoLayout.setVisibility(View.GONE);
        }
    }

    public void bindVideoComment() {
        // Repeats the lookup so this method also works when called on its own.
        Video video = mCommentItem.videoCommentInfo != null ? mCommentItem.videoCommentInfo.getVideo(0) : null;
        if (video == null) {
            mVideoLayout.setVisibility(View.GONE);
        } else {
            optimizeVideoCoverPic(video);
            mVideoLayout.setVisibility(View.VISIBLE);
            mVideoBgImg.setImageURI(video.coverUrl);
            StringBuilder formattedBuilder = new StringBuilder();
            // The formatter writes into formattedBuilder. duration is multiplied by 1000 because
            // getStringForTime takes milliseconds.
            Formatter formatter = new Formatter(formattedBuilder, Locale.getDefault());
            mVideoDuration.setText(Util.getStringForTime(formattedBuilder, formatter, video.duration * 1000L));
        }
    }

    /**
     * Fits the longer side into 150 dp while keeping the aspect ratio; smaller videos keep their
     * raw pixel size. For example, 1920x1080 with 450 px as the limit gives ratio 0.234 and a
     * 450x253 cover. Cover image and layout always get the same size.
     */
    public void optimizeVideoCoverPic(Video videoInfo) {
        int maxSize = ViewUtil.dpToPx(App.getContext(), 150);
        int w = videoInfo.width;
        int h = videoInfo.height;
        int maxLen = w > h ? w : h;
        ViewGroup.LayoutParams videoLp = mVideoLayout.getLayoutParams();
        ViewGroup.LayoutParams bgImgLp = mVideoBgImg.getLayoutParams();
        if (maxLen > maxSize) {
            float ratio = maxSize / (float) maxLen;
            videoLp.height = (int) (h * ratio);
            videoLp.width = (int) (w * ratio);
            bgImgLp.height = videoLp.height;
            bgImgLp.width = videoLp.width;
        } else {
            videoLp.height = h;
            videoLp.width = w;
            bgImgLp.height = h;
            bgImgLp.width = w;
        }
        mVideoLayout.setLayoutParams(videoLp);
        mVideoBgImg.setLayoutParams(bgImgLp);
    }

    public void releaseVideoPlayerView() {
        // Layouts without a stub never host a player, so there is nothing to release.
        if (mVideoViewStub == null) {
            return;
        }
        mVideoViewStub.setVisibility(View.GONE);
        if (mVideoContentBind != null) {
            mVideoContentBind.releaseVideoView();
            mVideoContentBind = null;
        }
    }

    public void bindVideoPlayerView() {
    }

    public void bindReplyCountView(Comment comment, TextView countTextView, ImageView countImageView) {

    }

    public VideoPlayerView getVideoPlayerView() {
        // Returns null while mVideoView is unset and throws ClassCastException if it holds another
        // view type.
        return (VideoPlayerView) mVideoView;
    }
}
