package com.pt.leo.publish;

import static org.junit.Assert.*;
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
import com.pt.leo.api.ApiUrl.ContentUrl;
import com.pt.leo.api.BaseRequest;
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
import java.util.*;

public class PublishPostTest extends AppTestBase {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test // text and two-picture posts with a topic, a video without: pending row, RESULT_OK, feed top, stand-in
    public void postsTopTheFeedAndReachTheStandIn() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView feed = feed(main);
        Topic topic = new Topic();
        topic.id = "t1";
        File video = new File(main.getCacheDir(), "v.mp4");
        Files.copy(StubServer.class.getResourceAsStream("sample.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String[] paths = {ContentUrl.URL_DETAIL_VIDEO, ContentUrl.URL_DETAIL_PICTURE, ContentUrl.URL_DETAIL_ARTICLE};
        for (int type = 3; type >= 1; type--) {
            File[] media = type == 3 ? new File[0] : type == 1 ? new File[]{video} : new File[]{png(main, "a"), png(main, "b")};
            String text = "post " + type + " " + System.nanoTime();
            feed.scrollToPosition(4);
            assertFalse(layout(feed));
            Intent pub = startPublish(main, type);
            Activity a = send(pub, text, type == 1 ? null : topic, media);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            View pending = bound(feed);
            assertEquals(text, ((TextView) pending.findViewById(R.id.publish_post_desc)).getText().toString());
            assertEquals(View.GONE, pending.findViewById(R.id.publish_post_retry).getVisibility());
            shadowOf(main).receiveResult(pub, Activity.RESULT_OK, null);
            waitFor("the upload", () -> PublishPostManager.getInstance().getPendPostList().isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(layout(feed) && has(feed.findViewHolderForAdapterPosition(0).itemView, text));
            String id = FeedListRepository.getInstance(ContentUrl.URL_RECOMMEND, null).getDataLiveData().getValue().get(0).id;
            FeedItem stood = new FeedDetailRequest().requestFeedItem(paths[type - 1], id).blockingGet().data;
            Map<String, String> params = new HashMap<>(Collections.singletonMap("topicId", "t1"));
            assertEquals(type != 1, new BaseRequest().requestListResult("GET", ContentUrl.URL_FEED_CONTENT_TOPIC, params,
                    FeedItem.createListResponseBodyMapper()).blockingGet().data.items.stream().anyMatch(c -> c.id.equals(id)));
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
        waitFor("the failed row", () -> has(bound(feed), failed));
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
        Activity a = send(new Intent(RuntimeEnvironment.getApplication(), PublishPostActivity.class)
                .putExtra(PublishPostActivity.PARAM_PUB_TYPE, 3), "  ", null);
        assertEquals(a.getString(R.string.publish_post_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, PublishPostManager.getInstance().getPendPostList().size());
    }

    /** Taps the publish item and the type in its sheet; returns the intent MainFragment started. */
    private static Intent startPublish(MainActivity main, int type) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(type).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Opens the publish page, picks the media and the topic, types the text and sends. */
    private static Activity send(Intent pub, String text, Topic topic, File... media) {
        Activity a = Robolectric.buildActivity(PublishPostActivity.class, pub).setup().get();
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
        RecyclerView list = recommend(main.getSupportFragmentManager()).getView().findViewById(R.id.recycler_list);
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

    /** A fresh row bound to the feed's first row, wherever the list is scrolled. */
    private static View bound(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    /** Lays the list out at screen size; true when its first row is at the top. */
    private static boolean layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1440);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0;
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
