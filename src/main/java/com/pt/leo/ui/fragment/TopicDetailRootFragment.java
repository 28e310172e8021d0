/*
 * Hosts the topic detail page: it takes the topic id and source from the launch URI, fetches the
 * topic, and fills both a large header and a compact top bar that StickyNavLayout switches between
 * through its hide callback. Two TopicDetailFragment tabs, recommended then newest, are built
 * lazily and receive the topic id through their arguments. Follow and unfollow requests go through
 * TopicDetailViewModel and, on success, redraw both follow buttons. The floating refresh button
 * posts true to an activity-scoped RefreshViewModel, and the visible tab answers with false, which
 * ends the spin after a short delay. The title views of the top bar are assigned in onViewCreated
 * and must exist before initListener runs.
 */
package com.pt.leo.ui.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.api.model.Topic;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.ui.common.PagerTabLayout;
import com.pt.leo.ui.widget.LoadingButton;
import com.pt.leo.ui.widget.StickyNavLayout;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.NumberTextUtil;
import com.pt.leo.util.StatusBarUtil;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailRootFragment extends BaseFragment {
    public static final String FEED_CONTENT_TOPIC_NEWEST = "newest"; // 最新 话题url
    public static final String FEED_CONTENT_TOPIC_RECOMMENDED = "recommended"; // 推荐 话题url
    public static final String FEED_CONTENT_TOPIC_RECOMMENDED_VALUE = "2"; // 推荐 的 值
    private static final String TAG = "TopicDetailRootFragment";

    // 大背景
    @BindView(R.id.header_topic_background)
    SimpleDraweeView mBigBg;
    //header
    @BindView(R.id.header_topic_title)
    TextView mHeaderTitleText;
    @BindView(R.id.header_topic_desc)
    TextView mSubtitleText;
    @BindView(R.id.header_topic_followed_count)
    TextView mFollowedCountText;
    @BindView(R.id.header_follow_btn)
    LoadingButton mHeaderFollowBtn;
    @BindView(R.id.cover_bg)
    View mCoverBg;
    @BindView(R.id.divider)
    View mDivider;
    //topbar
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    /**
     * Not bound: it is created in onViewCreated by the top bar, and its icon switches between
     * white and black with the background and the hide callback.
     */
    QMUIAlphaImageButton mBackBtn;
    /**
     * These title views live in a separately inflated layout, so the bindings are optional and
     * onViewCreated assigns them from that layout.
     */
    @BindView(R.id.title_bar)
    @Nullable
    View mTopicDetailTitleBar;
    @BindView(R.id.title_topic_icon)
    @Nullable
    SimpleDraweeView mIcon;
    @BindView(R.id.title_topic_title)
    @Nullable
    TextView mBarTitleText;
    @BindView(R.id.title_follow_btn)
    @Nullable
    LoadingButton mBarFollowBtn;

    @BindView(R.id.topic_refresh)
    @Nullable
    protected ImageView mFabRefreshView;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    //pager
    @BindView(R.id.pager_tab_layout)
    PagerTabLayout mPagerTabLayout;

    //Layout
    @BindView(R.id.sticky_layout)
    StickyNavLayout mStickyNavLayout;

    private Topic mTopic;
    private TopicDetailViewModel mTopicDetailViewModel;
    /**
     * True when the topic has a background image; it decides the header styling and, in the hide
     * callback, whether the back icon turns white.
     */
    private boolean mHasBg;

    /**
     * Cached by getTopicId from the last path segment of the raw URI; also passed to each tab as
     * its topicId argument.
     */
    private String mTopicId;
    /**
     * The URI's source query parameter, filled together with mTopicId and sent with the exposure
     * event.
     */
    private String mSourceViewType;

    // frag的生命周期
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("TopicDetail");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // mSourceViewType is null until getTopicId has parsed the URI.
        AnalyticsAgent.onEvent(mContext, "topic_detail_page_exposure", mSourceViewType);
    }

    public static TopicDetailRootFragment newInstance(@Nullable Uri uri) {
        Bundle args = new Bundle();
        // A null URI is stored as an empty string, which getTopicId treats as no id and answers
        // with "".
        args.putString("raw_uri", uri != null ? uri.toString() : "");
        TopicDetailRootFragment fragment = new TopicDetailRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posted with a 400 ms delay when a tab reports refreshing false; a new refresh press removes
     * it so a running spin is not cut short.
     */
    private Runnable mDelayCancelFabAnimation = new Runnable() {
        @Override
        public void run() {
            if (mFabRefreshView != null) {
                mFabRefreshView.clearAnimation();
            }
        }
    };
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RefreshViewModel mRefreshViewModel;

    // 开始刷新动画
    private void startFabRefreshAnimation() {
        if (mFabRefreshView == null) {
            return;
        }
        // Drops any pending stop so a press shortly after a finished refresh keeps spinning.
        mFabRefreshView.removeCallbacks(mDelayCancelFabAnimation);
        Animation old = mFabRefreshView.getAnimation();
        // A spin that is still running is left as is instead of restarting from its first frame.
        if (old != null && !old.hasEnded()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        // Fill-after keeps the final frame until clearAnimation in mDelayCancelFabAnimation resets
        // the view.
        animation.setFillAfter(true);
        mFabRefreshView.startAnimation(animation);
    }

    private void initListener() {

        // Posting true lets the visible tab reload; the spin starts at once and ends only after
        // that tab posts false.
        mFabRefreshView.setOnClickListener(it -> {
            mRefreshViewModel.getRefreshState().postValue(true);
            startFabRefreshAnimation();
        });

        // 标题栏状态 初始化
        mStickyNavLayout.setHideCallback(new StickyNavLayout.HideCallback() {
            @Override
            public void show() {
                mIcon.setVisibility(View.VISIBLE);
                mBarTitleText.setVisibility(View.VISIBLE);
                mBarFollowBtn.setVisibility(View.VISIBLE);
                mBackBtn.setImageResource(R.drawable.ic_app_bar_back_black);
                StatusBarUtil.setColorNoTranslucent(getActivity(), getResources().getColor(R.color.white));
                StatusBarUtil.setLightMode(getActivity());
                mTopBar.setBackgroundColor(getResources().getColor(android.R.color.white));
            }

            @Override
            public void hide() {
                mIcon.setVisibility(View.GONE);
                mBarTitleText.setVisibility(View.GONE);
                mBarFollowBtn.setVisibility(View.GONE);
                // Without a background, the black back icon and light status bar set by show are
                // kept.
                if (mHasBg) {
                    mBackBtn.setImageResource(R.drawable.ic_app_bar_back_white);
                    StatusBarUtil.setDarkMode(getActivity());
                }
                StatusBarUtil.setColor(getActivity(), Color.TRANSPARENT, 0);
                mTopBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        });
    }

    private String getTopicId() {
        // Parsing happens only while mTopicId is empty, so a stored id is returned as is, while a
        // missing URI makes every call log and return "". For a URI whose path ends in /42 with
        // query source=feed, mTopicId becomes "42" and mSourceViewType becomes "feed".
        if (TextUtils.isEmpty(mTopicId)) {//默认拿url后面的id
            Bundle args = getArguments();

            if (args == null) {
                MyLog.i(TAG + " getTopicId args null");
                return "";
            }
            String uriStr = args.getString("raw_uri");

            if (TextUtils.isEmpty(uriStr)) {
                MyLog.i(TAG + " getTopicId uri null");
                return "";
            }
            Uri uri = Uri.parse(uriStr);
            mTopicId = uri.getLastPathSegment();
            mSourceViewType = uri.getQueryParameter("source");
        }
        return mTopicId;
    }

    /**
     * 加载两个切换的数据页面，推荐 和 最新。
     */
    private void loadPagerFragments() {
        Resources res = mContext.getResources();
        List<FragmentInfo> fragmentList = new ArrayList<>();
        // Index 0 is recommended and index 1 is newest; both use the short overload, so the
        // refresh, fab refresh and login flags are false.
        fragmentList.add(createChildFragment(res.getString(R.string.topic_recommended), FEED_CONTENT_TOPIC_RECOMMENDED));
        fragmentList.add(createChildFragment(res.getString(R.string.topic_newest), FEED_CONTENT_TOPIC_NEWEST));
        mPagerTabLayout.setup(getChildFragmentManager(), fragmentList, 0, true);
        // 首次进入默认展示推荐的fragment
        ViewPager viewPager = mPagerTabLayout.findViewById(R.id.view_pager);
        // Selects the recommended tab on first entry, matching the initial index passed to setup.
        viewPager.setCurrentItem(0);
    }

    private FragmentInfo createChildFragment(String title, String url) {
        return createChildFragment(title, url, false, false, false, TopicDetailFragment.class);

    }

    private FragmentInfo createChildFragment(String title, String url, boolean enableRefresh, boolean enableFabRefresh, boolean needLogin, Class<?> cls) {
        Bundle bundle = new Bundle();
        bundle.putString("param_url", url);
        // Each tab receives mTopicId as it stands when the tab is built; the value is filled only
        // by getTopicId.
        bundle.putString("topicId", mTopicId);
        bundle.putBoolean("enable_refresh", enableRefresh);
        bundle.putBoolean("enable_fab_refresh", enableFabRefresh);
        bundle.putBoolean("need_login", needLogin);
        // The title is passed both as the tab title and as the last FragmentInfo argument.
        return new FragmentInfo(title, cls, bundle, title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //顶栏初始为透明色
        mTopBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Starts with the white icon; the first topic response picks white or black depending on
        // whether the topic has a background.
        mBackBtn = mTopBar.addLeftImageButton(R.drawable.ic_app_bar_back_white, R.id.qmui_topbar_item_left_back);
        mBackBtn.setOnClickListener(v -> finishActivity());

        View titleView = LayoutInflater.from(view.getContext()).inflate(R.layout.topic_detail_topbar_title, mTopBar, false);
        mTopicDetailTitleBar = titleView.findViewById(R.id.title_bar);
        mTopicDetailTitleBar.setVisibility(View.VISIBLE);
        mIcon = titleView.findViewById(R.id.title_topic_icon);
        mBarTitleText = titleView.findViewById(R.id.title_topic_title);
        mBarFollowBtn = titleView.findViewById(R.id.title_follow_btn);
        // The bar button reuses the header's click handler, which redraws both buttons on success.
        mBarFollowBtn.setOnClickListener(v -> onFollowBtnClick(mBarFollowBtn));

        mTopBar.addLeftView(titleView, R.id.title_bar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getContext().getResources().getDimensionPixelOffset(R.dimen.app_bar_navigation_height)));
    }

    // 用lazy load，让onLazyInitView初始化监听和分页。
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // initListener must follow onViewCreated, which assigns the title views that its callbacks
        // use.
        initListener();
        loadPagerFragments();
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    private void finishActivity() {
        getActivity().finish();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        mRefreshViewModel = ViewModelProviders.of(getActivity()).get(RefreshViewModel.class);
        // Only false is acted on: the spin stops 400 ms after a tab reports that loading finished.
        mRefreshViewModel.getRefreshState().observe(this, refreshing -> {
            if (!refreshing) {
                if (mFabRefreshView == null) {
                    return;
                }
                mFabRefreshView.postDelayed(mDelayCancelFabAnimation, 400);
            }
        });
        mTopicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        // 从服务端请求话题数据
        if (mTopic == null) {
            MyLog.i(TAG + " topicId: " + getTopicId());

            // Each non-null topic redraws the top bar and the header. A null response is ignored
            // whether or not a topic is already shown, so the header stays unfilled if no topic
            // ever arrives.
            mTopicDetailViewModel.requestTopicDetail(getTopicId()).observe(this, (topic) -> {
                boolean firstLoad = mTopic == null;
                if (topic == null && mTopic == null) {
                    return; // 没数据刷新
                }
                if (topic == null) {
                    return;
                }
                mTopic = topic; // 将请求到的service端的topic对象赋值

                if (firstLoad) { //第一次加载
                    // Only the first topic sets the back icon and later updates keep it, while
                    // bindHeader still recomputes mHasBg each time.
                    mHasBg = !TextUtils.isEmpty(topic.background);
                    mBackBtn.setImageResource(mHasBg ?
                            R.drawable.ic_app_bar_back_white : R.drawable.ic_app_bar_back_black);
                }

                bindTopBar(topic);
                bindHeader(topic);
                // Gives StickyNavLayout the top bar's measured height, read again on each topic
                // update.
                mStickyNavLayout.setTagHeight(mTopBar.getMeasuredHeight());

            });
        }
    }

    private void bindHeader(Topic topic) {
        Resources res = mContext.getResources();
        mHeaderTitleText.setText(topic.topicName);
        mSubtitleText.setText(topic.topicDesc);
        mFollowedCountText.setText(res.getString(R.string.topic_followed_count, NumberTextUtil.formatNumberText(topic.fansNum)));

        // The hide callback reads this value, so its back icon and status bar choices follow the
        // latest topic.
        mHasBg = !TextUtils.isEmpty(topic.background);
        if (mHasBg) {
            mCoverBg.setVisibility(View.VISIBLE);
            mDivider.setBackground(getResources().getDrawable(R.color.white));
            StatusBarUtil.setColor(getActivity(), Color.TRANSPARENT, 0);
            mHeaderTitleText.setTextAppearance(mContext, R.style.TextAppearance_T1_W);
            mSubtitleText.setTextAppearance(mContext, R.style.TextAppearance_T3_6);
            mFollowedCountText.setTextAppearance(mContext, R.style.TextAppearance_T3_3);
            mBigBg.setImageURI(topic.background);
        } else {
            mCoverBg.setVisibility(View.GONE);
            mDivider.setBackground(getResources().getDrawable(R.color.feed_item_divider_color));
            StatusBarUtil.setColorNoTranslucent(getActivity(), getResources().getColor(R.color.white));
            StatusBarUtil.setLightMode(getActivity());
            mHeaderTitleText.setTextAppearance(mContext, R.style.TextAppearance_T1);
            mSubtitleText.setTextAppearance(mContext, R.style.TextAppearance_T3_5);
            mFollowedCountText.setTextAppearance(mContext, R.style.TextAppearance_T3_1);
            mBigBg.setImageResource(R.color.white);
        }
        // The header button is made visible only after its text, style and background have been
        // set from topic.followed.
        updateFollowBtn(topic.followed);
        mHeaderFollowBtn.setVisibility(View.VISIBLE);
    }

    // 关注按钮点击
    @OnClick(R.id.header_follow_btn)
    protected void onFollowBtnClick(LoadingButton button) {
        // The local copy keeps the null check valid. The callbacks write and redraw mTopic, which
        // may be a newer topic by then.
        Topic topic = mTopic;
        if (topic == null || mTopicDetailViewModel == null) {
            return;
        }
        // Unfollow needs no login check. Follow first goes through NavigationHelper.checkLogin and
        // does nothing further when that returns false.
        if (topic.followed) { // 如果关注了就取消，反之关注
            button.startLoading();
            // Loading stops on either result. mTopic and both buttons change only on success, and
            // a failure shows a toast.
            mTopicDetailViewModel.cancelFollowedTopic().observe(this, success -> {
                button.stopLoading();
                if (success) { // 请求到的结果为 true才更新为取消关注
                    mTopic.followed = false;
                    bindTopBar(mTopic);
                    updateFollowBtn(false);
                } else {
                    ToastHelper.show(mContext, R.string.topic_followed_failed, Toast.LENGTH_LONG);
                }
            });
        } else {
            if (NavigationHelper.checkLogin(mContext)) {
                button.startLoading();
                mTopicDetailViewModel.followTopic().observe(this, success -> {
                    button.stopLoading();
                    if (success) {
                        mTopic.followed = true;
                        bindTopBar(mTopic);
                        updateFollowBtn(true);
                    } else {
                        ToastHelper.show(mContext, R.string.topic_follow_failed, Toast.LENGTH_LONG);
                    }
                });
            }
        }
    }

    /**
     * Uses the same text, style and background mapping as bindTopBar, so for one followed value
     * the header and bar buttons match.
     */
    private void updateFollowBtn(boolean followed) {
        Resources res = mContext.getResources();
        String text = res.getString(
                followed ? R.string.topic_followed : R.string.topic_follow
        );
        int textAppearance = followed ?
                R.style.TextAppearance_T3_1_3 : R.style.TextAppearance_T3_1_2;
        Drawable background = res.getDrawable(
                followed ? R.drawable.bg_button_followed : R.drawable.bg_button
        );
        mHeaderFollowBtn.setButton(text, textAppearance, background);
    }

    private void bindTopBar(Topic topic) {
        // A null topic leaves the bar unchanged.
        if (topic == null) {
            return;
        }
        mIcon.setImageURI(topic.icon);
        mBarTitleText.setText(topic.topicName);

        boolean followed = topic.followed;
        Resources resources = getResources();
        String text = resources.getString(followed ? R.string.topic_followed : R.string.topic_follow);
        int textAppearance = followed ? R.style.TextAppearance_T3_1_3 : R.style.TextAppearance_T3_1_2;
        Drawable drawable = resources.getDrawable(followed ? R.drawable.bg_button_followed : R.drawable.bg_button);
        mBarFollowBtn.setButton(
                text,
                textAppearance,
                drawable
        );
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_topic_detail_root;
    }
}
