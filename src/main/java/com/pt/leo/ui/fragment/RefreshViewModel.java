/*
 * Only a shared MutableLiveData holder; its writers and readers live outside this class and read
 * true as a requested reload.
 */
package com.pt.leo.ui.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped refresh flag between the refresh button and the lists: true asks the visible
 * list to reload, the list posts false once the reload has ended.
 */
public class RefreshViewModel extends ViewModel {
    private final MutableLiveData<Boolean> mRefreshState = new MutableLiveData<>();

    public MutableLiveData<Boolean> getRefreshState() {
        return mRefreshState;
    }
}
