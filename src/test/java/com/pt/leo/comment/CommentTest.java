package com.pt.leo.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.AppTestBase;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.Comment;
import com.pt.leo.stubserver.StubServer;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.video.VideoPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommentTest extends AppTestBase {
    private static final String ITEM = "c10";

    @Test // a text, a picture and a video comment appear under the item and on the stand-in
    public void textPictureAndVideoCommentsAppear() throws Exception {
        login();
        Activity a = open(ITEM, 1);
        File picture = new File(a.getCacheDir(), "p.png"), video = new File(a.getCacheDir(), "v.mp4");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Files.copy(StubServer.class.getResourceAsStream("sample.mp4"), video.toPath());
        for (File media : new File[]{null, picture, video}) {
            String text = "comment " + media + System.nanoTime();
            send(a, text, media);
            waitFor(text, () -> stood(text) != null && row(a, text) != null);
            Comment c = stood(text);
            assertEquals(media == picture, c.pictureCommentInfo != null && c.pictureCommentInfo.pictures.size() == 1);
            assertEquals(media == video, c.videoCommentInfo != null && c.videoCommentInfo.videos.size() == 1);
            assertEquals(media == picture, row(a, text).findViewById(R.id.comment_images).isShown());
            assertEquals(media == video, row(a, text).findViewById(R.id.video_layout).isShown());
        }
    }

    @Test // a blank comment is refused with a toast and the sheet stays
    public void emptyCommentIsNotSent() {
        login();
        Activity a = open(ITEM, 1);
        send(a, "  ", null);
        assertEquals(a.getString(R.string.comment_publish_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // a reply published in the reply page appears in its list
    public void replyAppearsInTheReplyList() {
        Activity a = open(ITEM, 1);
        String top = post(), reply = "reply " + System.nanoTime();
        waitFor("the comment", () -> row(a, top) != null);
        replies(a, top);
        send(a, reply, null);
        waitFor("the reply", () -> row(a, reply) != null);
    }

    @Test // liking one's comment raises its count here and on the stand-in
    public void likeChangesTheCount() {
        String text = post();
        Activity a = open(ITEM, 1);
        waitFor("the comment", () -> row(a, text) != null);
        row(a, text).findViewById(R.id.header_like_layout).performClick();
        assertEquals("1", ((TextView) row(a, text).findViewById(R.id.header_like_text)).getText().toString());
        waitFor("the like on the stand-in", () -> stood(text).likeCount == 1);
    }

    @Test // copy puts the text on the clipboard; one's own comment is deleted after confirming
    public void copyThenDeleteOwnComment() {
        String text = post();
        Activity a = open(ITEM, 1);
        waitFor("the comment", () -> row(a, text) != null);
        menu(a, text).findViewById(R.id.pop_option_copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
        menu(a, text).findViewById(R.id.pop_option_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_confirm).performClick();
        waitFor("the comment to go", () -> stood(text) == null && row(a, text) == null);
    }

    @Test // a failed video upload closes the loading dialog and tells so (it had no error handler)
    public void failedVideoUploadClosesTheDialog() {
        login();
        Activity a = open(ITEM, 1);
        send(a, "lost video", new File(a.getCacheDir(), "missing.mp4"));
        waitFor("the failure toast", () -> a.getString(R.string.comment_publish_failed)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test // rebinding the reply page's video head releases its player and can play again
    public void replyHeadVideoReleasedAndReplayableOnRebind() {
        Activity a = open("c5", 0);
        waitFor("m7", () -> row(a, "He is so fast") != null);
        View head = replies(a, "He is so fast");
        head.findViewById(R.id.video_bg_img).performClick();
        VideoPlayerView player = (VideoPlayerView) find(head, v -> v instanceof VideoPlayerView);
        assertNotNull(player.getPlayer());
        RecyclerView list = (RecyclerView) head.getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(head);
        list.getAdapter().bindViewHolder(holder, holder.getAdapterPosition());
        assertNull(player.getPlayer());
        head.findViewById(R.id.video_bg_img).performClick();
        assertNotNull(player.getPlayer());
    }

    private static Activity open(String id, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class)
                .putExtras(NavigationHelper.createDetailFragmentArgs(id, type));
        return Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().visible().get();
    }

    /** Opens the shown comment sheet, picks the media file if any, types the text and sends. */
    private static void send(Activity a, String text, File media) {
        Dialog before = ShadowDialog.getLatestDialog();
        find(a, v -> v.getId() == R.id.publish_comment_text).performClick();
        waitFor("the sheet", () -> ShadowDialog.getLatestDialog() != before);
        Dialog sheet = ShadowDialog.getLatestDialog();
        if (media != null) {
            sheet.findViewById(media.getName().endsWith(".mp4") ? R.id.comment_publish_pick_video
                    : R.id.comment_publish_pick_picture).performClick();
            ShadowActivity shadow = shadowOf(a);
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(media)));
        }
        ((EditText) sheet.findViewById(R.id.comment_publish_edit)).setText(text);
        sheet.findViewById(R.id.comment_publish_send).performClick();
    }

    /** Posts a fresh comment of Tester's on ITEM, who stays logged in; returns its text. */
    private static String post() {
        login();
        String text = "own " + System.nanoTime();
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_CONTENT_ID, ITEM);
        params.put(ApiUrl.PARAM_COMMENT_CONTENT, text);
        new BaseRequest().requestSimpleResult("POST", ApiUrl.CommentUrl.URL_COMMENT_ADD, params).blockingGet();
        return text;
    }

    /** Taps the comment's row and returns the head row of the reply page that opens. */
    private static View replies(Activity a, String text) {
        row(a, text).performClick();
        waitFor("the reply page", () -> ((FragmentActivity) a).getSupportFragmentManager().getBackStackEntryCount() > 0
                && row(a, text) != null);
        return row(a, text);
    }

    private static Comment stood(String text) {
        return new FeedDetailRequest().requestComments(ITEM, null, 1).blockingGet().data.items.stream()
                .filter(c -> text.equals(c.textCommentInfo.content)).findFirst().orElse(null);
    }

    private static View menu(Activity a, String text) {
        row(a, text).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** The shown list row whose comment text is the given one. */
    private static View row(Activity a, String text) {
        View v = find(a, t -> t.getId() == R.id.article_content && text.contentEquals(((TextView) t).getText()));
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(Activity a, Predicate<View> test) {
        return find(a.getWindow().getDecorView(), test);
    }

    /** Depth-first search of the visible views; lists are laid out tall so every row is bound. */
    private static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 6000);
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
