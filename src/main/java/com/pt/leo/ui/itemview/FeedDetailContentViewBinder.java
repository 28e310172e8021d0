/*
 * Builds the single content block of a detail page and drives its playback. The renderer makes one
 * holder per item by wrapping a layout, chosen by its fixed type, in a full-width FrameLayout.
 * bindItem then fills either the video part, the picture strip or the article text. The holder
 * also serves pages that bind it directly; those may pass a share listener and an entry animation,
 * which the list path leaves null. videoShareCallback ties a player's share buttons to
 * ShareHelper, and every share that starts also sends a share count request held in the given
 * CompositeDisposable.
 */
package com.pt.leo.ui.itemview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.DataItem;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.repository.FeedItemRepository;
import com.pt.leo.share.ShareHelper;
import com.pt.leo.ui.data.FeedDetailContentItemModel;
import com.pt.leo.ui.fragment.FeedDetailItemViewModel;
import com.pt.leo.util.ViewUtil;
import com.pt.leo.video.VideoPlayerView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * Renders the content of a detail page: the video player (type 0), the pictures (type 1) or the
 * article body (other types), each with its text.
 */
public class FeedDetailContentViewBinder extends ViewRenderer<FeedDetailContentItemModel, FeedDetailContentViewBinder.FeedDetailContentViewHolder> {
    /**
     * Passed to every holder, whose video part takes from it the CompositeDisposable that share
     * count requests are added to.
     */
    private final FeedDetailItemViewModel mViewModel;
    /**
     * Fixed per renderer, so every holder it makes inflates the same layout, whatever the bound
     * item holds.
     */
    private final int mType;

    public FeedDetailContentViewBinder(FeedDetailItemViewModel viewModel, int type) {
        super(FeedDetailContentItemModel.class);
        mViewModel = viewModel;
        mType = type;
    }

    @Override
    public void bindView(@NonNull FeedDetailContentItemModel model, @NonNull FeedDetailContentViewHolder viewHolder) {
        // The list path passes no share listener, tag or end action, so no entry animation runs
        // and the video's more button does nothing.
        viewHolder.bindItem(model.feedItem, mViewModel, null, null, null);
    }

    @NonNull
    @Override
    public FeedDetailContentViewHolder createViewHolder(ViewGroup parent) {
        // A bare FrameLayout is the item root, and the holder inflates the type's layout into it;
        // the RecyclerView params make it full width and as tall as that content.
        FrameLayout root = new FrameLayout(parent.getContext());
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FeedDetailContentViewHolder(root, mType, null, mViewModel);
    }

    /**
     * The share buttons of a video's end view: each platform's button shares the item and counts the
     * share when it starts; the more button opens the share sheet where shareCallBackListener is given.
     */
    static VideoPlayerView.OnShareCallback videoShareCallback(Activity activity, FeedItem feedItem, CompositeDisposable disposable,
                                                              ShareHelper.ShareCallBackListener shareCallBackListener) {
        // One listener serves all four platform buttons and the share sheet. Only onStart acts: it
        // asks FeedItemRepository to add one share for the item, with the request kept in the
        // given disposable. Result, error and cancel are ignored.
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                FeedItemRepository.requestShareAddCount(disposable, feedItem);
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        return new VideoPlayerView.OnShareCallback() {
            @Override
            public void onShareWechat() {
                ShareHelper.beginShare(feedItem.share, activity, shareListener, SHARE_MEDIA.WEIXIN);
            }

            @Override
            public void onShareMoments() {
                ShareHelper.beginShare(feedItem.share, activity, shareListener, SHARE_MEDIA.WEIXIN_CIRCLE);
            }

            @Override
            public void onShareQQ() {
                ShareHelper.beginShare(feedItem.share, activity, shareListener, SHARE_MEDIA.QQ);
            }

            @Override
            public void onShareQZone() {
                ShareHelper.beginShare(feedItem.share, activity, shareListener, SHARE_MEDIA.QZONE);
            }

            @Override
            public void onChooseShare() {
                // Without a listener the share sheet is not opened at all; both list paths pass
                // null here.
                if (shareCallBackListener != null) {
                    ShareHelper.shareWebUrl(activity, feedItem, shareListener, shareCallBackListener);
                }
            }
        };
    }

    /**
     * Also used outside the list: the video page binds it straight onto its content container.
     */
    public static class FeedDetailContentViewHolder extends LifecycleViewHolder {
        /**
         * Non-null only for the video type; the other methods test it instead of mType to tell the
         * video case apart.
         */
        public VideoContentBind mVideoContentBind;
        private final int mType;
        /**
         * Null until bindItem runs when the holder is built through the renderer, so getFeedItem
         * and getStatInfo return null before then.
         */
        private FeedItem mFeedItem;
        private FeedDetailItemViewModel mViewModel;

        public FeedDetailContentViewHolder(ViewGroup root, int type, FeedItem feedItem, FeedDetailItemViewModel viewModel) {
            super(root);
            mType = type;
            mFeedItem = feedItem;
            mViewModel = viewModel;
            // Any type other than the video and picture constants falls back to the article
            // layout.
            int layout = type == ApiUrl.CONTENT_TYPE_VIDEO ? R.layout.detail_content_video
                    : type == ApiUrl.CONTENT_TYPE_PICTURE ? R.layout.detail_content_picture : R.layout.detail_content_article;
            LayoutInflater.from(root.getContext()).inflate(layout, root, true);
            if (type == ApiUrl.CONTENT_TYPE_VIDEO) {
                // Must come after the inflate, since VideoContentBind looks up the player and its
                // text inside the inflated layout.
                mVideoContentBind = new VideoContentBind(root);
            }
        }

        /**
         * Returns whether an entry animation runs: with an animation tag the content fades in and
         * onEntryAnimationDone runs at its end.
         */
        public boolean bindItem(FeedItem feedItem, FeedDetailItemViewModel viewModel,
                                ShareHelper.ShareCallBackListener shareCallBackListener, String animTag,
                                Runnable onEntryAnimationDone) {
            mFeedItem = feedItem;
            // Set before the video part binds, because VideoContentBind.bind takes its
            // CompositeDisposable from this view model.
            mViewModel = viewModel;
            if (mVideoContentBind != null) {
                mVideoContentBind.bind(feedItem, shareCallBackListener);
            } else if (mType == ApiUrl.CONTENT_TYPE_PICTURE) {
                bindPictures(feedItem);
            } else {
                ((TextView) itemView.findViewById(R.id.detail_article_title)).setText(
                        feedItem.articleInfo == null ? null : feedItem.articleInfo.title);
                ((TextView) itemView.findViewById(R.id.detail_article_body)).setText(
                        feedItem.articleInfo == null ? null : feedItem.articleInfo.content);
            }
            // Animating needs both a tag and an end action; with either missing the content shows
            // at once and the caller gets false.
            if (animTag == null || onEntryAnimationDone == null) {
                return false;
            }
            // Starting from fully transparent, the item fades to opaque, and onEntryAnimationDone
            // runs once the fade ends.
            itemView.setAlpha(0f);
            itemView.animate().alpha(1f).withEndAction(onEntryAnimationDone).start();
            return true;
        }

        private void bindPictures(FeedItem feedItem) {
            TextView descView = itemView.findViewById(R.id.detail_picture_desc);
            LinearLayout picturesView = itemView.findViewById(R.id.detail_pictures);
            // Cleared before the null check, so a rebind to an item without pictures shows none of
            // the previous item's images.
            picturesView.removeAllViews();
            if (feedItem.pictureInfo == null) {
                return;
            }
            descView.setText(feedItem.pictureInfo.desc);
            // Every click handler gets this copy, so the viewer receives the list as it was at
            // bind time.
            ArrayList<Image> pictures = new ArrayList<>(feedItem.pictureInfo.pictures);
            for (int i = 0; i < pictures.size(); i++) {
                Image image = pictures.get(i);
                SimpleDraweeView pictureView = (SimpleDraweeView) LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.detail_content_picture_item, picturesView, false);
                // Only known sizes set the ratio; for example, 1080 by 720 gives 1.5. With a zero
                // size the view keeps the ratio of its freshly inflated layout.
                if (image.width > 0 && image.height > 0) {
                    pictureView.setAspectRatio((float) image.width / image.height);
                }
                pictureView.setImageURI(image.url);
                // A per-iteration copy that the lambda can capture, since the loop counter is not
                // effectively final; the viewer opens at the tapped picture.
                int position = i;
                pictureView.setOnClickListener(v -> NavigationHelper.startImageViewerActivity(
                        ViewUtil.findActivity(v.getContext()), position, pictures, null));
                picturesView.addView(pictureView);
            }
        }

        public void autoPlay() {
            // Does not restart a video the user paused, and does nothing for non-video types.
            if (mVideoContentBind != null && !mVideoContentBind.mVideoPlayerView.isUserPaused()) {
                mVideoContentBind.mVideoPlayerView.start();
            }
        }

        public void pausePlay() {
            pausePlay(false);
        }

        /**
         * With startTinyPlayer a playing video moves on into the page's tiny (float) player window
         * instead of pausing.
         */
        public void pausePlay(boolean startTinyPlayer) {
            if (mVideoContentBind == null) {
                return;
            }
            VideoPlayerView playerView = mVideoContentBind.mVideoPlayerView;
            // With a false flag, or a video that is not playing, the player is just paused; only a
            // playing video is handed over to the float player.
            if (startTinyPlayer && playerView.isPlaying()) {
                playerView.startFloat(null);
            } else {
                playerView.pause();
            }
        }

        @Override
        public FeedItem getFeedItem() {
            return mFeedItem;
        }

        @Override
        public DataItem.StatInfo getStatInfo() {
            // Null before the first bind.
            return mFeedItem == null ? null : mFeedItem.statInfo;
        }

        /**
         * The video part: the player and the video's text; the player's share buttons share the item.
         */
        public class VideoContentBind {
            public final VideoPlayerView mVideoPlayerView;
            private final TextView mDescView;

            /**
             * Looks up views in the already inflated root, so it depends on the ids in the video
             * layout.
             */
            VideoContentBind(View root) {
                mVideoPlayerView = root.findViewById(R.id.detail_video_player);
                mDescView = root.findViewById(R.id.detail_video_desc);
            }

            void bind(FeedItem feedItem, ShareHelper.ShareCallBackListener shareCallBackListener) {
                // Without video info the player keeps whatever it was given before, including its
                // share callback.
                if (feedItem.videoInfo == null) {
                    return;
                }
                mDescView.setText(feedItem.videoInfo.desc);
                mVideoPlayerView.setMediaSource(feedItem.videoInfo.url);
                mVideoPlayerView.setCoverUrl(feedItem.videoInfo.coverUrl);
                mVideoPlayerView.setVideoSize(feedItem.videoInfo.width, feedItem.videoInfo.height);
                // Scaled by 1000 in long arithmetic (95 becomes 95000L), so large values cannot
                // overflow int.
                mVideoPlayerView.setVideoDuration(feedItem.videoInfo.duration * 1000L);
                // The activity is found from the item's context, and share counts ride on the view
                // model's disposable set in bindItem.
                mVideoPlayerView.setShareCallback(videoShareCallback(ViewUtil.findActivity(itemView.getContext()),
                        feedItem, mViewModel.getCompositeDisposable(), shareCallBackListener));
            }
        }
    }
}
