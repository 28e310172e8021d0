/*
 * Shows the replies to one comment as a pull-to-refresh paged list and lets the user reply to that
 * comment or to any reply. Arguments read in onCreate are passed into the view model built in
 * onActivityCreated. The list's loader and item renderers both read that view model, so
 * createLoader and createMultiTypeAdapter need onActivityCreated to have run first. Replying goes
 * through publishComment, which stores a publish listener bound to one comment and opens the
 * compose sheet. The sheet reports typed text back to the bottom bar, and the post button reuses
 * the stored listener with that comment's cached draft.
 */
package com.pt.leo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.m.fragmentation.anim.DefaultVerticalAnimator;
import com.android.m.fragmentation.anim.FragmentAnimator;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.RemoteRepository;
import com.pt.leo.api.model.Comment;
import com.pt.leo.ui.comment.CommentPublishCache;
import com.pt.leo.ui.comment.PublishCommentFragment;
import com.pt.leo.ui.itemview.BottomEmptyItemBinder;
import com.pt.leo.ui.itemview.Comment2rdItemViewBinder;
import com.pt.leo.ui.itemview.EmptyItemViewBinder;
import com.pt.leo.ui.itemview.LoadingItemViewBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;
import com.pt.leo.util.NumberTextUtil;
import com.pt.leo.viewmodel.CommentReplyViewModel;
import com.scwang.smart.refresh.header.MaterialHeader;

public class CommentReplyFragment extends RecyclerListLoaderFragment {
    private static final String TAG = "CommentReplyFragment";

    @BindView(R.id.publish_comment_button)
    ImageView mPublishCommentButton;

    @BindView(R.id.title)
    TextView mTitle;
    CommentReplyViewModel mCommentReplyViewModel;
    @BindView(R.id.publish_comment_text)
    TextView mPublishCommentText;

    /**
     * Set by publishComment and cleared when the sheet hides or after a post; while it is null the
     * post button does nothing.
     */
    private PublishCommentFragment.PublishListener mPublishListener;
    /**
     * Id of the comment currently being replied to; while it is empty the post button ignores
     * clicks.
     */
    String mCurrentContentKey;


    String mComment2TopId;
    Comment mCommentItem;
    int mEntranceType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt yields 0 when the key is absent, so a missing entrance type reaches the view
            // model as 0.
            mEntranceType = bundle.getInt("feedDetailEntranceType");
            mComment2TopId = bundle.getString("comment2_top_id");
            mCommentItem = bundle.getParcelable("comment_item");
        }
        setPageName(TAG);
    }

    @Nullable
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Needs mCommentItem from the arguments to be non-null here, since its reply count fills
        // the title.
        mTitle.setText(getResources().getString(R.string.comment_reply_count, NumberTextUtil.formatNumberText(mCommentItem.replyCount)));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A custom factory is needed because the view model takes constructor arguments; the
        // provider calls create only when this fragment has no instance yet, so later calls reuse
        // the first one.
        mCommentReplyViewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CommentReplyViewModel(mEntranceType, mComment2TopId, mCommentItem);
            }
        }).get(CommentReplyViewModel.class);
        // Each Comment the view model emits here opens the compose sheet targeted at that comment.
        mCommentReplyViewModel.getKeyboardLiveData().observe(this, this::publishComment);

    }

    @OnClick(R.id.close)
    public void onCloseClick() {
        exit();
    }

    private void exit() {
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick({R.id.publish_comment_text})
    void onPublishCommentEdit() {
        // Tapping the bottom text field replies to the top comment itself rather than to one of
        // its replies.
        publishComment(mCommentItem);
    }

    @OnClick({R.id.publish_comment_button})
    void onPublishCommentPost() {
        // Login is checked before the target, so a logged-out user is sent to log in even before
        // any reply has been started.
        if (!NavigationHelper.checkLogin(getContext())) return;
        if (TextUtils.isEmpty(mCurrentContentKey)) return;

        if (mPublishListener != null) {
            // With no cached draft the request still goes out, with empty text, null media and
            // media type 0.
            CommentPublishCache.PublishCache cache = mPublishListener.getWithoutPublishCache();
            mPublishListener.onRequestPublish(cache == null ? "" : cache.text,
                    cache == null ? null : cache.mediaData, cache == null ? 0 : cache.mediaType);
            // Disabling the button and dropping the listener makes a second tap a no-op until
            // publishComment runs again.
            mPublishCommentButton.setBackgroundResource(R.drawable.ic_publish_post_disable);
            mPublishListener = null;
        }
    }


    /**
     * A null comment is only logged. Otherwise each call replaces the previous listener with a new
     * one that captures this commentItem, so text, media and drafts all go to this comment.
     */
    public void publishComment(Comment commentItem) {
        if (commentItem == null) {
            Log.e(TAG, "publish comment error, commentItem empty!");
            return;
        }
        mCurrentContentKey = commentItem.id;
        Log.i(TAG, "publish comment id is " + mCurrentContentKey);
        mPublishListener = new PublishCommentFragment.PublishListener() {

            @Override
            public void onHide(int reason) {
                Log.i("dismiss", "onHide==========");
                // Dropping the listener on hide means a later tap on the post button cannot
                // publish a draft from a closed sheet.
                mPublishListener = null;
            }

            @Override
            public void onRequestPublish(String text, String mediaPath, int mediaType) {
                // The text is passed through appendAudioText with the media type before it is
                // handed to the view model.
                text = NumberTextUtil.appendAudioText(text, mediaType);
                mCommentReplyViewModel.updatePublish2rdComment(commentItem, text,
                        RemoteRepository.TYPE_COMMENT_REPLY);
                // Media is uploaded only when a path was given; text-only replies skip the upload.
                if (!TextUtils.isEmpty(mediaPath)) {
                    mCommentReplyViewModel.uploadMediaFile(mediaPath, "");
                }
            }

            @Override
            public void onTouchOutside() {
                Log.i("dismiss", "onTouchOutside==========");
            }

            @Override
            public void onRequestKeep(String text, String mediaPath, int mediaType) {
            }

            @Override
            public CommentPublishCache.PublishCache getWithoutPublishCache() {
                // Both cache getters return the same entry, keyed by the target comment's id.
                return mCommentReplyViewModel.getCommentCache(commentItem.id);
            }

            @Override
            public CommentPublishCache.PublishCache getDraftCache() {
                return mCommentReplyViewModel.getCommentCache(commentItem.id);
            }
        };
        PublishCommentFragment.showPublishCommentFragment(getChildFragmentManager(),
                mPublishListener, new PublishCommentFragment.UpdateContentListener() {

                    @Override
                    public void onKeyBoardHide(String text, boolean isHide) {
                        if (TextUtils.isEmpty(text) || isHide) {
                            mPublishCommentText.setText("");
                            mPublishCommentButton.setBackgroundResource(R.drawable.ic_publish_post_disable);
                        } else {
                            mPublishCommentText.setText(text);
                            mPublishCommentButton.setBackgroundResource(R.drawable.ic_publish_comment_btn_enable);
                        }
                    }
                },
                commentItem.author.getAuthorName(), false);
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        // The layout-level empty view uses the same icon and text as the EmptyItemViewBinder
        // registered in createMultiTypeAdapter.
        loaderLayout.setEmptyViewData(R.drawable.ic_empty_comment, 0, getResources().getString(R.string.empty_comment), null);
        MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(getResources().getColor(R.color.app_theme_color));
        loaderLayout.setHeaderHeight(100);
        loaderLayout.setRefreshHeader(header);
    }

    @Override
    protected boolean supportAutoPlay() {
        // Auto-play is turned off for this list.
        return false;
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        // One renderer is registered for each kind of item this list can show: reply rows, the
        // header row for the top comment, the empty state, a bottom spacer and a loading row.
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();

        adapter.registerRenderer(Comment2rdItemViewBinder.createComment2rdItemViewBinder(getContext(), mCommentReplyViewModel));
        adapter.registerRenderer(Comment2rdItemViewBinder.createComment2rdHeaderViewBinder(getContext(), mCommentReplyViewModel));
        adapter.registerRenderer(new EmptyItemViewBinder(getContext(), getResources().getString(R.string.empty_comment), R.drawable.ic_empty_comment));
        adapter.registerRenderer(new BottomEmptyItemBinder(R.layout.card_comment_bottom_empty_item));
        adapter.registerRenderer(new LoadingItemViewBinder(getContext()));

        return adapter;
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_comment_reply;
    }

    @Override
    protected ItemModelLoader createLoader() {
        // The loader comes from the view model, so its paging state lives as long as the view
        // model.
        return mCommentReplyViewModel.getLoader();
    }

    @Override
    public void onSupportVisible() {
        // The view model is null until onActivityCreated, so visibility changes before then are
        // not forwarded.
        if (mCommentReplyViewModel != null)
            mCommentReplyViewModel.setFragmentVisibleState(true);
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        if (mCommentReplyViewModel != null)
            mCommentReplyViewModel.setFragmentVisibleState(false);
        super.onSupportInvisible();
    }
}
