/*
 * Home feed screen: a tabbed pager of five child feed lists, each built with its request path and
 * flags packed into its arguments. The tab to open comes from the "raw_uri" argument, which the
 * nested factory maps to an index in onCreate, and again in onNewBundle when the fragment is
 * reused with new arguments. A page-change listener keeps mCurrentPageIndex in step with the
 * pager. getDefaultTabIndex reports that index, and scrollToHeader uses it to reach the visible
 * child.
 */
package com.pt.leo.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 feeds list
 */
public class ContentFeedFragment extends PagerTabFragment implements ScrollRefreshListener {
    private static final String TAG = "ContentFeedFragment";

    /**
     * With null args the arguments stay unset, so onCreate later falls back to the recommend tab
     * because the uri stays null.
     */
    public static ContentFeedFragment newInstance(Bundle args) {
        ContentFeedFragment fragment = new ContentFeedFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The recommend tab; onCreate overwrites it from the request uri.
     */
    private int mCurrentPageIndex = ContentFeedFragmentFactory.FRAGMENT_INDEX_RECOMMEND;

    /**
     * This is the last uri parsed from arguments, and it keeps its earlier value when no arguments
     * are present.
     */
    private Uri mRequestUri;

    @BindView(R.id.chart)
    View mChart;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArgs();
        // The index is set here, before any view exists, so getDefaultTabIndex already reports the
        // requested tab.
        mCurrentPageIndex = parseTargetIndex();
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        parseArgs();
        int targetIndex = parseTargetIndex();
        // The pager only switches when the requested tab differs; for example, a uri whose third
        // segment is "video" while on recommend moves the pager from index 1 to 2.
        if (mCurrentPageIndex != targetIndex) {
            setCurrentFragmentIndex(targetIndex);
            mCurrentPageIndex = targetIndex;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        AnalyticsAgent.onEvent(mContext, "main_tab_page_exposure", "content_feed");
    }

    private void parseArgs() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        mRequestUri = Uri.parse(args.getString("raw_uri"));
    }

    private int parseTargetIndex() {
        return ContentFeedFragmentFactory.getTabIndex(mRequestUri);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPagerTabLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index in step with user swipes, so a later scrollToHeader targets the
                // tab on screen.
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The chart button logs a click event and then opens its feed screen.
        mChart.setOnClickListener(v -> {
            AnalyticsAgent.onEvent(mContext, "god_comment_feed_chart_click", "god_comment_feed_chart_click");
            NavigationHelper.showGodCommentFeedActivity(getContext());
        });
    }

    @Override
    protected int getDefaultTabIndex() {
        return mCurrentPageIndex;
    }

    @Override
    protected List<FragmentInfo> createChildFragments() {
        // List order defines tab positions and must match the factory constants below: follow 0,
        // recommend 1, video 2, picture 3, article 4. Only the follow tab requires login. Follow
        // and recommend use their own fragment classes, and the last three share
        // MainFeedListFragment.
        List<FragmentInfo> fragmentInfos = new ArrayList<>();
        //首页-关注 列表
        fragmentInfos.add(createChildFragment(R.string.feed_tab_follow, createFragmentArgs("/content/followedContent", true, true), FollowFeedListFragment.class));
        //首页-推荐 列表
        fragmentInfos.add(createChildFragment(R.string.feed_tab_recommend, createFragmentArgs("/content/recommend"), RecommendFeedListFragment.class));
        //首页-视频 列表
        fragmentInfos.add(createFeedListFragment(R.string.feed_tab_video, createFragmentArgs("/content/videoList")));
        //首页-图文列表
        fragmentInfos.add(createFeedListFragment(R.string.feed_tab_picture, createFragmentArgs("/content/pictureList")));
        //首页-文章列表
        fragmentInfos.add(createFeedListFragment(R.string.feed_tab_text, createFragmentArgs("/content/articleList")));
        return fragmentInfos;
    }

    private Bundle createFragmentArgs(String url) {
        // The default flags turn the floating refresh button on and require no login.
        return createFragmentArgs(url, true, false);
    }

    private Bundle createFragmentArgs(String url, boolean enableFabRefresh, boolean needLogin) {
        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putBoolean("enable_fab_refresh", enableFabRefresh);
        args.putBoolean("need_login", needLogin);
        return args;
    }

    private FragmentInfo createFeedListFragment(@StringRes int titleRes, Bundle args) {
        return createChildFragment(titleRes, args, MainFeedListFragment.class);
    }

    private FragmentInfo createChildFragment(@StringRes int titleRes, Bundle args, Class<?> clsFragment) {
        String title = getResources().getString(titleRes);
        // The title is passed both as the first and as the fourth FragmentInfo argument.
        return new FragmentInfo(title, clsFragment, args, title);
    }

    public void scrollToRecommendTop() {
        MyLog.d(TAG + " scrollToRecommendTop");
        // Selects the recommend tab, then asks the current child to jump to its top without
        // animation.
        this.setCurrentFragmentIndex(ContentFeedFragmentFactory.FRAGMENT_INDEX_RECOMMEND);  // 切换到推荐列表
        this.scrollToHeader(false);
    }

    @Override
    public void scrollToHeader(boolean smooth) {
        MyLog.d(TAG, "scrollToHeader: " + smooth);
        // The bounds check ignores an index outside the built tabs, and a child that is not a
        // ScrollRefreshListener is skipped without effect.
        if ((mCurrentPageIndex >= 0) && (mCurrentPageIndex < mFragmentInfos.size())) {
            Fragment fragment = mFragmentInfos.get(mCurrentPageIndex).fragment;
            if (fragment instanceof ScrollRefreshListener) {
                ((ScrollRefreshListener) fragment).scrollToHeader(smooth);
            }
        }
    }

    // 根据请求 uri 解析需要切入的子页的tab下标
    public static class ContentFeedFragmentFactory {
        private static final int FRAGMENT_INDEX_FOLLOW = 0;
        private static final int FRAGMENT_INDEX_RECOMMEND = 1;
        private static final int FRAGMENT_INDEX_VIDEO = 2;
        private static final int FRAGMENT_INDEX_PICTURE = 3;
        private static final int FRAGMENT_INDEX_ARTICLE = 4;

        /**
         * Reads the third path segment as the tab name. For a path /a/b/video the segments are [a,
         * b, video], so the result is 2. A null uri, fewer than three segments, or an unknown name
         * all give the recommend tab.
         */
        public static int getTabIndex(Uri uri) {
            if (uri == null) {
                return FRAGMENT_INDEX_RECOMMEND;
            }
            final List<String> segments = uri.getPathSegments();
            if (segments.size() < 3) {
                return FRAGMENT_INDEX_RECOMMEND;
            } else {
                String tabName = segments.get(2);
                switch (tabName) {
                    case "follow":
                        return FRAGMENT_INDEX_FOLLOW;
                    case "recommend":
                        return FRAGMENT_INDEX_RECOMMEND;
                    case "video":
                        return FRAGMENT_INDEX_VIDEO;
                    case "picture":
                        return FRAGMENT_INDEX_PICTURE;
                    case "article":
                        return FRAGMENT_INDEX_ARTICLE;
                    default:
                        return FRAGMENT_INDEX_RECOMMEND;
                }
            }
        }
    }
}
