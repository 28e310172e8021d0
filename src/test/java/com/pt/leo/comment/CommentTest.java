package com.pt.leo.comment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.AppTestBase;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.CommentRequest;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.Image;
import com.pt.leo.stubserver.StubServer;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.video.VideoPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.Predicate;

public class CommentTest extends AppTestBase {
    /**
     * The item most tests post under; because each text carries nanoTime, comments left on it by
     * earlier tests never match.
     */
    private static final String ITEM = "c10";

    @Test // a text, a picture and a video comment appear under the item and on the stand-in
    public void textPictureAndVideoCommentsAppear() throws Exception {
        login();
        Activity a = open(ITEM, 1);
        File picture = new File(a.getCacheDir(), "p.png"), video = new File(a.getCacheDir(), "v.mp4");
        // Three arbitrary bytes are enough here: the picture file is only picked, and its content
        // is never checked.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Files.copy(StubServer.class.getResourceAsStream("sample.mp4"), video.toPath());
        // null stands for a text-only comment, so one comment of each kind is sent in turn.
        for (File media : new File[]{null, picture, video}) {
            // The file's path, or "null", plus nanoTime keeps each text unique across loop turns
            // and runs.
            String text = "comment " + media + System.nanoTime();
            send(a, text, media);
            waitFor(text, () -> storedComment(text) != null);
            View row = rowOf(a, text);
            // Each assert holds both ways: for the picture, the stored comment must carry picture
            // info and its row must show the image grid; for the others, either part being absent
            // gives false, which matches media == picture.
            assertEquals(media == picture, storedComment(text).pictureCommentInfo != null && row.findViewById(R.id.comment_images).isShown());
            assertEquals(media == video, storedComment(text).videoCommentInfo != null && row.findViewById(R.id.video_layout).isShown());
        }
    }

    @Test // a text in brackets that is no JSON was left out of the request, so the comment was refused
    public void bracketedTextCommentAppears() {
        login();
        String text = "[smile " + System.nanoTime() + "]";
        send(open(ITEM, 1), text, null);
        waitFor(text, () -> storedComment(text) != null);
    }

    @Test // a blank comment is refused with a toast and the sheet stays
    public void emptyCommentIsNotSent() {
        Activity a = open(ITEM, 1);
        send(a, "  ", null);
        waitFor("the toast", () -> a.getString(R.string.comment_publish_empty).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the sheet that send opened, so it still showing means the blank
        // text did not close it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // a reply published in the reply page appears in its list
    public void replyAppearsInTheReplyList() {
        String top = post(), reply = "reply " + System.nanoTime();
        Activity a = open(ITEM, 1);
        // The reply page is pushed first, so send finds that page's input and the reply is posted
        // under the top comment.
        replies(a, top);
        send(a, reply, null);
        rowOf(a, reply);
    }

    @Test // a recreated detail started its restored root fragment again, which closed the open reply page
    public void recreatedDetailKeepsItsReplyPage() {
        String top = post();
        ActivityController<FeedDetailActivity> c = detail(ITEM, 1);
        replies(c.get(), top);
        // recreate destroys the activity and rebuilds it from saved state; idling then runs the
        // restored fragment transactions, and one back-stack entry means the reply page survived.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test // a reply row rebound to a quote without pictures kept the previous quote's pictures
    public void replyRowReboundToAQuoteWithoutPicturesHidesThem() {
        String top = post();
        Image image = new Image();
        image.url = sServer.getBaseUrl() + "/media/img/reply.png?w=40&h=40";
        CommentRequest request = new CommentRequest();
        String id = storedComment(top).id;
        // The first two replies answer the top comment directly; the last two answer those
        // replies, so their rows quote one reply with a picture and one without.
        String pictured = request.reply(id, id, "pictured", Collections.singletonList(image), null).blockingGet().data.id;
        String plain = request.reply(id, id, "plain", null, null).blockingGet().data.id;
        request.reply(pictured, id, "quotes pictured", null, null).blockingGet();
        request.reply(plain, id, "quotes plain", null, null).blockingGet();
        Activity a = open(ITEM, 1);
        replies(a, top);
        View row = rowOf(a, "quotes pictured");
        assertTrue(row.findViewById(R.id.comment_images_reply).isShown());
        RecyclerView list = (RecyclerView) row.getParent();
        // Rebinds the holder of the pictured quote to the position of the plain quote, as
        // recycling does; the reply image area must then be hidden.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), list.getChildAdapterPosition(rowOf(a, "quotes plain")));
        assertFalse(row.findViewById(R.id.comment_images_reply).isShown());
    }

    @Test // liking one's comment counts it; copy puts its text on the clipboard; delete after confirming
    public void ownCommentLikedCopiedAndDeleted() {
        String text = post();
        Activity a = open(ITEM, 1);
        rowOf(a, text).findViewById(R.id.header_like_layout).performClick();
        assertEquals("1", ((TextView) row(a, text).findViewById(R.id.header_like_text)).getText().toString());
        // Exactly 1 holds because post made this comment fresh and only this click likes it.
        waitFor("the like on the stand-in", () -> storedComment(text).likeCount == 1);
        menu(a, text).findViewById(R.id.pop_option_copy).performClick();
        assertEquals(text, a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        menu(a, text).findViewById(R.id.pop_option_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_confirm).performClick();
        // row, not rowOf, is used here, because rowOf would wait for the row to appear rather than
        // to vanish.
        waitFor("the comment to go", () -> storedComment(text) == null && row(a, text) == null);
    }

    @Test // a failed video upload closes the loading dialog with a toast (it had no error handler)
    public void failedVideoUploadClosesTheDialog() {
        login();
        Activity a = open("c6", 2);
        // missing.mp4 is never created, so the picked Uri points at nothing and the video upload
        // fails.
        send(a, "lost video", new File(a.getCacheDir(), "missing.mp4"));
        waitFor("the toast", () -> a.getString(R.string.comment_publish_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // rebinding the reply page's video head releases its player (a hidden field kept it) and plays again
    public void replyHeadVideoReleasedAndReplayableOnRebind() {
        // Opens c5 as type 0; the head row of its reply page is the comment with this text.
        View head = replies(open("c5", 0), "He is so fast");
        // Tapping the cover inflates the player; findShown then picks the shown VideoPlayerView
        // inside the head row.
        head.findViewById(R.id.video_bg_img).performClick();
        VideoPlayerView player = (VideoPlayerView) findShown(head, v -> v instanceof VideoPlayerView);
        assertNotNull(player.getPlayer());
        RecyclerView list = (RecyclerView) head.getParent();
        // Rebinding position 0, the head itself, must release the player, and a second tap must
        // create a new one.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(head), 0);
        assertNull(player.getPlayer());
        head.findViewById(R.id.video_bg_img).performClick(); // inflated the stub again
        assertNotNull(player.getPlayer());
    }

    private static Activity open(String id, int type) {
        return detail(id, type).get();
    }

    /**
     * Builds the same intent extras the app's NavigationHelper uses for a detail page; setup runs
     * create, start and resume, and visible attaches the window so that isShown can be true.
     */
    private static ActivityController<FeedDetailActivity> detail(String id, int type) {
        return Robolectric.buildActivity(FeedDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FeedDetailActivity.class).putExtras(NavigationHelper.createDetailFragmentArgs(id, type))).setup().visible();
    }

    /** Opens the shown comment sheet, picks the media file if any, types the text and sends. */
    private static void send(Activity a, String text, File media) {
        // The dialog from before the tap is kept, so the wait below can tell when a new dialog,
        // the sheet, has appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor("the input", () -> findShown(a, v -> v.getId() == R.id.publish_comment_text) != null);
        findShown(a, v -> v.getId() == R.id.publish_comment_text).performClick();
        waitFor("the sheet", () -> ShadowDialog.getLatestDialog() != before);
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (media != null) {
            // The extension chooses the video or picture button; either one starts an activity for
            // result, which is answered at once with the file's Uri as if a picker returned it.
            sheet.findViewById(media.getName().endsWith(".mp4") ? R.id.comment_publish_pick_video
                    : R.id.comment_publish_pick_picture).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(media)));
        }
        ((EditText) sheet.findViewById(R.id.comment_publish_edit)).setText(text);
        sheet.findViewById(R.id.comment_publish_send).performClick();
    }

    /** Posts a fresh comment of Tester's on ITEM; returns its text. */
    private static String post() {
        login();
        String text = "own " + System.nanoTime();
        // Adds the comment through the API, not the UI, so tests that need an existing own comment
        // skip the sheet.
        new FeedDetailRequest().addComment(ITEM, text, null, null).blockingGet();
        return text;
    }

    private static Comment storedComment(String text) {
        // Reads only the first page of ITEM's comments and matches the text exactly; returns null
        // when the text is absent, which the waits and the delete check rely on.
        return new FeedDetailRequest().requestComments(ITEM, null, 1).blockingGet().data.items.stream()
                .filter(c -> text.equals(c.textCommentInfo.content)).findFirst().orElse(null);
    }

    /** Taps the comment's row and returns the head row of the reply page. */
    private static View replies(Activity a, String text) {
        rowOf(a, text).performClick();
        // The reply page is pushed as a fragment, so a back-stack entry shows it opened; the same
        // text is then looked up again as the page's head row.
        waitFor("the reply page", () -> ((FragmentActivity) a).getSupportFragmentManager().getBackStackEntryCount() > 0);
        return rowOf(a, text);
    }

    private static View menu(Activity a, String text) {
        row(a, text).performLongClick();
        // The long press opens a popup; its content view holds the copy and delete options.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View rowOf(Activity a, String text) {
        // Waits until the row is shown before returning it; never returns before then.
        waitFor(text, () -> row(a, text) != null);
        return row(a, text);
    }

    private static View row(Activity a, String text) {
        // Takes the first shown view that is a direct child of a RecyclerView and holds an
        // article_content text equal to the given text; contentEquals compares the full text, so
        // partial matches never count.
        return findShown(a, v -> v.getParent() instanceof RecyclerView && findShown(v, t -> t.getId() == R.id.article_content
                && text.contentEquals(((TextView) t).getText())) != null);
    }

    private static View findShown(Activity a, Predicate<View> test) {
        return findShown(a.getWindow().getDecorView(), test);
    }
}
