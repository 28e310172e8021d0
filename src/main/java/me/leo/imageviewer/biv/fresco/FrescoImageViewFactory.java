/*
 * Builds the SimpleDraweeView that BigImageView adds as its first child. FIT_CENTER keeps the
 * whole image visible at scale 1, which is the fitted size that BigImageView's pan limits compute.
 */
package me.leo.imageviewer.biv.fresco;

import android.content.Context;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Creates the Fresco view that a BigImageView shows its image in.
 */
public class FrescoImageViewFactory {

    public SimpleDraweeView createMainView(Context context) {
        SimpleDraweeView view = new SimpleDraweeView(context);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        return view;
    }
}
