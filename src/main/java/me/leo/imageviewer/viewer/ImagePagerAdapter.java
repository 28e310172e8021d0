/*
 * Feeds a ViewPager with pages that each show one image in a BigImageView backed by a Fresco image
 * view factory. For each item, the formatter supplies an origin URL and an optional thumbnail URL.
 * Every holder this adapter creates is kept in a list. The public helpers (image height, visible
 * height, vertical scroll check, scale and current view lookup) use that list to find the holder
 * whose recorded position equals the pager's current item. When no holder matches, they return 0,
 * false or null, or do nothing.
 */
package me.leo.imageviewer.viewer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.FloatRange;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.leo.imageviewer.R;
import me.leo.imageviewer.adapter.RecyclingPagerAdapter;
import me.leo.imageviewer.adapter.ViewHolder;
import me.leo.imageviewer.biv.fresco.FrescoImageViewFactory;
import me.leo.imageviewer.biv.indicator.ProgressIndicator;
import me.leo.imageviewer.biv.view.BigImageView;

/*
 * ImagePagerAdapter对Url的格式没有要求
 * */
public class ImagePagerAdapter<T> extends RecyclingPagerAdapter<ImagePagerAdapter.PagerItemViewHolder> {

    private Context mContext;
    private ViewPager mViewPager;
    private List<T> mImages;
    private ImageDataFormatter<T> mDataFormatter;
    private OnItemViewClickedListener mItemViewClickedListener;
    /**
     * Grows by one each time onCreateViewHolder runs; nothing in this class removes entries, so it
     * is searched by position rather than indexed.
     */
    private List<PagerItemViewHolder> mViewHolders;

    private FrescoImageViewFactory mImageViewFactory;

    public ImagePagerAdapter(Context context, ViewPager viewPager, ImageDataFormatter<T> formatter,
                             List<T> images, OnItemViewClickedListener itemClickListener) {
        mViewHolders = new ArrayList<>();

        mImageViewFactory = new FrescoImageViewFactory();
        mContext = context;
        mViewPager = viewPager;
        mDataFormatter = formatter;
        mImages = images;
        mItemViewClickedListener = itemClickListener;
    }

    public int getZoomedImageHeight() {
        PagerItemViewHolder holder = findCurrentViewHolder();
        if (holder == null) {
            return 0;
        }
        return holder.mImageView.getHeight();
    }

    public int getVisibleZoomedImageHeight() {
        PagerItemViewHolder holder = findCurrentViewHolder();
        if (holder == null) {
            return 0;
        }
        // Uses the scaled height, e.g. height 1000 with scaleY 0.6 gives 600; the int cast
        // truncates any fraction.
        return (int) (holder.mImageView.getHeight() * holder.mImageView.getScaleY());
    }

    public boolean canScrollVertically(int direction) {
        PagerItemViewHolder holder = findCurrentViewHolder();
        if (holder == null) {
            return false;
        }

        return holder.mImageView.canScrollVertically(direction);
    }

    public void scale(@FloatRange(from = 0.0f, to = 1.0f) float fraction) {
        PagerItemViewHolder holder = findCurrentViewHolder();
        if (holder == null) {
            return;
        }
        // The scale is the inverse of the fraction. A fraction of 0 leaves the image at full size,
        // 0.25 shrinks it to 0.75, and 1 shrinks it to 0.
        float scale = 1.0f - fraction;
        holder.mImageView.setScaleX(scale);
        holder.mImageView.setScaleY(scale);
    }

    private PagerItemViewHolder findCurrentViewHolder() {
        int index = mViewPager.getCurrentItem();
        if (index < 0) {
            return null;
        }

        // viewHolder 和 index 的映射关系可能已经被改变，所以需要重新从列表里面查找出来
        for (PagerItemViewHolder holder : mViewHolders) {
            // Holders are reused across positions, so the match relies on each holder's recorded
            // position; the first holder that matches wins.
            if (holder.mPosition == index) {
                return holder;
            }
        }

        return null;
    }

    public BigImageView findCurrentBigImageView() {
        PagerItemViewHolder holder = findCurrentViewHolder();
        return holder == null ? null : holder.mImageView;
    }


    @Override
    public int getItemCount() {
        // A null image list counts as empty, so the pager shows no pages.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public PagerItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_pager,
                parent, false);
        PagerItemViewHolder viewHolder = new PagerItemViewHolder(view);
        viewHolder.mImageView.setImageViewFactory(mImageViewFactory);
        // Registering the holder here is what lets findCurrentViewHolder see it later.
        mViewHolders.add(viewHolder);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(PagerItemViewHolder viewHolder, int position) {
        T data = mImages.get(position);
        String originImageUrl = mDataFormatter.formatImage(data);
        String thumbnailImageUrl = mDataFormatter.formatThumbnailImage(data);
        Uri originImage = Uri.parse(originImageUrl);
        // TextUtils.isEmpty is true for both null and "", so a missing thumbnail becomes
        // Uri.EMPTY. The origin URL is parsed as given.
        Uri thumbnailImage = TextUtils.isEmpty(thumbnailImageUrl) ? Uri.EMPTY : Uri.parse(thumbnailImageUrl);
        // 加载图片
        viewHolder.mImageView.showImage(thumbnailImage, originImage);
        // The listener field is read at click time, so a null listener just ignores clicks. The
        // position reported is the one captured when this page was bound.
        viewHolder.mImageView.setOnClickListener(v -> {
            if (mItemViewClickedListener != null) {
                mItemViewClickedListener.onItemViewClicked(v, position);
            }
        });

    }


    static class PagerItemViewHolder extends ViewHolder {
        BigImageView mImageView;

        public PagerItemViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.image);
            // The indicator shows a centred ProgressBar sized from a dimension resource. Its
            // callbacks are empty, so the bar is never updated with the loading progress.
            mImageView.setProgressIndicator(new ProgressIndicator() {
                @Override
                public View getView(BigImageView parent) {
                    ProgressBar bar = new ProgressBar(itemView.getContext());
                    int iconSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.image_loading_icon_size);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize);
                    params.gravity = Gravity.CENTER;
                    bar.setLayoutParams(params);
                    return bar;
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }


}
