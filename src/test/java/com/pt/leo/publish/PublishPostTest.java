package com.pt.leo.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.PublishPostManager;
import com.pt.leo.stubserver.StubServer;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.activity.PublishPostActivity;
import com.pt.leo.ui.fragment.RecommendFeedListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class PublishPostTest extends AppTestBase {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test // text and two-picture posts with a topic, a video without: pending row, RESULT_OK, feed top, stand-in
    public void postsTopTheFeedAndReachTheStandIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView feed = feed(main);
        Topic topic = new Topic();
        topic.id = "t1";
        File video = new File(main.getCacheDir(), "v.mp4");
        Files.copy(StubServer.class.getResourceAsStream("sample.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String[] paths = {ApiUrl.ContentUrl.URL_DETAIL_VIDEO, ApiUrl.ContentUrl.URL_DETAIL_PICTURE, ApiUrl.ContentUrl.URL_DETAIL_ARTICLE};
        for (int type = 3; type >= 1; type--) {
            File[] media = type == 3 ? new File[0] : type == 1 ? new File[]{video} : new File[]{png(main, "a"), png(main, "b")};
            String text = "post " + type + " " + System.nanoTime();
            feed.scrollToPosition(4);
            layout(feed);
            assertTrue(first(feed) > 0);
            Intent pub = startPublish(main, type);
            PublishPostActivity a = send(pub, text, type == 1 ? null : topic, media);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            View pending = bound(feed, 0);
            assertEquals(text, text(pending, R.id.publish_post_desc));
            assertEquals(main.getString(R.string.publish_post_uploading, 0), text(pending, R.id.publish_post_state));
            System.out.println("DBG pre " + first(feed) + " " + feed.getScrollState());
            shadowOf(main).receiveResult(pub, Activity.RESULT_OK, null);
            feed.addOnScrollListener(new RecyclerView.OnScrollListener() { public void onScrollStateChanged(RecyclerView r, int st) { System.out.println("DBG scrollstate " + st + " first " + first(r)); } 
              public void onScrolled(RecyclerView r, int dx, int dy) { System.out.println("DBG scrolled " + dy + " first " + first(r) + " count " + r.getAdapter().getItemCount()); } });
            feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
              public void onChanged() { System.out.println("DBG changed all"); }
              public void onItemRangeChanged(int a, int n) { System.out.println("DBG changed " + a + " " + n); }
              public void onItemRangeInserted(int a, int n) { System.out.println("DBG inserted " + a + " " + n); new Throwable().printStackTrace(System.out); }
              public void onItemRangeRemoved(int a, int n) { System.out.println("DBG removed " + a + " " + n); new Throwable().printStackTrace(System.out); }
              public void onItemRangeMoved(int a, int b, int n) { System.out.println("DBG moved " + a + " " + b + " " + n); }});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("DBG post " + first(feed) + " " + feed.getScrollState() + " pend " + PublishPostManager.getInstance().getPendPostList().size());
            waitFor("the upload", () -> PublishPostManager.getInstance().getPendPostList().isEmpty());
            System.out.println("DBG waited " + first(feed) + " " + feed.getScrollState());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("DBG idled " + first(feed) + " " + feed.getScrollState());
            layout(feed);
            { View p = feed; while (!(p instanceof com.pt.leo.ui.loader.RecyclerListLoaderLayout)) p = (View) p.getParent(); java.lang.reflect.Field fl = com.pt.leo.ui.loader.RecyclerListLoaderLayout.class.getDeclaredField("mScrollingToHeader"); fl.setAccessible(true); System.out.println("DBG refreshing " + ((com.pt.leo.ui.loader.RecyclerListLoaderLayout) p).isLayoutInRefreshing() + " sth " + fl.get(p) + " rv same " + (((com.pt.leo.ui.loader.RecyclerListLoaderLayout) p).findViewById(R.id.recycler_list) == feed)); }
            System.out.println("DBG state " + feed.getScrollState() + " first " + first(feed));
            assertEquals(0, first(feed));
            assertTrue(has(feed.findViewHolderForAdapterPosition(0).itemView, text));
            String id = FeedListRepository.getInstance(ApiUrl.ContentUrl.URL_RECOMMEND, null).getDataLiveData().getValue().get(0).id;
            FeedItem stood = new FeedDetailRequest().requestFeedItem(paths[type - 1], id).blockingGet().data;
            assertEquals(type == 1 ? null : "t1", stood.topicGuide == null ? null : stood.topicGuide.id);
            List<String> urls = new ArrayList<>();
            if (stood.pictureInfo != null) {
                stood.pictureInfo.pictures.forEach(p -> urls.add(p.url));
            } else if (stood.videoInfo != null) {
                urls.add(stood.videoInfo.url);
            }
            assertEquals(media.length, urls.size());
            for (int i = 0; i < media.length; i++) {
                try (InputStream in = new URL(urls.get(i)).openStream()) {
                    assertArrayEquals(Files.readAllBytes(media[i].toPath()), in.readAllBytes());
                }
            }
        }
    }

    @Test // a failed upload leaves the failed row with retry; retrying once the file is there publishes it
    public void failedUploadShowsRetry() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView feed = feed(main);
        File late = new File(main.getCacheDir(), "late" + System.nanoTime() + ".png");
        String text = "late " + System.nanoTime();
        send(startPublish(main, 2), text, null, late);
        String failed = main.getString(R.string.publish_post_failed);
        waitFor("the failed row", () -> failed.equals(text(bound(feed, 0), R.id.publish_post_state)));
        layout(feed);
        View retry = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.publish_post_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        Files.write(late.toPath(), PNG);
        retry.performClick();
        waitFor("the published post", () -> PublishPostManager.getInstance().getPendPostList().isEmpty()
                && layout(feed) && has(feed.findViewHolderForAdapterPosition(0).itemView, text));
    }

    @Test // an empty post is refused with a hint and nothing is queued
    public void emptyPostIsRefused() {
        login();
        int before = PublishPostManager.getInstance().getPendPostList().size();
        PublishPostActivity a = send(new Intent(RuntimeEnvironment.getApplication(), PublishPostActivity.class)
                .putExtra(PublishPostActivity.PARAM_PUB_TYPE, 3), "  ", null);
        assertEquals(a.getString(R.string.publish_post_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, PublishPostManager.getInstance().getPendPostList().size());
    }

    private static Intent startPublish(MainActivity main, int type) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(type).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Opens the publish page, picks the media and the topic, types the text and sends. */
    private static PublishPostActivity send(Intent pub, String text, Topic topic, File... media) {
        PublishPostActivity a = Robolectric.buildActivity(PublishPostActivity.class, pub).setup().get();
        if (media.length > 0) {
            a.findViewById(R.id.publish_post_pick).performClick();
            Intent data = new Intent().setData(Uri.fromFile(media[0]));
            if (media.length > 1) {
                data.setClipData(ClipData.newRawUri("", Uri.fromFile(media[0])));
                data.getClipData().addItem(new ClipData.Item(Uri.fromFile(media[1])));
            }
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        }
        if (topic != null) {
            a.findViewById(R.id.publish_post_topic).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("topic_picker_result", topic));
        }
        ((EditText) a.findViewById(R.id.publish_post_edit)).setText(text);
        a.findViewById(R.id.publish_post_send).performClick();
        return a;
    }

    private static RecyclerView feed(MainActivity main) {
        Fragment f = recommend(main.getSupportFragmentManager());
        RecyclerView list = f.getView().findViewById(R.id.recycler_list);
        waitFor("the recommend feed", () -> list.getAdapter().getItemCount() > 5);
        return list;
    }

    private static Fragment recommend(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = f instanceof RecommendFeedListFragment ? f : recommend(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A fresh row bound to the adapter's row at position, wherever the list is scrolled. */
    private static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static boolean layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1440);
        return true;
    }

    private static int first(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static File png(Activity a, String name) throws Exception {
        File file = new File(a.getCacheDir(), name + ".png");
        Files.write(file.toPath(), PNG);
        return file;
    }
}
