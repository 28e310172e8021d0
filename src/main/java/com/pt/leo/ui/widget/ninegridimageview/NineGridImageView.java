/*
 * Shows up to nine images through an adapter and reuses the image views across data changes.
 * setImagesData trims the list to nine, grows the view pool only as needed and re-adds the first
 * count views as children. The child count then drives both measuring and layout. onMeasure picks
 * the single-image size or a grid of square cells and gives each child an exact size; onLayout
 * places children by index using those measured sizes. setAdapter must come before setImagesData,
 * since the adapter makes and fills the views.
 */
package com.pt.leo.ui.widget.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine images in a grid: three columns (two for four images), square cells that share the
 * width; a single image takes the size set by setSingleImgSize (a cell when none is set).
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;

    /**
     * Gap between cells in pixels: 4 dp, e.g. 12 px at density 3.
     */
    private final int mGap;
    private int mSingleImgWidth;
    private int mSingleImgHeight;
    private NineGridImageViewAdapter<T> mAdapter;
    private List<T> mImgDataList;
    /**
     * Pool of image views that survives setImagesData; only setAdapter empties it, so views made
     * by one adapter are not reused under another.
     */
    private final List<ImageView> mImageViews = new ArrayList<>();

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
        mImageViews.clear();
        removeAllViews();
    }

    /**
     * Shows the first nine images of the list through the adapter; null shows none.
     */
    public void setImagesData(List<T> list) {
        mImgDataList = list;
        int count = list == null ? 0 : Math.min(list.size(), MAX_COUNT);
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // The pool grows one view at a time: i counts up from 0, so i equals the pool size
            // exactly when no view exists yet for this slot.
            if (i == mImageViews.size()) {
                mImageViews.add(mAdapter.generateImageView(getContext()));
            }
            ImageView imageView = mImageViews.get(i);
            final int index = i;
            // The listener reads mImgDataList when tapped, so it passes whichever list was set
            // last, together with the index captured here.
            imageView.setOnClickListener(v -> mAdapter.onItemImageClick(getContext(), imageView, index, mImgDataList));
            addView(imageView);
            mAdapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    public void setSingleImgSize(int size) {
        setSingleImgSize(size, size);
    }

    public void setSingleImgSize(int width, int height) {
        mSingleImgWidth = width;
        mSingleImgHeight = height;
    }

    /**
     * A single image of width x height, scaled down to fit maxWidth.
     */
    public void setSingleImgSize(int width, int height, int maxWidth) {
        if (width > maxWidth) {
            // Keeps the aspect ratio with integer math: 1200 x 800 with maxWidth 600 gives 600 x
            // 400.
            height = height * maxWidth / width;
            width = maxWidth;
        }
        setSingleImgSize(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        // Three columns and two gaps share the width in every grid, so a four-image grid keeps the
        // same cell size with only two columns; example: width 312 and gap 12 give a cell of 96.
        int cell = (width - 2 * mGap) / 3;
        int height = 0;
        // The single-image path needs a width to have been set; otherwise one image falls through
        // to the grid and takes one cell.
        if (count == 1 && mSingleImgWidth > 0) {
            int w = Math.min(mSingleImgWidth, width);
            // Height scales with the width cap: a 400 x 300 single image in a 200 px wide view
            // becomes 200 x 150.
            int h = mSingleImgHeight * w / mSingleImgWidth;
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            height = h;
        } else if (count > 0) {
            // Ceiling division: 5 images in 3 columns give 2 rows, and 4 images in 2 columns give
            // 2 rows.
            int rows = (count + columns(count) - 1) / columns(count);
            height = rows * cell + (rows - 1) * mGap;
            int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        // Width always takes the full spec size whatever the mode, while height is the content
        // plus padding; with no children it is just the padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int columns = columns(count);
            int w = getChildAt(i).getMeasuredWidth();
            int h = getChildAt(i).getMeasuredHeight();
            // Positions step by the child's measured size plus the gap, so the same code places
            // grid cells and puts a lone single image at the top left.
            int left = getPaddingLeft() + (i % columns) * (w + mGap);
            int top = getPaddingTop() + (i / columns) * (h + mGap);
            getChildAt(i).layout(left, top, left + w, top + h);
        }
    }

    private static int columns(int count) {
        // Four images form a 2 x 2 block instead of a row of three plus a lone fourth.
        return count == 4 ? 2 : 3;
    }
}
