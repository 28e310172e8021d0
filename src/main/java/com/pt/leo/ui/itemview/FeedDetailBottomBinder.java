/*
 * Binds one feed item's counts and selection states to the four buttons of a detail page's bottom
 * bar, and wires their clicks to the detail view model. bind() is the single refresh path: each
 * handler that may change the item calls bind(item) again, which rewrites every text and replaces
 * every listener. Counts pass through format(), and share counting goes through FeedItemRepository
 * using the view model's disposables.
 */
package com.pt.leo.ui.itemview;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.FeedItemRepository;
import com.pt.leo.share.ShareHelper;
import com.pt.leo.ui.fragment.FeedDetailItemViewModel;
import com.pt.leo.util.NumberTextUtil;
import com.pt.leo.util.ViewUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The bottom bar of a detail page: like, dislike, comment and share with their counts. Like and
 * dislike need a login; comment opens the comment editor; share sends the item to WeChat.
 */
public class FeedDetailBottomBinder {
    private final FeedDetailItemViewModel mViewModel;
    private final TextView mLikeView;
    private final TextView mDislikeView;
    private final TextView mCommentView;
    private final TextView mShareView;

    public FeedDetailBottomBinder(LinearLayout layout, FeedDetailItemViewModel viewModel) {
        mViewModel = viewModel;
        mLikeView = layout.findViewById(R.id.detail_like);
        mDislikeView = layout.findViewById(R.id.detail_dislike);
        mCommentView = layout.findViewById(R.id.detail_comment);
        mShareView = layout.findViewById(R.id.detail_share);
    }

    public void bind(FeedItem item) {
        mLikeView.setSelected(item.isLike);
        mLikeView.setText(format(R.string.detail_like_count, item.likeCount));
        mDislikeView.setSelected(item.isDislike);
        mDislikeView.setText(format(R.string.detail_dislike_count, item.dislikeCount));
        mCommentView.setText(format(R.string.detail_comment_count, item.commentCount));
        mShareView.setText(format(R.string.detail_share_count, item.shareCount));

        // Toggles against the item's current flag, then redraws the whole bar from the same item
        // object.
        mLikeView.setOnClickListener(v -> {
            if (NavigationHelper.checkLogin(v.getContext())) {
                mViewModel.updateLikeStatus(!item.isLike);
                bind(item);
            }
        });
        mDislikeView.setOnClickListener(v -> {
            if (NavigationHelper.checkLogin(v.getContext())) {
                mViewModel.updateDislikeStatus(!item.isDislike);
                bind(item);
            }
        });
        mCommentView.setOnClickListener(v -> mViewModel.showKeyboard());
        mShareView.setOnClickListener(v -> ShareHelper.beginShare(item.share,
                ViewUtil.findActivity(v.getContext()), new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        // Counted when sharing starts, not when it finishes, and tied to the view
                        // model's disposables.
                        FeedItemRepository.requestShareAddCount(mViewModel.getCompositeDisposable(), item);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // Redraws so a changed share count can show; errors and cancels leave the
                        // bar as it is.
                        bind(item);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                }, SHARE_MEDIA.WEIXIN));
    }

    private String format(int res, long count) {
        // Negative counts show as 0, for example -3 formats as 0; the like view only supplies the
        // Resources.
        return mLikeView.getResources().getString(res, NumberTextUtil.formatNumberText(Math.max(0, count)));
    }
}
