package com.pt.leo.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.TopicRequest;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.TopicRepository;
import com.pt.leo.search.SearchActivity;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.activity.TopicDetailActivity;
import com.pt.leo.ui.activity.TopicPickerActivity;
import com.pt.leo.ui.fragment.DiscoveryFragment;
import com.pt.leo.ui.fragment.TopicDetailFragment;
import com.pt.leo.ui.fragment.TopicGroupFragment;
import com.pt.leo.ui.fragment.TopicListFragment;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TopicTest extends AppTestBase {

    @Test // the discovery tab lists the groups as tabs, each with its topics; logged out, followed topics ask for login
    public void discoveryListsGroupsAndTheirTopics() {
        MainActivity a = open(MainActivity.class, "leo://ui/main/discovery/discovery_topic");
        // The first group tab is shown by default and must list Pets; after selecting tab 1 it
        // must list Travel and no longer Pets.
        waitFor("Fun's topics", () -> has(view(a, TopicGroupFragment.class), "Pets"));
        ((TabLayout) a.findViewById(R.id.topic_group_tabs)).getTabAt(1).select();
        waitFor("Life's topics", () -> has(view(a, TopicGroupFragment.class), "Travel")
                && !has(view(a, TopicGroupFragment.class), "Pets"));
        // This test never logs in, so the followed tab shows its login layout.
        View login = followedTab(a).findViewById(R.id.topic_list_login_layout);
        waitFor("the login prompt", login::isShown);
    }

    @Test // a topic page lists the topic's items in both its tabs
    public void topicPageListsItemsInBothTabs() {
        TopicDetailActivity a = open(TopicDetailActivity.class, "leo://ui/topic/detail/t3?source=x");
        waitFor("recommended items", () -> has(view(a, TopicDetailFragment.class), "Packing light"));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Each pager page has its own TopicDetailFragment; once both views list the item the count
        // reaches 2.
        waitFor("newest items", () -> views(a.getSupportFragmentManager(), TopicDetailFragment.class, new ArrayList<>())
                .stream().filter(v -> has(v, "Packing light")).count() == 2);
    }

    @Test // logged out follow gives the login hint; logged in a followed topic is listed, an unfollowed one no more
    public void followListsTopicUnfollowRemovesIt() {
        // Before login, tapping follow only shows a toast.
        travelFollowButton().performClick();
        // Every toast shown so far is searched, not only the latest, so a later toast cannot hide
        // the hint.
        waitFor("the login hint", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> has(t.getView(), "请先登录")));
        login();
        // Server state is reset first: t3 unfollowed, so the button starts unfollowed whatever
        // earlier runs did, and t1 kept followed.
        new TopicRequest().updateTopicFollowStatus("t1", true).blockingGet();
        new TopicRequest().updateTopicFollowStatus("t3", false).blockingGet();
        // A fresh detail page is opened so the button reflects the logged-in state.
        View follow = travelFollowButton();
        follow.performClick();
        waitFor("followed", () -> has(follow, "已关注"));
        assertTrue(followedShowsTravel());
        follow.performClick();
        waitFor("unfollowed", () -> !has(follow, "已关注"));
        assertFalse(followedShowsTravel());
    }

    @Test // the picker hands back the tapped topic, null for "no topic", and cancels on close
    public void pickerReturnsTappedTopicNoTopicOrCancel() {
        TopicPickerActivity a = open(TopicPickerActivity.class, null);
        waitFor("the topics", () -> has(a.getWindow().getDecorView(), "Pets"));
        View row = find(a.getWindow().getDecorView(), "Pets");
        while (row.getId() != R.id.topic_picker_row) row = (View) row.getParent();
        row.performClick();
        Topic picked = shadowOf(a).getResultIntent().getParcelableExtra("topic_picker_result");
        // The tapped Pets row must hand back topic t2 in the result extra.
        assertEquals("t2", picked.id);
        TopicPickerActivity none = open(TopicPickerActivity.class, null);
        // Cancelling the tag gives RESULT_OK with a null topic, unlike the back button below,
        // which gives RESULT_CANCELED.
        none.findViewById(R.id.cancel_selected_tag).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
        assertNull(shadowOf(none).getResultIntent().getParcelableExtra("topic_picker_result"));
        TopicPickerActivity close = open(TopicPickerActivity.class, null);
        close.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(close.isFinishing() && shadowOf(close).getResultCode() == Activity.RESULT_CANCELED);
    }

    @Test // a second subscriber during a load of the hot or followed topics got no event and waited forever
    public void topicListsAnswerEachSubscriberOfALoad() {
        login();
        TopicRepository topics = TopicRepository.getInstance();
        for (Observable<List<Topic>> list : Arrays.asList(topics.requestOnlineHotTopicList(true), topics.requestOnlineFavTopicList())) {
            // Both subscribers attach to the same Observable before either completes; each must
            // get exactly one value and completion within 5 seconds.
            TestObserver<List<Topic>> first = list.test(), second = list.test();
            first.awaitDone(5, TimeUnit.SECONDS).assertValueCount(1).assertComplete();
            second.awaitDone(5, TimeUnit.SECONDS).assertValueCount(1).assertComplete();
        }
    }

    @Test // the picker closed before its list loaded: its ViewModel clears without a loader (was an NPE)
    public void pickerClosedBeforeLoadingDoesNotCrash() {
        // Created, started and destroyed without ever resuming, so the list never loads before the
        // ViewModel clears.
        Robolectric.buildActivity(TopicPickerActivity.class).create().start().destroy();
    }

    @Test // an empty query shows the hint; a word of a seeded item's text finds it
    public void searchHintsOnEmptyAndFindsByWord() {
        SearchActivity a = open(SearchActivity.class, null);
        // Searching with empty input must show the empty-query text in search_message.
        a.findViewById(R.id.search_button).performClick();
        assertTrue(has(a.findViewById(R.id.search_message), a.getString(R.string.search_empty_query)));
        ((TextView) a.findViewById(R.id.search_input)).setText("ride");
        a.findViewById(R.id.search_button).performClick();
        waitFor("the item", () -> has(a.findViewById(R.id.search_list), "A short ride along the river"));
    }

    private static View travelFollowButton() {
        View b = open(TopicDetailActivity.class, "leo://ui/topic/detail/t3?source=x").findViewById(R.id.header_follow_btn);
        // has matches substrings, so this wait is met whether the header shows the follow or the
        // followed label.
        waitFor("the header", () -> has(b, "关注"));
        return b;
    }

    private static boolean followedShowsTravel() {
        View list = followedTab(open(MainActivity.class, "leo://ui/main/discovery/discovery_topic"));
        // Funny marks the followed list as loaded; only then is Travel's presence read.
        waitFor("followed topics", () -> has(list, "Funny"));
        return has(list, "Travel");
    }

    private static View followedTab(MainActivity a) {
        ((ViewPager) view(a, DiscoveryFragment.class).findViewById(R.id.view_pager)).setCurrentItem(0, false);
        return view(a, TopicListFragment.class);
    }

    private static <T extends Activity> T open(Class<T> c, String uri) {
        // With null uri the intent carries no data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).setData(uri == null ? null : Uri.parse(uri));
        return Robolectric.buildActivity(c, intent).setup().visible().get();
    }

    /**
     * Depth-first: adds the view of every fragment of class c that has one, including nested
     * children; out is both the accumulator and the result.
     */
    private static List<View> views(FragmentManager fm, Class<?> c, List<View> out) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.getView() != null) out.add(f.getView());
            views(f.getChildFragmentManager(), c, out);
        }
        return out;
    }

    private static View view(FragmentActivity a, Class<?> c) {
        List<View> found = views(a.getSupportFragmentManager(), c, new ArrayList<>());
        // First view in traversal order, or null when no such fragment has a view yet.
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean has(View v, String s) {
        // Null-safe, so callers can pass view() before the fragment's view exists.
        return v != null && find(v, s) != null;
    }

    private static View find(View view, String s) {
        // The match is case-sensitive and on the shown text only, unlike findViewsWithText.
        return findShown(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(s));
    }
}
