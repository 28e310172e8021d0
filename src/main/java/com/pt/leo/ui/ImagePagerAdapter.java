/*
 * Pages a list of images for a wrapping banner by adding one extra page at each end. Page 0 shows
 * the last image and page size+1 the first, so the pager can jump between a copy and its real
 * page. Each page is a new Fresco view built on demand, added to the container and removed when
 * the pager drops it. The page view itself serves as the pager's key object.
 */
package com.pt.leo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.api.model.Image;

import java.util.List;

/**
 * Banner pages: 1..size show the images, page 0 repeats the last one and page size+1 the first, so
 * the banner can wrap around.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<Image> mImages;
    private final Context mContext;

    public ImagePagerAdapter(List<Image> images, Context context) {
        mImages = images;
        mContext = context;
    }

    @Override
    public int getCount() {
        // With three images the count is 5: pages 1 to 3 are the images, and 0 and 4 are the
        // copies. The list must not be empty, since instantiateItem takes a modulo by its size.
        return mImages.size() + 2;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Shifts the page back by one: with 3 images, page 0 gives (0+2)%3 = 2, the last image;
        // page 1 gives 0; page 4 gives (4+2)%3 = 0, the first again.
        Image image = mImages.get((position + mImages.size() - 1) % mImages.size());
        SimpleDraweeView view = new SimpleDraweeView(mContext);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(image.url)
                .setAutoPlayAnimations(true)
                .build());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The pager matches pages by the very view returned from instantiateItem.
        return view == object;
    }
}
