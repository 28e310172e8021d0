package com.pt.leo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.ApiConstants;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.video.VideoPlayerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class VideoTest extends AppTestBase {
    private ActivityController<MainActivity> mController;
    private View mDecor;

    @After
    public void close() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /** Opens the home screen's video tab and returns the player of its first card with a seeded (wide) video. */
    private VideoPlayerView openVideoTab() {
        mController = openHomeTab(2);
        mDecor = mController.get().getWindow().getDecorView();
        Predicate<VideoPlayerView> onScreen = v -> v.isShown() && v.getGlobalVisibleRect(new Rect())
                && v.getMeidaSrouce().contains("/media/video/");
        play("a video card on screen", () -> find(mDecor, VideoPlayerView.class, onScreen) != null);
        return find(mDecor, VideoPlayerView.class, onScreen);
    }

    /** Starts the home screen on the given feed tab (2 videos, 3 pictures). */
    static ActivityController<MainActivity> openHomeTab(int page) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        View decor = controller.get().getWindow().getDecorView();
        waitFor("the feed tabs", () -> find(decor, TextView.class, v -> "视频".contentEquals(v.getText())) != null);
        // The host draws no frames (a tab click would slide forever), so the page is shown at once.
        find(decor, ViewPager.class, v -> v.getAdapter() != null && v.getAdapter().getCount() == 5).setCurrentItem(page, false);
        return controller;
    }

    /** Lets the card's list settle after a small scroll and returns the card that then plays. */
    private VideoPlayerView autoPlayedCard(VideoPlayerView anyCard) {
        find(mDecor, RecyclerView.class, v -> isAncestor(v, anyCard)).smoothScrollBy(0, 10);
        Predicate<VideoPlayerView> playing = v -> v.getPlayer() != null && v.getPlayer().isPlaying();
        play("a card playing on its own", () -> find(mDecor, VideoPlayerView.class, playing) != null);
        return find(mDecor, VideoPlayerView.class, playing);
    }

    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the app's clock (player included) until the condition holds. */
    private static void play(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void tapPlaysTheCardVideoFromTheStandIn() {
        VideoPlayerView card = openVideoTab();
        card.findViewById(R.id.preview_layout).performClick();
        play("playing", () -> card.getPlayer() != null && card.getPlayer().isPlaying() && card.getPlayer().getCurrentPosition() > 0);
        String url = card.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
        assertEquals(card.getMeidaSrouce(), url);
        assertTrue(url, url.startsWith(ApiConstants.URL + "/media/video/"));
    }

    @Test
    public void leavingTheScreenPausesAtThePositionAndComingBackResumesFromIt() {
        wifi();
        VideoPlayerView card = autoPlayedCard(openVideoTab());
        play("600 ms played", () -> card.getPlayer().getCurrentPosition() >= 600);
        mController.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long paused = card.getPlayer().getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(card.getPlayer().getPlayWhenReady());
        assertEquals(paused, card.getPlayer().getCurrentPosition());
        mController.resume();
        play("resumed", () -> card.getPlayer().isPlaying() && card.getPlayer().getCurrentPosition() > paused);
        assertTrue(card.getPlayer().getCurrentPosition() < paused + 500);
    }

    @Test
    public void fullScreenAndBackRestoreTheCard() {
        VideoPlayerView card = openVideoTab();
        ViewGroup slot = (ViewGroup) card.getParent();
        int index = slot.indexOfChild(card);
        int height = card.getHeight();
        Activity activity = mController.get();
        card.findViewById(R.id.full_screen).performClick();
        play("playing", () -> card.getPlayer() != null && card.getPlayer().isPlaying());
        Player player = card.getPlayer();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, card.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(slot, card.getParent());
        assertEquals(index, slot.indexOfChild(card));
        assertEquals(height, card.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertSame(player, card.getPlayer());
        assertTrue(player.getPlayWhenReady());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onWifiTheVisibleCardPlaysAndScrollingItOutStopsIt() {
        wifi();
        VideoPlayerView card = autoPlayedCard(openVideoTab());
        Player player = card.getPlayer();
        RecyclerView list = find(mDecor, RecyclerView.class, v -> isAncestor(v, card));
        list.scrollBy(0, list.findContainingItemView(card).getBottom() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isAttachedToWindow());
        assertNull(card.getPlayer());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void videoFrameIsCentredInTheViewWhereverTheViewSits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        VideoPlayerView view = (VideoPlayerView) LayoutInflater.from(activity).inflate(R.layout.feed_item_data_video, parent, false);
        parent.addView(view);
        view.setVideoSize(160, 90);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(100, 50, 500, 450);
        assertEquals(0, view.getContentFrame().getLeft());
        assertEquals(400, view.getContentFrame().getRight());
        assertEquals(87, view.getContentFrame().getTop());
        assertEquals(0, view.getCoverView().getLeft());
    }

    private static boolean isAncestor(View parent, View child) {
        for (Object p = child.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> cls, Predicate<T> condition) {
        if (cls.isInstance(view) && condition.test(cls.cast(view))) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
