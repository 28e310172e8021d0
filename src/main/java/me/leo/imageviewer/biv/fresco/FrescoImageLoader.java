/*
 * Wraps Fresco. with initializes the pipeline and returns a loader. loadImage builds a drawee
 * controller for one view from the original image and an optional low-res thumbnail request.
 */
package me.leo.imageviewer.biv.fresco;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads big images through Fresco.
 */
public final class FrescoImageLoader {

    private FrescoImageLoader() {
    }

    /**
     * Initialises Fresco with the given pipeline config.
     */
    public static FrescoImageLoader with(Context appContext, ImagePipelineConfig config) {
        // Must run before any loadImage, because Fresco.newDraweeControllerBuilder needs an
        // initialized Fresco.
        Fresco.initialize(appContext, config);
        return new FrescoImageLoader();
    }

    /**
     * Shows the thumbnail (none when it is Uri.EMPTY) until the original arrives; GIFs play.
     */
    public void loadImage(SimpleDraweeView view, Uri thumbnail, Uri origin, ControllerListener<ImageInfo> listener) {
        // Passing the view's current controller as the old one lets Fresco reuse it instead of
        // building a new controller for every image.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(origin))
                .setAutoPlayAnimations(true)
                .setControllerListener(listener)
                .setOldController(view.getController());
        if (!Uri.EMPTY.equals(thumbnail)) {
            builder.setLowResImageRequest(ImageRequest.fromUri(thumbnail));
        }
        // setController starts this load; the listener hears its final image or its failure.
        view.setController(builder.build());
    }
}
