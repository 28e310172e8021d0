/*
 * State shared between a feed list fragment and its card renderers. The list writes each LiveData
 * and others observe it, and the list key names the path the list was loaded from.
 */
package com.pt.leo.ui.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of one feed list: the last visible row while it is shown (the home tab turns into a
 * refresh button past row 2), whether it is shown, and the list's path, which a card's detail
 * pages through.
 */
public class FeedListViewModel extends ViewModel {
    private final MutableLiveData<Integer> mCurrentItemPosition = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mFragmentVisibleState = new MutableLiveData<>();
    private String mListKey;

    public LiveData<Integer> getCurrentItemPositionLiveData() {
        return mCurrentItemPosition;
    }

    public void setCurrentItemPositionLiveData(int position) {
        Integer old = mCurrentItemPosition.getValue();
        // An equal position is dropped, so observers are not woken while the same row stays last;
        // the first value is always set.
        if (old == null || old != position) {
            mCurrentItemPosition.setValue(position);
        }
    }

    public LiveData<Boolean> getFragmentVisibleState() {
        return mFragmentVisibleState;
    }

    public void setFragmentVisibleState(boolean visible) {
        mFragmentVisibleState.setValue(visible);
    }

    public String getListKey() {
        return mListKey;
    }

    public void setListKey(String listKey) {
        mListKey = listKey;
    }
}
