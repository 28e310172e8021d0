/*
 * Covers the full-screen image viewer and the home banner. The viewer test publishes a
 * four-picture post and opens it from its nine-grid card on the picture tab. It then feeds
 * hand-built MotionEvents into ImageViewerActivity, checking the position label and the Fresco
 * request of the page shown. The banner tests build a ViewPagerManager over a bare activity,
 * optionally replacing its ImageListRequest with a fixed reply. They step its auto-advance with
 * slide(), which both idles the main looper and calls computeScroll(), because nothing else moves
 * the pager's scroller here.
 */
package com.pt.leo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.pt.leo.api.ImageListRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.ViewPagerManager;
import com.pt.leo.ui.imageviewer.ImageViewerActivity;
import com.pt.leo.ui.widget.ViewPagerFixed;
import com.pt.leo.ui.widget.ninegridimageview.NineGridImageView;
import com.pt.leo.util.JsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;
import me.leo.imageviewer.viewer.ImagePagerAdapter;

public class ImageViewerTest extends AppTestBase {

    @Test
    public void thirdPictureOpensTheViewerThereSwipeShowsTheFourthAndATapCloses() {
        login();
        List<Image> pictures = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Image image = new Image();
            // nanoTime makes every URL unique, so the viewer's request can be matched to exactly
            // one picture. w and h give the size as query parameters.
            image.url = ApiConstants.URL + "/media/img/iv" + System.nanoTime() + ".png?w=300&h=300";
            pictures.add(image);
        }
        Map<String, String> params = new HashMap<>();
        // The content type and the pictures serialized as JSON form the publish body. Non-null
        // data in the reply means the post was created.
        params.put(ApiUrl.PARAM_CONTENT_TYPE, "1");
        params.put(ApiUrl.PARAM_PICTURES, JsonHelper.toJson(pictures));
        assertNotNull(new BaseRequest().requestSimpleResult("POST", ApiUrl.ContentUrl.URL_PUBLISH_CONTENT, params, FeedItem.class).blockingGet().data);
        // The feed lists outlive their screens, so the picture tab shows a list loaded before unless it is refreshed.
        FeedListRepository.getInstance(ApiUrl.ContentUrl.URL_PICTURE, null).refresh();
        // Opens the home screen and jumps the feed tabs to page 3.
        Activity main = VideoTest.openHomeTab(3).get();
        // The new post is the card whose NineGridImageView holds exactly four children, one per
        // published picture.
        waitFor("the new picture card", () -> find(main.getWindow().getDecorView(), NineGridImageView.class, v -> v.getChildCount() == 4) != null);
        // Child 2 is the third picture, so the viewer should open at 3/4.
        find(main.getWindow().getDecorView(), NineGridImageView.class, v -> v.getChildCount() == 4).getChildAt(2).performClick();
        // The click only records the intent. The viewer is built from it by hand on the next line.
        Intent intent = shadowOf(main).getNextStartedActivity();

        Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().visible().get();
        ViewPager pager = viewer.findViewById(R.id.image_viewer_pager);
        TextView position = viewer.findViewById(R.id.image_viewer_position);
        assertEquals("3/4", position.getText().toString());
        // Fresco's drawables never show under the host, so the page's request to the stand-in is what shows.
        assertTrue(currentRequest(pager).contains("uri=" + pictures.get(2).url));
        // All events of one gesture share this down time.
        long down = SystemClock.uptimeMillis();
        // x runs 600, 550 … 150, 100. That is DOWN at 600, MOVE events in between and UP at 100: a
        // 500 px drag to the left that pages forward one picture.
        for (int x = 600; x >= 100; x -= 50) {
            touch(viewer, down, x == 600 ? MotionEvent.ACTION_DOWN : x == 100 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x);
        }
        assertEquals("4/4", position.getText().toString());
        assertTrue(currentRequest(pager).contains("uri=" + pictures.get(3).url));
        // A one-slot array lets the lambda count. The slide gets 50 polls, each 16 ms of looper
        // time plus a computeScroll, to settle before the tap.
        int[] frames = {0};
        slide(pager, "the slide's end", () -> ++frames[0] > 50);
        down = SystemClock.uptimeMillis();
        // DOWN and UP at the same point with the same down time form a tap.
        touch(viewer, down, MotionEvent.ACTION_DOWN, 360);
        touch(viewer, down, MotionEvent.ACTION_UP, 360);
        // 400 ms of looper time gives delayed tap handling room to run before the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void bannerShowsTheStandInImagesWithDotsAndAdvancesEveryThreeSecondsWrappingAround() {
        ViewPagerFixed pager = banner(null);
        waitFor("the banner's images", () -> pager.getAdapter() != null);
        // The dots are the pager's sibling at index 1, as banner() laid them out.
        LinearLayout dots = (LinearLayout) ((FrameLayout) pager.getParent()).getChildAt(1);
        // The adapter holds two pages beyond the real images, and item 1 is the first image. count
        // - 2 is therefore the image count, and at least two images are needed to see a wrap.
        assertTrue(pager.getAdapter().getCount() - 2 >= 2);
        assertEquals(pager.getAdapter().getCount() - 2, dots.getChildCount());
        // Wall-clock start time. The advance must take more than 2.5 s of real time.
        long start = System.currentTimeMillis();
        slide(pager, "the next image", () -> pager.getCurrentItem() == 2);
        assertTrue(System.currentTimeMillis() - start > 2500);
        assertEquals(R.drawable.ic_dot_normal, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        // From the last image the pager wraps back to item 1, the first image again.
        slide(pager, "the wrap to the first image", () -> pager.getCurrentItem() == 1);
        assertEquals(R.drawable.ic_dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // A finger held down pauses the banner: its timer stays quiet for the tests after this one.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test // the banner's timer outlived its screen: it kept advancing the pager, and held it
    public void bannerStopsAdvancingOnceItsScreenIsGone() throws InterruptedException {
        ViewPagerFixed pager = banner(null);
        waitFor("the banner's images", () -> pager.getAdapter() != null);
        Activity activity = (Activity) pager.getContext();
        // Removing the decor view detaches the banner from the window without finishing the
        // activity.
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        int item = pager.getCurrentItem();
        // Sleeps in real time past the three-second period, then idles so any advance that was
        // queued would land.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, pager.getCurrentItem());
    }

    @Test
    public void bannerHidesItselfWhenTheListIsEmptyOrTheRequestFails() {
        // A successful reply whose item list is empty.
        BaseResult<DataList<Image>> empty = new BaseResult<>();
        empty.code = BaseResult.CODE_SUCCESS;
        empty.data = new DataList<>();
        empty.data.items = new ArrayList<>();
        // Each reply gets a fresh banner. Both an empty list and an IOException must hide the
        // parent.
        for (Single<BaseResult<DataList<Image>>> reply : Arrays.asList(Single.just(empty), Single.<BaseResult<DataList<Image>>>error(new IOException()))) {
            View parent = (View) banner(reply).getParent();
            waitFor("the banner hidden", () -> parent.getVisibility() == View.GONE);
        }
    }

    /** Builds and starts the banner as a caller would; a given reply takes the place of the stand-in's. */
    private static ViewPagerFixed banner(Single<BaseResult<DataList<Image>>> reply) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout parent = new FrameLayout(activity);
        ViewPagerFixed pager = new ViewPagerFixed(activity);
        LinearLayout dots = new LinearLayout(activity);
        // The fixed 720x300 size gives the pager a measured width to page across.
        parent.addView(pager, new FrameLayout.LayoutParams(720, 300));
        parent.addView(dots);
        activity.setContentView(parent);
        // parent is handed to the manager too, and it is this view the empty-list test sees
        // hidden.
        ViewPagerManager manager = new ViewPagerManager(activity, pager, dots, parent);
        if (reply != null) {
            // The private request field is swapped by reflection before start(), so start()
            // requests through the replacement.
            ReflectionHelpers.setField(manager, "mImageListRequest", new ImageListRequest() {
                @Override
                public Single<BaseResult<DataList<Image>>> requestImageList() {
                    return reply;
                }
            });
        }
        manager.start();
        return pager;
    }

    /** Waits (in real time too) while running the pager's slides, which the host draws no frames for. */
    private static void slide(ViewPager pager, String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // 16 ms per poll, about one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
            return condition.getAsBoolean();
        });
    }

    private static String currentRequest(ViewPager pager) {
        // The current big-image view's first child is the SimpleDraweeView. Its controller's
        // string form includes the requested uri, which the asserts match.
        View image = ((ImagePagerAdapter<?>) pager.getAdapter()).findCurrentBigImageView().getChildAt(0);
        return String.valueOf(((SimpleDraweeView) image).getController());
    }

    private static void touch(Activity activity, long downTime, int action, float x) {
        // Advancing 10 ms before each event keeps event times increasing and lets pending
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // y is fixed at 700. Only x changes across a gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 700, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
