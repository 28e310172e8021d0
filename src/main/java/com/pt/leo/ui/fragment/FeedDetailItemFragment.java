/*
 * Shows one feed item's detail page: the fragment reads the item, its ids and a transition tag
 * from its arguments and builds a view model that owns the comment loader, the favorite state and
 * several LiveData signals. The content is bound either into a fixed content view (initContent) or
 * as a row of the comment list, whose adapter and loader come from the same view model. Visibility
 * callbacks, back presses and onDestroy start or pause video and tell the VideoAnimator for the
 * tag which item to animate back to the feed. The comment bar opens a publish dialog that uploads
 * pictures or a video before posting, then reloads the list on success.
 */
package com.pt.leo.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.m.fragmentation.anim.DefaultVerticalAnimator;
import com.android.m.fragmentation.anim.FragmentAnimator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.O2OAgent;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.fds.FDSClientUtil;
import com.pt.leo.repository.FeedItemRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.share.ShareHelper;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.comment.CommentPublishCache;
import com.pt.leo.ui.comment.PublishCommentFragment;
import com.pt.leo.ui.data.LocalMediaInfo;
import com.pt.leo.ui.itemview.CommentItemViewBinder;
import com.pt.leo.ui.itemview.EmptyItemViewBinder;
import com.pt.leo.ui.itemview.FeedDetailBottomBinder;
import com.pt.leo.ui.itemview.FeedDetailContentViewBinder;
import com.pt.leo.ui.itemview.FeedDetailHeaderViewBinder;
import com.pt.leo.ui.itemview.LoadingItemViewBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;
import com.pt.leo.ui.widget.FollowBtn;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;
import com.pt.leo.video.DetailScrollContainer;
import com.pt.leo.video.VideoAnimator;
import com.pt.leo.video.VideoPlayerManager;
import com.pt.leo.video.VideoPlayerView;
import com.pt.leo.viewmodel.UserViewModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.leo.recyclerviewadaper.ItemViewClickListener;
import me.leo.ui.widget.recyclerview.AutoPlayRecyclerView;

public class FeedDetailItemFragment extends RecyclerListLoaderFragment {

  /**
   * Tag used for this class's Log.e and Log.d output.
   */
  private static final String TAG = "FeedDetailFragment";

  private String mUrl;
  private String mContentId;
  /**
   * The shown item, read from the "feed_item" argument; it is handed to the view model factory,
   * every binder, the VideoAnimator and the analytics calls.
   */
  FeedItem mFeedItem;
  /**
   * Read from the "comment2_top_id" argument and passed only to the view model factory.
   */
  private String mTopComment2Id;

  /**
   * Nullable because the layout may lack a top bar; initTopbar runs only when it was bound, so
   * every navigation bar field below stays null otherwise.
   */
  @BindView(R.id.topbar) @Nullable QMUITopBarLayout mTopBar;
  /**
   * When present, the item is bound straight into this view by initContent and registered with the
   * VideoAnimator as the detail container.
   */
  @BindView(R.id.feed_detail_content) @Nullable ViewGroup mFeedDetailContentView;

  @BindView(R.id.publish_comment_layout) LinearLayout mFeedDetailBottomLayout;
  @BindView(R.id.publish_comment_text) TextView mPublishCommentText;
  @BindView(R.id.float_container) RelativeLayout mFloatContainer;

  /**
   * When present, it is bound in onInitLoaderLayout to the view model, the comment list and the
   * content view.
   */
  @BindView(R.id.gesture_container)
  @Nullable
  DetailScrollContainer mGestureContainer;

  /**------ navigation bar : start -------*/
  private View mTopBarLeftView;
  private View mTopBarRightView;
  /**
   * This view and the next two are found in initTopbar and remain null without a top bar, which is
   * why bindTopbarView checks each one.
   */
  private SimpleDraweeView mUserIconView;
  private TextView mUserNameTextView;
  private FollowBtn mUserFollowBtn;
  private UserViewModel mUserViewModel;
  /**
   * Shared by the follow button and the header row binder.
   */
  private UserInfoViewModel mUserInfoViewModel;
  /**------ navigation bar : end -------*/
  FeedDetailItemViewModel mContentDetailViewModel;
  /**
   * Set only by initContent when the fixed content view exists; the play, pause, resume and
   * visibility calls check it for null.
   */
  FeedDetailContentViewBinder.FeedDetailContentViewHolder mContentViewHolder;

  /**
   * 发表评论有关字段
   */
  private PublishCommentFragment.PublishListener mPublishListener;
  /**
   * Content id captured when the publish dialog opens; it keys the unpublished draft cache and is
   * reset to null after each publish result.
   */
  String mCurrentContentKey;

  /**
   * Result of bindItem; when true, onLazyInitView and setPageSelected skip starting the comment
   * load and leave it to the runnable given to bindItem.
   */
  private boolean mWithAnimation;
  private boolean mIsVideoFeedItem; // 若是video item，需要自动play
  private String mVideoAnimationTag; // 转场tag
  /**
   * Assigned in onInitLoaderLayout; before that findVisibleContentViewHolder returns null.
   */
  protected AutoPlayRecyclerView mRecyclerView;

  /**
   * The Bundle should carry the keys read in onCreate; a null Bundle leaves every argument field
   * unset.
   */
  public static FeedDetailItemFragment newInstance(@Nullable Bundle args) {
    FeedDetailItemFragment fragment = new FeedDetailItemFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public FragmentAnimator onCreateFragmentAnimator() {
    // Pages of this fragment enter and leave with a vertical animation.
    return new DefaultVerticalAnimator();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      mUrl = args.getString("param_url");
      mContentId = args.getString("content_id");
      mFeedItem = args.getParcelable("feed_item");
      mTopComment2Id = args.getString("comment2_top_id");
      mVideoAnimationTag = args.getString("video_animation_tag");
      // getRootLayoutRes and supportAutoPlay read this flag, so it must be set here before the
      // view is built; it needs both video info and the video content type.
      mIsVideoFeedItem = (mFeedItem.videoInfo != null && mFeedItem.getType() == ApiUrl.CONTENT_TYPE_VIDEO);
    }
    // Page name used by the base class.
    setPageName("FeedDetail");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // When hosted by a FeedDetailRootFragment in list mode and this item is the root's current
    // one, the root's position is stored before the video is moved back to the feed, so the
    // transition targets that position.
    if (getParentFragment() instanceof FeedDetailRootFragment) {
      FeedDetailRootFragment rootFragment = (FeedDetailRootFragment) getParentFragment();
      boolean isCurrentFragment = mFeedItem.equals(rootFragment.getCurrentFeedItem());
      if (rootFragment.isListDetail() && isCurrentFragment) {
        VideoAnimator.getInstance(mVideoAnimationTag).setFeedPosition(rootFragment.getCurrentPosition());
      }
      VideoAnimator.getInstance(mVideoAnimationTag).transVideoToFeed(getContext(), mFeedItem, rootFragment.isSwipeBackDismiss());
    }
    // Runs with or without a root parent and pairs with the registration made in onViewCreated.
    VideoAnimator.getInstance(mVideoAnimationTag).unregisterDetailContainer(mFeedItem);
  }

  /**
   * mCheckVideoPlay is a one-shot skip: after a comment is published it is false, so the next call
   * only resets it to true and leaves the video stopped; later calls start playback again.
   */
  @Override
  protected void checkVideoAutoPlay() {
    super.checkVideoAutoPlay();
    if (mCheckVideoPlay) {
      tryStartVideoPlay();
    } else {
      mCheckVideoPlay = true;
    }
  }

  @Override
  protected void stopVideoPlay() {
    // Pauses both the fixed content holder and any content row visible in the list.
    super.stopVideoPlay();
    tryPauseVideoPlay();
  }

  @Override
  protected int getRootLayoutRes() {
    // Video items use their own layout; the choice depends on the flag set in onCreate.
    return mIsVideoFeedItem ? R.layout.fragment_feed_detail_item_video : R.layout.fragment_feed_detail_item;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    // Both view models are scoped to this fragment, so each detail page has its own instances.
    mUserViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
    mUserInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
    // A custom factory is needed because the view model is built from the content id, the item and
    // the top comment id.
    mContentDetailViewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
      @NonNull
      @Override
      public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The unchecked cast holds because this factory only serves the FeedDetailItemViewModel
        // request made just below.
        return (T) new FeedDetailItemViewModel(mContentId, mFeedItem, mTopComment2Id);
      }
    }).get(FeedDetailItemViewModel.class);

    // Raises the float container's Z so it draws above sibling views with a lower elevation.
    ViewCompat.setTranslationZ(mFloatContainer, 10f);

    if (null != mTopBar) {
      initTopbar(view);
    }
    // Binds the bottom bar once here and again after each favorite change.
    initBottom();
    // Registration needs a tag to pick the animator instance; onDestroy unregisters through the
    // same tag.
    if (mVideoAnimationTag != null) {
      VideoAnimator.getInstance(mVideoAnimationTag).registerDetailContainer(mFeedItem, mFeedDetailContentView);
    }
  }

  // init content View
  private void initContent() {
    // Only layouts with a fixed content view take this path; otherwise the content appears as a
    // list row built by FeedDetailContentViewBinder.
    if (mFeedDetailContentView != null) {
      mContentViewHolder = new FeedDetailContentViewBinder.FeedDetailContentViewHolder(
              mFeedDetailContentView, mFeedItem.getType(), mFeedItem, mContentDetailViewModel);
      // bindItem gets the share callbacks, the transition tag and a runnable that starts the
      // comment load; its boolean result decides whether the load is deferred to that runnable.
      mWithAnimation = mContentViewHolder.bindItem(mFeedItem, mContentDetailViewModel,
              mShareCallBackListener, mVideoAnimationTag, new Runnable() {
                @Override
                public void run() {
                  mContentDetailViewModel.getLoader(mFeedItem).startLoadComments();
                }
              });
      // Binding leaves the player paused; playback starts only through tryStartVideoPlay once the
      // page is visible.
      mContentViewHolder.pausePlay();
      if (mContentDetailViewModel != null) {
        // Forwards the visibility set in onSupportVisible and onSupportInvisible to the holder for
        // as long as this fragment's lifecycle is active.
        mContentDetailViewModel.getFragmentVisibleState()
                .observe(this, visible -> mContentViewHolder.setFragmentVisible(visible));
      }
      // Each height the view model publishes resizes the detail video player, which is also
      // switched to detail mode and given the back callback.
      mContentDetailViewModel.getVideoHeight().observe(this, new Observer<Integer>() {
        @Override
        public void onChanged(Integer height) {
          if (mFeedDetailContentView != null) {
            VideoPlayerView videoPlayerView = mContentViewHolder.mVideoContentBind.mVideoPlayerView;
            if (videoPlayerView != null) {
              videoPlayerView.setIsDetail(true);
              videoPlayerView.setBackViewClickListener(mBackViewListener);
              videoPlayerView.getLayoutParams().height = height;
              // Setting the params again after changing the height makes the view request a new
              // layout with that height.
              videoPlayerView.setLayoutParams(videoPlayerView.getLayoutParams());
            }
          }
        }
      });
    }
  }

  /**
   * Callbacks used by the share sheets: favorite state is read from and written to the view
   * model's item, and DELETE_CONTENT closes the activity.
   */
  ShareHelper.ShareCallBackListener mShareCallBackListener = new ShareHelper.ShareCallBackListener() {
    @Override
    public boolean checkFavorStatus() {
      return mContentDetailViewModel.getFeedItem().isFavorite;
    }

    @Override
    public void updateFavorStatus(boolean isAdd) {
      FeedItem feedItem = mContentDetailViewModel.getFeedItem();
      if (isAdd) {
        // The repository call, the local flag and the view model item are all updated before the
        // bottom bar is rebound by initBottom.
        FeedItemRepository.updateFeedItemFavoriteStatus(true, mContentDetailViewModel.getCompositeDisposable(), feedItem);
        feedItem.isFavorite = true;
        mContentDetailViewModel.setFeedItem(feedItem);
      } else {
        FeedItemRepository.updateFeedItemFavoriteStatus(false, mContentDetailViewModel.getCompositeDisposable(), feedItem);
        feedItem.isFavorite = false;
        mContentDetailViewModel.setFeedItem(feedItem);
      }
      initBottom();
    }

    @Override
    public void clickCallBack(int id) {
      // A deleted content closes the whole activity, not just this page.
      if (id == DELETE_CONTENT) {
        finishActivity();
      }
    }
  };

  @Override
  public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    // Fills the author views in the top bar, then starts the comment load unless the content
    // animation will start it.
    bindTopbarView(mFeedItem);
    if (!mWithAnimation) {
      mContentDetailViewModel.getLoader(mFeedItem).startLoadComments();
    }
  }

  @Override
  public void onSupportVisible() {
    if (mContentDetailViewModel != null) {
      // Visibility is published to the view model first, then autoplay is checked, the page is
      // selected (comment load and video start), the holder resumes and the animator learns which
      // item is on screen.
      mContentDetailViewModel.setFragmentVisibleState(true);
    }
    super.onSupportVisible();
    checkVideoAutoPlay();
    setPageSelected(true);
    if (mContentViewHolder != null) {
      mContentViewHolder.onResume();
    }
    VideoAnimator.getInstance(mVideoAnimationTag).setVisibleDetailItem(mFeedItem);
  }

  @Override
  public void onSupportInvisible() {
    // Mirror of onSupportVisible: visibility false, page deselected (video paused) and the holder
    // paused.
    if (mContentDetailViewModel != null) {
      mContentDetailViewModel.setFragmentVisibleState(false);
    }
    super.onSupportInvisible();
    setPageSelected(false);
    if (mContentViewHolder != null) {
      mContentViewHolder.onPause();
    }
  }

  @Override
  public boolean onBackPressedSupport() {
    // Records this item so the animator knows which item to animate back to the feed.
    VideoAnimator.getInstance(mVideoAnimationTag).setPendingAnimationItem(mFeedItem);
    return super.onBackPressedSupport();
  }

  /**
   * bottom 模块
   */
  private void initBottom() {
    // A new binder is made on each call and bound to mFeedItem with the shared view model.
    new FeedDetailBottomBinder(mFeedDetailBottomLayout, mContentDetailViewModel).bind(mFeedItem);
  }

  /**
   * Top bar
   */
  private void initTopbar(View view) {
    // The back button records the pending animation item just as onBackPressedSupport does, then
    // pops or finishes through BaseActivity.
    mTopBar.addLeftImageButton(R.drawable.ic_app_bar_back_black, R.id.qmui_topbar_item_left_back)
            .setOnClickListener(v -> {
              VideoAnimator.getInstance(mVideoAnimationTag).setPendingAnimationItem(mFeedItem);
              ((BaseActivity) getActivity()).popOrFinish();
            });
    mTopBar.setTitle(R.string.feed_detail_title).setTypeface(Typeface.DEFAULT_BOLD);

    // Alpha 0 hides the divider under the top bar.
    mTopBar.setBottomDividerAlpha(0);

    /**
     * 导航栏  右侧分享icon
     */
    mTopBarRightView = mTopBar.addRightImageButton(R.drawable.ic_more, R.id.appbar_more_icon_view);
    // The more button opens the share sheet for the current item; nothing happens when no item is
    // set.
    mTopBarRightView.setOnClickListener(v -> {
      final FeedItem feedItem = mFeedItem;
      if (feedItem == null) {
        return;
      }
      ShareHelper.shareWebUrl(Objects.requireNonNull(getActivity()), feedItem, new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
          // Only the start of sharing is handled: the server is asked to add to the share count, a
          // negative local count is clamped to 0 and a share event is logged.
          FeedItemRepository.requestShareAddCount(new CompositeDisposable(), feedItem);
          if (feedItem.shareCount < 0) {
            feedItem.shareCount = 0;
          }
          O2OAgent.addShareEvent(getContext(), feedItem.statInfo);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
      }, mShareCallBackListener);
    });

    /**
     * 导航栏  左侧 用户icon、昵称、关注
     */
    mTopBarLeftView =
            LayoutInflater.from(view.getContext()).inflate(R.layout.feed_detail_topbar_title, mTopBar, false);
    mUserIconView = mTopBarLeftView.findViewById(R.id.title_icon);
    mUserNameTextView = mTopBarLeftView.findViewById(R.id.title_name);
    mUserFollowBtn = mTopBarLeftView.findViewById(R.id.title_followbtn);

    // init title view hide
    mTopBarLeftView.setVisibility(View.GONE);
    // Its height is the navigation bar height dimension and its width wraps its content.
    mTopBar.addLeftView(
            mTopBarLeftView, R.id.title_bar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    getContext().getResources().getDimensionPixelOffset(R.dimen.app_bar_navigation_height)));
    // Icon and name both open the author's profile, reading mFeedItem when tapped.
    mUserIconView.setOnClickListener(v -> NavigationHelper.startUserInfoActivity(getContext(),
            FeedDetailItemFragment.this.mFeedItem.author.userId));
    mUserNameTextView.setOnClickListener(v -> NavigationHelper.startUserInfoActivity(getContext(),
            FeedDetailItemFragment.this.mFeedItem.author.userId));
  }

  // 绑定顶部view
  private void bindTopbarView(FeedItem item) {
    // Without an item or an author nothing is bound and an error is logged.
    if (null == item) {
      Log.e(TAG, "error when bindTopbarView, feedItem null");
      return;
    } else if (null == item.author) {
      Log.e(TAG, "error when bindTopbarView, feedItem.author null");
      return;
    }
    // The avatar is set only when its URL is non-empty, so an empty URL keeps whatever the view
    // already shows.
    if (null != mUserIconView && !TextUtils.isEmpty(item.author.authorAvatarUrl)) {
      mUserIconView.setImageURI(item.author.authorAvatarUrl);
    }
    if (null != mUserNameTextView) {
      mUserNameTextView.setText(item.author.authorName);
    }
    if (null != mUserFollowBtn) {
      // The follow button is hidden on the user's own items; for others it gets the author's
      // follow state from the shared repository along with this fragment, the author id and the
      // view model.
      if (UserSelfRepository.getInstance().isUserSelf(item.author.userId)) {
        mUserFollowBtn.setVisibility(View.GONE);
      } else {
        mUserFollowBtn.setFollowStatus(UserInfoViewModel.getUserInfoFollowStateRepository()
                        .getUserFollowStates(item.author.userId), this, item.author.userId,
                mUserInfoViewModel);
      }
    }
  }

  /**
   * Author view and title are shown one at a time; nothing happens without a top bar.
   */
  private void showTopbarLeftView(boolean show) {
    if (mTopBar != null) {
      mTopBarLeftView.setVisibility(show ? View.VISIBLE : View.GONE);
      mTopBar.showTitleView(!show);
    }
  }

  /**
   * 点击回退关闭当前底 finish activity （分享等弹框会点击关闭当前page）
   */
  private void finishActivity() {
    getActivity().finish();
  }


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    // Order here: showContent, then the go-back signal finishes the activity and the keyboard
    // signal opens the publish dialog, then the content is bound last.
    super.onActivityCreated(savedInstanceState);
    showContent();
    mContentDetailViewModel.getGoBackLiveData().observe(this, goBack -> {
      if (goBack) {
        finishActivity();
      }
    });
    mContentDetailViewModel.getKeyboardLiveData().observe(this, pop -> {
      if (pop) {
        publishComment();
      }
    });
    // 初始化item数据
    initContent();
  }

  /**
   * Selecting the page starts the comment load (unless the animation will) and tries to start
   * video; deselecting pauses video and passes true to tryPauseVideoPlay when this item is not the
   * root's current item.
   */
  public void setPageSelected(boolean isSelect) {
    MyLog.d("FeedDetailFragment setPageSelected " + isSelect);
    if (isSelect) {
      if (mContentDetailViewModel != null && mFeedItem != null) {
        if (!mWithAnimation) {
          mContentDetailViewModel.getLoader(mFeedItem).startLoadComments();
        }
        tryStartVideoPlay();
      }
    } else {
      FeedDetailRootFragment rootFragment = (FeedDetailRootFragment) getParentFragment();
      // For example, after paging to another item the root's current item differs, so
      // isCurrentFragment is false and pausePlay(true) is called; without a root parent it is
      // false as well.
      boolean isCurrentFragment = rootFragment != null
              && rootFragment.getCurrentFeedItem() != null
              && rootFragment.getCurrentFeedItem().equals(this.mFeedItem);
      tryPauseVideoPlay(!isCurrentFragment);
    }
  }

  /**-------------视频播放 start-----------*/
  boolean mCheckVideoPlay = true;

  /**
   * Given to the detail video player as its back action; it only records the pending animation
   * item.
   */
  public final Runnable mBackViewListener = new Runnable() {
    @Override
    public void run() {
      VideoAnimator.getInstance(mVideoAnimationTag).setPendingAnimationItem(mFeedItem);
    }
  };

  @Override
  protected boolean supportAutoPlay() {
    // Tells the base class to autoplay only video items.
    return mIsVideoFeedItem;
  }

  private void tryStartVideoPlay() {
    // Nothing plays unless this is a video item and the page is visible.
    if (!mIsVideoFeedItem || !isSupportVisible()) {
      return;
    }
    if (mContentViewHolder != null) {
      mContentViewHolder.autoPlay();
    }
    FeedDetailContentViewBinder.FeedDetailContentViewHolder viewHolder = findVisibleContentViewHolder();
    if (viewHolder != null) {
      viewHolder.autoPlay();
    }
  }

  private void tryPauseVideoPlay() {
    tryPauseVideoPlay(false);
  }

  /**
   * Pauses the fixed holder (passing the flag through) and the visible list row, then stops,
   * un-floats and removes the first VideoPlayerView in the float container.
   */
  private void tryPauseVideoPlay(boolean startTinyVideoPlay) {
    if (!mIsVideoFeedItem) {
      return;
    }
    if (mContentViewHolder != null) {
      mContentViewHolder.pausePlay(startTinyVideoPlay);
    }
    FeedDetailContentViewBinder.FeedDetailContentViewHolder viewHolder = findVisibleContentViewHolder();
    if (viewHolder != null) {
      viewHolder.pausePlay();
    }
    if (mFloatContainer != null) {
      int count = mFloatContainer.getChildCount();
      for (int i = 0; i < count; i++) {
        View view = mFloatContainer.getChildAt(i);
        if (view instanceof VideoPlayerView) {
          final VideoPlayerView playerView = ((VideoPlayerView) view);
          playerView.stop(false);
          playerView.exitFloat();
          mFloatContainer.removeView(view);
          // Only the first player found is handled; breaking right after the removal also keeps
          // the loop from reading past the reduced child count.
          break;
        }
      }
    }
  }

  /**
   * Scans the visible positions from first to last and returns the first content row holder;
   * returns null without a list, with a layout manager that is not a LinearLayoutManager, or when
   * no content row is visible.
   */
  private FeedDetailContentViewBinder.FeedDetailContentViewHolder findVisibleContentViewHolder() {
    if (mRecyclerView == null) {
      return null;
    }
    RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      int firstVisiblePosition = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
      int lastVisiblePosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
      for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
        if (viewHolder instanceof FeedDetailContentViewBinder.FeedDetailContentViewHolder) {
          return (FeedDetailContentViewBinder.FeedDetailContentViewHolder)viewHolder;
        }
      }
    }
    return null;
  }
  /**-------------视频播放 end-----------*/

  /**
   * init list view
   */
  @Override
  protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
    super.onInitLoaderLayout(loaderLayout);

    // Pull-to-refresh is off; the list is reloaded only through mPagingLoader after a successful
    // publish.
    loaderLayout.setEnableRefresh(false);

    mRecyclerView = loaderLayout.findViewById(R.id.recycler_list);

    if (mGestureContainer != null) {
      mGestureContainer.bind(mContentDetailViewModel, mRecyclerView, mFeedDetailContentView);
    }
    // Shows the author in the top bar by scroll distance: the offset counts dy while the first row
    // is partly visible and resets to 0 when it is fully visible again.
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      private int mScrolledY = 0;
      private int SCROLLED_DY_SHOW_TITLE = 110;

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (null != layoutManager) {
          if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) { // 第一个item完整的出现，隐藏顶部标题
            mScrolledY = 0;
            showTopbarLeftView(false);
          } else if (layoutManager.findFirstVisibleItemPosition() == 0) { // 第一个item出现，未完整出现，隐藏标题或者出现标题
            // Example: mScrolledY 100 and dy 15 gives 100 < 110 and 115 >= 110, so the author
            // shows; it stays shown while scrolling back until the first row is fully visible.
            if (mScrolledY < SCROLLED_DY_SHOW_TITLE && (mScrolledY + dy) >= SCROLLED_DY_SHOW_TITLE) { // 出现标题
              showTopbarLeftView(true);
            }
            mScrolledY += dy;
          } else { // 第一个item已不可见，显示顶部标题
            showTopbarLeftView(true);
          }
        }

        // The view model is told whether the list can still scroll up, which is false when it sits
        // at its top.
        mContentDetailViewModel.setRecyclerViewOnTop(!mRecyclerView.canScrollVertically(-1));
      }
    });
  }

  @Override
  protected ItemModelPagingAdapter createMultiTypeAdapter() {
    // Replying pauses the shared video player, then opens the reply page with the item's entrance
    // type when the activity is still attached.
    ItemViewClickListener<Comment> replyClickListener = (view, comment, position) -> {
      VideoPlayerManager.getInstance().pause();
      BaseActivity activity = (BaseActivity) getActivity();
      if (null != activity) {
        NavigationHelper.showCommentReplyFragment(activity, mFeedItem.entranceType, null, comment);
      }
    };

    // Renderers for the header, the content row, comments, the empty comment state and the loading
    // row, all sharing the view models built in onViewCreated.
    ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
    adapter.registerRenderer(new FeedDetailHeaderViewBinder(mUserInfoViewModel));
    adapter.registerRenderer(new FeedDetailContentViewBinder(mContentDetailViewModel, mFeedItem.getType()));
    adapter.registerRenderer(new CommentItemViewBinder(getContext(), mContentDetailViewModel, this,
            mUserViewModel, replyClickListener));
    adapter.registerRenderer(new EmptyItemViewBinder(getContext(),
            getResources().getString(R.string.empty_comment), R.drawable.ic_empty_comment));
    adapter.registerRenderer(new LoadingItemViewBinder(getContext()));
    return adapter;
  }

  @Override
  protected ItemModelLoader createLoader() {
    // The loader comes from the view model for the same item that startLoadComments uses
    // elsewhere.
    return mContentDetailViewModel.getLoader(mFeedItem);
  }

  @OnClick(R.id.publish_comment_text)
  void onPublishCommentEdit() {
    publishComment();
  }

  public void publishComment() {
    // The key is captured now so drafts saved and cleared during this dialog use the same content
    // id.
    mCurrentContentKey = mContentDetailViewModel.getContentId();
    mPublishListener = new PublishCommentFragment.PublishListener() {
      @Override
      public CommentPublishCache.PublishCache getWithoutPublishCache() {
        return CommentPublishCache.getWithoutPublishComment(mCurrentContentKey);
      }

      @Override
      public void onCommentEditUpdate(String withoutPublishedText, List<LocalMediaInfo> medias, int mediaType) {
        CommentPublishCache.cacheWithoutPublishComment(mCurrentContentKey, withoutPublishedText, medias);
      }

      @Override
      public boolean onRequestPublish(String publishText, List<LocalMediaInfo> medias, int mediaType) {
        // Text-only comments are posted at once; with media, the media is uploaded first and the
        // comment is posted with the upload result; true is returned in every branch.
        if (medias == null || medias.isEmpty()) {  // 不含图片或视频
          mContentDetailViewModel.publishComment(publishText, null, null).observeForever(baseResult -> {
            onPublishResult(baseResult);
          });
        } else {  // 含图片或视频
          // A video is uploaded behind a loading dialog; pictures are uploaded as pictures.
          if (mediaType == LocalMediaInfo.TYPE_VIDEO) {
            // A loading dialog covers the video upload and is dismissed on both success and
            // failure.
            final QMUITipDialog dialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getContext().getResources().getString(R.string.publish_init))
                    .create();
            dialog.show();

            FDSClientUtil.FileUploadListener uploadListener = new FDSClientUtil.FileUploadListener() {
              @Override
              public void updateUploadProgress(long loaded, long total) {
                Log.d(TAG, "uploaded " + loaded + " total " + total);
              }
            };

            // Upload results are switched to the main thread because the callbacks touch the
            // dialog and the view model.
            FDSClientUtil.uploadVideo(getContext(), medias, 2, uploadListener)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(publishMedias -> {
                      dialog.dismiss();
                      mContentDetailViewModel.publishComment(publishText, null, publishMedias)
                              .observeForever(baseResult -> {
                                onPublishResult(baseResult);
                              });
                    }, throwable -> {
                      // On failure only a toast is shown; nothing is posted and the cached draft
                      // stays.
                      dialog.dismiss();
                      ToastHelper.show(getContext(),
                              getContext().getResources().getString(R.string.comment_publish_failed),
                              Toast.LENGTH_SHORT);
                    });
          } else if (mediaType == LocalMediaInfo.TYPE_PICTURE) {
            // Pictures are uploaded by their local URIs.
            List<String> originPaths = new ArrayList<>();
            for (LocalMediaInfo media : medias) {
              originPaths.add(media.uri);
            }
            FDSClientUtil
                    .uploadPictures(getContext().getApplicationContext(), originPaths, 2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cdnPaths -> {
                      // Each returned CDN path is wrapped in an Image with only its url set,
                      // keeping the order of the upload results.
                      List<Image> images = new ArrayList<>();
                      for (String cdnPath : cdnPaths) {
                        Image image = new Image();
                        image.url = cdnPath;
                        images.add(image);
                      }
                      mContentDetailViewModel.publishComment(publishText, images, null)
                              .observeForever(baseResult -> {
                                onPublishResult(baseResult);
                              });
                    }, throwable -> {
                      // Picture uploads show no loading dialog, so failure only shows a toast.
                      ToastHelper.show(getContext(),
                              getContext().getResources().getString(R.string.comment_publish_failed),
                              Toast.LENGTH_SHORT);
                    });
          }
        }

        return true;
      }

      // Runs for both outcomes. The draft cache is cleared only on success, while
      // the key reset, the input text reset and the comment event happen either way.
      private void onPublishResult(BaseResult baseResult) {
        if (ResponseHelper.checkSuccessAuto(baseResult)) {
          mCheckVideoPlay = false; // 刷新新的评论后，不需要重新播放视频
          ToastHelper.show(getContext(), R.string.comment_publish_success,
                  Toast.LENGTH_SHORT);
          // Restarts the paging loader so the list is reloaded and includes the new comment.
          mPagingLoader.start(true);
          CommentPublishCache.clearWithoutPublishCommentCache(mCurrentContentKey);
        } else {
          ToastHelper.show(getContext(),
                  TextUtils.isEmpty(baseResult.desc) ? getContext().getResources().getString(R.string.comment_publish_failed)
                          : baseResult.desc,
                  Toast.LENGTH_SHORT);
        }
        mCurrentContentKey = null;
        mPublishCommentText.setText("");
        // A comment event is logged for the item whatever the result.
        O2OAgent.addCommentEvent(getContext(), mFeedItem.statInfo);
      }
    };
    // The dialog runs in the child fragment manager; when the keyboard hides, the bar keeps the
    // typed text only if the text is non-empty and media is attached, otherwise it is cleared, so
    // text "hi" with no media leaves the bar empty.
    PublishCommentFragment.showPublishCommentFragment(getChildFragmentManager(), mPublishListener,
            new PublishCommentFragment.UpdateContentListener() {
              @Override
              public void onKeyBoardHide(String text, boolean isMediaListEmpty) {
                if (!TextUtils.isEmpty(text) && !isMediaListEmpty) {
                  mPublishCommentText.setText(text);
                } else {
                  mPublishCommentText.setText("");
                }
              }

            }, true);
  }
}
