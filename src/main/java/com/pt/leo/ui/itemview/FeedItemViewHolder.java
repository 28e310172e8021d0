/*
 * Binds one feed item to a FeedItemView card and keeps it current. bind fills every part the
 * card's layout has, and skips pictures or video when the layout or the item lacks them. The
 * constructor sets up two observers. List visibility decides whether lifecycle resumes reach the
 * base class, and updated comments refresh the god comment when their id matches. The
 * AutoPlayControl methods let the list start, pause and release the card's video player; cards
 * without a player treat them as no-ops.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.O2OAgent;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataItem;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.api.model.Video;
import com.pt.leo.repository.GlobalFeedItemRepository;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.ui.NineGridImageAdapter;
import com.pt.leo.ui.common.TimeUtils;
import com.pt.leo.ui.fragment.FeedListViewModel;
import com.pt.leo.ui.view.feed.FeedItemView;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageView;
import com.pt.leo.util.NumberTextUtil;
import com.pt.leo.util.PrefUtils;
import com.pt.leo.util.ViewUtil;
import com.pt.leo.video.VideoPlayerView;

import io.reactivex.disposables.CompositeDisposable;
import me.leo.ui.widget.recyclerview.AutoPlayControl;

/**
 * A feed card: topic guide, author, text, pictures or video, god comment and the like, comment
 * and share counts. Tapping it opens the detail, tapping the author the profile. Its video plays
 * when AutoPlayRecyclerView picks it. While its list is hidden, it is not timed as seen.
 */
public class FeedItemViewHolder extends LifecycleViewHolder implements AutoPlayControl {
    private final int mEntranceType;
    /**
     * The card root itself; the constructor casts itemView to it, so the layout's root must be a
     * FeedItemView.
     */
    private final FeedItemView mFeedItemView;
    private final TopicBind mTopicBind;
    private final SimpleDraweeView mAvatarView;
    private final TextView mAuthorNameView;
    private final TextView mTimeView;
    private final TextView mTextView;
    private final NineGridImageView<Image> mPictureGrid;
    /**
     * Null when the card layout has no video player, which turns every playback method into a
     * no-op.
     */
    private final FeedItemVideoContentBind mVideoContentBind;
    private final TextView mGodCommentView;
    private final TextView mLikeView;
    private final TextView mCommentView;
    private final TextView mShareView;
    /**
     * Holds the topic guide's work and the share count requests from this card's video.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Starts false, so no onResume passes through until the view model first reports the list as
     * shown; without a view model it stays false.
     */
    private boolean mListVisible;
    private FeedItem mFeedItem;
    /**
     * Null without a view model; handed to the detail page as its list key.
     */
    private String mListKey;

    /** viewModel, when given, tells whether the card's list is shown (owner bounds that watch). */
    @SuppressWarnings("unchecked")
    public FeedItemViewHolder(@NonNull View itemView, int entranceType, LifecycleOwner owner, FeedListViewModel viewModel) {
        super(itemView);
        mEntranceType = entranceType;
        mListKey = viewModel != null ? viewModel.getListKey() : null;
        mFeedItemView = (FeedItemView) itemView;
        // Built once per holder; bind only feeds it a new topic guide.
        mTopicBind = new TopicBind(mFeedItemView.getTopicGuideView(), "topic_guide");
        mAvatarView = itemView.findViewById(R.id.feed_header_avatar);
        mAuthorNameView = itemView.findViewById(R.id.feed_header_name);
        mTimeView = itemView.findViewById(R.id.feed_header_time);
        mTextView = (TextView) mFeedItemView.getTextContentView();
        mPictureGrid = itemView.findViewById(R.id.feed_picture_grid);
        View videoView = itemView.findViewById(R.id.feed_video_player);
        mVideoContentBind = videoView != null ? new FeedItemVideoContentBind(videoView) : null;
        mGodCommentView = (TextView) mFeedItemView.getCommentView();
        mLikeView = itemView.findViewById(R.id.feed_footer_like);
        mCommentView = itemView.findViewById(R.id.feed_footer_comment);
        mShareView = itemView.findViewById(R.id.feed_footer_share);

        Context context = itemView.getContext();
        if (mPictureGrid != null) {
            NineGridImageAdapter adapter = new NineGridImageAdapter(context);
            adapter.setBackgroundImage(new ColorDrawable(context.getResources().getColor(R.color.feed_placeholder)));
            mPictureGrid.setAdapter(adapter);
        }
        // The tap reads mFeedItem when it happens, so it always follows the latest bind and does
        // nothing before the first one.
        itemView.setOnClickListener(v -> openDetail());
        // Also reads the item at click time, so the profile opened is the current item's author.
        View.OnClickListener openAuthor = v -> NavigationHelper.startUserInfoActivity(context, mFeedItem.author.userId);
        mAvatarView.setOnClickListener(openAuthor);
        mAuthorNameView.setOnClickListener(openAuthor);
        if (viewModel != null && owner != null) {
            // Observed with the given owner, so LiveData stops delivering once that owner is
            // destroyed.
            viewModel.getFragmentVisibleState().observe(owner, this::setFragmentVisible);
        }
        // mLifecycleOwner is inherited from the base class; without it the card receives no
        // comment updates.
        if (mLifecycleOwner != null) {
            GlobalFeedItemRepository.getCommentLiveData().observe(mLifecycleOwner, comment -> {
                // Only a card whose god comment has the same id takes the update; it swaps the
                // comment into the item and redraws just that line.
                if (mFeedItem != null && mFeedItem.godComment != null && TextUtils.equals(mFeedItem.godComment.id, comment.id)) {
                    mFeedItem.godComment = comment;
                    bindGodComment(comment);
                }
            });
        }
    }

    public void bind(FeedItem feedItem) {
        mFeedItem = feedItem;
        Context context = itemView.getContext();
        View topicGuideView = mFeedItemView.getTopicGuideView();
        // Set on every bind, since a recycled card may have shown a guide for its previous item.
        topicGuideView.setVisibility(feedItem.hasTopicGuide() ? View.VISIBLE : View.GONE);
        if (feedItem.hasTopicGuide()) {
            mTopicBind.bind(feedItem.topicGuide, mCompositeDisposable, mLifecycleOwner, null);
        }
        if (feedItem.author != null) {
            mAvatarView.setImageURI(feedItem.author.authorAvatarUrl);
            mAuthorNameView.setText(feedItem.author.authorName);
        }
        mTimeView.setText(TimeUtils.getShortTime(feedItem.createTime));
        bindText(feedItem);
        // The grid is touched only when both the layout and the item have a picture list.
        if (mPictureGrid != null && feedItem.pictureInfo != null && feedItem.pictureInfo.pictures != null) {
            Image first = feedItem.pictureInfo.getImage(0);
            int maxSize = context.getResources().getDimensionPixelSize(R.dimen.feed_single_image_max_size);
            // If the first image has a known size, a lone image is sized from its own width and
            // height, bounded by maxSize; otherwise only maxSize is given.
            if (first != null && first.width > 0 && first.height > 0) {
                mPictureGrid.setSingleImgSize(first.width, first.height, maxSize);
            } else {
                mPictureGrid.setSingleImgSize(maxSize);
            }
            mPictureGrid.setImagesData(feedItem.pictureInfo.pictures);
        }
        if (mVideoContentBind != null && feedItem.videoInfo != null) {
            mVideoContentBind.bind(feedItem.videoInfo);
            // Rebuilt on each bind for the current item; with no share listener the player's more
            // button does nothing.
            mVideoContentBind.mVideoPlayerView.setShareCallback(FeedDetailContentViewBinder.videoShareCallback(
                    ViewUtil.findActivity(context), feedItem, mCompositeDisposable, null));
        }
        // A null comment hides the line.
        bindGodComment(feedItem.godComment);
        // Each count goes through countText, so a zero count shows only the word.
        mLikeView.setText(countText(feedItem.likeCount, R.string.like));
        mLikeView.setSelected(feedItem.isLike);
        mCommentView.setText(countText(feedItem.commentCount, R.string.comment));
        mShareView.setText(countText(feedItem.shareCount, R.string.feed_share));
    }

    /** An article shows its title in bold above its text; other items show their description. */
    private void bindText(FeedItem feedItem) {
        CharSequence text = null;
        if (feedItem.articleInfo != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The bold span covers exactly the title, because it is set before the newline and
            // content are appended, and EXCLUSIVE_EXCLUSIVE keeps later text plain. For title "Hi"
            // and content "there" the text is "Hi\nthere" with only "Hi" bold.
            if (!TextUtils.isEmpty(feedItem.articleInfo.title)) {
                builder.append(feedItem.articleInfo.title);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append('\n');
            }
            if (feedItem.articleInfo.content != null) {
                builder.append(feedItem.articleInfo.content);
            }
            text = builder;
        } else if (feedItem.pictureInfo != null) {
            text = feedItem.pictureInfo.desc;
        } else if (feedItem.videoInfo != null) {
            text = feedItem.videoInfo.desc;
        }
        mTextView.setText(text);
        // Hidden when there is no text or the text is empty.
        mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void bindGodComment(Comment comment) {
        mGodCommentView.setVisibility(comment != null ? View.VISIBLE : View.GONE);
        if (comment != null) {
            // A missing author or text becomes an empty string in the format, and the like count
            // is formatted by NumberTextUtil.
            mGodCommentView.setText(itemView.getResources().getString(R.string.feed_god_comment,
                    comment.author != null ? comment.author.authorName : "",
                    comment.textCommentInfo != null ? comment.textCommentInfo.getContent() : "",
                    NumberTextUtil.formatNumberText(comment.likeCount)));
        }
    }

    /** "like 12", or just "like" at 0. */
    private String countText(long count, int wordRes) {
        String word = itemView.getResources().getString(wordRes);
        // Zero or negative counts show only the word.
        return count > 0 ? word + " " + NumberTextUtil.formatNumberText(count) : word;
    }

    private void openDetail() {
        if (mFeedItem == null) {
            return;
        }
        // Written onto the item itself before the detail args are built, so the detail page
        // receives it with the item.
        mFeedItem.entranceType = mEntranceType;
        // The click is reported with the item's stat info before the page opens.
        O2OAgent.addClickEvent(itemView.getContext(), mFeedItem.statInfo);
        // The detail pages through this card's list, from this card on.
        Context context = itemView.getContext();
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtras(NavigationHelper.createDetailFragmentArgs(mFeedItem, null));
        intent.putExtra("feed_list_key", mListKey);
        intent.putExtra("back_home", false);
        context.startActivity(intent);
    }

    @Override
    public FeedItem getFeedItem() {
        return mFeedItem;
    }

    @Override
    public DataItem.StatInfo getStatInfo() {
        return mFeedItem == null ? null : mFeedItem.statInfo;
    }

    /** Timing runs only while the list is shown; showing it again restarts the timing. */
    @Override
    public void setFragmentVisible(boolean visible) {
        // True only on a change from hidden to shown; it is computed before mListVisible is
        // overwritten.
        boolean becameVisible = visible && !mListVisible;
        mListVisible = visible;
        super.setFragmentVisible(visible);
        // Restarts timing only when the card is on screen and the owner is resumed. Otherwise the
        // card waits for its next onResume, which now passes because mListVisible is true.
        if (becameVisible && itemView.isAttachedToWindow() && mLifecycleOwner != null
                && mLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            super.onResume();
        }
    }

    @Override
    public void onResume() {
        // Resumes from the lifecycle are dropped while the list is hidden.
        if (mListVisible) {
            super.onResume();
        }
    }

    @Override
    public void play() {
        if (mVideoContentBind != null) {
            mVideoContentBind.startVideo();
        }
    }

    @Override
    public void pausePlay() {
        if (mVideoContentBind != null) {
            mVideoContentBind.mVideoPlayerView.pause();
        }
    }

    @Override
    public void stopPlay() {
        if (mVideoContentBind != null) {
            // Releases the player instead of just pausing it.
            mVideoContentBind.releaseVideoView();
        }
    }

    @Override
    public boolean supportAutoPlay() {
        // A card without a player never supports auto-play, whatever the preference says.
        return mVideoContentBind != null && PrefUtils.isAutoPlayEnabled();
    }

    @Override
    public boolean tempDisableAutoPlay() {
        // True while the user has paused this card's video; false for cards without a player.
        return mVideoContentBind != null && mVideoContentBind.mVideoPlayerView.isUserPaused();
    }

    @Override
    public View getPlayerView() {
        // Null for cards without a video.
        return mVideoContentBind != null ? mVideoContentBind.mVideoPlayerView : null;
    }

    /**
     * Drives a VideoPlayerView showing one video: its cover with play count and duration, and
     * playback.
     */
    public static class FeedItemVideoContentBind {
        public final VideoPlayerView mVideoPlayerView;

        public FeedItemVideoContentBind(View videoView) {
            // The given view must be a VideoPlayerView, or the cast fails.
            mVideoPlayerView = (VideoPlayerView) videoView;
        }

        public void bind(Video video) {
            mVideoPlayerView.setMediaSource(video.url);
            mVideoPlayerView.setCoverUrl(video.coverUrl);
            mVideoPlayerView.setVideoSize(video.width, video.height);
            // Scaled by 1000 in long arithmetic, the same as the detail page's video binding, so
            // large values cannot overflow int.
            mVideoPlayerView.setVideoDuration(video.duration * 1000L);
            mVideoPlayerView.setVideoPlayCount(video.playCount);
        }

        public void startVideo() {
            mVideoPlayerView.start();
        }

        public void releaseVideoView() {
            mVideoPlayerView.release();
        }
    }
}
