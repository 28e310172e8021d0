package com.pt.leo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.m.fragmentation.SupportFragment;
import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.FeedHistoryRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.data.AppDatabase;
import com.pt.leo.data.FeedHistory;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.ui.activity.GodCommentFeedActivity;
import com.pt.leo.ui.activity.LoginActivity;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.itemview.FeedItemViewHolder;
import com.pt.leo.ui.itemview.FollowRecommendTopicViewHolder;
import com.pt.leo.ui.itemview.FollowRecommendUserVIewHolder;
import com.pt.leo.ui.itemview.LifecycleViewHolder;
import com.pt.leo.util.AndroidUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FeedTest extends AppTestBase {

    @Test // the deep link picks the tab; video, picture and article show only their type; recommend pages at the end
    public void eachTabShowsItsCardsAndRecommendPages() {
        // The tabs are indexed by content type, so the loop needs the video, picture and article
        // constants to map onto these first three entries in order; tabs[t + 1] is the tab to
        // switch to next.
        String[] tabs = {"video", "picture", "article", "recommend"};
        ActivityController<MainActivity> c = open("leo://ui/main/home/video");
        for (int type = ApiUrl.CONTENT_TYPE_VIDEO; type <= ApiUrl.CONTENT_TYPE_ARTICLE; type++) {
            int t = type;
            assertTrue(tabs[t], cards(c.get()).stream().allMatch(h -> h.getFeedItem().getType() == t));
            // newIntent hands the next tab's link to the running activity, and one simulated
            // second of looper time lets it switch and load.
            c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("leo://ui/main/home/" + tabs[t + 1])));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the loop the recommend tab is shown, and its cards must mix more than one type.
        assertTrue(cards(c.get()).stream().map(h -> h.getFeedItem().getType()).distinct().count() > 1);
        RecyclerView list = list(c.get().getWindow().getDecorView());
        int count = list.getAdapter().getItemCount();
        // Scrolling to the last item loads the next page; the wait passes once the adapter holds
        // more items than before.
        list.scrollToPosition(count - 1);
        waitFor("the second page", () -> list.getAdapter().getItemCount() > count);
    }

    @Test // logged out, the follow tab asks for login above recommended users and topics
    public void followTabAsksForLoginAndRecommends() {
        MainActivity main = open("leo://ui/main/home/follow").get();
        waitFor("recommended users and topics", () -> holders(main).stream().anyMatch(h -> h instanceof FollowRecommendTopicViewHolder)
                && holders(main).stream().anyMatch(h -> h instanceof FollowRecommendUserVIewHolder));
        assertTrue(main.findViewById(R.id.feed_follow_login_layout).isShown());
        main.findViewById(R.id.feed_follow_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // tapping a card opens its detail
    public void cardOpensItsDetail() {
        MainActivity main = open("leo://ui/main/home/recommend").get();
        FeedItemViewHolder card = cards(main).get(0);
        card.itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), next.getComponent().getClassName());
        // The card passes its item id to the detail page as the content_id extra.
        assertEquals(card.getFeedItem().id, next.getStringExtra("content_id"));
    }

    @Test // a card seen 2 s is stored in the history and queued for report; its later detach (never resumed) adds no row
    public void seenCardGoesToHistoryOnce() throws Exception {
        // Taken before the screen opens, so a history timestamp at or after it proves the row is
        // new.
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> c = open("leo://ui/main/home/article");
        FeedItem item = cards(c.get()).get(0).getFeedItem();
        // Empties the shared queue, so any entry found later was added in this test.
        pending().clear();
        // The card stays shown for 2 s of real time before the pause, which is what records it.
        Thread.sleep(2000);
        c.pause();
        waitFor("the history row", () -> lastSeen(item.id) >= start);
        long seen = lastSeen(item.id);
        assertTrue(pending().stream().anyMatch(h -> h.contentId.equals(item.id)));
        c.stop().destroy();
        Thread.sleep(500);
        // The timestamp unchanged after stop, destroy and half a second shows that the detach
        // added no newer row.
        assertEquals(seen, lastSeen(item.id));
    }

    @Test // the chart button opens the god comment feed, which lists its cards
    public void chartOpensGodCommentFeed() {
        MainActivity main = open("leo://ui/main/home/recommend").get();
        main.findViewById(R.id.chart).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GodCommentFeedActivity.class.getName(), next.getComponent().getClassName());
        Activity god = Robolectric.buildActivity(GodCommentFeedActivity.class, next).setup().get();
        waitFor("god comment cards", () -> !holders(god).isEmpty());
    }

    private static ActivityController<MainActivity> open(String uri) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri),
                RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /** The shown list of the visible fragment (Robolectric draws no pager scroll, so pages keep their place). */
    private static RecyclerView list(View view) {
        // Depth-first search: the first RecyclerView that is shown and whose fragment is
        // support-visible wins; returns null when none is found.
        if (view instanceof RecyclerView && view.isShown()
                && ((SupportFragment) FragmentManager.findFragment(view)).isSupportVisible()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static List<RecyclerView.ViewHolder> holders(Activity activity) {
        List<RecyclerView.ViewHolder> out = new ArrayList<>();
        RecyclerView list = list(activity.getWindow().getDecorView());
        // Only children attached to the list are read, so this covers on-screen holders, not the
        // whole adapter.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(list.getChildViewHolder(list.getChildAt(i)));
        }
        return out;
    }

    private static List<FeedItemViewHolder> cards(Activity activity) {
        waitFor("cards", () -> holders(activity).stream().anyMatch(h -> h instanceof FeedItemViewHolder));
        return holders(activity).stream().filter(h -> h instanceof FeedItemViewHolder)
                .map(h -> (FeedItemViewHolder) h).collect(Collectors.toList());
    }

    private static long lastSeen(String contentId) {
        try {
            // Runs the query on the app's thread pool and waits for it, reading up to 1000 rows
            // from offset 0; returns the newest timestamp for the id, or 0 when there is none,
            // which is below any start time.
            return AndroidUtils.getThreadPool().submit(() -> AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
                    .feedHistoryDao().selectPage(1000, 0)).get().stream().filter(h -> h.contentId.equals(contentId))
                    .mapToLong(FeedHistory::getTimeStamp).max().orElse(0);
        } catch (Exception e) {
            // Checked exceptions from the future become an AssertionError, so the lambdas in
            // waitFor can call this method.
            throw new AssertionError(e);
        }
    }

    /** What the holders' shared FeedHistoryRequest keeps for its next report. */
    @SuppressWarnings("unchecked")
    private static List<FeedHistory> pending() throws Exception {
        Field request = LifecycleViewHolder.class.getDeclaredField("mFeedHistoryRequest");
        Field items = FeedHistoryRequest.class.getDeclaredField("mHistorys");
        request.setAccessible(true);
        items.setAccessible(true);
        // The request is read with get(null), so it is one static shared by all holders; the list
        // returned is the queue itself, which is why clear() on it empties the real queue.
        return (List<FeedHistory>) items.get(request.get(null));
    }
}
