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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pt.leo.AppTestBase;
import com.pt.leo.R;
import com.pt.leo.api.TopicRequest;
import com.pt.leo.api.model.Topic;
import com.pt.leo.search.SearchActivity;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.activity.TopicDetailActivity;
import com.pt.leo.ui.activity.TopicPickerActivity;
import com.pt.leo.ui.fragment.TopicDetailFragment;
import com.pt.leo.ui.fragment.TopicGroupFragment;
import com.pt.leo.ui.fragment.TopicListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TopicTest extends AppTestBase {

    @Test // the discovery tab lists the groups as tabs, each with its topics; logged out, followed topics ask for login
    public void discoveryListsGroupsAndTheirTopics() {
        MainActivity a = open(MainActivity.class, "leo://ui/main/discovery/discovery_topic");
        waitFor("Fun's topics", () -> has(view(a, TopicGroupFragment.class), "Pets"));
        ((TabLayout) a.findViewById(R.id.topic_group_tabs)).getTabAt(1).select();
        waitFor("Life's topics", () -> has(view(a, TopicGroupFragment.class), "Travel")
                && !has(view(a, TopicGroupFragment.class), "Pets"));
        assertTrue(view(a, TopicListFragment.class).findViewById(R.id.topic_list_login_layout).isShown());
    }

    @Test // a topic page lists the topic's items in both its tabs
    public void topicPageListsItemsInBothTabs() {
        TopicDetailActivity a = open(TopicDetailActivity.class, "leo://ui/topic/detail/t3?source=x");
        waitFor("recommended items", () -> has(view(a, TopicDetailFragment.class), "Packing light"));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        waitFor("newest items", () -> fragments(a.getSupportFragmentManager(), TopicDetailFragment.class).stream()
                .filter(f -> f.getView() != null && has(f.getView(), "Packing light")).count() == 2);
    }

    @Test // logged out follow gives the login hint; logged in a followed topic is listed, an unfollowed one no more
    public void followListsTopicUnfollowRemovesIt() {
        TopicDetailActivity out = open(TopicDetailActivity.class, "leo://ui/topic/detail/t3?source=x");
        waitFor("the header", () -> has(out.findViewById(R.id.header_follow_btn), "关注"));
        out.findViewById(R.id.header_follow_btn).performClick();
        waitFor("the login hint", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() != null && has(t.getView(), out.getString(R.string.need_login_hint))));
        login();
        new TopicRequest().updateTopicFollowStatus("t1", true).blockingGet();
        new TopicRequest().updateTopicFollowStatus("t3", false).blockingGet();
        TopicDetailActivity page = open(TopicDetailActivity.class, "leo://ui/topic/detail/t3?source=x");
        View follow = page.findViewById(R.id.header_follow_btn);
        waitFor("the header", () -> has(follow, "关注"));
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
        waitFor("the topics", () -> find(a.getWindow().getDecorView(), text("Pets")) != null);
        View row = find(a.getWindow().getDecorView(), text("Pets"));
        while (row.getId() != R.id.topic_picker_row) row = (View) row.getParent();
        row.performClick();
        Topic picked = shadowOf(a).getResultIntent().getParcelableExtra("topic_picker_result");
        assertEquals("t2", picked.id);
        TopicPickerActivity none = open(TopicPickerActivity.class, null);
        none.findViewById(R.id.cancel_selected_tag).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
        assertNull(shadowOf(none).getResultIntent().getParcelableExtra("topic_picker_result"));
        TopicPickerActivity close = open(TopicPickerActivity.class, null);
        close.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(close.isFinishing() && shadowOf(close).getResultCode() == Activity.RESULT_CANCELED);
    }

    @Test // the picker closed before its list loaded: its ViewModel clears without a loader (was an NPE)
    public void pickerClosedBeforeLoadingDoesNotCrash() {
        Robolectric.buildActivity(TopicPickerActivity.class).create().start().destroy();
    }

    @Test // an empty query shows the hint; a word of a seeded item's text finds it
    public void searchHintsOnEmptyAndFindsByWord() {
        SearchActivity a = open(SearchActivity.class, null);
        a.findViewById(R.id.search_button).performClick();
        assertTrue(has(a.findViewById(R.id.search_message), a.getString(R.string.search_empty_query)));
        ((TextView) a.findViewById(R.id.search_input)).setText("ride");
        a.findViewById(R.id.search_button).performClick();
        waitFor("the item", () -> has(a.findViewById(R.id.search_list), "A short ride along the river"));
    }

    /** Whether the followed-topics tab, opened anew after the seeded Funny has loaded, lists Travel. */
    private static boolean followedShowsTravel() {
        MainActivity a = open(MainActivity.class, "leo://ui/main/discovery/discovery_my_follow_topic");
        waitFor("followed topics", () -> has(view(a, TopicListFragment.class), "Funny"));
        return has(view(a, TopicListFragment.class), "Travel");
    }

    private static <T extends Activity> T open(Class<T> c, String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).setData(uri == null ? null : Uri.parse(uri));
        return Robolectric.buildActivity(c, intent).setup().visible().get();
    }

    private static List<Fragment> fragments(FragmentManager fm, Class<?> c) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) found.add(f);
            found.addAll(fragments(f.getChildFragmentManager(), c));
        }
        return found;
    }

    private static View view(FragmentActivity a, Class<?> c) {
        return fragments(a.getSupportFragmentManager(), c).stream().map(Fragment::getView).filter(v -> v != null)
                .findFirst().orElse(null);
    }

    private static Predicate<View> text(String s) {
        return v -> v instanceof TextView && ((TextView) v).getText().toString().contains(s);
    }

    private static boolean has(View v, String s) {
        return v != null && find(v, text(s)) != null;
    }

    /** Depth-first search of the visible views; lists are laid out tall so every row is bound. */
    private static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 6000);
        }
        View found = test.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }
}
