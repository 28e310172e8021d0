/*
 * Inflates the layout id a subclass returns and binds it with ButterKnife in onCreateView, then
 * unbinds in onDestroyView, so bound fields are valid only between those two calls. The attached
 * context is kept in mContext. A page name set through setPageName is reported to AnalyticsAgent
 * as a page start or stop whenever visibility changes.
 */
package com.pt.leo.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pt.leo.analytics.AnalyticsAgent;

/**
 * Inflates getRootLayoutRes() and binds its views before onViewCreated. A page name, when set,
 * is reported to analytics while the page is visible.
 */
public abstract class BaseFragment extends BaseSupportFragment {
    protected Context mContext;
    private Unbinder mUnbinder;
    private String mPageName;

    protected abstract int getRootLayoutRes();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getRootLayoutRes(), container, false);
        // Binding here, before onViewCreated, lets subclasses use their bound fields there.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binder after use keeps a repeated onDestroyView from unbinding twice, and
        // the null check also covers a view that was never created.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    protected void setPageName(String pageName) {
        mPageName = pageName;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Nothing is reported when no page name was set; the same check guards the stop below.
        if (!TextUtils.isEmpty(mPageName)) {
            AnalyticsAgent.onPageStart(mPageName);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (!TextUtils.isEmpty(mPageName)) {
            AnalyticsAgent.onPageStop(mPageName);
        }
    }
}
