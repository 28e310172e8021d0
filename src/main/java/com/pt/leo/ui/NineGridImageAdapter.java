/*
 * Adapts Image items to a nine-grid view. It builds one Fresco view per cell and loads each by
 * URL. A tap opens the image viewer on the whole list at the tapped index, with the tapped view
 * passed along. An optional placeholder drawable is shared by giving each cell its own copy.
 */
package com.pt.leo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.api.model.Image;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageViewAdapter;
import com.pt.leo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a comment's pictures in a NineGridImageView; a tap opens them in the image viewer.
 */
public class NineGridImageAdapter extends NineGridImageViewAdapter<Image> {
    private final Context mContext;
    /**
     * Null leaves the cells with no placeholder.
     */
    private Drawable mBackground;

    public NineGridImageAdapter(Context context) {
        mContext = context;
    }

    /**
     * The placeholder shown while a picture loads.
     */
    public void setBackgroundImage(Drawable background) {
        mBackground = background;
    }

    @Override
    protected ImageView generateImageView(Context context) {
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        if (mBackground != null) {
            // Each cell gets a new drawable from the shared constant state, so no two cells share
            // one drawable instance with its bounds and state.
            imageView.getHierarchy().setPlaceholderImage(mBackground.getConstantState().newDrawable());
        }
        return imageView;
    }

    @Override
    protected void onDisplayImage(Context context, ImageView imageView, Image image) {
        ((SimpleDraweeView) imageView).setImageURI(image.url);
    }

    @Override
    protected void onItemImageClick(Context context, ImageView imageView, int index, List<Image> list) {
        // The activity comes from the adapter's own context, not the one passed in. The list is
        // copied into an ArrayList before it is handed over.
        NavigationHelper.startImageViewerActivity(ViewUtil.findActivity(mContext), index, new ArrayList<>(list), imageView);
    }
}
