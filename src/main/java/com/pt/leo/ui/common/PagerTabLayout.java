/*
 * A vertical LinearLayout that pairs a TabLayout with a ViewPager whose pages are fragments built
 * from FragmentInfo entries. After inflation it finds the two views, inflating its default content
 * first when it has no children. setup must be called once before the pass-through methods, since
 * they use the pager directly. Each page's fragment is written back into its FragmentInfo so the
 * host can reach it.
 */
package com.pt.leo.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pt.leo.R;
import com.pt.leo.ui.fragment.FragmentInfo;

import java.util.List;

/**
 * Tabs (R.id.tabs) over a pager (R.id.view_pager) of fragments. The two views are found among
 * its children, or inflated (pager_tab_layout_content) when it has none.
 */
public class PagerTabLayout extends LinearLayout {
    /**
     * Scale of the selected tab when tabAnimation is on; unselected tabs return to 1.
     */
    private static final float SELECTED_TAB_SCALE = 1.2f;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public PagerTabLayout(Context context) {
        this(context, null);
    }

    public PagerTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when the view is inflated from XML. An instance built with the
        // Context constructor never reaches this, and both views stay null.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.pager_tab_layout_content, this);
        }
        mTabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.view_pager);
    }

    /**
     * Shows the fragments of infos as tabs, starting on defaultIndex. With tabAnimation the
     * selected tab's title is shown larger.
     */
    public void setup(FragmentManager fragmentManager, List<FragmentInfo> infos, int defaultIndex, boolean tabAnimation) {
        // With a limit equal to the page count, no page is destroyed when the user swipes away
        // from it.
        mViewPager.setOffscreenPageLimit(infos.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                FragmentInfo info = infos.get(position);
                // Built through the manager's FragmentFactory from the class name, the same path
                // the manager uses to recreate fragments. The FragmentInfo's args become the
                // fragment's arguments.
                Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getContext().getClassLoader(), info.cls.getName());
                fragment.setArguments(info.args);
                return fragment;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Also reached for a fragment restored by the fragment manager, which getItem never made.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Points the FragmentInfo at the live page, whether it was just built or restored.
                infos.get(position).fragment = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return infos.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return infos.get(position).title;
            }
        });
        // The tabs take their titles from getPageTitle and stay in step with the pager in both
        // directions.
        mTabLayout.setupWithViewPager(mViewPager);
        if (tabAnimation) {
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Scales the whole tab view, so the title grows with it.
                    tab.view.animate().scaleX(SELECTED_TAB_SCALE).scaleY(SELECTED_TAB_SCALE);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.view.animate().scaleX(1f).scaleY(1f);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
        // No smooth scroll, so the first page appears without animation.
        mViewPager.setCurrentItem(defaultIndex, false);
        // Scaled directly because the listener may not fire for the starting tab: with
        // defaultIndex 0, that tab is already selected before the listener is added. An index with
        // no tab is skipped.
        if (tabAnimation && mTabLayout.getTabAt(defaultIndex) != null) {
            mTabLayout.getTabAt(defaultIndex).view.setScaleX(SELECTED_TAB_SCALE);
            mTabLayout.getTabAt(defaultIndex).view.setScaleY(SELECTED_TAB_SCALE);
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    /**
     * Scrolls smoothly, unlike the first selection in setup.
     */
    public void setCurrentItem(int index) {
        mViewPager.setCurrentItem(index);
    }
}
