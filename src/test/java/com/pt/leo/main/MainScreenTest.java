/*
 * Drives MainActivity on the Robolectric host. It launches past the splash, switches pages from
 * the five-item bottom bar, and follows deep links at start and through onNewIntent. It also
 * checks the message red dot, the update dialog and the publish item. The helpers find things by
 * structure: the visible page is the first non-hidden child fragment of MainFragment, and dialogs
 * and toasts are picked out of Robolectric's shadow records. open() builds the activity through
 * setup() and idles the main looper, so posted work has run before anything is asserted.
 */
package com.pt.leo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.chaychan.library.BottomBarLayout;
import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.CommentRequest;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.activity.PublishPostActivity;
import com.pt.leo.ui.fragment.ContentFeedFragment;
import com.pt.leo.ui.fragment.DiscoveryFragment;
import com.pt.leo.ui.fragment.MainFragment;
import com.pt.leo.ui.fragment.MessageFragment;
import com.pt.leo.ui.fragment.UserCenterFragment;
import com.pt.leo.ui.widget.MyQMUIBottomSheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

public class MainScreenTest extends AppTestBase {
    /**
     * The update dialog is recognised by containing the update_title view. SHEET recognises the
     * publish type sheet by its class.
     */
    private static final Predicate<Dialog> UPDATE = d -> d.findViewById(R.id.update_title) != null;
    private static final Predicate<Dialog> SHEET = d -> d instanceof MyQMUIBottomSheet;

    @Test // the launcher opens the main screen with five bottom items and the home feed
    public void launcherOpensMainScreenWithHomeFeed() throws Exception {
        // launchPastSplash returns the intent the launcher screen started next, which must point
        // at MainActivity.
        Intent next = launchPastSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Five items in all. Item 2 is the publish item and has no page of its own.
        assertEquals(5, bar(main).getChildCount());
        assertEquals(ContentFeedFragment.class, shown(main).getClass());
        waitFor("the home feed's cards", () -> showsFeedItems(shown(main).getView()));
    }

    @Test // each bottom item shows its page
    public void eachTabShowsItsPage() {
        MainActivity main = open(null).get();
        // Indexed by bottom item. Slot 2 is null because the publish item opens no page.
        Class<?>[] pages = {ContentFeedFragment.class, DiscoveryFragment.class, null, MessageFragment.class,
                UserCenterFragment.class};
        // Item 2 is skipped, and the walk ends on 0 to prove the home page comes back.
        for (int tab : new int[]{1, 3, 4, 0}) {
            bar(main).getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[tab], shown(main).getClass());
        }
    }

    @Test // a deep link opens its tab and sub-tab, at start and through onNewIntent on a running MainActivity
    public void deepLinkOpensTabAndSubTab() {
        // discovery_topic selects item 1 of DiscoveryFragment's inner pager.
        ActivityController<MainActivity> controller = open("leo://ui/main/discovery/discovery_topic");
        assertEquals(DiscoveryFragment.class, shown(controller.get()).getClass());
        assertEquals(1, pager(controller.get()).getCurrentItem());
        // newIntent delivers to the activity that is already running, so this path goes through
        // onNewIntent rather than onCreate.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("leo://ui/main/discovery/discovery_my_follow_topic")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager(controller.get()).getCurrentItem());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("leo://ui/main/message")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageFragment.class, shown(controller.get()).getClass());
        // A freshly created activity given the same link must also land on item 0, which covers
        // the cold-start path.
        assertEquals(0, pager(open("leo://ui/main/discovery/discovery_my_follow_topic").get()).getCurrentItem());
    }

    @Test // an unread message on the stand-in shows the red dot on the message item; opening that tab clears it
    public void unreadMessageShowsTheRedDot() {
        // Bob signs in and replies to m6, leaving unread mail for the user login() signs in
        // afterwards.
        UserSelfRepository.getInstance().thirdPartyLogin("seed-bob", "Bob", "", 2).blockingGet();
        new CommentRequest().reply("m6", "m6", "Reply to Tester", null, null).blockingGet();
        login();
        MainActivity main = open(null).get();
        // The dot is the second child of the container holding item 3's icon. This lookup depends
        // on that item layout.
        View dot = ((ViewGroup) bar(main).getBottomItem(3).getImageView().getParent()).getChildAt(1);
        waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);
        bar(main).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // GONE rather than INVISIBLE: opening the tab takes the dot out of layout.
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test // a newer version on the stand-in brings up the update dialog
    public void newerVersionShowsTheUpdateDialog() {
        MainActivity main = open(null).get();
        waitFor("the update dialog", () -> shownDialog(UPDATE) != null);
        TextView title = shownDialog(UPDATE).findViewById(R.id.update_title);
        assertEquals(main.getString(R.string.update_dialog_title, "20106"), title.getText().toString());
    }

    @Test // publish: the need-login hint when logged out; the type sheet opening PublishPostActivity when logged in
    public void publishItemHintsLoginOrOffersTypes() {
        MainActivity main = open(null).get();
        // Shown toasts accumulate for the application's whole lifetime, so counts are compared
        // against this baseline.
        long hints = loginHints(main);
        bar(main).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hints + 1, loginHints(main));
        // While logged out the type sheet must not open.
        assertNull(shownDialog(SHEET));
        login();
        bar(main).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once logged in, no further hint is toasted. The page stays on the home feed because
        // publish is not a page.
        assertEquals(hints + 1, loginHints(main));
        assertEquals(ContentFeedFragment.class, shown(main).getClass());
        // Sheet entries carry integer tags. Tag 1 is clicked, and the same value must reach
        // param_pub_type.
        shownDialog(SHEET).getWindow().getDecorView().findViewWithTag(1).performClick();
        // The publish screen is started for a result, so it is read from the for-result queue.
        Intent publish = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PublishPostActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(1, publish.getIntExtra("param_pub_type", 0));
    }

    /**
     * A null uri gives a plain launch. Otherwise the deep link goes in as the intent's data.
     */
    private static ActivityController<MainActivity> open(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Lets work MainActivity posted during setup, such as deep-link handling and page
        // switches, run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static BottomBarLayout bar(MainActivity main) {
        return main.findViewById(R.id.bottom_navigation);
    }

    /** The page MainFragment shows now. */
    private static Fragment shown(MainActivity main) {
        // Relies on pages being switched by hide and show. Returns null if every child fragment is
        // hidden.
        for (Fragment f : main.findFragment(MainFragment.class).getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static ViewPager pager(MainActivity main) {
        // Searches the visible page's view tree. A null from shown() makes this throw a
        // NullPointerException.
        return (ViewPager) find(shown(main).getView(), v -> v instanceof ViewPager);
    }

    private static Dialog shownDialog(Predicate<Dialog> match) {
        // ShadowDialog also remembers dialogs that were shown and later dismissed, so isShowing()
        // filters those out. The first match wins.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && match.test(d)).findFirst()
                .orElse(null);
    }

    /** Need-login hints toasted so far. */
    private static long loginHints(Context context) {
        // Toasts without a custom view map to null and are dropped. The rest count only when their
        // toast_text view holds need_login_hint. context serves only to resolve that string.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().map(t -> t.getView() == null ? null
                : t.getView().<TextView>findViewById(me.leo.ui.R.id.toast_text)).filter(v -> v != null
                && v.getText().toString().equals(context.getString(R.string.need_login_hint))).count();
    }
}
