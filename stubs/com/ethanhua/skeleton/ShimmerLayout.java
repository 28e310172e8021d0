// Part of the stand-in for ethanhua's Skeleton library (com.ethanhua.skeleton), which no registry
// serves: the shimmer that it takes from io.supercharge:shimmerlayout.
package com.ethanhua.skeleton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.FrameLayout;

/** Sweeps a tilted band of colour over the drawn pixels of its child, left to right, repeatedly. */
class ShimmerLayout extends FrameLayout {
    private final Paint mPaint = new Paint();
    private final Matrix mMatrix = new Matrix();
    private final int mColor;
    private final int mAngle;
    private final ValueAnimator mAnimator;
    private float mProgress;

    ShimmerLayout(Context context, int color, int angle, int duration) {
        super(context);
        mColor = color;
        // This stub takes any angle, while io.supercharge's ShimmerLayout throws an
        // IllegalArgumentException for an angle outside -45 to 45.
        mAngle = angle;
        setWillNotDraw(false);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        if (width == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.saveLayer(0, 0, width, getHeight(), null);
        super.dispatchDraw(canvas);
        // The band is fixed at a third of the width in this stub, while io.supercharge's
        // ShimmerLayout sizes it by its mask width ratio, which is 0.5 unless set.
        float band = width / 3f;
        if (mPaint.getShader() == null) {
            int clear = Color.argb(0, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
            mPaint.setShader(new LinearGradient(0, 0, band, 0,
                    new int[]{clear, mColor, clear}, null, Shader.TileMode.CLAMP));
        }
        mMatrix.setRotate(mAngle, band / 2, getHeight() / 2f);
        mMatrix.postTranslate(-band + (width + band) * mProgress, 0);
        mPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawRect(0, 0, width, getHeight(), mPaint);
        canvas.restoreToCount(save);
    }
}
