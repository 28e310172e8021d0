// Stand-in for jp.wasabeef's fresco-processors BlurPostprocessor, which no registry serves; VideoPlayerView
// blurs its cover with it. It hands the blur on to Fresco's own plain-Java IterativeBoxBlurFilter (no
// native code, so it works on a device and under Robolectric alike).
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

/** Blurs the image with the given radius after scaling it down by the sampling factor. */
public class BlurPostprocessor extends IterativeBoxBlurPostProcessor {
    private static final int ITERATIONS = 3;

    private final int mRadius;
    private final int mSampling;

    /**
     * The context goes unused here, while the library's processor uses it to blur with
     * RenderScript before falling back to a plain-Java blur.
     */
    public BlurPostprocessor(Context context, int radius, int sampling) {
        super(ITERATIONS, radius);
        mRadius = radius;
        mSampling = sampling;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        int width = Math.max(1, source.getWidth() / mSampling);
        int height = Math.max(1, source.getHeight() / mSampling);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        if (!small.isMutable() || small == source) {
            small = small.copy(Bitmap.Config.ARGB_8888, true);
        }
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(small, ITERATIONS, mRadius);
        new Canvas(dest).drawBitmap(small, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        small.recycle();
    }

    @Override
    public String getName() {
        return "BlurPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("blur;radius=" + mRadius + ";sampling=" + mSampling);
    }
}
