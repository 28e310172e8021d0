/*
 * Exercises the message inbox end to end: one account comments on item c4, the logged-in account
 * then opens MessageActivity, and each test finds that comment's row by its text. Each comment
 * text ends in System.nanoTime(), so rows left by earlier runs against the same server data cannot
 * match. commentAsBob leaves the commenting account logged in, so login() has to follow it before
 * the inbox is opened. row and previewText read the on-screen RecyclerView, so they only see rows
 * that exist as children at that moment.
 */
package com.pt.leo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.Comment;
import com.pt.leo.repository.MessageRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.ui.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class MessageTest extends AppTestBase {

    @Test // Bob's comment on Tester's c4 shows as a message with its preview, lights the dot until shown, and opens c4
    public void commentOnOwnItemShowsAsMessageAndOpensTheItem() {
        String text = "Where is this? " + System.nanoTime();
        commentAsBob(text);
        login();
        MessageRepository unread = MessageRepository.getInstance();
        // Resetting the unread state (false, count 0) and draining the main looper before pulling
        // makes the red-dot wait below depend on this pull, not on a value left from earlier.
        unread.updateMessageUnRead(false, 0);
        shadowOf(Looper.getMainLooper()).idle();
        unread.pullMessageUnreadHint();
        waitFor("the red dot", () -> unread.getMessageUnreadLiveData().getValue() != null
                && unread.getMessageUnreadLiveData().getValue().showRedPoint);
        Activity a = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        waitFor("the message", () -> row(a, text) != null);
        // Opening the inbox must have cleared the dot; getValue() is not null here because the
        // earlier waitFor condition already required a value.
        assertFalse(unread.getMessageUnreadLiveData().getValue().showRedPoint);
        View row = row(a, text);
        assertEquals("Sunset from the train window", previewText(row));
        row.performClick();
        // The click only records an Intent in the shadow, so the test reads it there and builds
        // FeedDetailActivity from it itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("c4", next.getStringExtra("content_id"));
        Activity detail = Robolectric.buildActivity(FeedDetailActivity.class, next).setup().visible().get();
        waitFor("c4's page with the comment", () -> detail.findViewById(R.id.detail_picture_desc) != null
                && "Sunset from the train window".equals(((TextView) detail.findViewById(R.id.detail_picture_desc)).getText().toString()));
    }

    @Test // the message of a deleted comment shows the deleted notice (its preview was never made visible)
    public void deletedCommentMessageShowsTheDeletedNotice() {
        String text = "Oops " + System.nanoTime();
        // deleteComment takes the id returned by commentAsBob, and blockingGet makes the deletion
        // finish before the inbox is opened.
        new FeedDetailRequest().deleteComment(commentAsBob(text)).blockingGet();
        login();
        Activity a = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        waitFor("the message", () -> row(a, text) != null);
        assertEquals(a.getString(R.string.comment_deleted), previewText(row(a, text)));
    }

    /** Bob comments on c4 and stays logged in; returns the comment's id. */
    private static String commentAsBob(String text) {
        // blockingGet finishes the login first, so the POST that follows is sent in that account's
        // session.
        UserSelfRepository.getInstance().thirdPartyLogin("seed-bob", "Bob", "", 2).blockingGet();
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_CONTENT_ID, "c4");
        params.put(ApiUrl.PARAM_COMMENT_CONTENT, text);
        // data.id of the returned Comment is the new comment's id, which the deletion test passes
        // to deleteComment.
        return new BaseRequest().requestSimpleResult("POST", ApiUrl.CommentUrl.URL_COMMENT_ADD, params, Comment.class)
                .blockingGet().data.id;
    }

    /**
     * Scans only the RecyclerView's current children, so it returns null when the list is missing,
     * empty or the row is not among the children; callers wrap it in waitFor.
     */
    private static View row(Activity a, String text) {
        RecyclerView list = a.findViewById(R.id.recycler_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.message_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row's preview text, or null when the preview is not shown. */
    private static String previewText(View row) {
        View preview = row.findViewById(R.id.preview);
        // isShown is false when the preview or any ancestor is hidden, which gives null, so an
        // equality assertion on a hidden preview fails instead of reading its text.
        return preview.isShown() ? ((TextView) preview.findViewById(R.id.message_preview_text)).getText().toString() : null;
    }
}
