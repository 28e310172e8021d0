/*
 * Base for screens made of tabbed child fragments. On view creation it asks the subclass for the
 * tab list, keeps it in mFragmentInfos, and hands it to the PagerTabLayout along with the start
 * tab and the title animation flag. Subclasses override the hooks, which are read during
 * onViewCreated.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.ui.base.BaseFragment;
import com.pt.leo.ui.common.PagerTabLayout;

import java.util.List;

/**
 * Child fragments as tabs over a pager. The layout must hold a PagerTabLayout with id
 * pager_tab_layout; the default one also has the chart button (R.id.chart) beside the tabs.
 */
public abstract class PagerTabFragment extends BaseFragment {
    protected PagerTabLayout mPagerTabLayout;
    /**
     * Built anew each time the view is created; null before the first onViewCreated.
     */
    protected List<FragmentInfo> mFragmentInfos;

    protected abstract List<FragmentInfo> createChildFragments();

    protected int getDefaultTabIndex() {
        return 0;
    }

    /** True to show the selected tab's title larger. */
    protected boolean hasTabAnimation() {
        return false;
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_pager_tab;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPagerTabLayout = view.findViewById(R.id.pager_tab_layout);
        mFragmentInfos = createChildFragments();
        // The child fragment manager ties the tab fragments' lifecycle to this fragment.
        mPagerTabLayout.setup(getChildFragmentManager(), mFragmentInfos, getDefaultTabIndex(), hasTabAnimation());
    }

    protected void setCurrentFragmentIndex(int index) {
        // A call made before the view exists is dropped, not remembered.
        if (mPagerTabLayout != null) {
            mPagerTabLayout.setCurrentItem(index);
        }
    }
}
