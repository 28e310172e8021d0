/*
 * Tests video playback in feed cards, in full screen, in the detail pager's float window, and the
 * layout of VideoPlayerView itself. A test that opens the home screen keeps its controller in
 * mController, and close() ends that activity's lifecycle afterwards. Cards are found through
 * await(), which keeps running play() until a shown VideoPlayerView passes the predicate. play()
 * gives 10 ms of main-looper time per poll. Auto-play needs a Wi-Fi network, so autoPlayedCard()
 * sets one on the shadow ConnectivityManager before nudging the list.
 */
package com.pt.leo.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.ApiConstants;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.itemview.FeedItemViewHolder;
import com.pt.leo.video.VideoPlayerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.IntStream;

public class VideoTest extends AppTestBase {
    /**
     * Null when a test never opened the home screen, in which case close() does nothing.
     */
    private ActivityController<MainActivity> mController;

    @After
    public void close() {
        if (mController != null) {
            // Pause, stop and destroy in lifecycle order, so this activity is fully ended before
            // the next test opens another.
            mController.pause().stop().destroy();
        }
    }

    /** Starts the home screen on a feed tab (2 videos, 3 pictures); the host draws no frames, so no slide. */
    static ActivityController<MainActivity> openHomeTab(int page) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        View decor = controller.get().getWindow().getDecorView();
        // The feed-tab pager is the one whose adapter has exactly five pages. Other ViewPagers in
        // the layout don't match.
        Predicate<ViewPager> tabs = v -> v.getAdapter() != null && v.getAdapter().getCount() == 5;
        waitFor("the feed tabs", () -> find(decor, ViewPager.class, tabs) != null);
        // false jumps without a smooth scroll, which would need drawn frames to finish.
        find(decor, ViewPager.class, tabs).setCurrentItem(page, false);
        return controller;
    }

    /** The player of the video tab's first card on screen with a seeded (wide) video. */
    private VideoPlayerView openVideoCard() {
        mController = openHomeTab(2);
        // The card must be at least partly on screen, with a media source under /media/video/.
        return await(v -> v.getGlobalVisibleRect(new Rect()) && v.getMediaSource().contains("/media/video/"));
    }

    private VideoPlayerView await(Predicate<VideoPlayerView> which) {
        View decor = mController.get().getWindow().getDecorView();
        // isShown also requires every ancestor to be visible, so cards on hidden tabs are skipped.
        Predicate<VideoPlayerView> shown = v -> v.isShown() && which.test(v);
        play("a video card", () -> find(decor, VideoPlayerView.class, shown) != null);
        return find(decor, VideoPlayerView.class, shown);
    }

    /** On Wi-Fi, a small scroll that settles makes the most visible card play on its own. */
    private VideoPlayerView autoPlayedCard() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, which the auto-play path checks for.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A 10 px scroll is enough to settle the list without taking the card off screen.
        list(openVideoCard()).smoothScrollBy(0, 10);
        return await(v -> v.getPlayer() != null && v.getPlayer().isPlaying());
    }

    private RecyclerView list(View card) {
        // The RecyclerView that holds the card as one of its item views.
        return find(mController.get().getWindow().getDecorView(), RecyclerView.class, v -> v.findContainingItemView(card) != null);
    }

    /** Runs the app's clock (the player's too) until the condition holds. */
    private static void play(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void tapPlaysTheCardVideoFromTheStandIn() {
        VideoPlayerView card = openVideoCard();
        card.findViewById(R.id.preview_layout).performClick();
        // A position above 0 shows the player's clock actually ran, not merely that playback was
        // requested.
        play("playing", () -> card.getPlayer() != null && card.getPlayer().isPlaying() && card.getPlayer().getCurrentPosition() > 0);
        String url = card.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
        // The player's current item URI must be exactly the card's media source.
        assertEquals(card.getMediaSource(), url);
        assertTrue(url, url.startsWith(ApiConstants.URL + "/media/video/"));
    }

    @Test // the controls' play/pause need a rendered frame (no decoder here): leaving the screen pauses instead
    public void leavingTheScreenPausesAtThePositionAndComingBackResumesFromIt() {
        VideoPlayerView card = autoPlayedCard();
        // Playing to 600 ms puts the paused position clearly away from zero.
        play("600 ms played", () -> card.getPlayer().getCurrentPosition() >= 600);
        mController.pause();
        // Gives the pause 100 ms to take hold before the position is sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long paused = card.getPlayer().getCurrentPosition();
        // 500 ms more would move the position if the player were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(card.getPlayer().getPlayWhenReady());
        assertEquals(paused, card.getPlayer().getCurrentPosition());
        mController.resume();
        play("resumed", () -> card.getPlayer().isPlaying() && card.getPlayer().getCurrentPosition() > paused);
        // Past the paused position but less than 500 ms beyond it, so playback continued from
        // where it stopped rather than jumping.
        assertTrue(card.getPlayer().getCurrentPosition() < paused + 500);
    }

    @Test // the back key left the screen instead of full screen (nothing called VideoPlayerManager.handleBackKey)
    public void fullScreenAndBackRestoreTheCard() {
        VideoPlayerView card = openVideoCard();
        // The slot, index and height are kept so the check after back can confirm the card
        // returned exactly where it was.
        ViewGroup slot = (ViewGroup) card.getParent();
        int index = slot.indexOfChild(card);
        int height = card.getHeight();
        Activity activity = mController.get();
        card.findViewById(R.id.full_screen).performClick();
        play("playing", () -> card.getPlayer() != null && card.getPlayer().isPlaying());
        Player player = card.getPlayer();
        // In full screen the card sits in a container that is itself a child of the activity's
        // content view.
        assertSame(activity.findViewById(android.R.id.content), card.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Back must leave full screen and keep the activity open.
        activity.onBackPressed();
        assertSame(slot, card.getParent());
        assertEquals(index, slot.indexOfChild(card));
        assertEquals(height, card.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The same player, still set to play: the round trip must neither recreate nor stop it.
        assertSame(player, card.getPlayer());
        assertTrue(player.getPlayWhenReady());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onWifiTheVisibleCardPlaysAndScrollingItOutStopsIt() {
        VideoPlayerView card = autoPlayedCard();
        Player player = card.getPlayer();
        RecyclerView list = list(card);
        // Scrolling by the item's bottom + 1 moves the whole item above the top edge, so the card
        // detaches.
        list.scrollBy(0, list.findContainingItemView(card).getBottom() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isAttachedToWindow());
        // Once detached, the card gives its player up and the player falls back to STATE_IDLE.
        assertNull(card.getPlayer());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test // the detail list paused the video before the page could hand it to the float window
    public void pagingTheDetailAwayFromAPlayingVideoFloatsItAndCloseStopsIt() {
        mController = openHomeTab(1);
        VideoPlayerView card = await(v -> v.getGlobalVisibleRect(new Rect()));
        // Clicking the card's item starts FeedDetailActivity, whose intent is built by hand next.
        list(card).findContainingItemView(card).performClick();
        Activity a = Robolectric.buildActivity(FeedDetailActivity.class,
                shadowOf(mController.get()).getNextStartedActivity()).setup().visible().get();
        // a video page followed by one without a video, whose page takes no player from the float
        List<FeedItem> items = FeedListRepository.getInstance(ApiUrl.ContentUrl.URL_RECOMMEND, null).getDataLiveData().getValue();
        // The first index whose item has a video and whose next item has none. The detail pages
        // are indexed like the recommend list read above. getAsInt throws if no such pair exists.
        int page = IntStream.range(0, items.size() - 1)
                .filter(i -> items.get(i).videoInfo != null && items.get(i + 1).videoInfo == null).findFirst().getAsInt();
        ViewPager pager = a.findViewById(R.id.detail_pager);
        // Page + 1 must exist before the pager can move to it.
        waitFor("the list's pages", () -> pager.getAdapter().getCount() > page + 1);
        pager.setCurrentItem(page, false);
        Predicate<VideoPlayerView> playing = v -> v.isShown() && v.isPlaying();
        play("the page's video", () -> find(a.getWindow().getDecorView(), VideoPlayerView.class, playing) != null);
        VideoPlayerView video = find(a.getWindow().getDecorView(), VideoPlayerView.class, playing);
        // Paging away from a playing video must move it into the float container instead of
        // pausing it.
        pager.setCurrentItem(page + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View window = a.findViewById(R.id.float_container);
        assertTrue(video.isFloat());
        assertTrue(window.isShown());
        assertTrue(video.isPlaying());
        // Closing the float window stops the video and hides the window.
        window.findViewById(R.id.icon_close).performClick();
        assertFalse(video.isFloat());
        assertFalse(video.isPlaying());
        assertFalse(window.isShown());
    }

    @Test // the card's player had no share callback, so its end view's share buttons did nothing
    public void aFinishedCardVideoSharesThroughItsEndView() {
        VideoPlayerView card = openVideoCard();
        // The holder's FeedItem supplies the id whose share count is read before and after.
        FeedItem item = ((FeedItemViewHolder) list(card).findContainingViewHolder(card)).getFeedItem();
        long before = sharesOnTheStandIn(item);
        card.findViewById(R.id.preview_layout).performClick();
        play("playing", card::isPlaying);
        card.setUseController(true); // what its first rendered frame does; the host renders none
        play("the end view's share row", () -> card.findViewById(R.id.share_wechat) != null
                && card.findViewById(R.id.share_wechat).isShown());
        card.findViewById(R.id.share_wechat).performClick();
        // The count must grow by exactly one.
        waitFor("the share on the stand-in", () -> sharesOnTheStandIn(item) == before + 1);
    }

    private static long sharesOnTheStandIn(FeedItem item) {
        // Fetches the item from the detail endpoint on every call, so the count reflects the
        // server's current value.
        return new FeedDetailRequest().requestFeedItem(ApiUrl.ContentUrl.URL_DETAIL_VIDEO, item.id).blockingGet().data.shareCount;
    }

    @Test // a source that keeps failing was retried without end
    public void aBrokenVideoIsRetriedOnceThenLeftIdle() {
        VideoPlayerView card = openVideoCard();
        // A source that cannot play as video, so every load attempt errors.
        card.setMediaSource(ApiConstants.URL + "/media/img/broken.png?w=8&h=8");
        card.findViewById(R.id.preview_layout).performClick();
        // A one-slot array lets the anonymous listener count errors.
        int[] errors = {0};
        card.getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors[0]++;
            }
        });
        // Two errors means the first failure and the single retry.
        play("the retry's failure", () -> errors[0] >= 2);
        // Runs 1.5 s more of wall time with the looper going. A further retry would push the count
        // past 2.
        long end = System.currentTimeMillis() + 1500;
        play("1.5 s more", () -> System.currentTimeMillis() > end);
        assertEquals(2, errors[0]);
        assertEquals(Player.STATE_IDLE, card.getPlayer().getPlaybackState());
    }

    @Test // onLayout used the absolute left, so a view away from its parent's left edge showed its video shifted
    public void videoFrameIsCentredInTheViewWhereverTheViewSits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        VideoPlayerView view = (VideoPlayerView) LayoutInflater.from(activity).inflate(R.layout.feed_item_data_video, parent, false);
        parent.addView(view);
        // A 160x90 video in a 400x400 view fills the width and is 225 tall. The spare 175 px split
        // in half is 87.5, truncated to 87 above, with the frame ending at 400 - 87 = 313.
        view.setVideoSize(160, 90);
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        // Placed at left 100, top 50 in its parent. Frame coordinates are relative to the view, so
        // they must not include these offsets.
        view.layout(100, 50, 500, 450);
        View frame = view.getContentFrame();
        assertEquals("0 87 400 313", frame.getLeft() + " " + frame.getTop() + " " + frame.getRight() + " " + frame.getBottom());
        // The cover view also starts at the view's own left edge.
        assertEquals(0, view.getCoverView().getLeft());
    }
}
