/*
 * A Robolectric shadow whose only method answers true whatever the app configures, so every caller
 * that checks this experiment takes the path that needs no native library.
 */
package com.pt.leo;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for Fresco: Robolectric loads none of Fresco's native libraries, so the image
 * pipeline runs with its native code disabled (Java memory chunks and decoders).
 */
@Implements(ImagePipelineExperiments.class)
public class ShadowImagePipelineExperiments {
    @Implementation
    protected boolean isNativeCodeDisabled() {
        return true;
    }
}
