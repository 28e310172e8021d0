/*
 * Binds the views of the topic detail layout into the fragment's fields, wires the header follow
 * button's click to the fragment, and later undoes all of it. The constructor looks up each id in
 * the source view. Required lookups throw if the view is absent or has the wrong type. Optional
 * lookups leave the field null, and the title bar uses a plain findViewById. The binding keeps the
 * target and the follow-button view so that unbind can null every field and detach the listener,
 * and unbind may run only once.
 */
package com.pt.leo.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.pt.leo.R;
import com.pt.leo.ui.common.PagerTabLayout;
import com.pt.leo.ui.widget.LoadingButton;
import com.pt.leo.ui.widget.StickyNavLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TopicDetailRootFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, so it doubles as the guard that rejects a second unbind.
   */
  private TopicDetailRootFragment target;

  /**
   * Held apart from the fragment's field so unbind can still detach the click listener after that
   * field is nulled.
   */
  private View viewHeaderFollowBtn;

  @UiThread
  public TopicDetailRootFragment_ViewBinding(final TopicDetailRootFragment target, View source) {
    this.target = target;

    View view;
    target.mPagerTabLayout = Utils.findRequiredViewAsType(source, R.id.pager_tab_layout, "field 'mPagerTabLayout'", PagerTabLayout.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mStickyNavLayout = Utils.findRequiredViewAsType(source, R.id.sticky_layout, "field 'mStickyNavLayout'", StickyNavLayout.class);
    // A plain lookup with no type check, so the field is simply null when the layout has no
    // title_bar.
    target.mTopicDetailTitleBar = source.findViewById(R.id.title_bar);
    // The icon, bar title and bar follow button may be absent from the layout, and then stay null,
    // so the fragment must null-check them before use.
    target.mIcon = Utils.findOptionalViewAsType(source, R.id.title_topic_icon, "field 'mIcon'", SimpleDraweeView.class);
    target.mBarTitleText = Utils.findOptionalViewAsType(source, R.id.title_topic_title, "field 'mBarTitleText'", TextView.class);
    target.mBarFollowBtn = Utils.findOptionalViewAsType(source, R.id.title_follow_btn, "field 'mBarFollowBtn'", LoadingButton.class);
    target.mBigBg = Utils.findRequiredViewAsType(source, R.id.header_topic_background, "field 'mBigBg'", SimpleDraweeView.class);
    // One lookup serves both the field and the click listener, and the description string names
    // both so a missing view reports each use.
    view = Utils.findRequiredView(source, R.id.header_follow_btn, "field 'mHeaderFollowBtn' and method 'onFollowBtnClick'");
    target.mHeaderFollowBtn = Utils.castView(view, R.id.header_follow_btn, "field 'mHeaderFollowBtn'", LoadingButton.class);
    viewHeaderFollowBtn = view;
    // The debouncing listener filters rapid repeated clicks before doClick runs, so a double tap
    // does not send two follow requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to LoadingButton and throws, naming doClick and
        // onFollowBtnClick, if it is some other type.
        target.onFollowBtnClick(Utils.castParam(p0, "doClick", 0, "onFollowBtnClick", 0, LoadingButton.class));
      }
    });
    target.mHeaderTitleText = Utils.findRequiredViewAsType(source, R.id.header_topic_title, "field 'mHeaderTitleText'", TextView.class);
    target.mSubtitleText = Utils.findRequiredViewAsType(source, R.id.header_topic_desc, "field 'mSubtitleText'", TextView.class);
    target.mFollowedCountText = Utils.findRequiredViewAsType(source, R.id.header_topic_followed_count, "field 'mFollowedCountText'", TextView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mCoverBg = Utils.findRequiredView(source, R.id.cover_bg, "field 'mCoverBg'");
    // The floating refresh view is optional, so the field is null in layouts without
    // topic_refresh.
    target.mFabRefreshView = Utils.findOptionalViewAsType(source, R.id.topic_refresh, "field 'mFabRefreshView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicDetailRootFragment target = this.target;
    // A second unbind, or an unbind after a failed constructor, fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any re-entry sees the binding as already cleared.
    this.target = null;

    target.mPagerTabLayout = null;
    target.mTopBar = null;
    target.mStickyNavLayout = null;
    target.mTopicDetailTitleBar = null;
    target.mIcon = null;
    target.mBarTitleText = null;
    target.mBarFollowBtn = null;
    target.mBigBg = null;
    target.mHeaderFollowBtn = null;
    target.mHeaderTitleText = null;
    target.mSubtitleText = null;
    target.mFollowedCountText = null;
    target.mTabLayout = null;
    target.mDivider = null;
    target.mCoverBg = null;
    target.mFabRefreshView = null;

    // Removing the listener drops the anonymous class's captured reference to the fragment from
    // the button.
    viewHeaderFollowBtn.setOnClickListener(null);
    viewHeaderFollowBtn = null;
  }
}
