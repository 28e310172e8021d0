package com.pt.leo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.UserRequest;
import com.pt.leo.api.model.Comment;
import com.pt.leo.data.AppDatabase;
import com.pt.leo.data.FeedHistory;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.ui.UserCenterEditActivity;
import com.pt.leo.ui.activity.FeedHistoryActivity;
import com.pt.leo.ui.activity.LoginActivity;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.activity.UserFollowActivity;
import com.pt.leo.ui.activity.UserInfoActivity;
import com.pt.leo.ui.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class UserPagesTest extends AppTestBase {

    @Test // my page: logged out the way to log in (LoginActivity hosting LoginFragment), logged in the user
    public void myPageShowsLoginWayThenTheUser() {
        Activity out = open(MainActivity.class, "leo://ui/main/my");
        out.findViewById(R.id.login_button).performClick();
        Intent next = shadowOf(out).getNextStartedActivity();
        // LoginActivity is built from the started intent and must host a LoginFragment.
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, next).setup().get().findFragment(LoginFragment.class));
        login();
        Activity in = open(MainActivity.class, "leo://ui/main/my");
        // startsWith rather than equals, because the nickname test saves names with a numeric
        // suffix after the same prefix.
        waitFor("the user", () -> text(in, R.id.user_name).startsWith("Tester"));
        assertTrue(in.findViewById(R.id.user_layout).isShown() && !in.findViewById(R.id.login_layout).isShown());
    }

    @Test // a profile opens on the tab its link names; the tabs list content, comments and (own) favourites
    public void profileOpensOnNamedTabAndListsItsTabs() {
        login();
        Activity alice = open(UserInfoActivity.class, "leo://ui/user/profile/u1/comment");
        // The comment link opens tab 1, favorite tab 2, and tab 0 holds the content.
        assertEquals(1, pager(alice).getCurrentItem());
        waitFor("Alice's comment", () -> row(alice, "Next time she will!") != null);
        pager(alice).setCurrentItem(0, false);
        waitFor("Alice's content", () -> row(alice, "Why cats knock things over") != null);
        Activity mine = open(UserInfoActivity.class, "leo://ui/user/profile/u4/favorite");
        assertEquals(2, pager(mine).getCurrentItem());
        waitFor("my favourite", () -> row(mine, "Noodles in ten minutes") != null);
    }

    @Test // following Carol from her profile puts her in my follows and me in her fans
    public void followFromProfileShowsInFollowsAndFans() {
        login();
        // Unfollowing first (status 0) makes the tap below always move from unfollowed to
        // followed.
        new UserRequest().updateFollowStatus("u3", 0).blockingGet();
        Activity carol = open(UserInfoActivity.class, "leo://ui/user/profile/u3/content");
        waitFor("Carol's header", () -> text(carol, R.id.title).equals("Carol"));
        carol.findViewById(R.id.follow_btn).performClick();
        waitFor("followed", () -> find(carol.findViewById(R.id.follow_btn), v -> v instanceof TextView
                && "已关注".contentEquals(((TextView) v).getText())) != null);
        Activity follows = open(UserFollowActivity.class, "leo://ui/user/follow/u4");
        waitFor("Carol in my follows", () -> row(follows, "Carol") != null);
        Activity fans = open(UserFollowActivity.class, "leo://ui/user/fans/u3");
        // The fans list shows each fan through the user_nick_id format, here filled with the
        // logged-in account's id.
        waitFor("me in Carol's fans", () -> row(fans, fans.getString(R.string.user_nick_id, "tester")) != null);
    }

    @Test // an empty nickname is refused; a saved one shows on my page
    public void editedNicknameShowsOnMyPage() {
        login();
        UserCenterEditActivity edit = open(UserCenterEditActivity.class, null);
        EditText nickname = edit.findViewById(R.id.edit_nickname);
        waitFor("the form", () -> nickname.length() > 0);
        // A single space counts as empty and must only bring the hint toast.
        nickname.setText(" ");
        edit.findViewById(R.id.save).performClick();
        assertEquals(edit.getString(R.string.user_edit_nickname_empty), ShadowToast.getTextOfLatestToast());
        // nanoTime % 1000 adds a 0 to 999 suffix, so the saved name usually differs from the
        // current one and keeps the prefix the my-page test checks.
        String name = "Tester " + System.nanoTime() % 1000;
        nickname.setText(name);
        edit.findViewById(R.id.save).performClick();
        waitFor("saved", edit::isFinishing);
        Activity my = open(MainActivity.class, "leo://ui/main/my");
        waitFor("the new name", () -> text(my, R.id.user_name).equals(name));
    }

    @Test // viewed items show newest first, each once; clearing after confirming empties the history
    public void historyListsViewedItemsAndClears() throws Exception {
        // Inserted on a separate thread that is joined before the screen opens, so all three rows
        // exist when the history loads.
        Thread insert = new Thread(() -> {
            String[] ids = {"c1", "c2", "c1"};
            for (int i = 0; i < 3; i++) {
                AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).feedHistoryDao()
                        .insert(new FeedHistory(ids[i], Long.MAX_VALUE / 2 + i, "u4", 0));
            }
        });
        insert.start();
        insert.join();
        login();
        Activity h = open(FeedHistoryActivity.class, null);
        waitFor("the history", () -> row(h, "Rex at the beach") != null);
        // row stops just below the RecyclerView, so its parent is the history list.
        RecyclerView list = (RecyclerView) row(h, "Rex at the beach").getParent();
        assertEquals(0, list.getChildAdapterPosition(row(h, "My cat tries to jump on the shelf")));
        assertEquals(1, list.getChildAdapterPosition(row(h, "Rex at the beach")));
        h.findViewById(R.id.clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's shown view with the confirm text is clicked.
        findShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                && h.getString(R.string.confirm).contentEquals(((TextView) v).getText())).performClick();
        waitFor("the empty history", () -> row(h, h.getString(R.string.feed_history_empty)) != null);
        assertNull(row(h, "Rex at the beach"));
    }

    @Test // liking a profile comment likes the comment (it toggled the post's); its time shows; its content opens
    public void profileCommentLikeTimeAndContent() {
        login();
        String text = "mine " + System.nanoTime();
        // The comment's unique text lets the profile row and the stored comment be matched.
        new FeedDetailRequest().addComment("c9", text, null, null).blockingGet();
        Activity a = open(UserInfoActivity.class, "leo://ui/user/profile/u4/comment");
        waitFor("the comment", () -> row(a, text) != null);
        assertTrue(((TextView) row(a, text).findViewById(R.id.create_time)).length() > 0);
        row(a, text).findViewById(R.id.like_layout).performClick();
        waitFor("the comment's like", () -> {
            // Each poll first advances the main looper 100 ms so the like's UI update can apply,
            // then rereads the comment from the server; both the shown count and the stored like
            // must agree.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Comment stored = new FeedDetailRequest().requestComments("c9", null, 1).blockingGet().data.items.stream()
                    .filter(c -> text.equals(c.textCommentInfo.content)).findFirst().get();
            return "1".contentEquals(((TextView) row(a, text).findViewById(R.id.header_like_text)).getText())
                    && stored.isLike && stored.likeCount == 1;
        });
        // Tapping the comment's info area must start FeedDetailActivity.
        row(a, text).findViewById(R.id.comment_user_info).performClick();
        assertEquals(FeedDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static <T extends Activity> T open(Class<T> c, String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).setData(uri == null ? null : Uri.parse(uri));
        return Robolectric.buildActivity(c, intent).setup().visible().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ViewPager pager(Activity a) {
        // The first shown ViewPager in the window, or null if none is shown.
        return (ViewPager) findShown(a.getWindow().getDecorView(), v -> v instanceof ViewPager);
    }

    /** The list row (or the shown view) holding a text view whose text contains the given one. */
    private static View row(Activity a, String text) {
        View v = findShown(a.getWindow().getDecorView(), t -> t instanceof TextView && ((TextView) t).getText().toString().contains(text));
        // Climbs until the parent is a RecyclerView or no longer a View, so outside a list it
        // returns the topmost view.
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
