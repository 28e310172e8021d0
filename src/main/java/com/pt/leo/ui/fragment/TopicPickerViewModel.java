/*
 * Keeps one topic-picker loader for each view model, built lazily and reused across configuration
 * changes.
 */
package com.pt.leo.ui.fragment;

import androidx.lifecycle.ViewModel;

import com.pt.leo.repository.TopicPickerListRepository;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.TopicPickerListLoader;

public class TopicPickerViewModel extends ViewModel {
    private TopicPickerListRepository mTopicListRepository;
    private TopicPickerListLoader mTopicPickerLoader;

    /**
     * The repository and loader are created together on the first call, and every later call
     * returns that same loader.
     */
    public ItemModelLoader getLoader() {
        if (mTopicPickerLoader == null) {
            mTopicListRepository = new TopicPickerListRepository();
            mTopicPickerLoader = new TopicPickerListLoader(mTopicListRepository);
        }
        return mTopicPickerLoader;
    }

    @Override
    protected void onCleared() {
        // Stops the loader, if one was made, when the owning scope is destroyed.
        if (mTopicPickerLoader != null) {
            mTopicPickerLoader.stop();
        }
        super.onCleared();
    }
}
