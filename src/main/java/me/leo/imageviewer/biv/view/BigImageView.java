/*
 * Frame layout holding a Fresco view from FrescoImageViewFactory and an optional progress view.
 * showImage loads through the BigImageViewer loader, whose listener records the image size and
 * ends the progress. Touches feed a ScaleGestureDetector and, when no pinch is running, a
 * GestureDetector. Both change the main view's scale and translation only through zoomTo and
 * panBy, which clamp them to the image's fitted size. setImageViewFactory must be called before
 * showImage or any touch, because mMainView is null until then.
 */
package me.leo.imageviewer.biv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import me.leo.imageviewer.biv.BigImageViewer;
import me.leo.imageviewer.biv.fresco.FrescoImageViewFactory;
import me.leo.imageviewer.biv.indicator.ProgressIndicator;

/**
 * Shows a thumbnail, then the original image, fitted to the view. Pinch or double tap zooms, a
 * drag pans the zoomed image, a single tap is a click.
 */
public class BigImageView extends FrameLayout {
    /**
     * Zoom is clamped to 1..3, so the image never shrinks below its fitted size.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private SimpleDraweeView mMainView;
    private ProgressIndicator mProgressIndicator;
    private View mProgressView;
    /**
     * Size of the loaded image, 0 until it is known.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Zoom applied to both axes of the main view, always within 1..MAX_SCALE once zoomTo has set
     * it.
     */
    private float mScale = 1f;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch scaling multiplies: at 2x, a step with factor 1.1 asks for 2.2, which
                // zoomTo then clamps.
                zoomTo(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes GestureDetector deliver the later scroll, tap
                // and double-tap events.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout, so the first tap of a double tap is not
                // taken as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to 1; otherwise the image zooms to 2.
                zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives distance as the previous position minus the current one,
                // so it is negated to move the image with the finger.
                panBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setImageViewFactory(FrescoImageViewFactory factory) {
        mMainView = factory.createMainView(getContext());
        // Fresco sets the progress bar drawable's level (0..10000) as the image loads.
        mMainView.getHierarchy().setProgressBarImage(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            protected boolean onLevelChange(int level) {
                if (mProgressIndicator != null) {
                    // level / 100 maps 0..10000 to 0..100 in whole steps; e.g. 4567 reports 45.
                    mProgressIndicator.onProgress(level / 100);
                }
                // Returning false reports that the drawable's look did not change, so no redraw
                // follows; the drawable only forwards the level.
                return false;
            }
        });
        // Index 0 keeps the image below the progress view, which showImage adds later.
        addView(mMainView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgressIndicator(ProgressIndicator progressIndicator) {
        mProgressIndicator = progressIndicator;
    }

    /**
     * Loads thumbnail (Uri.EMPTY for none), then origin, at the unzoomed size.
     */
    public void showImage(Uri thumbnail, Uri origin) {
        // Clearing the size makes the pan limits fall back to the view size until the new image
        // reports its own, and zooming to 1 then also resets the translation to 0.
        mImageWidth = 0;
        mImageHeight = 0;
        zoomTo(1f);
        if (mProgressIndicator != null) {
            // The indicator's view is created and added on the first load only, then reused.
            if (mProgressView == null) {
                mProgressView = mProgressIndicator.getView(this);
                addView(mProgressView);
            }
            mProgressView.setVisibility(VISIBLE);
            mProgressIndicator.onStart();
        }
        // Only the final image and a failure are handled, so a thumbnail shown first does not end
        // the progress.
        BigImageViewer.imageLoader().loadImage(mMainView, thumbnail, origin, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                mImageWidth = imageInfo.getWidth();
                mImageHeight = imageInfo.getHeight();
                onLoadFinished();
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                onLoadFinished();
            }
        });
    }

    /**
     * Hides the progress view and tells the indicator, on success and failure alike.
     */
    private void onLoadFinished() {
        if (mProgressIndicator != null) {
            mProgressView.setVisibility(GONE);
            mProgressIndicator.onFinish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector is skipped mid-pinch, so a
        // two-finger pinch is not also read as a scroll or tap.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so the detectors receive the whole gesture from its down
        // event on.
        return true;
    }

    /**
     * True while the zoomed image can still move that way, so a pager or a drag-to-dismiss leaves
     * the gesture to this view.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // At scale 1 the limit is 0, so both directions answer false and the parent may scroll.
        return canPan(mMainView.getTranslationX(), maxTranslation(true), direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return canPan(mMainView.getTranslationY(), maxTranslation(false), direction);
    }

    private static boolean canPan(float translation, float max, int direction) {
        // A positive direction asks for content to the right or below, which moves the image
        // toward -max; e.g. with max 200 and translation -200 it returns false.
        return direction > 0 ? translation > -max : translation < max;
    }

    private void zoomTo(float scale) {
        // Out-of-range scales are clamped, e.g. 4.5 to 3 and 0.6 to 1.
        mScale = Math.max(1f, Math.min(scale, MAX_SCALE));
        mMainView.setScaleX(mScale);
        mMainView.setScaleY(mScale);
        // Re-clamps the translation to the new scale.
        panBy(0, 0);
    }

    /**
     * dx and dy are added to the current translation, and each axis is clamped to plus or minus
     * maxTranslation at the current scale.
     */
    private void panBy(float dx, float dy) {
        mMainView.setTranslationX(clamp(mMainView.getTranslationX() + dx, maxTranslation(true)));
        mMainView.setTranslationY(clamp(mMainView.getTranslationY() + dy, maxTranslation(false)));
    }

    /**
     * How far the zoomed image may move from the centre on one axis before an edge of it shows.
     */
    private float maxTranslation(boolean horizontal) {
        // For a 720x1280 view and a 1000x1000 image, fit is min(0.72, 1.28) = 0.72, so the content
        // is 720 by 720. At scale 2 the horizontal limit is (1440 - 720) / 2 = 360 and the
        // vertical one is (1440 - 1280) / 2 = 80.
        float viewSize = horizontal ? getWidth() : getHeight();
        float contentSize = viewSize;
        // While the size is unknown, the image is taken to fill the view on this axis.
        if (mImageWidth > 0 && mImageHeight > 0) {
            float fit = Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
            contentSize = (horizontal ? mImageWidth : mImageHeight) * fit;
        }
        // Translation is measured from the centre, so half the overflow is allowed each way;
        // content smaller than the view gives 0.
        return Math.max(0f, (contentSize * mScale - viewSize) / 2f);
    }

    private static float clamp(float value, float max) {
        // Keeps value within -max..max; with max 0 the result is always 0.
        return Math.max(-max, Math.min(value, max));
    }
}
