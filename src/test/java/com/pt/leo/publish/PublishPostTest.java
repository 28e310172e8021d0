/*
 * Drives post publishing from the main screen: a bottom-navigation button opens a type dialog, the
 * chosen type starts PublishPostActivity for a result, and send fills in media, topic and text
 * before pressing send. The tests then check the pending row bound at position 0 of the recommend
 * feed, wait for PublishPostManager's pending list to empty, and read the stored item back over
 * the API, downloading each uploaded file to compare its bytes with the file sent. feed must run
 * first in each test, since bound and layout expect its loaded list.
 */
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
import java.time.Duration;
import java.util.*;

public class PublishPostTest extends AppTestBase {
    /**
     * Fixed bytes written as the content of every picture file; the upload check compares
     * downloaded bytes against the files holding them.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test // text and two-picture posts with a topic, a video without: pending row, RESULT_OK, feed top, stand-in
    public void postsTopTheFeedAndReachTheStandIn() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView feed = feed(main);
        Topic topic = new Topic();
        topic.id = "t1";
        // paths and medias are indexed by type - 1: type 1 is a video with one file, type 2 a
        // picture post with two files, type 3 an article with none.
        String[] paths = {ContentUrl.URL_DETAIL_VIDEO, ContentUrl.URL_DETAIL_PICTURE, ContentUrl.URL_DETAIL_ARTICLE};
        File[][] medias = {{file(main, "v.mp4", StubServer.class.getResourceAsStream("sample.mp4").readAllBytes())},
                {file(main, "a.png", PNG), file(main, "b.png", PNG)}, {}};
        // Runs the article (3), the pictures (2), then the video (1); each pass starts with the
        // feed scrolled to position 4, so the later top-of-feed check shows the feed moved back.
        for (int type = 3; type >= 1; type--) {
            File[] media = medias[type - 1];
            String text = "post " + System.nanoTime();
            feed.scrollToPosition(4);
            // layout reports whether position 0 is the first visible item, so false here confirms
            // the scroll took effect before publishing.
            assertFalse(layout(feed));
            Intent pub = startPublish(main, type);
            assertEquals(Activity.RESULT_OK, shadowOf(send(pub, text, type == 1 ? null : topic, media)).getResultCode());
            // bound binds position 0 into a fresh holder without laying out the list, so finding
            // the text there shows the pending row was inserted at the top before the upload
            // finished.
            assertTrue(has(bound(feed), text));
            // Delivers RESULT_OK to MainActivity as the system would for the publish request; the
            // top-of-feed check below depends on MainActivity having received it.
            shadowOf(main).receiveResult(pub, Activity.RESULT_OK, null);
            waitFor("the upload", () -> PublishPostManager.getInstance().getPendPostList().isEmpty());
            // Advancing the main looper by one second lets delayed UI work run before the list is
            // laid out and checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(layout(feed) && has(feed.findViewHolderForAdapterPosition(0).itemView, text));
            // The first recommend entry is taken as the post just published, whose id is then
            // looked up on the detail path for its type.
            String id = FeedListRepository.getInstance(ContentUrl.URL_RECOMMEND, null).getDataLiveData().getValue().get(0).id;
            FeedItem stored = new FeedDetailRequest().requestFeedItem(paths[type - 1], id).blockingGet().data;
            Map<String, String> params = new HashMap<>(Collections.singletonMap("topicId", "t1"));
            // Posts of types 2 and 3 were sent with topic t1 and must appear in that topic's feed;
            // the type 1 video was sent without one and must not.
            assertEquals(type != 1, new BaseRequest().requestListResult("GET", ContentUrl.URL_FEED_CONTENT_TOPIC, params,
                    FeedItem.createListResponseBodyMapper()).blockingGet().data.items.stream().anyMatch(c -> c.id.equals(id)));
            List<String> urls = new ArrayList<>();
            if (stored.pictureInfo != null) stored.pictureInfo.pictures.forEach(p -> urls.add(p.url));
            if (stored.videoInfo != null) urls.add(stored.videoInfo.url);
            // One stored URL per file sent; picture URLs come first in their stored order, which
            // must match the order of medias for the byte comparison below.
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
        // With null bytes file() returns the path without creating the file, so the picked picture
        // is missing when the first upload runs.
        File late = file(main, "late" + System.nanoTime() + ".png", null);
        String text = "late " + System.nanoTime();
        send(startPublish(main, 2), text, null, late);
        waitFor("the failed row", () -> has(bound(feed), main.getString(R.string.publish_post_failed)));
        // Lays the list out so findViewHolderForAdapterPosition(0) has a holder; the returned
        // position check is not needed here.
        layout(feed);
        View retry = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.publish_post_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The bytes are written only now, so the retry has the file that the first attempt lacked.
        Files.write(late.toPath(), PNG);
        retry.performClick();
        waitFor("the published post", () -> PublishPostManager.getInstance().getPendPostList().isEmpty()
                && layout(feed) && has(feed.findViewHolderForAdapterPosition(0).itemView, text));
    }

    @Test // an empty post is refused with a hint and nothing is queued
    public void emptyPostIsRefused() {
        login();
        int before = PublishPostManager.getInstance().getPendPostList().size();
        // Built directly with type 3 and no media, so the whitespace-only text alone decides the
        // refusal.
        Activity a = send(new Intent(RuntimeEnvironment.getApplication(), PublishPostActivity.class)
                .putExtra(PublishPostActivity.PARAM_PUB_TYPE, 3), "  ", null);
        assertEquals(a.getString(R.string.publish_post_empty), ShadowToast.getTextOfLatestToast());
        // The activity must stay open and the pending list keep its size: the hint toast is the
        // only effect of an empty post.
        assertFalse(a.isFinishing());
        assertEquals(before, PublishPostManager.getInstance().getPendPostList().size());
    }

    private static Intent startPublish(MainActivity main, int type) {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Type buttons carry the int type as their tag, so the autoboxed Integer passed here must
        // equal it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(type).performClick();
        // Returns the publish intent, which callers both build the activity from and later pass to
        // receiveResult on MainActivity.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static Activity send(Intent pub, String text, Topic topic, File... media) {
        Activity a = Robolectric.buildActivity(PublishPostActivity.class, pub).setup().get();
        // Press pick, then answer the picker's request: one file comes as the intent data; two
        // also come as ClipData whose first item repeats the data URI. Files past the second are
        // not passed.
        if (media.length > 0) {
            a.findViewById(R.id.publish_post_pick).performClick();
            Intent data = new Intent().setData(Uri.fromFile(media[0]));
            if (media.length > 1) {
                data.setClipData(ClipData.newRawUri("", Uri.fromFile(media[0])));
                data.getClipData().addItem(new ClipData.Item(Uri.fromFile(media[1])));
            }
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        }
        // The picker's answer carries the Topic under the topic_picker_result extra; with null no
        // topic is picked.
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
        // The recommend fragment may be nested in other fragments, hence the recursive search;
        // more than five items are needed so scrollToPosition(4) has a target.
        RecyclerView list = recommend(main.getSupportFragmentManager()).getView().findViewById(R.id.recycler_list);
        waitFor("the recommend feed", () -> list.getAdapter().getItemCount() > 5);
        return list;
    }

    private static Fragment recommend(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Depth-first through each fragment's child manager, returning the first
            // RecommendFeedListFragment found, or null when there is none.
            Fragment found = f instanceof RecommendFeedListFragment ? f : recommend(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View bound(RecyclerView list) {
        // Creates and binds a holder for position 0 straight from the adapter, so it reflects the
        // adapter's data even when no layout pass has happened.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static boolean layout(RecyclerView list) {
        // An explicit measure and layout at a fixed 720 by 1440 makes the layout manager's
        // positions current before the first visible position is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1440);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0;
    }

    private static boolean has(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the given text, ignoring case;
        // any match counts.
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static File file(Activity a, String name, byte[] bytes) throws Exception {
        File file = new File(a.getCacheDir(), name);
        // Files.write returns the written path; with null bytes no file is created, only its path
        // returned.
        return bytes == null ? file : Files.write(file.toPath(), bytes).toFile();
    }
}
