/*
 * Renders a user's comment cards in a recycler list. Each FeedItemCommentItemModel is unwrapped to
 * its FeedItemCommentItem and passed to a view holder. NormalUserInfoCommentViewHolder fills a
 * content preview inside the card. Its parent, BaseUserInfoCommentViewHolder, hands the comment
 * part to a UserInfoCommentBind, which fills time, counts, like state and images and handles like
 * and user-info clicks. The CompositeDisposable given to the renderer is passed to every holder
 * and bind it creates, and the binds use it for like requests.
 */
package com.pt.leo.ui.itemview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.O2OAgent;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.FeedItemCommentItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.repository.CommentRepository;
import com.pt.leo.ui.NineGridImageAdapter;
import com.pt.leo.ui.data.FeedItemCommentItemModel;
import com.pt.leo.util.NumberTextUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import me.leo.recyclerviewadaper.ViewRenderer;

public class UserInfoCommentListItemViewBinder extends ViewRenderer<FeedItemCommentItemModel, UserInfoCommentListItemViewBinder.NormalUserInfoCommentViewHolder> {

    /**
     * One container is handed to every holder, so the owner of the renderer can dispose all like
     * requests started from its cards at once.
     */
    private CompositeDisposable mCompositeDisposable;

    public UserInfoCommentListItemViewBinder(CompositeDisposable compositeDisposable) {
        super(FeedItemCommentItemModel.class);
        mCompositeDisposable = compositeDisposable;
    }

    @NonNull
    @Override
    public NormalUserInfoCommentViewHolder createViewHolder(ViewGroup parent) {
        // The card is inflated with the parent only for its layout params and is not attached; the
        // list attaches the row itself.
        View commentView = inflate(R.layout.card_comment_userinfo_item, parent, false);
        return new NormalUserInfoCommentViewHolder(commentView, mCompositeDisposable);
    }

    @Override
    public void bindView(@NonNull FeedItemCommentItemModel model, @NonNull NormalUserInfoCommentViewHolder holder) {
        // Only the wrapped comment item reaches the holder; the model wrapper is not kept.
        holder.bind(model.feedItemCommentItem);
    }

    public class NormalUserInfoCommentViewHolder extends BaseUserInfoCommentViewHolder {

        @BindView(R.id.content_layout)
        FrameLayout contentFrameLayout;

        TextView contentTv;
        SimpleDraweeView contentImage;
        ImageView playImage;

        public NormalUserInfoCommentViewHolder(@NonNull View itemView, CompositeDisposable compositeDisposable) {
            super(itemView, compositeDisposable);

            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // The content part is inflated with the row as parent only to get layout params, then
            // attached to the content frame by hand.
            View contentView = inflater.inflate(R.layout.userinfo_comment_content_part, (ViewGroup) itemView, false);
            contentFrameLayout.addView(contentView);
            // These lookups come after addView because the three views live inside the inflated
            // part and can be found from itemView only once it is attached.
            contentTv = itemView.findViewById(R.id.content_title);
            contentImage = itemView.findViewById(R.id.content_image);
            playImage = itemView.findViewById(R.id.play);
        }

        @Override
        public void bind(FeedItemCommentItem model) {
            super.bind(model);
            // Each listed type sets both visibilities, so a recycled row does not keep the play
            // icon or preview from the item it showed before. A type not listed here leaves the
            // views as the previous bind set them.
            switch (model.content.getType()) {
                case ApiUrl.CONTENT_TYPE_VIDEO: {
                    playImage.setVisibility(View.VISIBLE);
                    contentImage.setVisibility(View.VISIBLE);
                    setCornersRadius(contentImage);
                    contentImage.setImageURI(model.content.videoInfo.coverUrl);
                    contentTv.setText(model.content.videoInfo.desc);
                    break;
                }
                case ApiUrl.CONTENT_TYPE_PICTURE: {
                    playImage.setVisibility(View.GONE);
                    contentImage.setVisibility(View.VISIBLE);
                    setCornersRadius(contentImage);
                    // Only the first picture is shown as the preview.
                    contentImage.setImageURI(model.content.pictureInfo.pictures.get(0).url);
                    contentTv.setText(model.content.pictureInfo.desc);
                    break;
                }
                case ApiUrl.CONTENT_TYPE_ARTICLE: {
                    playImage.setVisibility(View.GONE);
                    contentImage.setVisibility(View.GONE);
                    // Articles show their text only, with the image hidden.
                    contentTv.setText(model.content.articleInfo.content);
                    break;
                }
            }
        }

        /**
         * Rounds the preview's two left corners. Fresco takes the radii as top-left, top-right,
         * bottom-right, bottom-left, so 10, 0, 0, 10 gives 10-pixel curves on the left and square
         * corners on the right. Each call builds a new hierarchy and replaces the view's current
         * one.
         */
        private void setCornersRadius(SimpleDraweeView simpleDraweeView) {
            RoundingParams rp = new RoundingParams();
            rp.setCornersRadii(10, 0, 0, 10);
            GenericDraweeHierarchy genericDraweeHierarchy = new GenericDraweeHierarchyBuilder(contentTv.getContext().getResources()).build();
            genericDraweeHierarchy.setRoundingParams(rp);
            simpleDraweeView.setHierarchy(genericDraweeHierarchy);
        }
    }

    public class BaseUserInfoCommentViewHolder extends LifecycleViewHolder {
        private UserInfoCommentBind userInfoCommentBind;

        /**
         * The bind is created once per holder, wraps the same itemView, and is reused for every
         * item the holder later shows.
         */
        BaseUserInfoCommentViewHolder(@NonNull View itemView, CompositeDisposable compositeDisposable) {
            super(itemView);
            userInfoCommentBind = new UserInfoCommentBind(itemView, compositeDisposable);
        }

        public void bind(FeedItemCommentItem model) {
            userInfoCommentBind.bind(model);
        }
    }

    /**
     * Holds the comment part of a card. bind must run before either click handler, since both read
     * mFeedItemCommentItem.
     */
    public static class UserInfoCommentBind extends CommentBind {

        /**
         * The whole item is kept, not just the comment, because the count text and the detail jump
         * read its content.
         */
        FeedItemCommentItem mFeedItemCommentItem;

        @BindView(R.id.header_like_image)
        LottieAnimationView mLikeImageView;

        @BindView(R.id.comment_count_text)
        TextView mCommentCountText;

        @BindView(R.id.create_time)
        TextView createTimeTV;

        @BindView(R.id.video_layout)
        RelativeLayout mVideoLayout;

        @BindView(R.id.video_bg_img)
        ImageView mVideoBgImg;

        @BindView(R.id.video_duration)
        TextView mVideoDuration;

        private CompositeDisposable mCompositeDisposable;

        public UserInfoCommentBind(View headerView, CompositeDisposable compositeDisposable) {
            super(headerView);
            mCompositeDisposable = compositeDisposable;
        }

        /**
         * mCommentItem is set before the helpers run, because the overrides below read it.
         */
        public void bind(FeedItemCommentItem feedItemCommentItem) {
            mFeedItemCommentItem = feedItemCommentItem;
            mCommentItem = feedItemCommentItem.comment;
            bindNormal(createTimeTV);
            bindCommentCount();
            bindVideoComment();
        }

        @Override
        public void bindImageView() {
            // A new adapter is set on every bind. The pictures come from the comment's picture
            // info; without picture info the list stays null. A single image is sized 317 by 317.
            mCommentImages.setAdapter(new NineGridImageAdapter(getContext()));
            List<Image> commentImages = null;
            if (mCommentItem.pictureCommentInfo != null) {
                commentImages = mCommentItem.pictureCommentInfo.pictures;
            }
            mCommentImages.setSingleImgSize(317, 317);
            mCommentImages.setImagesData(commentImages);

            // Null and empty both hide the grid, for example a comment whose picture info holds
            // zero pictures.
            if (commentImages == null || commentImages.isEmpty()) {
                mCommentImages.setVisibility(View.GONE);
            } else {
                mCommentImages.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the content's comment count, formatted, or the plain comment label when the
         * content is missing or the count is not positive. For example, a count of 0 shows the
         * label and a count of 12 shows the formatted number.
         */
        public void bindCommentCount() {
            if (mFeedItemCommentItem.content == null) {
                mCommentCountText.setText(getContext().getResources().getString(R.string.comment));
                return;
            }

            mCommentCountText.setText(
                    mFeedItemCommentItem.content.commentCount > 0L ?
                            NumberTextUtil.formatNumberText(mFeedItemCommentItem.content.commentCount) :
                            getContext().getResources().getString(R.string.comment)
            );
        }

        @Override
        public void bindLikeView() {
            // The icon follows the liked flag. After unliking a comment that had 1 like, the count
            // is 0, so the like label is shown instead of a number.
            mLikeImageView.setImageResource(mCommentItem.isLike ? R.drawable.ic_liked : R.drawable.ic_like_black);
            if (mCommentItem.likeCount > 0) {
                mLikeTextView.setText(NumberTextUtil.formatNumberText(mCommentItem.likeCount));
            } else {
                mLikeTextView.setText(getContext().getResources().getString(R.string.like));
            }
        }

        /**
         * Toggles the comment's like. The flag and count are flipped first, so the request and the
         * event below get the new state. Unliking rebinds at once; liking rebinds only when the
         * animation ends.
         */
        @OnClick(R.id.like_layout)
        public void onLikeViewClicked() {
            boolean isLike = mFeedItemCommentItem.comment.isLike;
            mFeedItemCommentItem.comment.isLike = !isLike;
            // The old flag picks the direction. A liked comment goes from 5 to 4 on unlike, and an
            // unliked one from 5 to 6 on like.
            if (isLike) {
                mFeedItemCommentItem.comment.likeCount--;
            } else {
                mFeedItemCommentItem.comment.likeCount++;
            }

            if (isLike) {
                bindLikeView();

            } else {
                // Liking loads and plays the like animation; the final icon and count are drawn
                // only when it ends.
                mLikeImageView.setAnimation(R.raw.animation_like);
                mLikeImageView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bindLikeView();
                    }
                });
                mLikeImageView.playAnimation();
            }

            // The request is registered with the container shared from the renderer.
            CommentRepository.updateCommentLikeStatus(mCompositeDisposable,
                    mFeedItemCommentItem.comment, mFeedItemCommentItem.comment.isLike);

            O2OAgent.addLikeEvent(getContext().getApplicationContext(),
                    mFeedItemCommentItem.comment.statInfo, mFeedItemCommentItem.comment.isLike);
        }

        @OnClick(R.id.comment_user_info)
        public void jumpToCommentDetailActivity() {
            // The entrance type is written onto the content object itself before that object is
            // handed to the detail screen.
            mFeedItemCommentItem.content.entranceType = 8;
            NavigationHelper.startContentDetailActivity(getContext(), mFeedItemCommentItem.content);
            // The click event uses the content's stat info, while the like event uses the
            // comment's.
            O2OAgent.addClickEvent(getContext().getApplicationContext(), mFeedItemCommentItem.content.statInfo);
        }
    }
}
