package com.pt.leo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.ApiConstants;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.ui.ViewPagerManager;
import com.pt.leo.ui.imageviewer.ImageViewerActivity;
import com.pt.leo.ui.widget.ViewPagerFixed;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageView;
import com.pt.leo.util.JsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leo.imageviewer.viewer.ImagePagerAdapter;

public class ImageViewerTest extends AppTestBase {

    @Test
    public void thirdPictureOpensTheViewerThereSwipeShowsTheFourthAndATapCloses() {
        login();
        String tag = "iv" + System.nanoTime();
        List<Image> pictures = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Image image = new Image();
            image.url = ApiConstants.URL + "/media/img/" + tag + "-" + i + ".png?w=300&h=300";
            image.width = image.height = 300;
            pictures.add(image);
        }
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_CONTENT_TYPE, "1");
        params.put(ApiUrl.PARAM_DESC, tag);
        params.put(ApiUrl.PARAM_PICTURES, JsonHelper.toJson(pictures));
        assertNotNull(new BaseRequest().requestSimpleResult("POST", ApiUrl.ContentUrl.URL_PUBLISH_CONTENT, params, FeedItem.class).blockingGet().data);

        Activity main = VideoTest.openHomeTab(3).get();
        View decor = main.getWindow().getDecorView();
        waitFor("the new picture card", () -> VideoTest.find(decor, NineGridImageView.class, v -> v.getChildCount() == 4 && v.isShown()) != null);
        NineGridImageView grid = VideoTest.find(decor, NineGridImageView.class, v -> v.getChildCount() == 4 && v.isShown());
        grid.getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());

        Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().visible().get();
        ViewPager pager = viewer.findViewById(R.id.image_viewer_pager);
        TextView position = viewer.findViewById(R.id.image_viewer_position);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/4", position.getText().toString());
        // The host never shows Fresco's drawables, so the page's request for the stand-in's image is what shows.
        assertTrue(String.valueOf(currentImage(pager).getController()).contains("uri=" + pictures.get(2).url));
        long down = SystemClock.uptimeMillis();
        touch(viewer, down, MotionEvent.ACTION_DOWN, 600);
        for (int x = 550; x >= 100; x -= 50) {
            touch(viewer, down, MotionEvent.ACTION_MOVE, x);
        }
        touch(viewer, down, MotionEvent.ACTION_UP, 100);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/4", position.getText().toString());
        assertTrue(String.valueOf(currentImage(pager).getController()).contains("uri=" + pictures.get(3).url));

        down = SystemClock.uptimeMillis();
        touch(viewer, down, MotionEvent.ACTION_DOWN, 360);
        touch(viewer, down, MotionEvent.ACTION_UP, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(viewer.isFinishing());
    }

    private static SimpleDraweeView currentImage(ViewPager pager) {
        return (SimpleDraweeView) ((ImagePagerAdapter<?>) pager.getAdapter()).findCurrentBigImageView().getChildAt(0);
    }

    private static void touch(Activity activity, long downTime, int action, float x) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 700, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
