/*
 * Discovery screen: a tabbed pager holding a followed-topics list and a topic-group list, plus a
 * search button that opens the search activity. The "raw_uri" argument chooses the starting tab in
 * onCreate, and it can move the pager in onNewBundle. A page-change listener keeps
 * mCurrentPageIndex current for getDefaultTabIndex. The class also supplies its own root layout
 * and turns tab animation on for the base pager.
 */
package com.pt.leo.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends PagerTabFragment {

    /**
     * With null args the arguments stay unset, so the start tab becomes the hot-topic one.
     */
    public static DiscoveryFragment newInstance(Bundle args) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The hot-topic tab; onCreate overwrites it from the request uri.
     */
    private int mCurrentPageIndex = FragmentFactory.FRAGMENT_INDEX_HOT_TOPIC;

    private Uri mRequestUri;

    @BindView(R.id.search_icon)
    View mSearch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArgs();
        // The tab is chosen before any view exists, so getDefaultTabIndex already reports it.
        mCurrentPageIndex = parseTargetIndex();
    }

    /**
     * Reached through the view binding, which debounces repeated taps on the search icon.
     */
    @OnClick(R.id.search_icon)
    public void onSearch() {
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        parseArgs();
        int targetIndex = parseTargetIndex();
        // Nothing changes when the pager is already on the requested tab; for example, a third
        // segment of discovery_my_follow_topic while on tab 1 moves the pager to tab 0.
        if (mCurrentPageIndex != targetIndex) {
            setCurrentFragmentIndex(targetIndex);
            mCurrentPageIndex = targetIndex;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        AnalyticsAgent.onEvent(mContext, "main_tab_page_exposure", "discovery_tab");
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_pager_tab_discover;
    }

    @Override
    protected boolean hasTabAnimation() {
        return true;
    }

    private void parseArgs() {
        Bundle args = getArguments();
        // With no arguments, mRequestUri keeps its earlier value, which is null on first creation.
        if (args == null) {
            return;
        }

        mRequestUri = Uri.parse(args.getString("raw_uri"));
    }

    private int parseTargetIndex() {
        return FragmentFactory.getTabIndex(mRequestUri);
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
                // Tracks user swipes so the index always names the visible tab.
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getDefaultTabIndex() {
        return mCurrentPageIndex;
    }

    @Override
    protected List<FragmentInfo> createChildFragments() {
        Resources r = mContext.getResources();

        // Order sets the positions: index 0 is the followed-topic list and index 1 is the topic
        // groups, matching FragmentFactory's constants. The followed-topic list needs login. Both
        // tabs allow refresh, and neither shows the floating refresh button.
        List<FragmentInfo> fragmentInfos = new ArrayList<>();
        //为你推荐--已经关注的主题列表
        fragmentInfos.add(createChildFragment(r.getString(R.string.discovery_tab_follow), "/user/myTopic", true, false, true, TopicListFragment.class));
        //热门专题--发现新的主题
        fragmentInfos.add(createChildFragment(r.getString(R.string.discovery_tab_recommend), "/topic/topicGroup", TopicGroupFragment.class));
        return fragmentInfos;
    }

    private FragmentInfo createChildFragment(String tabTitle, String url, Class cls) {
        // The defaults turn refresh on and the floating refresh button off, and require no login.
        return createChildFragment(tabTitle, url, true, false, false, cls);
    }

    /**
     * Packs the request path and three flags into the child's arguments under fixed keys. The tab
     * title goes to FragmentInfo twice.
     */
    private FragmentInfo createChildFragment(String tabTitle, String url, boolean refreshable, boolean fabRefreshable, boolean needLogin, Class cls) {
        Bundle args = new Bundle();
        args.putString("param_url", url);
        args.putBoolean("enable_refresh", refreshable);
        args.putBoolean("enable_fab_refresh", fabRefreshable);
        args.putBoolean("need_login", needLogin);
        return new FragmentInfo(tabTitle, cls, args, tabTitle);
    }

    // 根据请求 uri 解析需要切入的子页的tab下标
    public static class FragmentFactory {
        private static final int FRAGMENT_INDEX_URL_FOLLOW_TOPIC = 0;
        private static final int FRAGMENT_INDEX_HOT_TOPIC = 1;

        /**
         * The third path segment picks the tab: discovery_my_follow_topic gives 0. A null uri,
         * fewer than three segments, discovery_topic, or any other name give 1.
         */
        public static int getTabIndex(Uri uri) {
            if (uri == null) {
                return FRAGMENT_INDEX_HOT_TOPIC;
            }
            final List<String> segments = uri.getPathSegments();
            if (segments.size() < 3) {
                return FRAGMENT_INDEX_HOT_TOPIC;
            } else {
                String tabName = segments.get(2);
                switch (tabName) {
                    case "discovery_my_follow_topic":
                        return FRAGMENT_INDEX_URL_FOLLOW_TOPIC;
                    case "discovery_topic":
                        return FRAGMENT_INDEX_HOT_TOPIC;
                    default:
                        return FRAGMENT_INDEX_HOT_TOPIC;
                }
            }
        }
    }
}
