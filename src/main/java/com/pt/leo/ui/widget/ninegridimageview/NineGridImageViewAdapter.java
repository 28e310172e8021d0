/*
 * Supplies the views a NineGridImageView shows: subclasses must load an item into a view, and they
 * may replace the default view factory or react to taps. The grid calls generateImageView only
 * when its pool needs a new view.
 */
package com.pt.leo.ui.widget.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Makes and fills the image views of a NineGridImageView.
 */
public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        // Grid cells are square, so CENTER_CROP fills each one and crops images of other shapes.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * The image at index of list was tapped.
     */
    protected void onItemImageClick(Context context, ImageView imageView, int index, List<T> list) {
    }
}
