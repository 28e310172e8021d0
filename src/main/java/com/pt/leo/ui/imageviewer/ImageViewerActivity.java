/*
 * Shows a list of image URLs full-screen in a pager with a position label, and closes on a tap or
 * on a vertical drag-to-dismiss. showImageViewer() packs the URLs and start index into the intent,
 * and onCreate() builds the pager adapter from them. dispatchTouchEvent() sees every touch before
 * the children do. Once a drag starts, it cancels the children's gesture, moves the image through
 * dragTo() on each move, and on release either finishes or springs back. mDownX, mDownY and
 * mDragging carry that gesture's state between events.
 */
package com.pt.leo.ui.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.pt.leo.R;
import com.pt.leo.api.model.Image;

import java.util.ArrayList;

import me.leo.imageviewer.biv.view.BigImageView;
import me.leo.imageviewer.viewer.ImageDataFormatter;
import me.leo.imageviewer.viewer.ImagePagerAdapter;

/**
 * Full-screen image pager with the position on top. A tap closes it, and so does dragging the
 * current image up or down far enough while it is not zoomed in that direction.
 */
public class ImageViewerActivity extends Activity {
    private static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String EXTRA_START_POSITION = "start_position";

    private View mRootView;
    private TextView mPositionView;
    private ImagePagerAdapter<String> mAdapter;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    /**
     * Opens the viewer on images[startPosition]. The viewer grows out of sourceView when it is given.
     */
    public static void showImageViewer(Activity activity, ArrayList<Image> images, int startPosition, View sourceView) {
        // Only each image's URL travels in the intent; the viewer never sees the other Image
        // fields.
        ArrayList<String> urls = new ArrayList<>();
        for (Image image : images) {
            urls.add(image.url);
        }
        Intent intent = new Intent(activity, ImageViewerActivity.class)
                .putStringArrayListExtra(EXTRA_IMAGE_URLS, urls)
                .putExtra(EXTRA_START_POSITION, startPosition);
        // The scale-up starts from the source view's full bounds at offset 0,0; without a view,
        // options stay null and the default transition is used.
        Bundle options = sourceView == null ? null : ActivityOptionsCompat.makeScaleUpAnimation(
                sourceView, 0, 0, sourceView.getWidth(), sourceView.getHeight()).toBundle();
        activity.startActivity(intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_viewer);
        mRootView = findViewById(R.id.image_viewer_root);
        mPositionView = findViewById(R.id.image_viewer_position);
        ViewPager viewPager = findViewById(R.id.image_viewer_pager);
        // The system slop in pixels, the least movement before a move can count as a drag.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        mAdapter = new ImagePagerAdapter<>(this, viewPager, new ImageDataFormatter<String>() {
            @Override
            public String formatImage(String url) {
                // URLs load as given, and no thumbnail is supplied because formatThumbnailImage
                // returns null.
                return url;
            }

            @Override
            public String formatThumbnailImage(String url) {
                return null;
            }
        }, getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS), (v, position) -> finish());
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        int startPosition = getIntent().getIntExtra(EXTRA_START_POSITION, 0);
        // The label is set directly afterwards rather than relying on onPageSelected for the first
        // page.
        viewPager.setCurrentItem(startPosition, false);
        showPosition(startPosition);
    }

    private void showPosition(int position) {
        // Positions are zero-based, so index 2 of 5 images shows 3 and 5.
        mPositionView.setText(getString(R.string.image_viewer_position, position + 1, mAdapter.getCount()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are in screen space, so moving the image under the finger does
                // not shift them.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                // A mostly vertical one-finger move starts the drag, unless the zoomed image can
                // still scroll that way.
                if (!mDragging && ev.getPointerCount() == 1 && Math.abs(dy) > mTouchSlop
                        && Math.abs(dy) > 2 * Math.abs(ev.getRawX() - mDownX)
                        && !mAdapter.canScrollVertically(dy > 0 ? -1 : 1)) {
                    mDragging = true;
                    // Example: with slop 24, dy 60 and dx 20 pass both tests (60 > 24, 60 > 40).
                    // The copy turned into a cancel goes straight to super, not through this
                    // method, so the pager and image drop the gesture without resetting mDragging.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    dragTo(dy);
                    // Consumed, so the children see nothing more of this gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Released beyond a fifth of the image height: close; otherwise spring back.
                    if (Math.abs(ev.getRawY() - mDownY) > mAdapter.getVisibleZoomedImageHeight() / 5f) {
                        finish();
                    } else {
                        dragTo(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the current image with the finger, shrinking it and fading the background with the
     * distance.
     */
    private void dragTo(float dy) {
        BigImageView imageView = mAdapter.findCurrentBigImageView();
        // With no current image view nothing moves, but the gesture still counts as a drag.
        if (imageView == null) {
            return;
        }
        // Example: root height 2000 and dy 500 give a fraction of 0.25, scale(0.125) and alpha
        // 191; the fraction is capped at 1, where the background is fully clear.
        float fraction = Math.min(Math.abs(dy) / mRootView.getHeight(), 1f);
        imageView.setTranslationY(dy);
        mAdapter.scale(fraction / 2);
        // mutate() keeps the alpha change on this drawable rather than on state it may share with
        // others.
        mRootView.getBackground().mutate().setAlpha((int) (255 * (1 - fraction)));
    }
}
