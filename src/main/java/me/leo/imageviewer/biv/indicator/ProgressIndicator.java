/*
 * BigImageView adds getView's view once, calls onStart for each load, calls onProgress while
 * loading, and calls onFinish on success or failure.
 */
package me.leo.imageviewer.biv.indicator;

import android.view.View;

import me.leo.imageviewer.biv.view.BigImageView;

/**
 * Loading indicator of a BigImageView. Progress runs from 0 to 100.
 */
public interface ProgressIndicator {
    View getView(BigImageView parent);

    void onStart();

    void onProgress(int progress);

    void onFinish();
}
