/*
 * Hands numThreads straight to Fresco's DefaultExecutorSupplier and changes nothing else about its
 * executors.
 */
package com.pt.leo.api;

import com.facebook.imagepipeline.core.DefaultExecutorSupplier;

/**
 * Fresco's executors with a decode pool of numThreads threads; animated GIF frames are decoded on
 * that pool too.
 */
public class GifExecutorSupplier extends DefaultExecutorSupplier {

    public GifExecutorSupplier(int numThreads) {
        super(numThreads);
    }
}
