package com.pt.leo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;

import com.android.m.fragmentation.ISupportFragment;
import com.chaychan.library.BottomBarItem;
import com.chaychan.library.BottomBarLayout;
import com.chaychan.library.UIUtils;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.repository.MessageRepository;
import com.pt.leo.ui.activity.PublishPostActivity;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.ui.base.BaseSupportFragment;
import com.pt.leo.ui.widget.MyQMUIBottomSheet;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Leo start page
 * bottom tabs:content feed list & discovery & message & userinfo
 */
public class MainFragment extends BaseFragment {
    private static final String TAG = "MainFragment";
    //列表滚动位置超过该值时首页tab切换为刷新状态
    private static final int FEED_LIST_FRESH_STATE_TRIGGER_SIZE = 2;

    @BindView(R.id.bottom_navigation)
    BottomBarLayout mBottomBarLayout;

    private List<ISupportFragment> mFragments = new ArrayList<>();

    //底部tab的索引
    private static final int TAB_INDEX_HOME = 0;
    //保存当前tab的key
    private static final String KEY_PARAM_TAB_INDEX = "tab_index";
    private static final String KEY_RAW_URI = "raw_uri";
    private static final int TAB_INDEX_DISCOVERY = 1;
    private static final int TAB_INDEX_PUBLISH = 2;
    private static final int TAB_INDEX_MESSAGE = 3;
    private static final int TAB_INDEX_MY = 4;

    private int mCurrentTabIndex = TAB_INDEX_HOME;
    //当前tab在mFragments中对应的index
    private int mCurrentFragmentIndex;

    private MainActivityViewModel mMainFeedViewModel;
    private BottomBarItem mIndexBottomItem;

    private Uri mRequestUri;

    public static MainFragment newInstance(@Nullable Uri requestUri) {
        Bundle args = new Bundle();
        args.putString(KEY_RAW_URI, null != requestUri ? requestUri.toString() : "");
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance stores "" when no Uri is given, so an empty string here means "no deep
        // link". An explicit Uri wins over the tab saved in instance state.
        String rawUri = getArguments().getString(KEY_RAW_URI);
        if (!TextUtils.isEmpty(rawUri)) {
            mRequestUri = Uri.parse(rawUri);
            mCurrentTabIndex = MainFragmentFactory.getTabIndex(mRequestUri);
        } else if (null != savedInstanceState
                && savedInstanceState.containsKey(KEY_PARAM_TAB_INDEX)) {
            mCurrentTabIndex = savedInstanceState.getInt(KEY_PARAM_TAB_INDEX);
        }
        // This must follow the tab choice above, because setupTabFragments uses
        // mCurrentFragmentIndex to pick which root fragment is shown first.
        mCurrentFragmentIndex = getFragmentIndex(mCurrentTabIndex);
        initViewModel();
    }

    private void initViewModel() {
        mMainFeedViewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
        // switchMap re-subscribes whenever the top tab's feed fragment changes, so the home icon
        // always follows the scroll position of the feed currently shown.
        LiveData<Integer> topPositionLiveData = Transformations.switchMap(
                mMainFeedViewModel.getTopTabFragmentLiveData(), new Function<FeedListFragment, LiveData<Integer>>() {
                    @Override
                    public LiveData<Integer> apply(FeedListFragment feedListFragment) {
                        if (feedListFragment.getViewModel().getCurrentItemPositionLiveData().getValue() == null) {
                            // A feed that has no position yet emits nothing, so the plain home
                            // icon is set here by hand.
                            changeIndexBottomItem(true);       //尚无滚动位置时显示首页状态
                        }
                        return feedListFragment.getViewModel().getCurrentItemPositionLiveData();
                    }
                });

        topPositionLiveData.observe(this, position -> {
            // Past position 2 the home tab turns into a refresh button; at 2 or less it shows the
            // normal home icon.
            if (position > FEED_LIST_FRESH_STATE_TRIGGER_SIZE) {
                changeIndexBottomItem(false);
            } else if (position <= FEED_LIST_FRESH_STATE_TRIGGER_SIZE) {
                changeIndexBottomItem(true);
            }
        });
        // Leaving the home tab calls setHomeState(false). When the user comes back to home while
        // the feed is still scrolled past the trigger, the refresh look has to be applied again
        // here.
        mMainFeedViewModel.getBottomTabPositionLiveData().observe(this, position -> {
            if (position == TAB_INDEX_HOME) {
                if (topPositionLiveData != null && topPositionLiveData.getValue() != null
                        && topPositionLiveData.getValue() > FEED_LIST_FRESH_STATE_TRIGGER_SIZE) {
                    changeIndexBottomItem(false);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the current tab survives recreation. onCreate reads it back only
        // when no deep link Uri is present.
        outState.putInt(KEY_PARAM_TAB_INDEX, mCurrentTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        // A new deep link can switch tabs while this fragment stays alive. The target fragment
        // then receives the same arguments.
        mRequestUri = Uri.parse(args.getString(KEY_RAW_URI));
        int newTabIndex = MainFragmentFactory.getTabIndex(mRequestUri);
        int fragmentIndex = getFragmentIndex(newTabIndex);
        ISupportFragment targetFragment = getFragment(fragmentIndex);
        // When the target slot has no BaseFragment, for example when getFragment returns null,
        // neither the tab nor the arguments are handed on.
        if (!(targetFragment instanceof BaseFragment)) {
            return;
        }
        BaseFragment fragment = (BaseFragment) targetFragment;
        if (mCurrentTabIndex != newTabIndex) {
            mBottomBarLayout.setCurrentItem(newTabIndex);
            mCurrentTabIndex = newTabIndex;
            mCurrentFragmentIndex = fragmentIndex;
        }
        fragment.onNewBundle(args);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        View rootView = view.findViewById(R.id.fragment_container);
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTabFragments();
    }

    @Override
    public void onDestroyView() {
        // Clears the listener so tab clicks after the view is gone no longer reach this fragment.
        mBottomBarLayout.setOnItemSelectedListener(null);
        super.onDestroyView();
    }

    private void initViews() {
        setupBottomTabItems();
    }

    //state  true-表示首页， false-表示刷新首页
    public void changeIndexBottomItem(boolean state) {
        // The observers are registered in onCreate and can fire before onViewCreated has built the
        // bottom item, so this does nothing until the views exist.
        if (null == mIndexBottomItem || null == mIndexBottomItem.getImageView()
                || null == mIndexBottomItem.getTextView()) {
            return;
        }
        if (state) {
            setHomeState(true);
            return;
        }

        mIndexBottomItem.getImageView().setImageResource(R.drawable.ic_home_refresh);
        mIndexBottomItem.getTextView().setText(mContext.getString(R.string.tab_home_content_refresh));
        mIndexBottomItem.setSelectedIconResourceId(R.drawable.ic_home_refresh);
        mIndexBottomItem.setNormalIconResourceId(R.drawable.ic_home_refresh);
    }

    private void setupBottomTabItems() {
        mIndexBottomItem = createBottomBarItem(mContext, mContext.getString(R.string.tab_home_content),
                R.drawable.ic_home_normal, R.drawable.ic_home_selected, R.color.index_bottom_tab, true);
        // The order of addItem calls defines the tab positions 0 to 4 used by the TAB_INDEX_*
        // constants and by getFragmentIndex.
        mBottomBarLayout.addItem(mIndexBottomItem);
        mBottomBarLayout.addItem(createBottomBarItem(mContext, mContext.getString(R.string.tab_discover),
                R.drawable.ic_discover_normal, R.drawable.ic_discover_selected,
                R.color.index_bottom_tab, true));
        mBottomBarLayout.addItem(createBottomBarItem(mContext, "",
                R.drawable.bg_publish_btn, R.drawable.bg_publish_btn, android.R.color.transparent, false));
        mBottomBarLayout.addItem(createBottomBarItem(mContext, mContext.getString(R.string.tab_message),
                R.drawable.ic_message_normal, R.drawable.ic_message_selected,
                R.color.index_bottom_tab, true));
        mBottomBarLayout.addItem(createBottomBarItem(mContext, mContext.getString(R.string.tab_user_center),
                R.drawable.ic_profile_normal, R.drawable.ic_profile_selected,
                R.color.index_bottom_tab, true));

        mBottomBarLayout.setOnItemSelectedListener((bottomBarItem, lastPosition, currentPosition) -> {
            // Tabs can be selected before setupTabFragments runs in onActivityCreated. Until then
            // there is nothing to show or hide.
            if (mFragments.isEmpty()) {
                return;
            }
            MyLog.d("MainFragment onItemSelected: " + lastPosition + ","
                    + currentPosition);
            // The publish slot has no fragment. It returns before mCurrentTabIndex and
            // mCurrentFragmentIndex are updated, so the previous tab stays current, and the bar
            // selects it again once it has marked the publish item.
            if (currentPosition == TAB_INDEX_PUBLISH) {
                //发布按钮点击区域: 未登录提示登录，已登录选择发布类型
                mBottomBarLayout.post(() -> mBottomBarLayout.setCurrentItem(mCurrentTabIndex));
                if (NavigationHelper.checkLogin(getContext())) {
                    showSelectTypeDialog();
                }
                return;
            }
            //Home tab 重复点击时滑动到内容列表顶部
            if (lastPosition == currentPosition) {
                if(currentPosition == TAB_INDEX_HOME) onTabReselected();
            } else {
                mMainFeedViewModel.setBottomTabPositionLiveData(currentPosition);
                if (currentPosition != TAB_INDEX_HOME) {
                    setHomeState(false);
                }
                int fragmentIndex = getFragmentIndex(currentPosition);
                ISupportFragment toFragment = getFragment(fragmentIndex);
                ISupportFragment fromFragment = getFragment(mCurrentFragmentIndex);
                showHideFragment(toFragment, fromFragment);
                mCurrentFragmentIndex = fragmentIndex;    //当前 tab 对应的mFragments中的list index
            }
            // Set after the show/hide step, because that step compares against the old fragment
            // index.
            mCurrentTabIndex = currentPosition;
            if (currentPosition == TAB_INDEX_MESSAGE) {
                // Opening the message tab clears the unread state. The unread observer below then
                // hides the red point.
                MessageRepository.getInstance().updateMessageUnRead(false, 0);
            }
        });
        for (int i = 0; i < mBottomBarLayout.getChildCount(); i++) {
            // The publish item keeps its own layout. Only the regular tabs get the extra top
            // margin and padding.
            if (i == TAB_INDEX_PUBLISH) {
                continue;
            }

            BottomBarItem bottomBarItem = mBottomBarLayout.getBottomItem(i);
            bottomBarItem.setPadding(0, 0, 0, UIUtils.dip2Px(mContext, 6));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBarItem.getLayoutParams();
            params.topMargin = UIUtils.dip2Px(mContext, 10);
            bottomBarItem.setLayoutParams(params);
            bottomBarItem.getTextView().setPadding(0, UIUtils.dip2Px(mContext, -2), 0, 0);
        }
        MessageRepository.getInstance().getMessageUnreadLiveData().observe(this, messageUnread -> {
            if (null != messageUnread) {
                boolean showRedPoint = messageUnread.showRedPoint;
                MyLog.d("MainFragment message unread: " + messageUnread.showRedPoint);
                if (showRedPoint) {
                    mBottomBarLayout.showNotify(TAB_INDEX_MESSAGE);
                } else {
                    mBottomBarLayout.hideNotify(TAB_INDEX_MESSAGE);
                }
            }
        });
    }

    /**
     * Both branches reset the selected and normal icon ids to the home pair. This undoes the
     * refresh icons that changeIndexBottomItem(false) installed, so later selection changes draw
     * the home icons again.
     */
    private void setHomeState(boolean state) {
        if (state) {
            mIndexBottomItem.getImageView().setImageResource(R.drawable.ic_home_selected);
        } else {
            mIndexBottomItem.getImageView().setImageResource(R.drawable.ic_tab_home);
        }
        mIndexBottomItem.getTextView().setText(mContext.getString(R.string.tab_home_content));
        mIndexBottomItem.setSelectedIconResourceId(R.drawable.ic_home_selected);
        mIndexBottomItem.setNormalIconResourceId(R.drawable.ic_home_normal);
    }

    private BottomBarItem createBottomBarItem(Context context, String title, int normalIconResId,
                                              int selectedIconResId, int selectedColor, boolean showTitle) {
        BottomBarItem bottomBarItem = new BottomBarItem.Builder(context)
                .titleTextSize(TextUtils.isEmpty(title) ? 0 : 10)
                .titleNormalColor(R.color.black_50_transparent)
                .titleSelectedColor(selectedColor)
                .notifyPointBg(getResources().getDrawable(R.drawable.red_point_24px))
                .create(normalIconResId, selectedIconResId, title);

        // Zero width with weight 1 gives each of the five items an equal share of the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        params.gravity = Gravity.CENTER_VERTICAL;
        bottomBarItem.setLayoutParams(params);
        return bottomBarItem;
    }

    /**
     * tab重复点击
     */
    private void onTabReselected() {
        MyLog.d("MainFragment onTabReselected");
        ContentFeedFragment contentFeedFragment = findChildFragment(ContentFeedFragment.class);
        // Only scrolls to the header when the feed fragment exists and is visible to the user.
        if (!(null == contentFeedFragment || !contentFeedFragment.isSupportVisible())) {
            //首页重复选中且首页上面已经可见
            contentFeedFragment.scrollToHeader(true);
            return;
        }
    }

    private void setupTabFragments() {
        mFragments.clear();
        // After a restore, the child fragments already live in the fragment manager. Fetching them
        // again instead of creating new ones avoids duplicates. In both branches the list order
        // must match getFragmentIndex.
        ISupportFragment subFragment = findChildFragment(ContentFeedFragment.class);
        if (null == subFragment) {
            mFragments.add(ContentFeedFragment.newInstance(getArguments()));
            mFragments.add(DiscoveryFragment.newInstance(getArguments()));
            mFragments.add(MessageFragment.newInstance());
            mFragments.add(UserCenterFragment.newInstance());
            BaseSupportFragment[] fragments = new BaseSupportFragment[mFragments.size()];
            loadMultipleRootFragment(R.id.fragment_container, mCurrentFragmentIndex,
                    mFragments.toArray(fragments));
            // Only a fresh setup needs the bar synced. After a restore, the bar selection is not
            // touched here.
            mBottomBarLayout.setCurrentItem(mCurrentTabIndex);
        } else {
            // Fragment已恢复，直接取回已有实例
            mFragments.add(subFragment);
            mFragments.add(findChildFragment(DiscoveryFragment.class));
            mFragments.add(findChildFragment(MessageFragment.class));
            mFragments.add(findChildFragment(UserCenterFragment.class));
        }
    }

    private static final int REQUEST_PUBLISH_POST = 10000;

    private void startPublishPost(int publishType) {
        Intent intent = new Intent(getContext(), PublishPostActivity.class);
        intent.putExtra("param_pub_type", publishType);
        startActivityForResult(intent, REQUEST_PUBLISH_POST);
        getActivity().overridePendingTransition(R.anim.v_fragment_enter, R.anim.v_fragment_exit);
    }

    private void showSelectTypeDialog() {
        MyQMUIBottomSheet.BottomGridSheetBuilder builder = new MyQMUIBottomSheet.BottomGridSheetBuilder(getActivity());
        builder.setItemSheetsBg(R.drawable.bg_dialog_share_white)
                .addItem(R.drawable.publish_video_bg,
                        getResources().getString(R.string.publish_type_video), 1,
                        0)
                .addItem(R.drawable.publish_pic_bg,
                        getResources().getString(R.string.publish_type_picture), 2,
                        0)
                .addItem(R.drawable.publish_text_bg,
                        getResources().getString(R.string.publish_type_text), 3,
                        0)
                .setButtonText("").setFirstLineDivided(true)
                .setOnSheetItemClickListener(new MyQMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(MyQMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        // The item's tag is cast to int and used as the publish type. The addItem
                        // calls above pass 1, 2 and 3 for video, picture and text.
                        startPublishPost((int) itemView.getTag());
                    }
                });
        builder.build().show();
        TextView closeButton = builder.getBottomButton();
        if (null != closeButton) {
            closeButton.setBackground(getResources().getDrawable(R.drawable.index_publish_close));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
            params.width = mContext.getResources().getDimensionPixelSize(R.dimen.publish_dialog_close_icon_size);
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.publish_dialog_close_icon_size);
            int closeIconMargin = mContext.getResources().getDimensionPixelSize(R.dimen.publish_dialog_close_icon_margin_top_bottom);
            params.setMargins(0, closeIconMargin, 0, closeIconMargin);
            closeButton.setLayoutParams(params);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The unread hint is fetched again each time this fragment becomes visible.
        MessageRepository.getInstance().pullMessageUnreadHint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.i("MainFragment onActivityResult: " + requestCode + ","
                + resultCode);
        if (requestCode == REQUEST_PUBLISH_POST) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful publish, this switches to home and scrolls the feed to its
                // recommended top. Selecting home again would refresh the feed over the new post.
                if (mCurrentTabIndex != TAB_INDEX_HOME) {
                    mBottomBarLayout.setCurrentItem(TAB_INDEX_HOME);
                }
                ContentFeedFragment contentFeedFragment = findChildFragment(ContentFeedFragment.class);
                if (null != contentFeedFragment) {
                    contentFeedFragment.scrollToRecommendTop();
                } else {
                    MyLog.i("MainFragment onActivityResult: ContentFeedFragment is null");
                }
            } else {
                // Any other result selects the tab that was current before again.
                mBottomBarLayout.setCurrentItem(mCurrentTabIndex);
            }
        }
    }

    /**
     * Returns null for any index outside mFragments, including the -1 of the publish tab and any
     * index while the list is still empty, so callers must accept null.
     */
    private ISupportFragment getFragment(int index) {
        if (index < 0 || index >= mFragments.size()) {
            return null;
        }
        return mFragments.get(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, since this fragment may never have subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Maps a bottom tab position to an index in mFragments. The publish tab has no fragment, so it
     * maps to -1 and every tab after it shifts down by one: message (3) maps to 2, my (4) maps to
     * 3, while home (0) and discovery (1) keep their numbers.
     */
    private int getFragmentIndex(int tabIndex) {
        int fragmentIndex;
        if (tabIndex == TAB_INDEX_PUBLISH) {
            fragmentIndex = -1; //不会对应任何的Fragment
        } else if (tabIndex >= TAB_INDEX_PUBLISH) {
            fragmentIndex = tabIndex - 1;
        } else {
            fragmentIndex = tabIndex;
        }
        return fragmentIndex;
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.main_fragment;
    }

    public static class MainFragmentFactory {
        public static int getTabIndex(Uri uri) {
            if (null == uri) {
                return TAB_INDEX_HOME;
            }
            List<String> paths = uri.getPathSegments();
            // Only the second path segment selects the tab. For a path like "/main/message" the
            // segments are [main, message], which gives TAB_INDEX_MESSAGE (3). Fewer than two
            // segments, or an unknown name, gives the home tab.
            if (paths.size() >= 2) {
                String path = paths.get(1);
                switch (path) {
                    // The default label shares the "home" case, so any unrecognised segment falls
                    // through to the home tab.
                    default:
                    case "home":
                        break;
                    case "discovery":
                        return TAB_INDEX_DISCOVERY;
                    case "message":
                        return TAB_INDEX_MESSAGE;
                    case "my":
                        return TAB_INDEX_MY;
                }
            }
            return TAB_INDEX_HOME;
        }
    }
}
