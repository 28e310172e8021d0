/*
 * Holds no state, so one instance may observe several owners. Events other than ON_PAUSE and
 * ON_DESTROY are ignored, and both act on the VideoPlayerManager singleton rather than on anything
 * tied to source.
 */
package com.pt.leo.video;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Pauses the shared player when its activity pauses and releases it when the activity is destroyed.
 */
public class VideoLifecycleObserver implements LifecycleEventObserver {
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            VideoPlayerManager.getInstance().pause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            VideoPlayerManager.getInstance().release();
        }
    }
}
