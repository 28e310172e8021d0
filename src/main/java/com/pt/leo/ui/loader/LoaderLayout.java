/*
 * Connects an ItemModelLoader to a pull-to-refresh layout. bind observes the loader's rows, a pull
 * or startLoad begins a load, and updateState moves the layout between loading and finished.
 * mHasContent, set from each posted list, decides at finish whether the empty view appears. The
 * loader decides whether that view shows the failed or the empty picture and text. showContentView
 * and hideContentView are hooks for subclasses to show the rows. bind must come before startLoad,
 * which reads mLoader.
 */
package com.pt.leo.ui.loader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.pt.leo.R;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.widget.EmptyView;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * Pull-to-refresh layout that shows what an ItemModelLoader loads: the content, or the empty
 * view when there is nothing (or the load failed), with a skeleton while the first load runs.
 * States for updateState: 0 loading, 2 load ended (done, failed or cancelled).
 */
public class LoaderLayout extends SmartRefreshLayout {
    /**
     * Stays null unless set outside this class; showSkeletonScreen and updateState check for that.
     */
    protected EmptyView mEmptyView;
    protected ItemModelLoader mLoader;
    private boolean mSkeletonEnabled;
    /**
     * Whether the last posted list had rows; false until the first list arrives.
     */
    private boolean mHasContent;
    private int mEmptyImage;
    private int mErrorImage;
    private String mEmptyText;
    private String mErrorText;

    public LoaderLayout(@NonNull Context context) {
        this(context, null);
    }

    public LoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        MaterialHeader header = new MaterialHeader(context);
        header.setColorSchemeColors(getResources().getColor(R.color.app_theme_color));
        setRefreshHeader(header);
        // The layout's own footer loading is turned off.
        setEnableLoadMore(false);
        // A pull always reloads from the first page.
        setOnRefreshListener(layout -> startLoad(true));
    }

    public LoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed on, so this behaves like the two-argument constructor.
        this(context, attrs);
    }

    /** The pictures (0 = none) and texts (null = the default) of the empty and the failed list. */
    public void setEmptyViewData(@DrawableRes int emptyImage, @DrawableRes int errorImage, String emptyText, String errorText) {
        mEmptyImage = emptyImage;
        mErrorImage = errorImage;
        mEmptyText = emptyText;
        mErrorText = errorText;
    }

    public void enableSkeletonScreen(boolean enable) {
        mSkeletonEnabled = enable;
    }

    public void showSkeletonScreen() {
        // Only hides the empty view. Whether the skeleton is enabled is checked by the caller,
        // updateState.
        if (mEmptyView != null) {
            mEmptyView.hide();
        }
    }

    public void hideSkeletonScreen() {
    }

    /** Shows each list the loader posts while owner is started. */
    public void bind(ItemModelLoader loader, LifecycleOwner owner) {
        mLoader = loader;
        // The cast is unchecked because loader is a raw type.
        loader.getDataLiveData().observe(owner, items -> onDataChanged((List<BaseItemModel>) items));
    }

    /** Loads through the bound loader; reset reloads from the first page. */
    public void startLoad(boolean reset) {
        updateState(0);
        mLoader.start(reset);
        // Example: start(false) with data already present begins no load, and no new list may
        // arrive to end the refresh, so the finished state is set here.
        if (!mLoader.isLoading()) {
            // nothing to load: the list stays as it is
            updateState(2);
        }
    }

    public boolean isLayoutInRefreshing() {
        return isRefreshing();
    }

    public void updateState(int state) {
        if (state == 0) {
            // The skeleton appears only when there are no rows, never over rows already shown.
            if (mSkeletonEnabled && !mHasContent) {
                showSkeletonScreen();
            }
            return;
        }
        finishRefresh();
        hideSkeletonScreen();
        if (!mHasContent && mEmptyView != null) {
            // With no loader bound, the empty view takes the failed look.
            boolean failed = mLoader == null || mLoader.isLoadFailed();
            mEmptyView.show(failed, failed ? mErrorText : mEmptyText, failed ? mErrorImage : mEmptyImage);
        }
    }

    private void onDataChanged(List<BaseItemModel> items) {
        // A null and an empty list both count as no content.
        mHasContent = items != null && !items.isEmpty();
        if (mHasContent) {
            mEmptyView.hide();
            showContentView(items);
        } else {
            hideContentView();
        }
        // Every posted list ends the refresh, whether or not it had rows.
        updateState(2);
    }

    protected void hideContentView() {
    }

    protected void showContentView(List<BaseItemModel> items) {
    }
}
