/*
 * Static holder for a single FrescoImageLoader: initialize stores it, and imageLoader returns it,
 * null before initialize. BigImageView.showImage calls imageLoader() directly.
 */
package me.leo.imageviewer.biv;

import me.leo.imageviewer.biv.fresco.FrescoImageLoader;

/**
 * Holds the image loader that every BigImageView loads through. Set once at app start.
 */
public final class BigImageViewer {
    private static FrescoImageLoader sImageLoader;

    private BigImageViewer() {
    }

    public static void initialize(FrescoImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    public static FrescoImageLoader imageLoader() {
        return sImageLoader;
    }
}
