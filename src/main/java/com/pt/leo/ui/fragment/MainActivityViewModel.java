/*
 * Holds state that fragments in one activity share through a common view model: the top-tab feed
 * fragment that is currently visible, the selected bottom-tab position, and whether a dialog is
 * showing. Every setter uses setValue, so it must run on the main thread.
 */
package com.pt.leo.ui.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MainActivityViewModel extends ViewModel {

    MutableLiveData<FeedListFragment> mTopTabFragmentLiveData = new MutableLiveData<>();
    /**
     * Starts at -1 until a bottom-tab position is set.
     */
    MutableLiveData<Integer> mBottomTabPositionLiveData = new MutableLiveData<>(-1);

    /**
     * Starting at false means readers that unbox getValue(), such as
     * MainFeedListFragment.supportAutoPlay, never get null.
     */
    MutableLiveData<Boolean> mShowingDialog = new MutableLiveData<>(false);

    public MutableLiveData<Boolean> getShowingDialogLiveData() {
        return mShowingDialog;
    }

    public void setShowingDialog(boolean showingDialog) {
        mShowingDialog.setValue(showingDialog);
    }

    public MutableLiveData<FeedListFragment> getTopTabFragmentLiveData() {
        return mTopTabFragmentLiveData;
    }

    public void setTopTabFragmentLiveData(FeedListFragment fragment) {
        mTopTabFragmentLiveData.setValue(fragment);
    }

    public MutableLiveData<Integer> getBottomTabPositionLiveData() {
        return mBottomTabPositionLiveData;
    }

    public void setBottomTabPositionLiveData(int position) {
        mBottomTabPositionLiveData.setValue(position);
    }


}
