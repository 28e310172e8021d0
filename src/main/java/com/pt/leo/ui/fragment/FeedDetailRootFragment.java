/*
 * Hosts the swipeable detail pages of one or more feed items. onCreate picks the source from the
 * args: a given item goes straight into mFeedItems, and otherwise a FeedDetailLoader is built.
 * onViewCreated subscribes to the loader's LiveData, and onItemsLoaded refills mFeedItems and
 * refreshes the pager. The adapter builds one FeedDetailItemFragment per position of mFeedItems,
 * and the page listener asks the loader for more items near the end of a list. DetailViewPager
 * works with the swipe-back activity by keeping drags to itself past the first page.
 */
package com.pt.leo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.ui.data.FeedItemModel;
import com.pt.leo.ui.loader.FeedDetailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of FeedDetailItemFragment pages. Its args are those of NavigationHelper.createDetailFragmentArgs:
 * with "feed_item" the item's page shows at once; with only "content_id" and "param_url" (its detail
 * path) the item is first fetched through a FeedDetailLoader. With "feed_list_key" as well, the pages
 * are the shared feed list of that key, starting at the item, and paging loads more of the list.
 */
public class FeedDetailRootFragment extends BaseFragment {
    private Bundle mArgs;
    private FeedDetailLoader mLoader;
    /**
     * Single source for the pager's count and pages; each load replaces it as a whole.
     */
    private final List<FeedItem> mFeedItems = new ArrayList<>();
    private boolean mIsListDetail;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    public static FeedDetailRootFragment newInstance(@Nullable Bundle args) {
        FeedDetailRootFragment fragment = new FeedDetailRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_feed_detail_root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments become an empty bundle, which leads to the loader branch with a null
        // path and id.
        mArgs = getArguments() != null ? getArguments() : new Bundle();
        String listKey = mArgs.getString("feed_list_key");
        // A list key wins over a given item.
        mIsListDetail = listKey != null;
        FeedItem feedItem = mArgs.getParcelable("feed_item");
        if (mIsListDetail) {
            // The list key takes the place the detail path has in the single-item branch, with the
            // last argument true.
            mLoader = new FeedDetailLoader(listKey, null, true);
        } else if (feedItem != null) {
            mFeedItems.add(feedItem);
        } else {
            mLoader = new FeedDetailLoader(mArgs.getString("param_url"), mArgs.getString("content_id"), false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.detail_pager);
        mAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Loads the next page of the list when the user reaches its last two items.
                if (mIsListDetail && position >= mFeedItems.size() - 2
                        && !mLoader.isLoading() && !mLoader.hasLoadedAllItems()) {
                    // With 10 items this fires on index 8 or 9; isLoading and hasLoadedAllItems
                    // keep a second request from starting while one runs or after the end.
                    mLoader.onLoadMore();
                }
            }
        });
        if (mLoader != null) {
            // Observed with the view's lifecycle, so a recreated view subscribes again and the old
            // observer is dropped.
            mLoader.getDataListLiveData().observe(getViewLifecycleOwner(), this::onItemsLoaded);
        }
    }

    private void onItemsLoaded(List<FeedItemModel> models) {
        // Read before clearing: only the first load may move the pager, so later loads keep the
        // user's position.
        boolean first = mFeedItems.isEmpty();
        mFeedItems.clear();
        for (FeedItemModel model : models) {
            mFeedItems.add(model.feedItem);
        }
        // The adapter reads mFeedItems directly, so it must be told after every refill.
        mAdapter.notifyDataSetChanged();
        // Jumps to the opened item, e.g. content_id at index 4 shows page 4 without animation;
        // with no match the pager stays on page 0.
        if (first && mIsListDetail) {
            String contentId = mArgs.getString("content_id");
            for (int i = 0; i < mFeedItems.size(); i++) {
                if (mFeedItems.get(i).id.equals(contentId)) {
                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    public boolean isListDetail() {
        return mIsListDetail;
    }

    public int getCurrentPosition() {
        // 0 before the view exists.
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    @Nullable
    public FeedItem getCurrentFeedItem() {
        int position = getCurrentPosition();
        // Null while the list is empty or shorter than the position.
        return position < mFeedItems.size() ? mFeedItems.get(position) : null;
    }

    /**
     * True while the activity is being closed by the swipe-back gesture, which leaves its content
     * moved aside.
     */
    public boolean isSwipeBackDismiss() {
        if (!(getActivity() instanceof BaseSwipeBackActivity)) {
            return false;
        }
        View content = ((BaseSwipeBackActivity) getActivity()).getSwipeBackLayout().getChildAt(0);
        // A positive translation means the gesture has dragged the content to the right.
        return content != null && content.getTranslationX() > 0;
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFeedItems.size();
        }

        /**
         * The opened item keeps the original args (reply anchor, animation tag); the other items of
         * a list get args of their own.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            FeedItem item = mFeedItems.get(position);
            Bundle args;
            // Compared by id with content_id, so the opened item's page keeps all the original
            // args, with feed_item set to the loaded object.
            if (item.id.equals(mArgs.getString("content_id"))) {
                args = new Bundle(mArgs);
                args.putParcelable("feed_item", item);
            } else {
                // Other items get new args; only the animation tag is carried over.
                args = NavigationHelper.createDetailFragmentArgs(item, null, mArgs.getString("video_animation_tag"));
            }
            return FeedDetailItemFragment.newInstance(args);
        }
    }

    /**
     * The pager keeps sideways drags to itself while it can page back, so that the activity's
     * swipe-back only takes them on the first page.
     */
    public static class DetailViewPager extends ViewPager {
        public DetailViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Only on ACTION_DOWN past the first page; on page 0 the parent may still intercept,
            // so a drag to the right can swipe the activity away.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getCurrentItem() > 0) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
